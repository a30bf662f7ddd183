/*
 * Tests the points of one category, reached from puntosTest.abrir by tapping the sixth category.
 * ordenar taps the order button and waits for a new adapter, returning the ids it shows; each tap
 * switches between distance order and the original order. abre taps a row and compares the started
 * screen and its four extras joined by spaces, and Pantallas helps check the ad and home button.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class respuntosTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /** Opens the points of "Salles de spectacle" from the categories and waits for them. */
    static respuntos abrir() {
        puntos categorias = puntosTest.abrir();
        shadowOf((ListView) categorias.findViewById(R.id.listpuntos)).performItemClick(5);
        return (respuntos) Guias.siguienteLista(categorias, R.id.listrespuntos);
    }

    /** Taps the order button and gives the ids of the list that comes back. */
    private static List<String> ordenar(respuntos a) {
        final ListView lv = a.findViewById(R.id.listrespuntos);
        final ListAdapter antes = lv.getAdapter();
        List<String> mostradas = Guias.columna(antes, "id");
        a.findViewById(R.id.floatingorden).performClick();
        // The rows shown stay as they are until the new list replaces them.
        assertEquals(mostradas, Guias.columna(antes, "id"));
        // Compared by identity: the old adapter still has rows, so only a different adapter proves
        // the reordered list arrived.
        Anfitrion.esperar(() -> lv.getAdapter() != antes && lv.getChildCount() > 0);
        return Guias.columna(lv.getAdapter(), "id");
    }

    /** Taps the row and checks the screen that it opens with the point's extras. */
    private static void abre(respuntos a, int fila, Class<?> pantalla, String extras) {
        shadowOf((ListView) a.findViewById(R.id.listrespuntos)).performItemClick(fila);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(pantalla.getName(), i.getComponent().getClassName());
        // Extras are joined by spaces so one assertion covers id, latitude, longitude and image.
        assertEquals(extras, i.getStringExtra("newid") + " " + i.getStringExtra("newlat") + " "
                + i.getStringExtra("newlon") + " " + i.getStringExtra("newimg"));
    }

    @Test
    public void losPuntosDeLaCategoriaYSusToques() {
        respuntos a = abrir();
        assertEquals("Salles de spectacle", texto(a.getWindow().getDecorView(), R.id.nombre));
        ListView lv = a.findViewById(R.id.listrespuntos);
        assertEquals(Arrays.asList("67", "62", "66"), Guias.columna(lv.getAdapter(), "id"));
        assertEquals("Monument-National", texto(lv.getChildAt(0), R.id.nombrerp));
        // Rows of different kinds open different screens: the first opens negocio, the second
        // puntointeres.
        abre(a, 0, negocio.class, "67 45.5098 -73.5621 http://www.jadore-montreal.com/imgclient/monument.jpg");
        abre(a, 1, puntointeres.class, "62 45.5081 -73.5668 http://www.jadore-montreal.com/imgclient/pda.jpg");
    }

    @Test
    public void porDistanciaDelAparatoYDeVuelta() {
        // With the device at 45.5110, -73.5630, point 67 is about 0.0012° of latitude and 0.0009°
        // of longitude away and 62 about 0.0029° and 0.0038°, so 67 sorts before 62, and 66 comes
        // first.
        Anfitrion.ubicar(45.5110, -73.5630);
        respuntos a = abrir();
        assertEquals(Arrays.asList("66", "67", "62"), ordenar(a));
        // A second tap restores the original order.
        assertEquals(Arrays.asList("67", "62", "66"), ordenar(a));
    }

    @Test
    public void sinUbicacionPorDistanciaDelCentro() {
        respuntos a = abrir();
        // Without a location the screen shows the noubica toast and orders by distance from the
        // centre, giving a different order.
        assertEquals(a.getString(R.string.noubica), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("62", "67", "66"), ordenar(a));
    }

    @Test
    public void laPublicidadElInicioYLasCategorias() {
        respuntos a = abrir();
        Pantallas.publicidad(a, R.id.imageViewgrp, "https://www.jadore-montreal.com/contadorclick.php?noreg=612&apareil=1");
        Pantallas.inicio(a, R.id.floatinginicio);
        a.findViewById(R.id.floatingregresar).performClick();
        assertEquals(puntos.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unaPublicidadVaciaOSinBlancoNoCierraLaPantalla() {
        respuntos a = abrir();
        // An empty response and one without a space between image and id must both leave the
        // screen open.
        a.new SendPostRequest().onPostExecute("");
        a.new SendPostRequest().onPostExecute("http://www.jadore-montreal.com/img/pub/general-fr.jpg");
        assertFalse(a.isFinishing());
    }
}
