/*
 * Exercises the event detail screen: abrir stores the user's token in the "datos" preferences and
 * launches the screen with an event id and coordinates, then waits for the first similar-event
 * card, which appears once the event and its similar events have loaded. Tapping a card reloads
 * another event in the same screen, so later checks wait on both the new title and card1 becoming
 * visible again. pasar moves the main looper's clock so timed fades finish, and some tests call
 * the inner tasks' onPostExecute directly to feed empty or failed responses.
 * publicidadInicioYRegreso is shared with recomendadosTest.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class resguiaTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /** Starts the screen as the list screens do, with the user's token, and waits for its cards. */
    static resguia abrir(String id, String token) {
        // commit writes the token synchronously, so it is stored before the activity is created in
        // the next steps.
        RuntimeEnvironment.getApplication().getSharedPreferences("datos", Context.MODE_PRIVATE).edit().putString("mail", token).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), resguia.class)
                .putExtra("newid", id).putExtra("lat", "45.5075").putExtra("lon", "-73.5510");
        final resguia r = Robolectric.buildActivity(resguia.class, intent).setup().get();
        // card1 is the first similar-event card; its becoming visible marks that loading has
        // finished.
        Anfitrion.esperar(() -> r.findViewById(R.id.card1).getVisibility() == View.VISIBLE);
        return r;
    }

    static int visibilidad(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Lets the clock run, so that the panels' fades end. */
    static void pasar(long ms) {
        // idleFor runs the main looper's tasks due within ms of simulated time, which lets delayed
        // work such as fades complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void muestraElEventoYSusSemejantesYUnaTarjetaLoCargaEnSitio() {
        resguia r = abrir("501", "ver@exemple.ca");
        assertEquals("Jazz au Vieux-Port", texto(r, R.id.evento));
        assertEquals("Musique", texto(r, R.id.tipo));
        assertEquals("Quai Jacques-Cartier", texto(r, R.id.lugar));
        // The first event is free, has a phone number and is not yet remembered by this token, so
        // the remember entry shows and its opposite is hidden.
        assertEquals(View.VISIBLE, visibilidad(r, R.id.gratuit2));
        assertEquals(View.VISIBLE, visibilidad(r, R.id.layoutLlamar));
        assertEquals(View.VISIBLE, visibilidad(r, R.id.layoutrecordar));
        assertEquals(View.GONE, visibilidad(r, R.id.layoutNorecordar));
        assertEquals(View.VISIBLE, visibilidad(r, R.id.card5));
        assertEquals("Fanfare de la Saint-Laurent", texto(r, R.id.evesi5));

        r.findViewById(R.id.card2).performClick();
        // Both conditions are awaited so the checks below run only after the tapped event and its
        // similar cards have been shown.
        Anfitrion.esperar(() -> texto(r, R.id.evento).equals("Chorale de la Place des Arts")
                && visibilidad(r, R.id.card1) == View.VISIBLE);
        // The second event has no description, phone or link, so the placeholder text shows and
        // both entries are hidden.
        assertEquals(r.getString(R.string.sindesc), texto(r, R.id.descrip));
        assertEquals(View.GONE, visibilidad(r, R.id.layoutLlamar));
        assertEquals(View.GONE, visibilidad(r, R.id.layoutlink));
    }

    @Test
    public void recordarloGuardaElRecordatorioDelEventoMostrado() {
        resguia r = abrir("503", "recuerda@exemple.ca");
        r.findViewById(R.id.card4).performClick();
        // The event loaded from card4 is the one reopened below as 504, so the reminder is stored
        // for the shown event, not for 503 that was opened.
        Anfitrion.esperar(() -> texto(r, R.id.evento).equals("Orchestre sous les étoiles"));
        r.findViewById(R.id.layoutrecordar).performClick();
        assertEquals(View.VISIBLE, visibilidad(r, R.id.layoutNorecordar));
        // The dialog shown while the reminder is sent must close before another screen is opened,
        // so the saved state is visible there.
        Anfitrion.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());

        resguia otra = abrir("504", "recuerda@exemple.ca");
        assertEquals(View.GONE, visibilidad(otra, R.id.layoutrecordar));
        assertEquals(View.VISIBLE, visibilidad(otra, R.id.layoutNorecordar));
        resguia primera = abrir("503", "recuerda@exemple.ca");
        assertEquals(View.VISIBLE, visibilidad(primera, R.id.layoutrecordar));
    }

    @Test
    public void llamarMapaYCompartirAbrenLoSuyo() {
        resguia r = abrir("501", "menu@exemple.ca");
        r.findViewById(R.id.layoutLlamar).performClick();
        Intent llamada = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        // The dial intent uses the event's phone number; ACTION_DIAL only fills the dialer.
        assertEquals("tel:514-555-0101", llamada.getDataString());

        r.findViewById(R.id.layoutIrMap).performClick();
        // The map screen receives the same id and coordinates the detail screen was started with.
        mapGuia mapa = (mapGuia) Anfitrion.siguiente(r);
        assertEquals("501", mapa.getIntent().getStringExtra("newid"));
        assertEquals("45.5075", mapa.getIntent().getStringExtra("lat"));
        assertEquals("-73.5510", mapa.getIntent().getStringExtra("lon"));

        r.findViewById(R.id.laycompartir).performClick();
        Intent compartir = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        assertTrue(compartir.getStringExtra(Intent.EXTRA_TEXT).contains("Jazz au Vieux-Port"));
    }

    @Test
    public void elPanelDeEnlacesAbreElEnlaceYElDeLaAlerta() {
        resguia r = abrir("501", "enlaces@exemple.ca");
        r.findViewById(R.id.layoutlink).performClick();
        // The links entry opens the flayer panel, titled with the event's alert.
        assertEquals(View.VISIBLE, visibilidad(r, R.id.flayer));
        assertEquals("Places limitées", texto(r, R.id.tituloalerta));

        r.findViewById(R.id.masinfoof).performClick();
        assertEquals("http://www.eventguide.example/billets/501", shadowOf(r).getNextStartedActivity().getDataString());
        r.findViewById(R.id.floatingclose).performClick();
        // Closing the panel opens a second link before hiding it, so two started intents are
        // checked in order.
        assertEquals("http://www.eventguide.example/evenements/501", shadowOf(r).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, visibilidad(r, R.id.flayer));
    }

    @Test
    public void laDenunciaSeEnviaConSuVerifyYMuestraLaRespuesta() {
        resguia r = abrir("506", "denuncia@exemple.ca");
        r.findViewById(R.id.layoutDenunciar).performClick();
        // The report form fades in; 2500 ms of simulated time lets it become visible before its
        // fields are filled.
        pasar(2500);
        assertEquals(View.VISIBLE, visibilidad(r, R.id.denuncia));
        ((EditText) r.findViewById(R.id.user)).setText("Marie Tremblay");
        ((EditText) r.findViewById(R.id.mailuser)).setText("marie@exemple.ca");
        ((EditText) r.findViewById(R.id.mensaje)).setText("La date affichée est fausse.");
        // With a long enough name, a valid address and a message, the send button is enabled.
        assertTrue(r.findViewById(R.id.envoyera).isEnabled());

        r.findViewById(R.id.envoyera).performClick();
        final ListView respuestas = r.findViewById(R.id.expa);
        // The reply comes back as a row of the expa list, greeting the sender by the name typed.
        Anfitrion.esperar(() -> respuestas.getChildCount() > 0);
        assertEquals("Merci Marie Tremblay, votre signalement a été reçu.",
                ((TextView) respuestas.getChildAt(0).findViewById(R.id.ruta)).getText().toString());
        // Another 2500 ms lets the form fade back to the screen body.
        pasar(2500);
        assertEquals(View.VISIBLE, visibilidad(r, R.id.cuerpo));
    }

    @Test
    public void unCampoNoValidoDejaElEnvioApagado() {
        resguia r = abrir("506", "campos@exemple.ca");
        EditText user = r.findViewById(R.id.user);
        EditText mail = r.findViewById(R.id.mailuser);
        EditText mensaje = r.findViewById(R.id.mensaje);
        user.setText("Marie Tremblay");
        mail.setText("marie@exemple.ca");
        mensaje.setText("Trop court");
        // A ten-character message is still accepted, the lower case tested at the end.
        assertTrue(r.findViewById(R.id.envoyera).isEnabled());

        user.setText("Marie");
        // Each invalid field sets its own error text and turns sending off; here a five-letter
        // name is too short.
        assertEquals(r.getString(R.string.menor5letras), user.getError().toString());
        assertFalse(r.findViewById(R.id.envoyera).isEnabled());
        // Angle brackets in the name give the noespacios error.
        user.setText("Marie <Tremblay>");
        assertEquals(r.getString(R.string.noespacios), user.getError().toString());
        assertFalse(r.findViewById(R.id.envoyera).isEnabled());
        user.setText("Marie Tremblay");
        mail.setText("marie@");
        assertEquals(r.getString(R.string.mailvalido), mail.getError().toString());
        assertFalse(r.findViewById(R.id.envoyera).isEnabled());
        mail.setText("marie@exemple.ca");
        // A five-character message also keeps sending off, while ten characters were enough above.
        mensaje.setText("Court");
        assertFalse(r.findViewById(R.id.envoyera).isEnabled());
    }

    @Test
    public void unEventoQueNoEstaDaElAvisoYVuelve() {
        RuntimeEnvironment.getApplication().getSharedPreferences("datos", Context.MODE_PRIVATE).edit().putString("mail", "nada@exemple.ca").commit();
        Intent intent = new Intent().putExtra("newid", "999").putExtra("lat", "45.5").putExtra("lon", "-73.5");
        // Event 999 is not found, so the noevento alert is awaited instead of the cards.
        resguia r = Robolectric.buildActivity(resguia.class, intent).setup().get();
        Anfitrion.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(r.getString(R.string.noevento), shadowOf(aviso).getMessage().toString());
        aviso.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs the dialog's click handler, after which the screen is finishing and card1
        // never became visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(r.isFinishing());
        assertEquals(View.GONE, visibilidad(r, R.id.card1));
    }

    @Test
    public void unaTarjetaVuelveAMostrarLoQueElEventoAnteriorOcultaba() {
        resguia r = abrir("502", "tarjetas@exemple.ca");
        // 502 is remembered, unremembered and remembered again; each request's dialog must close,
        // and 200 ms lets the fades end before the next tap.
        r.findViewById(R.id.layoutrecordar).performClick();
        Anfitrion.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        pasar(200);
        r.findViewById(R.id.layoutNorecordar).performClick();
        // Right after the tap the remember entry is back at full opacity, not left faded.
        assertEquals(1f, r.findViewById(R.id.layoutrecordar).getAlpha(), 0f);
        r.findViewById(R.id.layoutrecordar).performClick();
        Anfitrion.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        pasar(200);

        r.findViewById(R.id.card1).performClick();
        Anfitrion.esperar(() -> texto(r, R.id.evento).equals("Jazz au Vieux-Port") && visibilidad(r, R.id.card1) == View.VISIBLE);
        // Reloading the first event must show again the phone, link, more-info and remember
        // entries that the previous event's state had hidden.
        assertEquals(View.VISIBLE, visibilidad(r, R.id.layoutLlamar));
        assertEquals(View.VISIBLE, visibilidad(r, R.id.layoutlink));
        assertEquals(View.VISIBLE, visibilidad(r, R.id.masinfoof));
        assertEquals(View.VISIBLE, visibilidad(r, R.id.layoutrecordar));
        assertEquals(1f, r.findViewById(R.id.layoutrecordar).getAlpha(), 0f);
        assertEquals(View.GONE, visibilidad(r, R.id.layoutNorecordar));

        r.findViewById(R.id.card2).performClick();
        Anfitrion.esperar(() -> texto(r, R.id.evento).equals("Chorale de la Place des Arts") && visibilidad(r, R.id.card1) == View.VISIBLE);
        // The second card's event is not free, has no more-info link and is already remembered by
        // this token.
        assertEquals(View.GONE, visibilidad(r, R.id.gratuit2));
        assertEquals(View.GONE, visibilidad(r, R.id.masinfoof));
        assertEquals(View.GONE, visibilidad(r, R.id.layoutrecordar));
        assertEquals(View.VISIBLE, visibilidad(r, R.id.layoutNorecordar));
    }

    @Test
    public void unaImagenVaciaOUnaRespuestaFallidaNoLaCierran() {
        resguia r = abrir("501", "vacia@exemple.ca");
        r.alertaImg = "";
        // ReflectionHelpers writes the private fields the tasks read, so their results can be fed
        // without a network reply.
        ReflectionHelpers.setField(r, "simagen2", ""); // a similar event without image
        // With alertaImg and the second similar image empty, a null result must leave the screen
        // open.
        r.new getsimilar().onPostExecute(null);
        ReflectionHelpers.setField(r, "sid1", null); // as a failed request for the similar events leaves it
        r.new getsimilar().onPostExecute(null);
        // The event reload with a null result still shows the same event, as the check below
        // confirms.
        recargar(r, () -> r.new getStudentsrg().onPostExecute(null));
        assertEquals("Jazz au Vieux-Port", texto(r, R.id.evento));

        ReflectionHelpers.setField(r, "id", null); // as a failed request for the event leaves it
        // With id cleared, a null result gives the noevento alert.
        r.new getStudentsrg().onPostExecute(null);
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(r.getString(R.string.noevento), shadowOf(aviso).getMessage().toString());
    }

    @Test
    public void unaPublicidadVaciaSinIdOEnHttpsNoLaCierra() {
        resguia r = abrir("501", "pubvacia@exemple.ca");
        Anfitrion.respuestasDePublicidad(r.findViewById(R.id.imageViewrg),
                x -> recargar(r, () -> r.new SendPostRequest().onPostExecute(x)),
                "https://www.eventguide.example/img/pub/evenement-fr.jpg 550");
    }

    /** Runs what reloads the event, and waits until its similar events are shown again. */
    private static void recargar(resguia r, Runnable accion) {
        // card1 is hidden first; otherwise the wait below could succeed at once, before the reload
        // shows it again.
        r.findViewById(R.id.card1).setVisibility(View.GONE);
        accion.run();
        Anfitrion.esperar(() -> visibilidad(r, R.id.card1) == View.VISIBLE);
    }

    /** The screen's ad opens its click counter, home goes back with the token, back finishes. */
    static void publicidadInicioYRegreso(Activity a, int idAnuncio, String contador, String token) {
        final ImageView anuncio = a.findViewById(idAnuncio);
        // The ad is tapped only once a bitmap is in place, that is once the ad response and its
        // image have been applied.
        Anfitrion.esperar(() -> anuncio.getDrawable() instanceof BitmapDrawable);
        anuncio.performClick();
        // The tap opens the click counter URL built from the ad's id.
        assertEquals(contador, shadowOf(a).getNextStartedActivity().getDataString());

        a.findViewById(R.id.floatinginicio).performClick();
        Intent inicio = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), inicio.getComponent().getClassName());
        // The home button passes the stored token back to MainActivity under the tocel extra.
        assertEquals(token, inicio.getStringExtra("tocel"));
        a.findViewById(R.id.floatingregresar).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void laPublicidadInicioYRegreso() {
        publicidadInicioYRegreso(abrir("501", "pub@exemple.ca"), R.id.imageViewrg,
                "https://www.eventguide.example/contadorclick.php?noreg=550&apareil=1", "pub@exemple.ca");
    }
}
