/*
 * Robolectric tests for the places screen that the guide's fourth menu button opens. The tests
 * check the place names and the screen a tapped place starts. They also check the advert, home and
 * back buttons, and how the advert reply handler leaves the list. The abrir helper is also used by
 * guiaresplaceTest to reach a place's events.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class guiaplaceTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /** Opens the places from the guide's menu. */
    static guiaplace abrir() {
        guia g = Guias.abrirGuia();
        g.findViewById(R.id.buttonop4).performClick();
        // The cast to guiaplace makes the test fail if another screen comes back.
        return (guiaplace) Guias.siguienteLista(g, R.id.listguiaplace);
    }

    @Test
    public void losLugaresDeLosEventosYUnoAbreLosSuyos() {
        guiaplace p = abrir();
        ListView lv = p.findViewById(R.id.listguiaplace);
        // Eight places are expected, and their names are in alphabetical order.
        assertEquals(Arrays.asList("Boulevard Saint-Laurent", "Monument-National", "Musée des beaux-arts",
                "Parc Jean-Drapeau", "Parc La Fontaine", "Place des Arts", "Quai Jacques-Cartier",
                "Société des arts technologiques"), Guias.columna(lv.getAdapter(), "nombre"));

        // Position 4 is Parc La Fontaine. The click must start guiaresplace with the place's id
        // "63" as newid and its name as nombre.
        shadowOf(lv).performItemClick(4);
        Intent abierto = shadowOf(p).getNextStartedActivity();
        assertEquals(guiaresplace.class.getName(), abierto.getComponent().getClassName());
        assertEquals("63", abierto.getStringExtra("newid"));
        assertEquals("Parc La Fontaine", abierto.getStringExtra("nombre"));
    }

    @Test
    public void laPublicidadElInicioYElRegreso() {
        guiaplace p = abrir();
        Guias.publicidadEInicio(p, R.id.imageViewplace,
                "https://www.jadore-montreal.com/contadorclick.php?noreg=565&apareil=1", R.id.floatinginicio);
        // Back from the places returns to the guide.
        Guias.atras(p, guia.class);
    }

    @Test
    public void losAnunciosVacioSinBlancoHttpsOFallidoDejanLosLugares() {
        guiaplace p = abrir();
        // Each reply is fed to a fresh SendPostRequest. The nointernet step plays a failed
        // request, and the sample reply pairs this screen's image address with its id.
        guiaTest.anuncios(p.findViewById(R.id.listguiaplace), p.findViewById(R.id.imageViewplace),
                r -> p.new SendPostRequest().onPostExecute(r), "https://www.jadore-montreal.com/img/pub/lieux-fr.jpg 565", () -> p.nointernet = 1);
    }
}
