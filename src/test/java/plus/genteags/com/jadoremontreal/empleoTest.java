/*
 * Robolectric test for the empleo screen, which shows one job offer. The screen is reached by
 * tapping row 1 of the list opened with empleosTest.abrir. After the title loads, the test checks
 * the offer's fields and its seven day checkboxes. It also checks that an empty ad reply leaves
 * the screen up, that floatinginicio3 starts MainActivity and that floatingregresar2 finishes the
 * screen.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class empleoTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    @Test
    public void muestraLaOfertaTocadaConSusDias() {
        empleos lista = empleosTest.abrir("token-oferta");
        shadowOf((ListView) lista.findViewById(R.id.listpuntos)).performItemClick(1);
        empleo o = (empleo) Anfitrion.siguiente(lista);
        // The fields are filled only after a request, so the test polls until puesto has text
        // before reading any of them.
        Anfitrion.esperar(() -> texto(o, R.id.puesto).length() > 0);
        assertEquals("Commis de cuisine", texto(o, R.id.puesto));
        assertEquals("Bistro Saint-Denis", texto(o, R.id.empresa));
        assertEquals("40", texto(o, R.id.horasemana));
        assertEquals("19 $ de l'heure", texto(o, R.id.sueldo));
        assertEquals("3900, rue Saint-Denis Tel: 514 555-0178", texto(o, R.id.telefono));
        // Only indices 1 to 5 (chma to chsa) must be checked; chlu at 0 and chdo at 6 must not be.
        int[] dias = {R.id.chlu, R.id.chma, R.id.chmi, R.id.chju, R.id.chvi, R.id.chsa, R.id.chdo};
        for (int i = 0; i < dias.length; i++) {
            assertEquals(i >= 1 && i <= 5, ((CheckBox) o.findViewById(dias[i])).isChecked());
        }

        // An empty ad reply leaves the screen up.
        o.new SendPostRequest().onPostExecute("");
        assertFalse(o.isFinishing());

        o.findViewById(R.id.floatinginicio3).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
        o.findViewById(R.id.floatingregresar2).performClick();
        assertTrue(o.isFinishing());
    }
}
