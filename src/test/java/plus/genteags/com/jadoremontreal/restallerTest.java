/*
 * Tests the workshop screen reached from comunidad: abrir opens comunidadTest's list with a user
 * name and mail, empty for a visitor, taps a row and waits until the workshop title is filled. The
 * tests read the shown rating with nota, rate through the rating panel with votar, check the
 * visitor's prompt to create an account, a workshop that never loads, and ad responses passed
 * straight to SendPostRequest.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class restallerTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /** Opens the workshop of the row tapped in comunidad, once its details are shown. */
    private static restaller abrir(String qui, String mail, int fila) {
        comunidad c = comunidadTest.abrir(qui, mail);
        shadowOf((ListView) c.findViewById(R.id.listpuntos)).performItemClick(fila);
        restaller t = (restaller) Anfitrion.siguiente(c);
        // The title being non-empty marks that the workshop details have arrived.
        Anfitrion.esperar(() -> texto(t, R.id.nombrep).length() > 0);
        return t;
    }

    private static float nota(restaller t) {
        return ((RatingBar) t.findViewById(R.id.ratingBar)).getRating();
    }

    @Test
    public void muestraElTallerConElPuestoDelPonente() {
        restaller t = abrir("", "", 0);
        assertEquals("Bagels à la montréalaise", texto(t, R.id.nombrep));
        assertEquals("Irène Kowalski", texto(t, R.id.ponente));
        assertEquals("Boulangère, Mile End", texto(t, R.id.puesto));
        assertEquals("2026-01-17 10:00", texto(t, R.id.fecha));
        // The visit count follows the visitas string after a space.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.visitas) + " 42", texto(t, R.id.textView124));
        assertEquals(4f, nota(t), 0f);
        assertEquals("Mile End", ((TextView) t.findViewById(R.id.btag2)).getText().toString());
        // The third tag button is hidden for this workshop, which has fewer tags.
        assertEquals(View.GONE, t.findViewById(R.id.btag3).getVisibility());

        ImageView anuncio = t.findViewById(R.id.imageViewgp);
        Anfitrion.esperar(() -> anuncio.getDrawable() instanceof BitmapDrawable);
        anuncio.performClick();
        assertEquals("http://www.appsite.example/contadorclick.php?noreg=631&apareil=1",
                shadowOf(t).getNextStartedActivity().getDataString());
        // The floating button opens the menu; its member entry hides the menu again before
        // starting usuariosmas.
        t.findViewById(R.id.floatingActionButton12).performClick();
        t.findViewById(R.id.floatingmnuusuario).performClick();
        assertEquals(View.GONE, t.findViewById(R.id.menu).getVisibility());
        assertEquals(usuariosmas.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        t.findViewById(R.id.floatingperirinicio).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        t.findViewById(R.id.floatingActionregresa).performClick();
        assertTrue(t.isFinishing());
    }

    private static void votar(restaller t, int estrellas) {
        t.findViewById(R.id.linearrating).performClick();
        assertEquals(View.VISIBLE, t.findViewById(R.id.laycalifica).getVisibility());
        ((RatingBar) t.findViewById(R.id.ratingBar2)).setRating(estrellas);
        t.findViewById(R.id.buttoncalifica).performClick();
        // Waiting for the panel to hide makes the caller read the rating only after the vote's
        // reply.
        Anfitrion.esperar(() -> t.findViewById(R.id.laycalifica).getVisibility() == View.GONE);
    }

    @Test
    public void elMiembroCalificaYSuNuevoVotoReemplazaElAnterior() {
        restaller t = abrir("marieclaire", "marie@exemple.ca", 1);
        assertEquals(2f, nota(t), 0f);
        // The rating shown goes from 2 to 3 after a five-star vote, then back to 2 after a
        // one-star vote from the same member, so the second vote replaced the first instead of
        // adding to it.
        votar(t, 5);
        assertEquals(3f, nota(t), 0f);
        votar(t, 1);
        assertEquals(2f, nota(t), 0f);
    }

    @Test
    public void sinCuentaNoSeCalificaYSeOfreceCrearla() {
        restaller t = abrir("", "", 1);
        t.findViewById(R.id.linearrating).performClick();
        // A visitor's tap shows the podervotar alert instead of the rating panel.
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.podervotar),
                shadowOf(aviso).getMessage().toString());
        assertEquals(View.GONE, t.findViewById(R.id.laycalifica).getVisibility());
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler run and start usuariosmas.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(usuariosmas.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unTallerQueNoLlegaDejaLaPantallaSinEtiquetas() {
        restaller t = Robolectric.buildActivity(restaller.class, new Intent().putExtra("newid", "999")).setup().get();
        // Workshop 999 never arrives; the wait ends once a progress dialog was shown and then
        // closed, after which tags 1 and 6 must still be hidden.
        Anfitrion.esperar(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, t.findViewById(R.id.btag1).getVisibility());
        assertEquals(View.GONE, t.findViewById(R.id.btag6).getVisibility());
    }

    @Test
    public void unaPublicidadFallidaVaciaOSinIdNoCambiaElAnuncio() {
        restaller t = abrir("", "", 1);
        ImageView anuncio = t.findViewById(R.id.imageViewgp);
        Anfitrion.esperar(() -> anuncio.getDrawable() instanceof BitmapDrawable);
        String enlace = t.linkpubli;
        // The drawable is cleared so that any image a bad response loads would be noticed at the
        // end.
        anuncio.setImageDrawable(null);
        // A failed response leaves linkpubli as it was.
        t.new SendPostRequest().onPostExecute("false : 500");
        assertEquals(enlace, t.linkpubli);
        // Each response is followed by a wait for its dialog to close before the next is applied.
        Anfitrion.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        t.new SendPostRequest().onPostExecute("");
        Anfitrion.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        // This one has no space and id after the image, and like the empty one it loads no image.
        t.new SendPostRequest().onPostExecute("http://www.appsite.example/img/pub/general-fr.jpg");
        Anfitrion.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(anuncio.getDrawable());
    }
}
