/*
 * Starts MainActivity straight from Robolectric, without Anfitrion's setup. Checks that two of its
 * entry buttons are shown and open their screens, and that a saved "lang" preference switches its
 * texts to English at launch.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void cadaEntradaAbreSuPantalla() {
        MainActivity inicio = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The button ids and the screen classes are paired by index, so any new entry needs one
        // item in each array, in the same position.
        int[] botones = {R.id.btemision, R.id.btresultemision};
        Class<?>[] pantallas = {emision.class, resultemision.class};
        for (int i = 0; i < botones.length; i++) {
            Button boton = inicio.findViewById(botones[i]);
            assertTrue(boton.isShown());
            boton.performClick();
            assertEquals(pantallas[i], Anfitrion.siguiente(inicio).getClass());
        }
    }

    @Test
    public void elIdiomaGuardadoSeAplicaAlArrancar() {
        // The preference is committed before the activity is built, so it is already stored when
        // MainActivity starts and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("datos", Context.MODE_PRIVATE).edit().putString("lang", "en").commit();
        MainActivity inicio = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Weather alerts", ((Button) inicio.findViewById(R.id.btalertaclima)).getText().toString());
    }
}
