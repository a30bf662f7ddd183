/*
 * Robolectric tests for the trouve search screen. Each test reaches it the way a user does: from
 * MainActivity's search button, which searches "". buscar then types into the screen's own search
 * bar and waits for the list that replaces the old one. The results mix events, places and client
 * offers, told apart by idcat, and each kind opens a different screen. Ad replies and the home
 * button are checked too.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class trouveTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /** Opens the search from its entry in MainActivity (it searches "") and waits for its list. */
    static trouve abrir() {
        // The screen is opened through MainActivity's button rather than built directly, so it
        // gets the same intent the app sends.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.bttrouve).performClick();
        return (trouve) Guias.siguienteLista(m, R.id.listpress);
    }

    /** Searches the text from the screen's own search bar and waits for the new list. */
    static ListView buscar(trouve a, String texto) {
        final ListView lv = a.findViewById(R.id.listpress);
        // The old adapter is kept so the wait can tell when a new one has been installed. The
        // isEmpty branch lets a search with no hits end the wait, because an empty list never gets
        // rows.
        final ListAdapter antes = lv.getAdapter();
        ((TextView) a.findViewById(R.id.txtbuscarbar)).setText(texto);
        a.findViewById(R.id.buscar).performClick();
        Anfitrion.esperar(() -> lv.getAdapter() != antes && (lv.getAdapter().isEmpty() || lv.getChildCount() > 0));
        return lv;
    }

    @Test
    public void buscaEventosYLugaresYLosAbre() {
        trouve a = abrir();
        // "" is in every name: the 9 events, the 10 places, then the clients' 3 offers.
        List<String> tipos = Guias.columna(((ListView) a.findViewById(R.id.listpress)).getAdapter(), "idcat");
        // idcat "0" marks events, "1" places and "2" offers: 9 + 10 + 3 gives the 22 rows counted
        // after the search below.
        assertEquals(Arrays.asList(9, 10, 3), Arrays.asList(Collections.frequency(tipos, "0"),
                Collections.frequency(tipos, "1"), Collections.frequency(tipos, "2")));

        // The adapter shown before searching still has 22 rows afterwards, so a search installs a
        // new adapter instead of changing the old one.
        ListAdapter mostrada = ((ListView) a.findViewById(R.id.listpress)).getAdapter();
        ListView lv = buscar(a, "mon");
        assertEquals(22, mostrada.getCount());
        // "mon" finds one event (512) and one place (67). The evento view is shown only on the
        // event's row, and catb shows each row's category.
        assertEquals(Arrays.asList("512", "67"), Guias.columna(lv.getAdapter(), "id"));
        assertEquals("Théâtre", texto(lv.getChildAt(0), R.id.catb));
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.evento).getVisibility());
        assertEquals("Salles de spectacle", texto(lv.getChildAt(1), R.id.catb));
        assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.evento).getVisibility());
        // Guias.abreElEvento checks that row 0 opens event 512 with those coordinates.
        Guias.abreElEvento(a, lv, 0, "512", "45.5098", "-73.5621");
        shadowOf(lv).performItemClick(1);
        Intent lugar = shadowOf(a).getNextStartedActivity();
        assertEquals(puntointeres.class.getName(), lugar.getComponent().getClassName());
        // The four extras are joined into one string so a single assertion checks the place's id,
        // latitude, longitude and image together.
        assertEquals("67 45.5098 -73.5621 http://www.jadore-montreal.com/imgclient/monument.jpg", lugar.getStringExtra("newid")
                + " " + lugar.getStringExtra("newlat") + " " + lugar.getStringExtra("newlon") + " " + lugar.getStringExtra("newimg"));
        // A query with no hit must give an empty adapter, which buscar's wait accepts without
        // rows.
        assertTrue(buscar(a, "jazz & blues").getAdapter().isEmpty());
    }

    @Test
    public void laOfertaHalladaSeAbre() {
        trouve a = abrir();
        ListView lv = buscar(a, "jeudi");
        // "jeudi" matches only offer 803, which opens ofertasingle with the offer's own list.
        assertEquals(Arrays.asList("803"), Guias.columna(lv.getAdapter(), "id"));
        assertEquals("Société des arts technologiques", texto(lv.getChildAt(0), R.id.catb));
        shadowOf(lv).performItemClick(0);
        final ofertasingle o = (ofertasingle) Anfitrion.siguiente(a);
        final ListView oferta = o.findViewById(R.id.listos);
        Anfitrion.esperar(() -> oferta.getChildCount() > 0);
        assertEquals("Jeudis sous le dôme", texto(oferta.getChildAt(0), R.id.tituloos));
    }

    @Test
    public void laPublicidadYElInicio() {
        trouve a = abrir();
        Pantallas.publicidad(a, R.id.imageViewgg, "https://www.cityguide.example/contadorclick.php?noreg=613&apareil=1");
        Pantallas.inicio(a, R.id.floatinginicio);
    }

    @Test
    public void losAnunciosVacioSinBlancoHttpsOFallidoDejanLaBusqueda() {
        trouve a = abrir();
        // Reuses guiaTest.anuncios with this screen's list, ad image and reply handler. The last
        // lambda sets nointernet so that the failed reply takes the failure path.
        guiaTest.anuncios(a.findViewById(R.id.listpress), a.findViewById(R.id.imageViewgg),
                r -> a.new SendPostRequest().onPostExecute(r), "https://www.cityguide.example/img/pub/recherche-fr.jpg 613", () -> a.nointernet = 1);
    }
}
