/*
 * Robolectric tests for a place's events screen. The screen is reached by opening the places with
 * guiaplaceTest.abrir and tapping Parc La Fontaine. The tests check the header, the event names
 * and categories, and the event a tapped row opens. They also check the advert and home buttons,
 * that the back button finishes the screen, and how the advert reply handler leaves the list.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class guiaresplaceTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /** Opens the events of the Parc La Fontaine from the places' list. */
    private static guiaresplace abrir() {
        guiaplace p = guiaplaceTest.abrir();
        // Position 4 of the places list is Parc La Fontaine.
        shadowOf((ListView) p.findViewById(R.id.listguiaplace)).performItemClick(4);
        return (guiaresplace) Guias.siguienteLista(p, R.id.listguiaresplace);
    }

    @Test
    public void losEventosDelLugarYUnoAbreElSuyo() {
        guiaresplace r = abrir();
        // The place name passed as the nombre extra becomes the lugar header.
        assertEquals("Parc La Fontaine", texto(r.getWindow().getDecorView(), R.id.lugar));
        ListView lv = r.findViewById(R.id.listguiaresplace);
        assertEquals(Arrays.asList("Molière au parc", "Blues du Plateau"), Guias.columna(lv.getAdapter(), "nombre"));
        // Row 0, Molière au parc, is a Théâtre event.
        assertEquals("Théâtre", texto(lv.getChildAt(0), R.id.ncat));
        // Row 1 is Blues du Plateau. It is event 503, with the same coordinates the search test
        // opens from "DU".
        Guias.abreElEvento(r, lv, 1, "503", "45.5270", "-73.5690");
    }

    @Test
    public void elAnuncioElInicioYElRegreso() {
        guiaresplace r = abrir();
        Guias.publicidadEInicio(r, R.id.imageViewresplace,
                "https://www.guide-service.example/contadorclick.php?noreg=565&apareil=1", R.id.floatinginicio);
        // Here back is the floatingback button, and the only thing checked is that the screen
        // finishes.
        r.findViewById(R.id.floatingback).performClick();
        assertTrue(r.isFinishing());
    }

    @Test
    public void losAnunciosVacioSinBlancoHttpsOFallidoDejanElLugar() {
        guiaresplace r = abrir();
        // The sample reply is the same one the places list expects.
        guiaTest.anuncios(r.findViewById(R.id.listguiaresplace), r.findViewById(R.id.imageViewresplace),
                a -> r.new SendPostRequest().onPostExecute(a), "https://www.jadore-montreal.com/img/pub/lieux-fr.jpg 565", () -> r.nointernet = 1);
    }
}
