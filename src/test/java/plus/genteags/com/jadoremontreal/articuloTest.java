/*
 * Robolectric tests for the articulo product screen, opened with a product id, a "cliente" flag
 * and a company name. With cliente 1 the delete and edit buttons show, and deletion runs through a
 * confirm panel. With 0 neither button shows. Two tests feed replies straight to the delete and ad
 * tasks' onPostExecute, and one pins the API level to 27 to check the https address.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class articuloTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** articulo as the host starts it (its caller, verarticulos, is the plainest screen). */
    private static articulo abrirProducto(String id, int cliente) {
        // cliente 1 is the owner's view and 0 a visitor's, while the id picks the product. The
        // hidden loader marks the fields as filled.
        Intent intent = new Intent().putExtra("newid", id).putExtra("cliente", cliente).putExtra("empresa", "Boulangerie Rose");
        articulo a = Robolectric.buildActivity(articulo.class, intent).setup().get();
        Anfitrion.esperar(() -> !visible(a, R.id.loader));
        return a;
    }

    private static void esperarAnimacion() {
        // One second of looper time lets the confirm panel's animation finish before its
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void elDuenoVeSuProductoYLoBorra() {
        articulo a = abrirProducto("704", 1);
        assertEquals("Pain au levain", texto(a, R.id.titulocat));
        assertEquals("$ 7", texto(a, R.id.precio));
        assertEquals("30", texto(a, R.id.unidades));
        assertTrue(visible(a, R.id.floatingdelete) && visible(a, R.id.floatingedit));

        a.findViewById(R.id.floatingdelete).performClick();
        // While the confirm panel is up the back button is disabled, and answering no re-enables
        // it once the animation is done.
        assertTrue(visible(a, R.id.layavisoborrar));
        assertFalse(a.findViewById(R.id.floatingback).isEnabled());
        a.findViewById(R.id.noborra).performClick();
        esperarAnimacion();
        assertFalse(visible(a, R.id.layavisoborrar));
        assertTrue(a.findViewById(R.id.floatingback).isEnabled());

        a.findViewById(R.id.floatingdelete).performClick();
        a.findViewById(R.id.siborra).performClick();
        esperarAnimacion();
        // Confirming finishes the screen and leaves the siborro toast.
        Anfitrion.esperar(a::isFinishing);
        assertEquals(a.getString(R.string.siborro), ShadowToast.getTextOfLatestToast());

        // The product is gone from the server.
        assertEquals("", texto(abrirProducto("704", 1), R.id.titulocat));
    }

    @Test
    public void elVisitanteVeElProductoSinBorrarNiEditar() {
        articulo a = abrirProducto("701", 0);
        assertEquals("Espresso", texto(a, R.id.titulocat));
        assertEquals("Double, torréfaction maison", texto(a, R.id.descripcion));
        assertFalse(visible(a, R.id.floatingdelete) || visible(a, R.id.floatingedit));
        a.findViewById(R.id.floatinginicio).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vaPorHttpsYElBorradoDiceLoQueRespondioElServidor() {
        // SDK_INT 27 makes the screen build its address for that level. The finally block restores
        // 35 even when an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            // An ad request that failed before does not make the deletion look failed.
            articulo a = abrirProducto("703", 1);
            assertTrue(a.url.startsWith("https://"));
            a.nointernet = 1;
            a.findViewById(R.id.floatingdelete).performClick();
            a.findViewById(R.id.siborra).performClick();
            esperarAnimacion();
            Anfitrion.esperar(a::isFinishing);
            assertEquals(a.getString(R.string.siborro), ShadowToast.getTextOfLatestToast());

            // A deletion that the server answers with an error is told, and the screen stays.
            articulo b = abrirProducto("701", 1);
            // A reply beginning with "false" fed directly to the delete task gives the algomal
            // toast, and the screen does not finish.
            b.new SendPostdelete().onPostExecute("false : 500");
            assertEquals(b.getString(R.string.algomal), ShadowToast.getTextOfLatestToast());
            assertFalse(b.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void unaPublicidadVaciaOSinIdNoCierraLaPantallaYLaHttpsSeVe() {
        articulo a = abrirProducto("701", 0);
        ImageView anuncio = a.findViewById(R.id.imageViewgp);
        // The helper gets the ad view, a callback that hands each reply to a new SendPostRequest,
        // and the reply string. Afterwards the screen must still be open.
        Anfitrion.respuestasDePublicidad(anuncio, r -> a.new SendPostRequest().onPostExecute(r),
                "https://www.jadore-montreal.com/img/pub/general-fr.jpg 583");
        assertFalse(a.isFinishing());
    }
}
