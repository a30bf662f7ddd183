/*
 * Robolectric tests of the negocio place page. Each test opens the page through abrir with the
 * extras the list hands it, then waits until the loader hides and the name is filled. It then
 * reads views, or taps them and checks the intent each tap starts. The signed-in member is
 * whatever cuenta last committed to the "datos" preferences, so tests that depend on it call
 * cuenta before abrir. The static helpers abrir, visible and tocar are also called from ofertaTest
 * and ofertasingleTest, which reach their screens through this page.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class negocioTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /** The member signed in on the device (prefs "qui" and "666"; "" for none). */
    static void cuenta(String qui, String mail) {
        // commit writes synchronously, so both values are stored before the caller goes on to
        // start the activity that reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("datos", Context.MODE_PRIVATE).edit()
                .putString("qui", qui).putString("666", mail).commit();
    }

    /** The place's page as respuntos opens it (its row's id, position and image), loaded. */
    static negocio abrir(String id) {
        // newlat and newlon come back unchanged in the map button's intent (susContactos expects
        // "45.51 -73.56"); newimg is the photo the page shows.
        Intent intent = new Intent().putExtra("newid", id).putExtra("newlat", "45.51").putExtra("newlon", "-73.56")
                .putExtra("newimg", "http://www.jadore-montreal.com/imgclient/lugar.jpg");
        // setup drives the activity through create, start and resume.
        negocio n = Robolectric.buildActivity(negocio.class, intent).setup().get();
        // Both conditions are needed: the loader can be hidden before the name is set, and the
        // name being non-empty shows that the response was parsed and displayed.
        Anfitrion.esperar(() -> n.findViewById(R.id.loader).getVisibility() == View.GONE
                && ((TextView) n.findViewById(R.id.Empresa)).length() > 0);
        return n;
    }

    static boolean visible(Activity a, int id) {
        // INVISIBLE and GONE both give false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static float estrellas(Activity a, int id) {
        return ((RatingBar) a.findViewById(id)).getRating();
    }

    /** Taps the view and gives the activity it started. */
    static Intent tocar(Activity a, int id) {
        // performClick runs the listener at once; getNextStartedActivity then removes the started
        // intent from the shadow's queue, so each call returns the next intent, or null when the
        // tap started none.
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static int visitas(Activity a) {
        // Strips the "Visites : " prefix and parses the rest, e.g. "Visites : 12" gives 12; any
        // other shape throws NumberFormatException.
        return Integer.parseInt(texto(a, R.id.visitas).replace("Visites : ", ""));
    }

    @Test
    public void muestraElLugarSusNumerosYSusEventos() {
        // A signed-in member who has already rated place 66 gets yacalifica shown and ratingBar2
        // preset to that vote.
        cuenta("marieclaire", "marie@exemple.ca");
        negocio n = abrir("66");
        assertEquals("Société des arts technologiques", texto(n, R.id.Empresa));
        assertEquals("Les arts numériques sous le dôme", texto(n, R.id.Slogan));
        assertTrue(texto(n, R.id.text).startsWith("Centre de création numérique"));
        assertEquals(4f, estrellas(n, R.id.ratingBar), 0f);
        assertTrue(visible(n, R.id.yacalifica));
        assertEquals(4f, estrellas(n, R.id.ratingBar2), 0f);
        assertTrue(visible(n, R.id.productos23));
        assertEquals("1 offres", texto(n, R.id.ofertatxt));
        assertEquals("1 événements", texto(n, R.id.eventostxt));
        assertTrue(visible(n, R.id.layofertas) && visible(n, R.id.layeventos));
        ListView datos = n.findViewById(R.id.listpi);
        // Rows exist only after the adapter is filled and laid out, so getChildAt(0) is read only
        // once children appear.
        Anfitrion.esperar(() -> datos.getChildCount() > 0);
        assertEquals("Tel: 514-555-0106", texto(datos.getChildAt(0), R.id.telefono));
        final ImageView foto = n.findViewById(R.id.Viewimglugar);
        // The photo loads in the background; Pantallas.hasta keeps checking until the drawable is
        // a BitmapDrawable.
        Pantallas.hasta(() -> foto.getDrawable() instanceof BitmapDrawable);

        ListView eventos = n.findViewById(R.id.listguiaresplace);
        Anfitrion.esperar(() -> eventos.getChildCount() > 0);
        assertEquals("Nuit électro", texto(eventos.getChildAt(0), R.id.ruta));
        Guias.abreElEvento(n, eventos, 0, "506", "45.5107", "-73.5626");

        // Java evaluates the left operand first, so n's count is read before the second abrir, and
        // opening the page again adds one visit.
        assertEquals(visitas(n) + 1, visitas(abrir("66")));
    }

    @Test
    public void susContactosYSuPaginaDeFacebook() {
        negocio n = abrir("66");
        Intent i = tocar(n, R.id.laymapa);
        assertEquals(mapGuia.class.getName(), i.getComponent().getClassName());
        assertEquals("45.51 -73.56", i.getStringExtra("lat") + " " + i.getStringExtra("lon"));
        assertEquals("tel:514-555-0106", tocar(n, R.id.layllamar).getDataString());
        assertEquals("http://sat.qc.ca", tocar(n, R.id.layweb).getDataString());
        assertEquals("http://m.me/satmontreal", tocar(n, R.id.laymessenger).getDataString());
        i = tocar(n, R.id.laypart);
        assertEquals(Intent.ACTION_SEND, i.getAction());
        // The share text is three string resources around the place's name, joined by single
        // spaces.
        assertEquals(n.getString(R.string.compartelugarsend) + " Société des arts technologiques "
                + n.getString(R.string.masinfolieu) + " " + n.getString(R.string.iosandroid), i.getStringExtra(Intent.EXTRA_TEXT));

        // The Facebook view is already loaded with the place's id when the page opens, before the
        // Facebook tab is tapped.
        assertEquals("https://www.cityguide.example/app/facebookCli.php?id=66",
                shadowOf((WebView) n.findViewById(R.id.webvisor)).getLastLoadedUrl());
        n.findViewById(R.id.layfacebook).performClick();
        assertTrue(visible(n, R.id.facebook));
        // A touch at the close button's place, as the user's finger gives it, reaches that button.
        shadowOf(Looper.getMainLooper()).idle();
        // Pending main-thread work has just run, so the panel the tap showed is laid out and the
        // button has a place and a size.
        View cerrar = n.findViewById(R.id.cerrarface);
        int[] xy = new int[2];
        cerrar.getLocationInWindow(xy);
        // Centre in window coordinates, e.g. a 48x48 button at (300, 40) gives (324, 64).
        float x = xy[0] + cerrar.getWidth() / 2f, y = xy[1] + cerrar.getHeight() / 2f;
        // DOWN then UP at the same point is one tap; View posts its click on UP, so the idle after
        // the loop is what runs it.
        for (int accion : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            n.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, accion, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, n.findViewById(R.id.facebook).getVisibility());
        // Closing the panel starts no activity.
        assertNull(shadowOf(n).getNextStartedActivity());
    }

    @Test
    public void susProductosOfertasEventosPublicidadEInicio() {
        negocio n = abrir("66");
        Intent i = tocar(n, R.id.productos23);
        assertEquals(verarticulos.class.getName(), i.getComponent().getClassName());
        assertEquals("66 0 Société des arts technologiques",
                i.getStringExtra("idcliente") + " " + i.getIntExtra("cliente", -1) + " " + i.getStringExtra("empresa"));
        i = tocar(n, R.id.layofertas);
        assertEquals(oferta.class.getName(), i.getComponent().getClassName());
        assertEquals("66", i.getStringExtra("idcliente"));
        i = tocar(n, R.id.layeventos);
        assertEquals(guiaresplace.class.getName(), i.getComponent().getClassName());
        assertEquals("66 Société des arts technologiques", i.getStringExtra("newid") + " " + i.getStringExtra("nombre"));
        // Pantallas.publicidad is given the ad view and the counter link its tap is expected to
        // open.
        Pantallas.publicidad(n, R.id.Viewgpi, "https://www.cityguide.example/contadorclick.php?noreg=600&apareil=1");
        Pantallas.inicio(n, R.id.floatinginicio);
        n.findViewById(R.id.floatingregresar).performClick();
        assertTrue(n.isFinishing());
    }

    @Test
    public void votarGuardaElVotoYDaElPromedio() {
        cuenta("julienlavoie", "julien@exemple.ca");
        // Place 67 has no vote from this member yet, so yacalifica is hidden and the stars start
        // at 0.
        negocio n = abrir("67");
        assertEquals(n.getString(R.string.sindesc), texto(n, R.id.text));
        assertEquals(View.GONE, n.findViewById(R.id.yacalifica).getVisibility());
        assertEquals(0f, estrellas(n, R.id.ratingBar), 0f);
        n.findViewById(R.id.layrating).performClick();
        assertTrue(visible(n, R.id.layventrating));
        ((RatingBar) n.findViewById(R.id.ratingBar2)).setRating(2f);
        // The panel hides at once, but the top stars change only when the answer comes back, hence
        // the wait.
        n.findViewById(R.id.button7).performClick();
        assertEquals(View.GONE, n.findViewById(R.id.layventrating).getVisibility());
        Anfitrion.esperar(() -> estrellas(n, R.id.ratingBar) == 2f);

        // A fresh page reads the stored vote: yacalifica shows and ratingBar2 holds 2.
        negocio otra = abrir("67");
        assertTrue(visible(otra, R.id.yacalifica));
        assertEquals(2f, estrellas(otra, R.id.ratingBar2), 0f);
    }

    @Test
    public void sinCuentaOfreceRegistrarse() {
        // Empty strings stand for nobody signed in, so the rating tap gives a dialog instead of
        // the panel.
        cuenta("", "");
        negocio n = abrir("32");
        n.findViewById(R.id.layrating).performClick();
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(n.getString(R.string.podervotar), shadowOf(aviso).getMessage().toString());
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button's click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(usuariosmas.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, n.findViewById(R.id.layventrating).getVisibility());
    }

    @Test
    public void unLugarSinOfertasNiEventosLosEsconde() {
        negocio n = abrir("32");
        assertEquals(View.GONE, n.findViewById(R.id.layofertas).getVisibility());
        assertEquals(View.GONE, n.findViewById(R.id.layeventos).getVisibility());
        assertTrue(visible(n, R.id.productos23));
        // The event list is empty rather than missing: its adapter exists with 0 rows.
        assertEquals(0, ((ListView) n.findViewById(R.id.listguiaresplace)).getAdapter().getCount());
        // performClick ignores visibility, so the null below shows that tapping the hidden row
        // starts nothing.
        n.findViewById(R.id.layofertas).performClick();
        assertNull(shadowOf(n).getNextStartedActivity());
    }

    @Test
    public void sinDatosDelLugarNiPublicidadSigueAbierta() {
        // Started with no place: the place's request fails and nothing of it is parsed.
        negocio n = Robolectric.buildActivity(negocio.class).setup().get();
        Anfitrion.esperar(() -> texto(n, R.id.text).length() > 0);
        assertEquals(n.getString(R.string.sindesc), texto(n, R.id.text));
        // An empty ad response delivered straight to onPostExecute on the main thread must leave
        // the page open.
        n.new SendPostRequest().onPostExecute("");
        assertFalse(n.isFinishing());

        // A place that the backend does not know: one row of empty fields.
        Intent intent = new Intent().putExtra("newid", "999").putExtra("newlat", "45.51").putExtra("newlon", "-73.56");
        negocio otro = Robolectric.buildActivity(negocio.class, intent).setup().get();
        Anfitrion.esperar(() -> otro.findViewById(R.id.loader).getVisibility() == View.GONE
                && texto(otro, R.id.text).length() > 0);
        assertEquals(otro.getString(R.string.sindesc), texto(otro, R.id.text));
    }
}
