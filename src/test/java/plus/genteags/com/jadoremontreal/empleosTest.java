/*
 * Robolectric tests for the empleos job list, opened from MainActivity's btempleos button after a
 * token is stored under fcmRegId in "datos". abrir, which empleoTest also uses, checks that the
 * token is passed on as the "toc" extra. It then waits until the list has rows and no dialog is
 * still showing. The tests cover the rows and a tapped row, the ad and home buttons, and a switch3
 * whose off state must persist on reopening. They also cover a switch tap that races the ad reply,
 * an empty ad reply, and https addresses under SDK 27.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class empleosTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /** No progress dialog is left showing: every request of the screen has been answered. */
    private static boolean respondido() {
        // Checks every shown dialog, not only the latest, since more than one request may each
        // have shown one; it returns false at the first one still showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) return false;
        }
        return true;
    }

    /** Opens empleos from its home entry on a device with that token, once all is loaded. */
    static empleos abrir(String token) {
        // commit() writes synchronously, so the token is in place before MainActivity starts and
        // passes it on.
        RuntimeEnvironment.getApplication().getSharedPreferences("datos", Context.MODE_PRIVATE).edit()
                .putString("fcmRegId", token).commit();
        MainActivity inicio = Robolectric.buildActivity(MainActivity.class).setup().get();
        inicio.findViewById(R.id.btempleos).performClick();
        empleos e = (empleos) Anfitrion.siguiente(inicio);
        assertEquals(token, e.getIntent().getStringExtra("toc"));
        ListView lv = e.findViewById(R.id.listpuntos);
        // Both conditions are needed, because rows can appear while another request's dialog is
        // still up.
        Anfitrion.esperar(() -> lv.getChildCount() > 0 && respondido());
        return e;
    }

    @Test
    public void listaLasOfertasConSusHorasYAbreLaTocada() {
        empleos e = abrir("token-lista");
        ListView lv = e.findViewById(R.id.listpuntos);
        // Row 1 is the offer whose click must start empleo with newid "2".
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Commis de cuisine", texto(lv.getChildAt(1), R.id.ruta));
        assertEquals("H / S 40", texto(lv.getChildAt(1), R.id.horag));
        shadowOf(lv).performItemClick(1);
        Intent abierto = shadowOf(e).getNextStartedActivity();
        assertEquals(empleo.class.getName(), abierto.getComponent().getClassName());
        assertEquals("2", abierto.getStringExtra("newid"));

        ImageView anuncio = e.findViewById(R.id.imageViewgp);
        // Waits for the ad bitmap before clicking, so the click uses the address from the loaded
        // ad.
        Anfitrion.esperar(() -> anuncio.getDrawable() instanceof BitmapDrawable);
        anuncio.performClick();
        assertEquals("https://www.classifieds-portal.example/contadorclick.php?noreg=632&apareil=1",
                shadowOf(e).getNextStartedActivity().getDataString());
        e.findViewById(R.id.floatinginicio2).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unaSuscripcionApagadaSigueApagadaAlVolver() {
        empleos e = abrir("token-apaga");
        Switch nuevos = e.findViewById(R.id.switch3);
        assertTrue(nuevos.isChecked());
        // Turning switch3 off sends a request, and the wait lets it be answered before the state
        // is read. The second abrir with the same token must still show the switch off.
        nuevos.performClick();
        Anfitrion.esperar(empleosTest::respondido);
        assertFalse(nuevos.isChecked());
        assertFalse(((Switch) abrir("token-apaga").findViewById(R.id.switch3)).isChecked());
    }

    @Test
    public void unToqueAntesDeLaPublicidadNoDejaUnDialogoFijo() {
        empleos e = abrir("token-pronto");
        // The switch tapped, then the ad's reply comes and starts the screen's own request for
        // the notifications while the tap's one is still loading.
        e.findViewById(R.id.switch3).performClick();
        // The reply is an image address, a blank and a number, the same form guiaTest hands over
        // as its https reply. The wait then requires that no dialog is left showing after both
        // requests.
        e.new SendPostRequest().onPostExecute("http://www.classifieds-portal.example/img/pub/empleos.jpg 632");
        Anfitrion.esperar(empleosTest::respondido);
    }

    @Test
    public void unaPublicidadVaciaNoCierraLaPantalla() {
        empleos e = abrir("token-vacia");
        e.new SendPostRequest().onPostExecute("");
        assertFalse(e.isFinishing());
    }

    @Test
    public void enApi27TambienEnHttps() {
        // SDK_INT is changed through reflection for this test only. The finally block sets it to
        // 35 again, so later tests in the run do not see 27.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            empleos e = abrir("token-api27");
            assertTrue(e.url, e.url.startsWith("https://"));
            assertTrue(e.urlnoti, e.urlnoti.startsWith("https://"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
