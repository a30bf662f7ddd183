/*
 * Robolectric tests for a category's events screen. The screen is reached by opening the
 * categories with guiacatTest.abrir and tapping Théâtre. The tests check the header and the listed
 * event ids, and that a tapped row opens its event. They also check the advert, home and back
 * buttons, and how the advert reply handler leaves the screen.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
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
public class guiarescataTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /** Opens the theatre's events from the categories' list. */
    static guiarescata abrir() {
        guiacat c = guiacatTest.abrir();
        // Row 1 of the categories is Théâtre, the same tap that guiacatTest checks.
        shadowOf((ListView) c.findViewById(R.id.listguiacat)).performItemClick(1);
        return (guiarescata) Guias.siguienteLista(c, R.id.listguiarescat);
    }

    @Test
    public void losEventosDeLaCategoriaYUnoAbreElSuyo() {
        guiarescata r = abrir();
        // The category name from the tapped row becomes this screen's header.
        assertEquals("Théâtre", texto(r.getWindow().getDecorView(), R.id.categoria));
        ListView lv = r.findViewById(R.id.listguiarescat);
        // The categories list gave Théâtre "2 événements", and the two ids here, 511 and 512,
        // match that count.
        assertEquals(Arrays.asList("511", "512"), Guias.columna(lv.getAdapter(), "id"));
        assertEquals("Improvisation au Monument", texto(lv.getChildAt(1), R.id.ruta));
        // Row 1 is event 512, and its coordinates differ from those of event 511.
        Guias.abreElEvento(r, lv, 1, "512", "45.5098", "-73.5621");
    }

    @Test
    public void laPublicidadElInicioSinDuplicarYElRegreso() {
        guiarescata r = abrir();
        Guias.sinDuplicar(r.findViewById(R.id.listguiarescat), () -> Guias.publicidadEInicio(r, R.id.imageViewrescat,
                "https://www.guide-host.example/contadorclick.php?noreg=562&apareil=1", R.id.floatinginicio));
        // Back goes to the categories rather than the guide, because this screen was opened from
        // guiacat.
        Guias.atras(r, guiacat.class);
    }

    @Test
    public void losAnunciosVacioSinBlancoHttpsOFallidoDejanLaCategoria() {
        guiarescata r = abrir();
        // The lambda's parameter is named a because r already holds the screen.
        guiaTest.anuncios(r.findViewById(R.id.listguiarescat), r.findViewById(R.id.imageViewrescat),
                a -> r.new SendPostRequest().onPostExecute(a), "https://www.guide-host.example/img/pub/categorie-fr.jpg 562", () -> r.nointernet = 1);
    }
}
