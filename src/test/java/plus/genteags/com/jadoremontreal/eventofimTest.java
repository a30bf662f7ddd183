/*
 * Robolectric tests for the eventofim event screen. abrir stores a token under "mail" in "datos",
 * starts the screen with an event id and fixed coordinates, and waits until the event name is
 * shown. The tests check the event's fields and which options are visible, and that saving a
 * reminder shows its reply and holds on reopening. They also check the share intent with its short
 * link, a report sent with a saved user, and the ad, home and return buttons. Further tests check
 * that the request addresses use https with the token URL-encoded, and that empty or failed
 * replies leave the screen up.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class eventofimTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /**
     * Returns the app-wide "datos" preferences, the same store abrir writes the token into.
     */
    private static SharedPreferences datos() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("datos", Context.MODE_PRIVATE);
    }

    /** Starts the screen as the host does, with the user's token, and waits for the event. */
    static eventofim abrir(String id, String token) {
        datos().edit().putString("mail", token).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), eventofim.class)
                .putExtra("newid", id).putExtra("lat", "45.5075").putExtra("lon", "-73.5510");
        final eventofim e = Robolectric.buildActivity(eventofim.class, intent).setup().get();
        // The event arrives from a request after setup, so the wait is on evento having text.
        Anfitrion.esperar(() -> texto(e, R.id.evento).length() > 0);
        return e;
    }

    /**
     * Waits until listah has a row and returns the ruta text of its first row, where the tests
     * read the screen's reply to an action.
     */
    private static String primeraRespuesta(eventofim e) {
        final ListView lista = e.findViewById(R.id.listah);
        Anfitrion.esperar(() -> lista.getChildCount() > 0);
        return ((TextView) lista.getChildAt(0).findViewById(R.id.ruta)).getText().toString();
    }

    @Test
    public void muestraElEventoDeSuHost() {
        eventofim e = abrir("504", "ver@exemple.ca");
        assertEquals("Orchestre sous les étoiles", texto(e, R.id.evento));
        assertEquals("2026-07-12", texto(e, R.id.fecha));
        assertEquals("Parc Jean-Drapeau", texto(e, R.id.lugar));
        assertEquals("1, circuit Gilles-Villeneuve", texto(e, R.id.direccion));
        assertEquals(View.VISIBLE, resguiaTest.visibilidad(e, R.id.gratuit2));
        assertEquals(View.VISIBLE, resguiaTest.visibilidad(e, R.id.sifav));
        assertEquals(View.GONE, resguiaTest.visibilidad(e, R.id.layoutNorecordar));
        assertEquals(View.GONE, resguiaTest.visibilidad(e, R.id.layoutlink));
    }

    @Test
    public void recordarloLoGuardaYMuestraLaRespuesta() {
        eventofim e = abrir("512", "recuerda@exemple.ca");
        e.findViewById(R.id.floatingActionabrir).performClick();
        assertEquals(View.VISIBLE, resguiaTest.visibilidad(e, R.id.menuopciones));
        // The reminder option lives in menuopciones, so floatingActionabrir must be clicked first
        // to show it.
        e.findViewById(R.id.layoutrecordar).performClick();
        assertEquals("Rappel enregistré : Improvisation au Monument, le 2026-07-15 à 20:00.", primeraRespuesta(e));
        assertEquals(View.VISIBLE, resguiaTest.visibilidad(e, R.id.layoutNorecordar));

        // A fresh screen for the same event and token must hide layoutrecordar, which shows the
        // reminder was kept.
        eventofim otra = abrir("512", "recuerda@exemple.ca");
        assertEquals(View.GONE, resguiaTest.visibilidad(otra, R.id.layoutrecordar));
    }

    @Test
    public void compartirLlevaElEnlaceCorto() {
        eventofim e = abrir("501", "comparte@exemple.ca");
        e.findViewById(R.id.laycompartir).performClick();
        // The share intent is not started by the click itself, so the test polls until one is
        // queued before reading it.
        Anfitrion.esperar(() -> shadowOf(e).peekNextStartedActivity() != null);
        Intent compartir = shadowOf(e).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        String texto = compartir.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(texto, texto.contains("Jazz au Vieux-Port"));
        assertTrue(texto, texto.contains(" https://links.event-guide.example/"));
    }

    @Test
    public void laDenunciaConElUsuarioGuardadoLlevaSuVerify() {
        // The saved user is written under qui and 666 before opening, so the report form can take
        // it. The user field must then be filled and disabled.
        datos().edit().putString("qui", "Luc Gagnon").putString("666", "luc@exemple.ca").commit();
        eventofim e = abrir("511", "luc@exemple.ca");
        e.findViewById(R.id.layoutDenunciar).performClick();
        // Lets 2500 ms pass through resguiaTest.pasar before the form is read.
        resguiaTest.pasar(2500);
        EditText user = e.findViewById(R.id.user);
        assertEquals("Luc Gagnon", user.getText().toString());
        assertFalse(user.isEnabled());
        // envoyera is still disabled here, before any message is typed.
        assertFalse(e.findViewById(R.id.envoyera).isEnabled());
        ((EditText) e.findViewById(R.id.mensaje)).setText("Le lieu a changé.");
        e.findViewById(R.id.envoyera).performClick();
        assertEquals("Merci Luc Gagnon, votre signalement a été reçu.", primeraRespuesta(e));
    }

    @Test
    public void laPublicidadInicioYRegreso() {
        resguiaTest.publicidadInicioYRegreso(abrir("501", "pub@exemple.ca"), R.id.imageViewrg,
                "http://www.event-guide.example/contadorclick.php?noreg=552&apareil=1", "pub@exemple.ca");
    }

    @Test
    public void elEventoSePideEnHttpsConElTokenCodificado() {
        eventofim e = abrir("504", "ana+rappel@exemple.ca");
        // The + and @ in the token are encoded as %2B and %40. urlrg is checked only by prefix
        // because more parameters follow the token.
        assertTrue(e.urlrg, e.urlrg.startsWith("https://www.event-guide.example/app/rellenaguia.php?ID=504&token=ana%2Brappel%40exemple.ca&"));
        assertEquals("https://www.event-guide.example/app/reminder.php?ID=504&token=ana%2Brappel%40exemple.ca", e.urlno);
    }

    @Test
    public void unaAlertaSinImagenOUnaRespuestaFallidaNoLaCierran() {
        eventofim e = abrir("504", "vacia@exemple.ca");
        // With an empty alertaImg and a null reply, the screen must keep the event already shown.
        e.alertaImg = "";
        e.new getStudentsrg().onPostExecute(null);
        assertEquals("Orchestre sous les étoiles", texto(e, R.id.evento));

        // With id null, the task must show the noevento alert instead of closing the screen.
        ReflectionHelpers.setField(e, "id", null); // as a failed request leaves it
        e.new getStudentsrg().onPostExecute(null);
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(e.getString(R.string.noevento), shadowOf(aviso).getMessage().toString());
    }

    @Test
    public void unaPublicidadVaciaOSinIdNoLaCierra() {
        eventofim e = abrir("504", "pubvacia@exemple.ca");
        ImageView anuncio = e.findViewById(R.id.imageViewrg);
        Anfitrion.esperar(() -> anuncio.getDrawable() instanceof BitmapDrawable);
        // The drawable is cleared, so the null check at the end proves that neither reply set a
        // new image.
        anuncio.setImageDrawable(null);
        e.new SendPostRequest().onPostExecute("");
        // Waits until the latest dialog is no longer showing before handing over the next reply.
        Anfitrion.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        e.new SendPostRequest().onPostExecute("http://www.event-guide.example/img/pub/evenement-fr.jpg");
        Anfitrion.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(e.isFinishing());
        assertNull(anuncio.getDrawable());
    }
}
