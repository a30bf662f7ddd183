/*
 * Robolectric tests for the login screen that the main activity's login button opens. The tests
 * check that signing in as each kind of account starts that account's screen with its id and
 * extras. They check that the remember boxes save the name and password in the datos preferences
 * and refill a new form, and that a broadcaster account opens its app or else its store page. They
 * also check that bad logins only toast, that the slides step both ways, that the password can be
 * shown, and the advert and https request paths. entrar only peeks at the started intent, so each
 * caller pops it with Anfitrion.siguiente or getNextStartedActivity before signing in again.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class loginTest {

    /**
     * The store page a broadcaster login opens when its app cannot be resolved.
     */
    private static final String TIENDA = "https://play.google.com/store/apps/details?id=com.genteags.tvmontreal";

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /**
     * Each call builds a new main activity, so two calls give two separate login screens that
     * share the same app preferences.
     */
    static login abrir() {
        MainActivity inicio = Robolectric.buildActivity(MainActivity.class).setup().get();
        inicio.findViewById(R.id.btlogin).performClick();
        return (login) Anfitrion.siguiente(inicio);
    }

    /** Types the user and password, taps "enter" and waits for the screen it opens. */
    static Intent entrar(login a, String usuario, String pass) {
        ((TextView) a.findViewById(R.id.nombre)).setText(usuario);
        ((TextView) a.findViewById(R.id.mail)).setText(pass);
        a.findViewById(R.id.enviar).performClick();
        // peekNextStartedActivity leaves the intent queued. If it is not consumed, the next
        // entrar's wait would return straight away with the old intent.
        Anfitrion.esperar(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).peekNextStartedActivity();
    }

    private static void tocar(login a, int id) {
        a.findViewById(id).performClick();
        // Runs one second of main looper time after the click, so delayed view changes happen
        // before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static boolean visible(login a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void cadaTipoAbreSuPantallaYRecuerdaLoMarcado() {
        login a = abrir();
        ((CheckBox) a.findViewById(R.id.gardNom)).setChecked(true);
        // With only gardNom checked, a director login opens Master and saves the name, but gpass
        // is stored as the empty string.
        assertEquals(Master.class.getName(), entrar(a, "direction", "metropole").getComponent().getClassName());
        // Anfitrion.siguiente consumes the Master intent, whose iduser is "1".
        assertEquals("1", ((Master) Anfitrion.siguiente(a)).getIntent().getStringExtra("iduser"));
        SharedPreferences datos = a.getSharedPreferences("datos", Context.MODE_PRIVATE);
        assertEquals("direction", datos.getString("guser", null));
        assertEquals("", datos.getString("gpass", null));

        // A seller login passes iduser together with the candado and adeudo strings.
        Intent vendedor = entrar(a, "luc.vendeur", "ventes24");
        assertEquals(vendedor.class.getName(), vendedor.getComponent().getClassName());
        assertEquals("21", vendedor.getStringExtra("iduser"));
        assertEquals("1", vendedor.getStringExtra("candado"));
        assertEquals("2", vendedor.getStringExtra("adeudo"));
        // The seller intent is consumed so that the next entrar waits for a new one.
        Anfitrion.siguiente(a);

        ((CheckBox) a.findViewById(R.id.gardPass)).setChecked(true);
        // gardPass is now checked, so this login must save the password as well.
        Intent cliente = entrar(a, "cafe.olimpico", "espresso");
        // The client intent is consumed here, because entrar only returned a peeked copy.
        shadowOf(a).getNextStartedActivity();
        assertEquals(cliente.class.getName(), cliente.getComponent().getClassName());
        assertEquals("31", cliente.getStringExtra("iduser"));
        // master is read as an int extra with -1 as the default, so 0 proves that it was set.
        assertEquals(0, cliente.getIntExtra("master", -1));
        assertEquals("espresso", datos.getString("gpass", null));

        Intent artista = entrar(a, "lea.chante", "melodie");
        assertEquals(artistaset.class.getName(), artista.getComponent().getClassName());
        assertEquals("51", artista.getStringExtra("iduser"));
        assertEquals(0, artista.getIntExtra("master", -1));

        // The saved name and password fill the form next time.
        login otra = abrir();
        assertEquals("lea.chante", ((TextView) otra.findViewById(R.id.nombre)).getText().toString());
        assertEquals("melodie", ((TextView) otra.findViewById(R.id.mail)).getText().toString());
        // The password box stays checked because the last login saved it that way.
        assertTrue(((CheckBox) otra.findViewById(R.id.gardPass)).isChecked());
    }

    @Test
    public void laEmisoraAbreSuAppOSuPaginaEnLaTienda() {
        login a = abrir();
        // Before activity checking is turned on, the broadcaster login sends an ACTION_VIEW intent
        // to its app's package.
        Intent app = entrar(a, "radio.cible", "ondes");
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("com.genteags.tvmontreal", app.getPackage());

        // Without the broadcaster's app on the device, its page in the store opens.
        shadowOf(a).getNextStartedActivity();
        // With checkActivities(true), only intents that something resolves can start. Only a
        // browser is registered, for the store address, so the login must fall back to that page
        // with no package set.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo navegador = new ResolveInfo();
        navegador.activityInfo = new ActivityInfo();
        navegador.activityInfo.packageName = "com.android.browser";
        navegador.activityInfo.name = "Navegador";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(TIENDA)), navegador);
        Intent tienda = entrar(a, "radio.cible", "ondes");
        assertEquals(TIENDA, tienda.getDataString());
        assertNull(tienda.getPackage());
    }

    @Test
    public void usuarioDesconocidoOContrasenaErroneaNoEntran() {
        login a = abrir();
        // Each case is a user, a password and the exact toast text. The unknown-user text ends
        // with a space, and the wrong-password text is the string resource with a leading space.
        for (String[] caso : new String[][] {{"personne", "x", "No existe usuario "},
                {"direction", "mauvais", " " + a.getString(R.string.wrong)}}) {
            // Resetting first keeps the wait from seeing the previous case's toast.
            ShadowToast.reset();
            ((TextView) a.findViewById(R.id.nombre)).setText(caso[0]);
            ((TextView) a.findViewById(R.id.mail)).setText(caso[1]);
            a.findViewById(R.id.enviar).performClick();
            Anfitrion.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(caso[2], ShadowToast.getTextOfLatestToast());
        }
        // Neither failed login may start a screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void lasDiapositivasAvanzanYRetroceden() {
        login a = abrir();
        // btnmas shows the promo on its first slide and hides floatingperirinicio.
        tocar(a, R.id.btnmas);
        assertTrue(visible(a, R.id.promo) && visible(a, R.id.primero));
        assertTrue(!visible(a, R.id.floatingperirinicio));
        tocar(a, R.id.adelante);
        // Two forward taps reach the third slide. Only that slide is then visible, and atras
        // appears.
        tocar(a, R.id.adelante);
        assertTrue(visible(a, R.id.tercero) && !visible(a, R.id.segundo) && !visible(a, R.id.primero));
        assertTrue(visible(a, R.id.atras));
        tocar(a, R.id.atras);
        assertTrue(visible(a, R.id.segundo) && !visible(a, R.id.tercero));
        // Closing hides the promo and all its slides, and brings floatingperirinicio back.
        tocar(a, R.id.floatingclose);
        assertTrue(!visible(a, R.id.promo) && !visible(a, R.id.segundo) && visible(a, R.id.floatingperirinicio));
    }

    @Test
    public void muestraLaContrasenaUnirseYPublicidad() {
        login a = abrir();
        TextView pass = a.findViewById(R.id.mail);
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each tap on ver switches the field between hidden and plain text.
        a.findViewById(R.id.ver).performClick();
        assertTrue(!(pass.getTransformationMethod() instanceof PasswordTransformationMethod));
        a.findViewById(R.id.ver).performClick();
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);

        a.findViewById(R.id.unirse).performClick();
        acerca unirse = (acerca) Anfitrion.siguiente(a);
        // unirse opens acerca with iduser "0".
        assertEquals("0", unirse.getIntent().getStringExtra("iduser"));

        ImageView anuncio = a.findViewById(R.id.imageViewacerca);
        Anfitrion.esperar(() -> anuncio.getDrawable() instanceof BitmapDrawable);
        // The advert click must open this screen's click counter address.
        anuncio.performClick();
        assertEquals("https://www.portal.example/contadorclick.php?noreg=580&apareil=1",
                shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void entraPorHttpsSinLaContrasenaEnLaDireccionYUnFalloNoAbreLaCuentaAnterior() {
        // SDK_INT is forced to 27 for this test and set to 35 in finally, so later tests do not
        // run at 27.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            login a = abrir();
            assertEquals(Master.class.getName(), entrar(a, "direction", "metropole").getComponent().getClassName());
            shadowOf(a).getNextStartedActivity();
            // url must be the https entry address, with no password in it.
            assertEquals("https://www.portal.example/app/entrar.php", a.url);

            // A second attempt whose request fails opens nothing.
            a.url = "https://www.portal.example/app/inexistant.php";
            // Pointing url at a missing page and running getStudents directly plays a request that
            // fails.
            a.new getStudents().execute();
            // The wait ends once the latest dialog is dismissed, which marks the end of the
            // request.
            Anfitrion.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
            // No screen may start here, because the earlier Master intent was already consumed.
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void unaPublicidadVaciaOSinIdNoCierraLaPantallaYLaHttpsSeVe() {
        login a = abrir();
        ImageView anuncio = a.findViewById(R.id.imageViewacerca);
        Anfitrion.respuestasDePublicidad(anuncio, r -> a.new SendPostRequest().onPostExecute(r),
                "https://www.jadore-montreal.com/img/pub/general-fr.jpg 580");
        // None of the replies may finish the login screen.
        assertFalse(a.isFinishing());
    }
}
