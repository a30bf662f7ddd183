/*
 * Robolectric tests for the categories screen that the guide's third menu button opens. Each test
 * reaches the screen through abrir and then checks one of three things: the list's rows and the
 * screen a tapped row starts, the advert, home and back buttons, or how the advert reply handler
 * leaves the list. Anfitrion.preparar runs before each test and Anfitrion.esperarTareas after it,
 * so every test starts from the same prepared state and its background work is waited on before
 * the next test begins.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class guiacatTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /** Opens the categories from the guide's menu. */
    static guiacat abrir() {
        guia g = Guias.abrirGuia();
        g.findViewById(R.id.buttonop3).performClick();
        // Tapping a menu button must hide the side menu, and this is checked on the guide itself
        // before its next screen is fetched.
        assertEquals(View.GONE, g.findViewById(R.id.menulat).getVisibility());
        // The cast to guiacat makes the test fail with a ClassCastException if any other screen
        // comes back.
        return (guiacat) Guias.siguienteLista(g, R.id.listguiacat);
    }

    @Test
    public void lasCategoriasConSuNumeroDeEventosYUnaAbreLosSuyos() {
        guiacat c = abrir();
        ListView lv = c.findViewById(R.id.listguiacat);
        assertEquals(Arrays.asList("Musique", "Théâtre", "Expositions", "Cinéma"), Guias.columna(lv.getAdapter(), "nombre"));
        // The count column holds the number followed by the word, in the same order as the names:
        // Musique has 6 and Cinéma has 0.
        assertEquals(Arrays.asList("6 événements", "2 événements", "1 événements", "0 événements"),
                Guias.columna(lv.getAdapter(), "numero"));
        // Row 1 is Théâtre, so its rendered noeventos view must show the same text as the
        // adapter's numero column.
        assertEquals("2 événements", texto(lv.getChildAt(1), R.id.noeventos));

        // Clicking position 1, Théâtre, must start guiarescata with the category's id "2" as newid
        // and its name as cat.
        shadowOf(lv).performItemClick(1);
        Intent abierto = shadowOf(c).getNextStartedActivity();
        assertEquals(guiarescata.class.getName(), abierto.getComponent().getClassName());
        assertEquals("2", abierto.getStringExtra("newid"));
        assertEquals("Théâtre", abierto.getStringExtra("cat"));
    }

    @Test
    public void laPublicidadElInicioSinDuplicarYElRegreso() {
        guiacat c = abrir();
        Guias.sinDuplicar(c.findViewById(R.id.listguiacat), () -> Guias.publicidadEInicio(c, R.id.imageViewcat,
                "https://www.appguide.example/contadorclick.php?noreg=561&apareil=1", R.id.floatinginicio));
        // Back from the categories must return to the guide screen.
        Guias.atras(c, guia.class);
    }

    @Test
    public void losAnunciosVacioSinBlancoHttpsOFallidoDejanLasCategorias() {
        guiacat c = abrir();
        // Each reply goes through a fresh SendPostRequest's onPostExecute. The sample reply is an
        // image address followed by an id, and the last step sets nointernet to 1 before a failed
        // reply.
        guiaTest.anuncios(c.findViewById(R.id.listguiacat), c.findViewById(R.id.imageViewcat),
                r -> c.new SendPostRequest().onPostExecute(r), "https://www.appguide.example/img/pub/categories-fr.jpg 561", () -> c.nointernet = 1);
    }
}
