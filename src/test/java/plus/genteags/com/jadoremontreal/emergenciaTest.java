/*
 * Checks the emergencia screen, which lists programmes with presenter, day and hour, and opens a
 * detail screen for a tapped row. It also shows a live strip when a programme is on air.
 * abrirDesdeInicio reaches the screen through the home screen's button and waits with
 * Emisoras.esperarLista for the list to fill. The offline paths are tested by changing the network
 * state through the ConnectivityManager shadow. Ad replies are fed straight to
 * SendPostRequest.onPostExecute, and Anfitrion.preparar and Anfitrion.esperarTareas bracket every
 * test.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class emergenciaTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    private emergencia abrirDesdeInicio() {
        MainActivity inicio = Robolectric.buildActivity(MainActivity.class).setup().get();
        inicio.findViewById(R.id.btemergencia).performClick();
        emergencia pantalla = (emergencia) Anfitrion.siguiente(inicio);
        Emisoras.esperarLista(pantalla, R.id.listatels);
        return pantalla;
    }

    @Test
    public void listaLosProgramasYAbreElTocado() {
        emergencia pantalla = abrirDesdeInicio();
        Emisoras.dialogoDeCarga();
        ListView lv = pantalla.findViewById(R.id.listatels);
        // Four programmes come back; row 1 is checked and then tapped.
        assertEquals(4, lv.getAdapter().getCount());
        View fila = lv.getChildAt(1);
        assertEquals("Midi jazz", texto(fila, R.id.programa));
        assertEquals("Marc Gagnon", texto(fila, R.id.quien));
        assertEquals("lundi", texto(fila, R.id.dia));
        assertEquals("12:00", texto(fila, R.id.hora));

        shadowOf(lv).performItemClick(1);
        // The tap opens prueba with the photo and station image URLs as extras. Its views repeat
        // the row's fields and add the mail and the programme id 2; both images must load.
        prueba programa = (prueba) Anfitrion.siguiente(pantalla);
        Intent i = programa.getIntent();
        assertEquals("http://www.emisoras-app.example/img/tv/midijazz.jpg", i.getStringExtra("foto"));
        assertEquals("http://www.emisoras-app.example/img/emisoras/cjmr.png", i.getStringExtra("imgemision"));
        View decor = programa.getWindow().getDecorView();
        assertEquals("Midi jazz", texto(decor, R.id.programa));
        assertEquals("Marc Gagnon", texto(decor, R.id.quien));
        assertEquals("lundi", texto(decor, R.id.dia));
        assertEquals("12:00", texto(decor, R.id.hora));
        assertEquals("jazz@cjmr.example", texto(decor, R.id.mailemi));
        assertEquals("2", texto(decor, R.id.idemision));
        Emisoras.esperarImagen(programa.findViewById(R.id.foto));
        Emisoras.esperarImagen(programa.findViewById(R.id.imgemision));
    }

    @Test
    public void laFranjaEnDirectoAbreElDirecto() {
        final emergencia pantalla = abrirDesdeInicio();
        // The live strip is filled by a separate request, so it is awaited on its own before its
        // title is read.
        Anfitrion.esperar(() -> pantalla.findViewById(R.id.laysivideo).getVisibility() == View.VISIBLE);
        assertEquals("La Matinale du Plateau", texto(pantalla.findViewById(R.id.laysivideo), R.id.txttitvideo));

        pantalla.findViewById(R.id.button9).performClick();
        // button9 opens envivo with that title, and its WebView loads the live page URL.
        envivo directo = (envivo) Anfitrion.siguiente(pantalla);
        assertEquals("La Matinale du Plateau", texto(directo.getWindow().getDecorView(), R.id.titulo));
        WebView web = directo.findViewById(R.id.web);
        assertEquals("http://www.emisoras-app.example/app/envivo.php", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void sinRedNoPideNada() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi disconnected, the screen only shows the connection toast and no loading
        // dialog is created.
        shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        Robolectric.buildActivity(emergencia.class).setup();
        assertEquals("Oups ! Vérifiez votre connexion Internet.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unaPublicidadVaciaOSinEspacioNoCierraLaPantalla() {
        emergencia pantalla = abrirDesdeInicio();
        pantalla.new SendPostRequest().onPostExecute("");
        pantalla.new SendPostRequest().onPostExecute("http://www.jadore-montreal.com/img/pub/general-fr.jpg");
        // each reply started the list's task again, which adds its rows once more
        final ListView lv = pantalla.findViewById(R.id.listatels);
        // The list starts with 4 rows and each of the two replies adds 4 more, so 4 + 4 + 4 = 12.
        Anfitrion.esperar(() -> lv.getAdapter().getCount() == 12);
    }

    @Test
    public void laListaCargaAunqueOtraPeticionHayaFallado() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        emergencia pantalla = Robolectric.buildActivity(emergencia.class).setup().get();
        // started offline so that only this reply counts: the live-title request failed first
        // and set the shared flag, then the ad came back
        pantalla.nointernet = 1;
        pantalla.new SendPostRequest().onPostExecute("http://www.emisoras-app.example/img/pub/emergencia-fr.jpg 620");
        // The list must still fill from this reply even though the flag is set.
        Emisoras.esperarLista(pantalla, R.id.listatels);
    }

    @Test
    @Config(qualifiers = "en")
    public void sinProgramaEnDirectoLaFranjaQuedaOculta() {
        // The data has no programme on air in English; the live check ends before the list loads.
        emergencia pantalla = abrirDesdeInicio();
        assertEquals("Plateau Morning Show", texto(((ListView) pantalla.findViewById(R.id.listatels)).getChildAt(0), R.id.programa));
        // The strip stays GONE even after the list is shown.
        assertEquals(View.GONE, pantalla.findViewById(R.id.laysivideo).getVisibility());
    }

    @Test
    public void laPublicidadYElBotonDeInicio() {
        // Emisoras.publicidadEInicio checks the imageViewmain banner against this click counter
        // URL with ad number 620, and checks the home button.
        Emisoras.publicidadEInicio(abrirDesdeInicio(), R.id.imageViewmain,
                "http://www.emisoras-app.example/contadorclick.php?noreg=620&apareil=1");
    }
}
