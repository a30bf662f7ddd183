package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class articuloTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static ListView lista(verarticulos v) {
        ListView lv = v.findViewById(R.id.listpuntos);
        Anfitrion.esperar(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        return lv;
    }

    /** Taps the product in the list and waits for articulo to show it. */
    private static articulo abrirProducto(verarticulos v, int fila) {
        shadowOf(lista(v)).performItemClick(fila);
        articulo a = (articulo) Anfitrion.siguiente(v);
        Anfitrion.esperar(() -> !visible(a, R.id.loader));
        return a;
    }

    private static void esperarAnimacion() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void elDuenoVeSuProductoYLoBorra() {
        Intent intent = new Intent().putExtra("iduser", "32").putExtra("master", 0);
        cliente c = Robolectric.buildActivity(cliente.class, intent).setup().get();
        Anfitrion.esperar(() -> c.nomlieuV != null);
        c.findViewById(R.id.floatingverpro).performClick();
        verarticulos v = (verarticulos) Anfitrion.siguiente(c);
        assertEquals("Boulangerie Rose", texto(v, R.id.titulocat));
        assertEquals(2, lista(v).getAdapter().getCount());

        articulo a = abrirProducto(v, 1);
        assertEquals("704", a.getIntent().getStringExtra("newid"));
        assertEquals("Pain au levain", texto(a, R.id.titulocat));
        assertEquals("$ 7", texto(a, R.id.precio));
        assertEquals("30", texto(a, R.id.unidades));
        assertTrue(visible(a, R.id.floatingdelete) && visible(a, R.id.floatingedit));

        a.findViewById(R.id.floatingdelete).performClick();
        assertTrue(visible(a, R.id.layavisoborrar));
        assertFalse(a.findViewById(R.id.floatingback).isEnabled());
        a.findViewById(R.id.noborra).performClick();
        esperarAnimacion();
        assertFalse(visible(a, R.id.layavisoborrar));
        assertTrue(a.findViewById(R.id.floatingback).isEnabled());

        a.findViewById(R.id.floatingdelete).performClick();
        a.findViewById(R.id.siborra).performClick();
        esperarAnimacion();
        Anfitrion.esperar(a::isFinishing);
        assertEquals(a.getString(R.string.siborro), ShadowToast.getTextOfLatestToast());

        // Back on the list, the product is gone.
        verarticulos otra = (verarticulos) Robolectric.buildActivity(verarticulos.class, v.getIntent()).setup().get();
        assertEquals(1, lista(otra).getAdapter().getCount());
        assertEquals("Croissant au beurre", texto(lista(otra).getChildAt(0), R.id.ruta));
    }

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    @Test
    public void elVisitanteVeElProductoSinBorrarNiEditar() {
        Intent deNegocio = new Intent().putExtra("idcliente", "31").putExtra("cliente", 0).putExtra("empresa", "Cafe Olimpico");
        verarticulos v = Robolectric.buildActivity(verarticulos.class, deNegocio).setup().get();
        assertEquals("$ 3", texto(lista(v).getChildAt(0), R.id.horag));
        articulo a = abrirProducto(v, 0);
        assertEquals("Espresso", texto(a, R.id.titulocat));
        assertEquals("Double, torréfaction maison", texto(a, R.id.descripcion));
        assertFalse(visible(a, R.id.floatingdelete) || visible(a, R.id.floatingedit));
        a.findViewById(R.id.floatinginicio).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
