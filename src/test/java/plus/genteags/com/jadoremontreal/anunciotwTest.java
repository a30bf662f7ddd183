/*
 * Robolectric tests for the anunciotw alert, reached either from a point of interest's button or
 * built directly from an intent with "Link" and "tw" extras. Each test first waits for the alert's
 * title to be filled. The tests then check four things: the countdown that ends by opening the
 * link, that leaving early opens nothing, that the image loads under English resources, and what
 * the alert's own button opens.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class anunciotwTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /** The alert that Place des Arts's web button opens, once its title is shown. */
    private static anunciotw abrir() {
        // The coordinates choose which point of interest puntointeresTest.abrir loads, and
        // buttonop4 on it starts this alert.
        puntointeres lugar = puntointeresTest.abrir(45.5081, -73.5668);
        lugar.findViewById(R.id.buttonop4).performClick();
        final anunciotw alerta = (anunciotw) Anfitrion.siguiente(lugar);
        final TextView titulo = alerta.findViewById(R.id.titalertgo);
        // Callers read the alert's views, so the title must be non-empty before returning.
        Anfitrion.esperar(() -> titulo.getText().length() > 0);
        return alerta;
    }

    @Test
    public void muestraLaAlertaCuentaYAbreElSitioDelLugar() {
        final anunciotw alerta = abrir();
        assertEquals("Igloofest : billets en vente", ((TextView) alerta.findViewById(R.id.titalertgo)).getText().toString());
        Emisoras.esperarImagen(alerta.findViewById(R.id.imageView14));
        // The counter and the started intent are read only after the alert has finished on its
        // own.
        Pantallas.hasta(alerta::isFinishing);
        assertEquals("1", ((TextView) alerta.findViewById(R.id.textView10)).getText().toString());
        Intent abierto = shadowOf(alerta).getNextStartedActivity();
        // A plain ACTION_VIEW with no package set, so any app that handles the address may open
        // it.
        assertEquals(Intent.ACTION_VIEW, abierto.getAction());
        assertEquals("http://www.placedesarts.com", abierto.getDataString());
        assertNull(abierto.getPackage());
    }

    @Test
    public void alSalirAntesDelFinDeLaCuentaNoAbreNada() {
        // The alert is built directly with "tw" at 0, without going through the point of interest.
        Intent intent = new Intent().putExtra("Link", "http://www.placedesarts.com").putExtra("tw", 0);
        ActivityController<anunciotw> controlador = Robolectric.buildActivity(anunciotw.class, intent).setup();
        final anunciotw alerta = controlador.get();
        final TextView titulo = alerta.findViewById(R.id.titalertgo);
        Anfitrion.esperar(() -> titulo.getText().length() > 0);
        controlador.pause().stop().destroy();
        // a reply that comes once the screen is gone starts no countdown either
        alerta.new getAviso().onPostExecute(null);
        // Ten seconds of main-looper time pass, and a null next activity shows nothing was started
        // in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(alerta).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "en")
    public void unaImagenYaEnHttpsSeMuestra() {
        Intent intent = new Intent().putExtra("Link", "http://www.placedesarts.com").putExtra("tw", 0);
        anunciotw alerta = Robolectric.buildActivity(anunciotw.class, intent).setup().get();
        Emisoras.esperarImagen(alerta.findViewById(R.id.imageView14));
    }

    @Test
    public void suBotonAbreElEnlaceDeLaAlerta() {
        anunciotw alerta = abrir();
        // button2 opens the alert's own link, which differs from the site opened when the
        // countdown ends.
        alerta.findViewById(R.id.button2).performClick();
        Intent abierto = shadowOf(alerta).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abierto.getAction());
        assertEquals("https://www.jadore-montreal.com/igloofest", abierto.getDataString());
    }
}
