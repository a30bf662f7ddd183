/*
 * Drives the category list screen under Robolectric: each test gets fresh setup from
 * Anfitrion.preparar and waits for leftover background work in terminar. abrir reaches the screen
 * the way a user does, through MainActivity's button, and respuntosTest reuses it to reach a
 * category's points.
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class puntosTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /** Opens the categories of points from their entry in MainActivity and waits for them. */
    static puntos abrir() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.btpuntos).performClick();
        final puntos a = (puntos) Anfitrion.siguiente(m);
        final ListView lv = a.findViewById(R.id.listpuntos);
        // The list fills after a background load, so the screen is returned only once it has at
        // least one row.
        Anfitrion.esperar(() -> lv.getChildCount() > 0);
        return a;
    }

    @Test
    public void lasCategoriasYSuToque() {
        puntos a = abrir();
        ListView lv = a.findViewById(R.id.listpuntos);
        assertEquals(Arrays.asList("Restaurants", "Cafés", "Musées", "Parcs", "Boutiques", "Salles de spectacle"),
                Guias.columna(lv.getAdapter(), "nombre"));
        // Position 5 is the sixth category, the one whose id the next screen receives as "6" along
        // with its name.
        shadowOf(lv).performItemClick(5);
        Intent abierto = shadowOf(a).getNextStartedActivity();
        assertEquals(respuntos.class.getName(), abierto.getComponent().getClassName());
        assertEquals("6", abierto.getStringExtra("newid"));
        assertEquals("Salles de spectacle", abierto.getStringExtra("nombre"));
    }
}
