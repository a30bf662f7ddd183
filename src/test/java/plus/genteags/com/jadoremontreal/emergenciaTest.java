package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class emergenciaTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private emergencia abrirDesdeInicio() {
        MainActivity inicio = Robolectric.buildActivity(MainActivity.class).setup().get();
        inicio.findViewById(R.id.btemergencia).performClick();
        final emergencia pantalla = (emergencia) Anfitrion.siguiente(inicio);
        final ListView lv = pantalla.findViewById(R.id.listatels);
        Anfitrion.esperar(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        return pantalla;
    }

    @Test
    public void listaLosProgramasYAbreElTocado() {
        emergencia pantalla = abrirDesdeInicio();
        assertEquals("Chargement des données…",
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ListView lv = pantalla.findViewById(R.id.listatels);
        assertEquals(4, lv.getAdapter().getCount());
        View fila = lv.getChildAt(1);
        assertEquals("Midi jazz", texto(fila, R.id.programa));
        assertEquals("Marc Gagnon", texto(fila, R.id.quien));
        assertEquals("lundi", texto(fila, R.id.dia));
        assertEquals("12:00", texto(fila, R.id.hora));

        shadowOf(lv).performItemClick(1);
        final prueba programa = (prueba) Anfitrion.siguiente(pantalla);
        Intent i = programa.getIntent();
        assertEquals("2", i.getStringExtra("newid"));
        assertEquals("http://www.emisoras-app.example/img/tv/midijazz.jpg", i.getStringExtra("foto"));
        assertEquals("http://www.emisoras-app.example/img/emisoras/cjmr.png", i.getStringExtra("imgemision"));
        View decor = programa.getWindow().getDecorView();
        assertEquals("Midi jazz", texto(decor, R.id.programa));
        assertEquals("Marc Gagnon", texto(decor, R.id.quien));
        assertEquals("lundi", texto(decor, R.id.dia));
        assertEquals("12:00", texto(decor, R.id.hora));
        assertEquals("jazz@cjmr.example", texto(decor, R.id.mailemi));
        assertEquals("2", texto(decor, R.id.idemision));
        final ImageView foto = programa.findViewById(R.id.foto);
        final ImageView emisora = programa.findViewById(R.id.imgemision);
        Anfitrion.esperar(() -> foto.getDrawable() instanceof BitmapDrawable
                && emisora.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void laFranjaEnDirectoAbreElDirecto() {
        final emergencia pantalla = abrirDesdeInicio();
        Anfitrion.esperar(() -> pantalla.findViewById(R.id.laysivideo).getVisibility() == View.VISIBLE);
        assertEquals("La Matinale du Plateau", texto(pantalla.findViewById(R.id.laysivideo), R.id.txttitvideo));

        pantalla.findViewById(R.id.button9).performClick();
        envivo directo = (envivo) Anfitrion.siguiente(pantalla);
        assertEquals("La Matinale du Plateau", texto(directo.getWindow().getDecorView(), R.id.titulo));
        WebView web = directo.findViewById(R.id.web);
        assertEquals("http://www.emisoras-app.example/app/envivo.php", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void sinRedNoPideNadaYSinDirectoLaFranjaQuedaOculta() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        emergencia pantalla = Robolectric.buildActivity(emergencia.class).setup().get();
        assertEquals("Oups ! Vérifiez votre connexion Internet.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // verifyenvivo.php answers an empty body when nothing is on air
        pantalla.new SendPostvi().onPostExecute("");
        assertEquals(View.GONE, pantalla.findViewById(R.id.laysivideo).getVisibility());
    }

    @Test
    public void laPublicidadYElBotonDeInicio() {
        emergencia pantalla = abrirDesdeInicio();
        final ImageView anuncio = pantalla.findViewById(R.id.imageViewmain);
        Anfitrion.esperar(() -> anuncio.getDrawable() instanceof BitmapDrawable);
        anuncio.performClick();
        Intent abierto = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abierto.getAction());
        assertEquals("http://www.emisoras-app.example/contadorclick.php?noreg=620&apareil=1", abierto.getDataString());

        pantalla.getSharedPreferences("datos", 0).edit().putString("mail", "ana@exemple.ca").commit();
        pantalla.findViewById(R.id.floatinginicio).performClick();
        abierto = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), abierto.getComponent().getClassName());
        assertEquals("ana@exemple.ca", abierto.getStringExtra("tocel"));
    }
}
