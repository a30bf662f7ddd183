/*
 * Robolectric test that opens the negocio screen for id 66 with negocioTest.abrir and taps
 * laymensaje. The next activity must be forContacto, carrying the same newid and the place's name
 * as the "empresa" extra.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class forContactoTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    @Test
    public void elMensajeDelLugarAbreLaPantallaDeContacto() {
        negocio n = negocioTest.abrir("66");
        n.findViewById(R.id.laymensaje).performClick();
        Activity c = Anfitrion.siguiente(n);
        assertEquals(forContacto.class, c.getClass());
        assertEquals("66", c.getIntent().getStringExtra("newid"));
        assertEquals("Société des arts technologiques", c.getIntent().getStringExtra("empresa"));
    }
}
