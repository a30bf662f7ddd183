/*
 * Robolectric tests for the search results screen that Guias.buscar opens with a word. The tests
 * check that the word appears in the header, that the list holds the events whose name contains
 * it, and that a tapped row opens its event. They also check that an accented word and a phrase
 * with an ampersand are searched whole. The remaining tests cover the advert, home and back
 * buttons, and drive the advert reply handler through guiaTest.anuncios with a sample reply and a
 * step that sets nointernet.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class guiacherchTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    @Test
    public void losEventosCuyoNombreLlevaLaPalabraYUnoAbreElSuyo() {
        guiacherch c = Guias.buscar("DU");
        assertEquals("DU", texto(c.getWindow().getDecorView(), R.id.palabra));
        ListView lv = c.findViewById(R.id.listguiach);
        // Searching for "DU" matches names that contain lowercase "du", so the match does not
        // depend on case.
        assertEquals(Arrays.asList("Lumières du musée", "Blues du Plateau"), Guias.columna(lv.getAdapter(), "nombre"));
        // Row 1 shows its event's category name, Musique, in ncat.
        assertEquals("Musique", texto(lv.getChildAt(1), R.id.ncat));
        // Tapping row 1 must open event 503, whose latitude and longitude are given as strings.
        Guias.abreElEvento(c, lv, 1, "503", "45.5270", "-73.5690");
    }

    @Test
    public void unaPalabraConAcentoOConAmpersandSeBuscaEntera() {
        guiacherch c = Guias.buscar("étoiles");
        ListView lv = c.findViewById(R.id.listguiach);
        // Only one event contains "étoiles". The phrase with spaces and "&" matches nothing, which
        // leaves an adapter that exists but is empty.
        assertEquals(Arrays.asList("Orchestre sous les étoiles"), Guias.columna(lv.getAdapter(), "nombre"));
        ListView otra = Guias.buscar("jazz & blues").findViewById(R.id.listguiach);
        assertTrue(otra.getAdapter().isEmpty());
    }

    @Test
    public void laPublicidadElInicioYElRegreso() {
        guiacherch c = Guias.buscar("jazz");
        Guias.publicidadEInicio(c, R.id.imageViewch,
                "https://www.cityguide.example/contadorclick.php?noreg=563&apareil=1", R.id.floatinginicio);
        // Back from the results returns to guia.
        Guias.atras(c, guia.class);
    }

    @Test
    public void losAnunciosVacioSinBlancoHttpsOFallidoDejanLaBusqueda() {
        guiacherch c = Guias.buscar("jazz");
        guiaTest.anuncios(c.findViewById(R.id.listguiach), c.findViewById(R.id.imageViewch),
                r -> c.new SendPostRequest().onPostExecute(r), "https://www.cityguide.example/img/pub/recherche-fr.jpg 563", () -> c.nointernet = 1);
    }
}
