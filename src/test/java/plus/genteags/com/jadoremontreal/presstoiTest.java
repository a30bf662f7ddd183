/*
 * Tests of the near-you list presstoi, opened from btpresstoi in MainActivity. Anfitrion.ubicar
 * sets the device location before abrir; without it a toast shows and the list covers fewer rows.
 * Rows mix events (marked by the evento view) and places: an event row goes through
 * Guias.abreElEvento, a place row opens puntointeres. abrir is also used by puntointeresTest.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class presstoiTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /** Opens the near-you list from its entry in MainActivity and waits for its rows. */
    static presstoi abrir() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tap starts presstoi; Guias.siguienteLista returns it with listpress, cast here.
        m.findViewById(R.id.btpresstoi).performClick();
        return (presstoi) Guias.siguienteLista(m, R.id.listpress);
    }

    @Test
    public void loQueHayCercaDelAparatoYSusToques() {
        // The location has to be set before abrir, because the list is requested when the screen
        // opens.
        Anfitrion.ubicar(45.5085, -73.5650);
        presstoi a = abrir();
        ListView lv = a.findViewById(R.id.listpress);
        // Event 502 comes before its place 62, and likewise 512 before 67, 506 before 66 and 505
        // before 65.
        assertEquals(Arrays.asList("502", "62", "512", "67", "506", "66", "505", "65"), Guias.columna(lv.getAdapter(), "id"));
        assertEquals("Chorale de la Place des Arts", texto(lv.getChildAt(0), R.id.nombrerp));
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.evento).getVisibility());
        assertEquals("Place des Arts", texto(lv.getChildAt(1), R.id.nombrerp));
        assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.evento).getVisibility());

        Guias.abreElEvento(a, lv, 0, "502", "45.5081", "-73.5668");
        // A place row opens puntointeres with its id, coordinates and photo, the photo already on
        // https.
        shadowOf(lv).performItemClick(1);
        Intent lugar = shadowOf(a).getNextStartedActivity();
        assertEquals(puntointeres.class.getName(), lugar.getComponent().getClassName());
        assertEquals("62", lugar.getStringExtra("newid"));
        assertEquals("45.5081", lugar.getStringExtra("newlat"));
        assertEquals("-73.5668", lugar.getStringExtra("newlon"));
        assertEquals("https://www.jadore-montreal.com/imgclient/pda.jpg", lugar.getStringExtra("newimg"));
    }

    @Test
    public void sinUbicacionBuscaAlrededorDelCentro() {
        presstoi a = abrir();
        // With no location the noubica toast shows and only the first four rows remain.
        assertEquals(a.getString(R.string.noubica), ShadowToast.getTextOfLatestToast());
        ListView lv = a.findViewById(R.id.listpress);
        assertEquals(Arrays.asList("502", "62", "512", "67"), Guias.columna(lv.getAdapter(), "id"));
    }

    @Test
    public void laPublicidadYElInicio() {
        // A location far from the other tests' places; the ad and home button still work there.
        Anfitrion.ubicar(46.8139, -71.2080);
        presstoi a = abrir();
        Pantallas.publicidad(a, R.id.imageViewgg, "https://www.appserver.example/contadorclick.php?noreg=610&apareil=1");
        Pantallas.inicio(a, R.id.floatingperirinicio);
    }

    @Test
    public void unaPublicidadVaciaOSinBlancoNoCierraLaPantalla() {
        presstoi a = abrir();
        a.new SendPostRequest().onPostExecute("");
        // A response with no space, on http, must not close the screen either.
        a.new SendPostRequest().onPostExecute("http://www.jadore-montreal.com/img/pub/general-fr.jpg");
        assertFalse(a.isFinishing());
    }

    @Test
    public void enApi27TambienPideEnHttps() {
        // Build.VERSION.SDK_INT is static and shared by every test in the JVM, so finally sets it
        // back to 35 even when the assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            presstoi a = abrir();
            // The link is the failure message, so a failure shows the scheme that was used.
            assertTrue(a.linkpubli, a.linkpubli.startsWith("https://"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
