/*
 * Tests of the oferta list. Opened from a place's page it shows only that client's offers; opened
 * with no extras it shows all of them. The tests check rows, images, the intent a row tap sends to
 * ofertasingle with newid and tipo, the ad, home and back. desdeNegocio is also used by
 * ofertasingleTest to reach a client's offer.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ofertaTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /** The offers of the place's client, opened from the place's page. */
    static oferta desdeNegocio(String lugar) {
        // The place page must finish loading first, since layofertas is only shown when the place
        // has offers.
        negocio n = negocioTest.abrir(lugar);
        n.findViewById(R.id.layofertas).performClick();
        return (oferta) Guias.siguienteLista(n, R.id.list);
    }

    @Test
    public void lasOfertasDelClienteYUnaAbreLaSuya() {
        oferta o = desdeNegocio("66");
        ListView lv = o.findViewById(R.id.list);
        // Reads the "id" column from the adapter: client 66 has the single offer 803.
        assertEquals(Arrays.asList("803"), Guias.columna(lv.getAdapter(), "id"));
        assertEquals("Jeudis sous le dôme", texto(lv.getChildAt(0), R.id.tituloof));
        assertEquals("Société des arts technologiques", texto(lv.getChildAt(0), R.id.empresaof));
        final ImageView imagen = lv.getChildAt(0).findViewById(R.id.imgoferta);
        Pantallas.hasta(() -> imagen.getDrawable() instanceof BitmapDrawable);

        // Row 0 opens ofertasingle with its own id and tipo 0.
        shadowOf(lv).performItemClick(0);
        Intent abierto = shadowOf(o).getNextStartedActivity();
        assertEquals(ofertasingle.class.getName(), abierto.getComponent().getClassName());
        assertEquals("803", abierto.getStringExtra("newid"));
        assertEquals(0, abierto.getIntExtra("tipo", -1));
    }

    /** A taller screen: the list shows all five offers. */
    @Test
    @Config(qualifiers = "+h800dp")
    public void sinClienteTodasYLasGratuitasSinImagen() {
        oferta o = Robolectric.buildActivity(oferta.class).setup().get();
        ListView lv = Guias.esperarLista(o, R.id.list);
        // Rows come in this order, with client offers first.
        assertEquals(Arrays.asList("801", "802", "803", "811", "812"), Guias.columna(lv.getAdapter(), "id"));
        // tipo is 0 for a client's offer and 1 for a free one, so row 3 is the first free offer.
        assertEquals(Arrays.asList("0", "0", "0", "1", "1"), Guias.columna(lv.getAdapter(), "tipo"));
        final ImageView cliente = lv.getChildAt(0).findViewById(R.id.imgoferta);
        Pantallas.hasta(() -> cliente.getDrawable() instanceof BitmapDrawable);
        // Row 3, a free offer, never gets a bitmap.
        assertFalse(((ImageView) lv.getChildAt(3).findViewById(R.id.imgoferta)).getDrawable() instanceof BitmapDrawable);
        // A client's row with its image, reused for a free offer, loses that image.
        View reusada = lv.getAdapter().getView(3, lv.getChildAt(0), lv);
        assertFalse(((ImageView) reusada.findViewById(R.id.imgoferta)).getDrawable() instanceof BitmapDrawable);

        // Row 3 opens 811 with tipo 1, the free layout.
        shadowOf(lv).performItemClick(3);
        Intent abierto = shadowOf(o).getNextStartedActivity();
        assertEquals("811", abierto.getStringExtra("newid"));
        assertEquals(1, abierto.getIntExtra("tipo", -1));
    }

    @Test
    public void laPublicidadElInicioYElRegreso() {
        oferta o = Robolectric.buildActivity(oferta.class).setup().get();
        Guias.esperarLista(o, R.id.list);
        Pantallas.publicidad(o, R.id.imageViewgo, "https://www.offers-app.example/contadorclick.php?noreg=601&apareil=1");
        Pantallas.inicio(o, R.id.floatinginicio);
        o.findViewById(R.id.floatingregresar).performClick();
        assertTrue(o.isFinishing());
    }

    @Test
    public void unaPublicidadVaciaOYaEnHttps() {
        oferta o = Robolectric.buildActivity(oferta.class).setup().get();
        Guias.esperarLista(o, R.id.list);
        // An empty response must not fail; the next response must still show.
        o.new SendPostRequest().onPostExecute("");
        final ImageView anuncio = o.findViewById(R.id.imageViewgo);
        o.new SendPostRequest().onPostExecute("https://www.offers-app.example/img/pub/general-fr.jpg 100");
        Pantallas.hasta(() -> anuncio.getDrawable() instanceof BitmapDrawable);
        // The number after the space becomes the counter link, e.g. "… 100" gives noreg=100.
        assertEquals("https://www.offers-app.example/contadorclick.php?noreg=100&apareil=1", o.linkpubli);
    }
}
