/*
 * Tests of the point-of-interest page puntointeres, reached through the near-you list at a set
 * location. They check the texts, the photo, the map and events buttons, and that the web card and
 * the call card each show only when the place has that contact. They also check the short share
 * link, the ad, home and back, and a start with no place. abrir sets the location, opens presstoi,
 * taps row 1 and waits for the loader to hide.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class puntointeresTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /** At a place, opens it from the near-you list (row 0 is its event, row 1 the place). */
    static puntointeres abrir(double lat, double lon) {
        Anfitrion.ubicar(lat, lon);
        presstoi cerca = presstoiTest.abrir();
        shadowOf((ListView) cerca.findViewById(R.id.listpress)).performItemClick(1);
        final puntointeres p = (puntointeres) Anfitrion.siguiente(cerca);
        // Returns only once the place's data has been shown.
        Anfitrion.esperar(() -> p.findViewById(R.id.loader).getVisibility() == View.GONE);
        return p;
    }

    @Test
    public void elLugarSuFotoSusEventosYSuMapa() {
        puntointeres p = abrir(45.5081, -73.5668);
        // texto is given the decor view, which holds every view of the page.
        View v = p.getWindow().getDecorView();
        assertEquals("Place des Arts", texto(v, R.id.titulolugar));
        assertEquals("Salles de spectacle", texto(v, R.id.textptipo));
        assertEquals("175, rue Sainte-Catherine Ouest", texto(v, R.id.textpdire));
        assertEquals("Le complexe de salles du Quartier des spectacles.", texto(v, R.id.descrip3));
        assertEquals("1 événements à venir", texto(v, R.id.txteventos));
        // This place has a website but no phone, so only the web card shows;
        // sinDescripcionNiWebConTelefonoLlama has the reverse.
        assertEquals(View.VISIBLE, p.findViewById(R.id.cardweb).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.cardcall).getVisibility());
        // The photo that presstoi handed already on https loads.
        Emisoras.esperarImagen(p.findViewById(R.id.Viewimglugar));

        // buttonop2 opens mapGuia with the place's own coordinates.
        p.findViewById(R.id.buttonop2).performClick();
        Intent mapa = shadowOf(p).getNextStartedActivity();
        assertEquals(mapGuia.class.getName(), mapa.getComponent().getClassName());
        assertEquals("45.5081", mapa.getStringExtra("lat"));
        assertEquals("-73.5668", mapa.getStringExtra("lon"));

        // buttonop5 opens the place's events, handing its id and name.
        p.findViewById(R.id.buttonop5).performClick();
        guiaresplace eventos = (guiaresplace) Guias.siguienteLista(p, R.id.listguiaresplace);
        assertEquals("62", eventos.getIntent().getStringExtra("newid"));
        assertEquals("Place des Arts", eventos.getIntent().getStringExtra("nombre"));
        ListView lv = eventos.findViewById(R.id.listguiaresplace);
        assertEquals(Arrays.asList("Chorale de la Place des Arts"), Guias.columna(lv.getAdapter(), "nombre"));
    }

    @Test
    public void sinDescripcionNiWebConTelefonoLlama() {
        // Row 1 at this location is Monument-National, which has no description and no website but
        // has a phone.
        puntointeres p = abrir(45.5098, -73.5621);
        View v = p.getWindow().getDecorView();
        assertEquals("Monument-National", texto(v, R.id.titulolugar));
        assertEquals(p.getString(R.string.sindesc), texto(v, R.id.descrip3));
        assertEquals(View.GONE, p.findViewById(R.id.cardweb).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.cardcall).getVisibility());
        // buttonop3 dials without calling: ACTION_DIAL with the tel: URI.
        p.findViewById(R.id.buttonop3).performClick();
        Intent llamada = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        assertEquals("tel:514-555-0112", llamada.getDataString());
    }

    @Test
    public void comparteElEnlaceCorto() {
        final puntointeres p = abrir(45.5081, -73.5668);
        p.findViewById(R.id.buttonop1).performClick();
        // The share starts only after a wait; peek leaves the intent queued for
        // getNextStartedActivity to take.
        Anfitrion.esperar(() -> shadowOf(p).peekNextStartedActivity() != null);
        Intent compartir = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        String texto = compartir.getStringExtra(Intent.EXTRA_TEXT);
        // Only the prefix up to the link's host is checked, then the ending.
        assertTrue(texto, texto.startsWith(p.getString(R.string.compartelugarsend) + " "
                + p.getString(R.string.masinfolieu) + " https://links.cityguide.example/"));
        assertTrue(texto, texto.endsWith(p.getString(R.string.iosandroid)));
    }

    @Test
    public void laPublicidadElInicioYElRegreso() {
        puntointeres p = abrir(45.5081, -73.5668);
        Pantallas.publicidad(p, R.id.Viewgpi, "https://www.cityguide.example/contadorclick.php?noreg=611&apareil=1");
        Pantallas.inicio(p, R.id.floatinginicio);
        p.findViewById(R.id.floatingregresar).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void sinDatosDelLugarNiPublicidadSigueAbierta() {
        // Started with no place: the place's request fails and nothing of it is parsed.
        puntointeres p = Robolectric.buildActivity(puntointeres.class).setup().get();
        // With no newid the loader still hides, and the page shows the no-description text and no
        // web card.
        Anfitrion.esperar(() -> p.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals(p.getString(R.string.sindesc), texto(p, R.id.descrip3));
        assertEquals(View.GONE, p.findViewById(R.id.cardweb).getVisibility());
        // Empty and no-space ad responses given straight to onPostExecute must leave the page
        // open.
        p.new SendPostRequest().onPostExecute("");
        p.new SendPostRequest().onPostExecute("http://www.jadore-montreal.com/img/pub/general-fr.jpg");
        assertFalse(p.isFinishing());
    }
}
