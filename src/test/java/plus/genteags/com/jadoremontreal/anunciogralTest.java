/*
 * Tests the general notice screen opened from MainActivity. abrir waits until the notice's title
 * is filled. The close button starts hidden and appears only as the clock advances, with the count
 * reading "1" by then. The notice image loads in both the default and the English configuration,
 * and the notice's button opens its link.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class anunciogralTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    private static anunciogral abrir() {
        MainActivity inicio = Robolectric.buildActivity(MainActivity.class).setup().get();
        inicio.findViewById(R.id.btanunciogral).performClick();
        final anunciogral aviso = (anunciogral) Anfitrion.siguiente(inicio);
        final TextView titulo = aviso.findViewById(R.id.titalertgo);
        // An empty title means the notice has not arrived yet, so every test starts from a loaded
        // notice.
        Anfitrion.esperar(() -> titulo.getText().length() > 0);
        return aviso;
    }

    @Test
    public void muestraElAvisoCuentaYDejaCerrar() {
        anunciogral aviso = abrir();
        assertEquals("Igloofest : billets en vente", ((TextView) aviso.findViewById(R.id.titalertgo)).getText().toString());
        final View cerrar = aviso.findViewById(R.id.btnclose);
        TextView cuenta = aviso.findViewById(R.id.textView10);
        assertEquals(View.GONE, cerrar.getVisibility());
        // The close button only appears as the main looper's clock is advanced by Pantallas.hasta,
        // and a plain wait would never see it.
        Pantallas.hasta(() -> cerrar.getVisibility() == View.VISIBLE);
        assertEquals("1", cuenta.getText().toString());
        final ImageView imagen = aviso.findViewById(R.id.imageView14);
        Pantallas.hasta(() -> imagen.getDrawable() instanceof BitmapDrawable);

        cerrar.performClick();
        // Closing finishes the notice screen rather than starting another one.
        assertTrue(aviso.isFinishing());
    }

    @Test
    @Config(qualifiers = "en")
    public void unaImagenYaEnHttpsSeMuestra() {
        final ImageView imagen = abrir().findViewById(R.id.imageView14);
        Pantallas.hasta(() -> imagen.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void suBotonAbreElEnlace() {
        anunciogral aviso = abrir();
        // button2 opens the notice's link in a viewer through ACTION_VIEW instead of starting a
        // screen of the app.
        aviso.findViewById(R.id.button2).performClick();
        Intent abierto = shadowOf(aviso).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abierto.getAction());
        assertEquals("https://www.jadore-montreal.com/igloofest", abierto.getDataString());
    }
}
