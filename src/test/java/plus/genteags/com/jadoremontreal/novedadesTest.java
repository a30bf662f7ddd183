/*
 * Tests of the novedades news screen, reached by tapping btnovedades in MainActivity after the
 * stored "version" is cleared. They check the video page loaded in the WebView, and paging forward
 * and back between the primero and segundo panels. They also check that closing stores the version
 * only when the checkbox is ticked, and how the ad behaves.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class novedadesTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    private static novedades abrir() {
        MainActivity inicio = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Removes any stored "version" before the tap, so each opening starts with nothing saved.
        inicio.getSharedPreferences("datos", Context.MODE_PRIVATE).edit().remove("version").commit();
        inicio.findViewById(R.id.btnovedades).performClick();
        // Anfitrion.siguiente returns the activity the tap started, cast here to novedades.
        return (novedades) Anfitrion.siguiente(inicio);
    }

    private static int visible(novedades n, int id) {
        // Gives the raw constant rather than a boolean, because these tests must tell INVISIBLE
        // from GONE.
        return n.findViewById(id).getVisibility();
    }

    @Test
    public void muestraLaVideoYPasaDePagina() {
        novedades n = abrir();
        String pagina = shadowOf((WebView) n.findViewById(R.id.web)).getLastLoadedUrl();
        assertEquals("https://www.portal-app.example/app/repeticion.php?idvideo=i0trPcRdJtQ", pagina);
        // Fetches the same page through HTTP_Handler to check that it embeds the video named in
        // the URL.
        assertTrue(new HTTP_Handler().makeHTTPCall(pagina).contains("youtube.com/embed/i0trPcRdJtQ"));
        assertEquals("J'adore Montréal Ver: Hardi", ((TextView) n.findViewById(R.id.titulover)).getText().toString());
        // On the first page atras is INVISIBLE, not GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, visible(n, R.id.atras));

        n.findViewById(R.id.adelante).performClick();
        // The page switch is not immediate, so the test waits until segundo shows.
        Pantallas.hasta(() -> visible(n, R.id.segundo) == View.VISIBLE);
        assertEquals(View.GONE, visible(n, R.id.primero));
        assertEquals(View.GONE, visible(n, R.id.adelante));
        assertEquals(View.VISIBLE, visible(n, R.id.atras));

        n.findViewById(R.id.atras).performClick();
        Pantallas.hasta(() -> visible(n, R.id.primero) == View.VISIBLE);
        assertEquals(View.GONE, visible(n, R.id.segundo));
        assertEquals(View.VISIBLE, visible(n, R.id.adelante));
        assertEquals(View.INVISIBLE, visible(n, R.id.atras));
    }

    @Test
    public void noMostrarMasSeGuardaSoloMarcado() {
        novedades n = abrir();
        n.findViewById(R.id.cerrarvent).performClick();
        assertTrue(n.isFinishing());
        // Closing with the box unticked stores no "version" at all.
        assertFalse(n.getSharedPreferences("datos", Context.MODE_PRIVATE).contains("version"));

        novedades otra = abrir();
        ((CheckBox) otra.findViewById(R.id.checkBox)).setChecked(true);
        otra.findViewById(R.id.cerrarvent).performClick();
        assertTrue(otra.isFinishing());
        // The stored value is the version name shown in the title, "Hardi".
        assertEquals("Hardi", otra.getSharedPreferences("datos", Context.MODE_PRIVATE).getString("version", ""));
    }

    @Test
    public void respuestasDePublicidadVaciasOHttps() {
        novedades n = abrir();
        ImageView anuncio = n.findViewById(R.id.imageViewacerca);
        // The ad view, a callback that feeds each response to a new SendPostRequest's
        // onPostExecute, and a response already on https.
        Anfitrion.respuestasDePublicidad(anuncio, r -> n.new SendPostRequest().onPostExecute(r),
                "https://www.jadore-montreal.com/img/pub/general-fr.jpg 100");
    }

    @Test
    public void laPublicidadDeSuLugarAbreSuContador() {
        novedades n = abrir();
        Pantallas.publicidad(n, R.id.imageViewacerca, "https://www.portal-app.example/contadorclick.php?noreg=580&apareil=1");
    }
}
