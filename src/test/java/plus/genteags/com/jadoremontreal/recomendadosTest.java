/*
 * Checks the similar-events list reached from an event screen: abrirDesdeElEvento opens event 511
 * through eventofimTest, opens its floating menu and the recommendation entry, then waits for the
 * list's adapter and first rows. The tests reuse resguiaTest's ad and navigation helper, Guias'
 * duplicate check around the home button, and Anfitrion's set of bad ad responses fed straight to
 * the screen's SendPostRequest.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class recomendadosTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /** Opens the list from eventofim's "similar events", as the user does. */
    private static recomendados abrirDesdeElEvento() {
        eventofim evento = eventofimTest.abrir("511", "semejantes@exemple.ca");
        // The floating menu is opened before its recommendation entry is tapped, as a user does.
        evento.findViewById(R.id.floatingActionabrir).performClick();
        evento.findViewById(R.id.layoutrecomiendo).performClick();
        final recomendados r = (recomendados) Anfitrion.siguiente(evento);
        final ListView lv = r.findViewById(R.id.listguiarescat);
        // The adapter is checked first so that the row count is only read once the list has been
        // given data.
        Anfitrion.esperar(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        return r;
    }

    @Test
    public void listaLosEventosDeLaCategoriaYAbreElTocado() {
        recomendados r = abrirDesdeElEvento();
        // The screen receives the category name, not a numeric id, under the newid extra.
        assertEquals("Théâtre", r.getIntent().getStringExtra("newid"));
        ListView lv = r.findViewById(R.id.listguiarescat);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Improvisation au Monument",
                ((TextView) lv.getChildAt(1).findViewById(R.id.ruta)).getText().toString());

        // Row 1 is the second event; its tap passes that event's id and coordinates on to resguia.
        shadowOf(lv).performItemClick(1);
        Intent abierto = shadowOf(r).getNextStartedActivity();
        assertEquals(resguia.class.getName(), abierto.getComponent().getClassName());
        assertEquals("512", abierto.getStringExtra("newid"));
        assertEquals("45.5098", abierto.getStringExtra("lat"));
        assertEquals("-73.5621", abierto.getStringExtra("lon"));
    }

    @Test
    public void trasElInicioLaListaNoSeDuplica() {
        recomendados r = abrirDesdeElEvento();
        Guias.sinDuplicar(r.findViewById(R.id.listguiarescat), () -> r.findViewById(R.id.floatinginicio).performClick());
    }

    @Test
    public void laPublicidadInicioYRegreso() {
        resguiaTest.publicidadInicioYRegreso(abrirDesdeElEvento(), R.id.imageViewrescat,
                "https://www.jadore-montreal.com/contadorclick.php?noreg=551&apareil=1", "semejantes@exemple.ca");
    }

    @Test
    public void unaPublicidadVaciaSinIdOEnHttpsNoLaCierra() {
        recomendados r = abrirDesdeElEvento();
        Anfitrion.respuestasDePublicidad(r.findViewById(R.id.imageViewrescat), x -> {
            r.new SendPostRequest().onPostExecute(x);
            // Each response is applied on the test thread, and the next one waits until the
            // screen's dialog has closed.
            Anfitrion.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        }, "https://www.jadore-montreal.com/img/pub/recommandes-fr.jpg 551");
    }
}
