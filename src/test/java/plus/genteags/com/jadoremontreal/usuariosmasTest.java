/*
 * Robolectric tests for usuariosmas, the account screen, which picks its panel from the "datos"
 * preferences: qui (user name), activa and "666" (mail). abrir writes those values before building
 * the activity. In the tests an empty qui shows the register panel (segundo), a name with activa 0
 * shows login with a code field (primero), and activa 1 shows the account panel (cuarto). Buttons
 * are tapped through tocar, which returns the text of the reply's custom toast. Codes and
 * passwords are read back from target/buzon.txt, the backend's outbox.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class usuariosmasTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    private static SharedPreferences datos() {
        // The same private "datos" file that the screen reads and writes, so the tests can set up
        // a user and check what a login or logout stores.
        return RuntimeEnvironment.getApplication().getSharedPreferences("datos", Context.MODE_PRIVATE);
    }

    private static usuariosmas abrir(String qui, int activa, String mail) {
        // commit writes right away, unlike apply, so the values are stored before the activity
        // reads them while it is built.
        datos().edit().putString("qui", qui).putInt("activa", activa).putString("666", mail).commit();
        return Robolectric.buildActivity(usuariosmas.class).setup().get();
    }

    private static EditText campo(Activity a, int id) {
        return a.findViewById(id);
    }

    private static String texto(int id) {
        // Reads a string resource, unlike Anfitrion.texto in the other tests, which reads a view
        // inside a row.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits while the clock runs, so that the panels' fade animations end. */
    private static void hasta(BooleanSupplier condicion) {
        Anfitrion.esperar(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condicion.getAsBoolean();
        });
    }

    /** Taps the button and gives the text of the custom toast that the reply shows. */
    private static String tocar(Activity a, int id) {
        // Clearing old toasts keeps a toast from an earlier tap from being taken for this reply.
        ShadowToast.reset();
        // performClick runs the listener even on a disabled view, so the button is checked first
        // to make sure a user could tap it.
        assertTrue(a.findViewById(id).isEnabled());
        a.findViewById(id).performClick();
        Anfitrion.esperar(() -> ShadowToast.getLatestToast() != null);
        // Reply toasts use a custom layout, so the text is read from its toastTextView. Plain
        // toasts are read with getTextOfLatestToast instead.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTextView)).getText().toString();
    }

    /** The value that ends the last mail sent to that address in the backend's outbox. */
    private static String buzon(String mail) throws Exception {
        // A path relative to the working directory, where the backend appends one line per mail
        // sent.
        List<String> lineas = Files.readAllLines(Paths.get("target/buzon.txt"));
        // Scanning from the last line finds the newest mail, so a resent code wins over an older
        // one sent to the same address.
        for (int i = lineas.size() - 1; i >= 0; i--) {
            Matcher m = Pattern.compile("\\| À : " + Pattern.quote(mail) + " \\|.* est (\\S+)\\.$").matcher(lineas.get(i));
            if (m.find()) return m.group(1);
        }
        throw new AssertionError("no mail to " + mail);
    }

    private static void llenarRegistro(Activity a, String nombre, String mail) {
        campo(a, R.id.editText4).setText(nombre);
        campo(a, R.id.usuario).setText(mail);
        campo(a, R.id.passp).setText("bagel123");
        campo(a, R.id.passd).setText("bagel123");
        // After this helper, with the four fields filled and rabutonm clicked, the tests expect
        // addus to be enabled.
        a.findViewById(R.id.rabutonm).performClick();
    }

    @Test
    public void registraYEntraConElCodigoDelCorreo() throws Exception {
        // An empty qui with activa 0 opens the register panel.
        usuariosmas a = abrir("", 0, "");
        assertTrue(visible(a, R.id.segundo));
        llenarRegistro(a, "sophie.t", "sophie@exemple.ca");
        // The same invite code that the existing account's panel shows in another test, so it is a
        // code the backend knows.
        campo(a, R.id.invita).setText("MARIE7Q2");
        assertEquals(texto(R.string.mailverifi), tocar(a, R.id.addus));
        // A successful sign-up fades over to the login panel with its code field, ready for the
        // mailed code.
        hasta(() -> visible(a, R.id.primero) && !visible(a, R.id.segundo));
        assertTrue(visible(a, R.id.layoutcodigo));

        campo(a, R.id.maillogin).setText("sophie@exemple.ca");
        campo(a, R.id.passlogin).setText("bagel123");
        // The code comes from the mail the sign-up just sent to that address.
        campo(a, R.id.codigologin).setText(buzon("sophie@exemple.ca"));
        // The success toast is entrada, a space and the user name. The prefs then hold the name,
        // activa 1 and the mail, and MainActivity is started.
        assertEquals(texto(R.string.entrada) + " sophie.t", tocar(a, R.id.buttonlogin));
        assertEquals("sophie.t", datos().getString("qui", ""));
        assertEquals(1, datos().getInt("activa", 0));
        assertEquals("sophie@exemple.ca", datos().getString("666", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void losRechazosDelRegistroMarcanSuCampo() {
        usuariosmas a = abrir("", 0, "");
        llenarRegistro(a, "gabriel.r", "marie@exemple.ca");
        // This mail already belongs to an account; the reply sets the same message as the mail
        // field's error.
        assertEquals(texto(R.string.mailusado), tocar(a, R.id.addus));
        assertEquals(texto(R.string.mailusado), campo(a, R.id.usuario).getError());

        campo(a, R.id.usuario).setText("gabriel@exemple.ca");
        campo(a, R.id.editText4).setText("marieclaire");
        // The user name is taken, so the error moves to the name field.
        assertEquals(texto(R.string.yausuario), tocar(a, R.id.addus));
        assertEquals(texto(R.string.yausuario), campo(a, R.id.editText4).getError());

        campo(a, R.id.editText4).setText("gabriel.r");
        campo(a, R.id.invita).setText("NOSUCH99");
        assertEquals(texto(R.string.codigono), tocar(a, R.id.addus));
        assertEquals(texto(R.string.codigono), campo(a, R.id.invita).getError());
        // Fixing the name clears its error while the invite error is set, so each rejection marks
        // only its own field.
        assertNull(campo(a, R.id.editText4).getError());
        // After all three rejections the register panel is still showing.
        assertTrue(visible(a, R.id.segundo));
    }

    @Test
    public void laEntradaRechazaCorreoContrasenaYFaltaDeCodigo() {
        // A stored name with activa 0 opens login with the code field, as for an account not yet
        // confirmed.
        usuariosmas a = abrir("julienlavoie", 0, "");
        assertTrue(visible(a, R.id.primero));
        assertTrue(visible(a, R.id.layoutcodigo));
        campo(a, R.id.maillogin).setText("personne@exemple.ca");
        campo(a, R.id.passlogin).setText("poutine");
        // An unknown mail gives nomailfree, a wrong password gives wrong, and the right pair with
        // no code gives nocodigo.
        assertEquals(texto(R.string.nomailfree), tocar(a, R.id.buttonlogin));

        campo(a, R.id.maillogin).setText("julien@exemple.ca");
        campo(a, R.id.passlogin).setText("mauvais");
        assertEquals(texto(R.string.wrong), tocar(a, R.id.buttonlogin));

        campo(a, R.id.passlogin).setText("poutine");
        assertEquals(texto(R.string.nocodigo), tocar(a, R.id.buttonlogin));
        // None of these rejections activates the account or leaves the screen.
        assertEquals(0, datos().getInt("activa", 0));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void laCuentaMuestraSuCodigoYSalirLaBorra() {
        usuariosmas a = abrir("marieclaire", 1, "marie@exemple.ca");
        assertTrue(visible(a, R.id.cuarto));
        assertEquals("marieclaire", campo(a, R.id.txtuserya).getText().toString());
        assertEquals("marie@exemple.ca", campo(a, R.id.txtmailya).getText().toString());
        // The invite code arrives in a later reply, so the test waits for it instead of reading
        // the field at once.
        hasta(() -> campo(a, R.id.codeinvita).getText().toString().equals("MARIE7Q2"));

        a.findViewById(R.id.logout).performClick();
        // The defaults "x" and 1 differ from the expected values, so these checks prove the keys
        // were written as "" and 0, not merely left missing.
        assertEquals("", datos().getString("qui", "x"));
        assertEquals(0, datos().getInt("activa", 1));
        assertEquals("", datos().getString("666", "x"));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laContrasenaOlvidadaLlegaAlBuzon() throws Exception {
        usuariosmas a = abrir("", 0, "");
        a.findViewById(R.id.olvidepassadd).performClick();
        hasta(() -> visible(a, R.id.tercero) && !visible(a, R.id.segundo));
        campo(a, R.id.mailsend).setText("personne@exemple.ca");
        // A mail with no account is refused with the same nomailfree message as at login.
        assertEquals(texto(R.string.nomailfree), tocar(a, R.id.sendmail));

        campo(a, R.id.mailsend).setText("julien@exemple.ca");
        assertEquals(texto(R.string.resenmail), tocar(a, R.id.sendmail));
        // The mail sent to a known address ends with that account's password.
        assertEquals("poutine", buzon("julien@exemple.ca"));
        // A successful send clears the mail field and fades back to the register panel.
        assertEquals("", campo(a, R.id.mailsend).getText().toString());
        hasta(() -> visible(a, R.id.segundo) && !visible(a, R.id.tercero));
    }

    @Test
    public void losControlesDeLosCamposApaganLosBotones() {
        usuariosmas a = abrir("", 0, "");
        View addus = a.findViewById(R.id.addus);
        // addus starts disabled on an empty form.
        assertFalse(addus.isEnabled());
        // A name with a space gets noespacios; "ana", 3 letters, gets menor5letras. "anabel", 6
        // letters, is accepted below.
        campo(a, R.id.editText4).setText("ana b");
        assertEquals(texto(R.string.noespacios), campo(a, R.id.editText4).getError());
        campo(a, R.id.editText4).setText("ana");
        assertEquals(texto(R.string.menor5letras), campo(a, R.id.editText4).getError());
        // A mail without a dot part after the @ gets mailvalido.
        campo(a, R.id.usuario).setText("ana@exemple");
        assertEquals(texto(R.string.mailvalido), campo(a, R.id.usuario).getError());

        llenarRegistro(a, "anabel", "ana@exemple.ca");
        assertTrue(addus.isEnabled());
        campo(a, R.id.passd).setText("bagel124");
        // A mismatched confirmation marks passp, not passd, and disables addus again.
        assertEquals(texto(R.string.passwordnocoinside), campo(a, R.id.passp).getError());
        assertFalse(addus.isEnabled());
        campo(a, R.id.passd).setText("bagel123");
        campo(a, R.id.invita).setText("ab c");
        assertEquals(texto(R.string.noespacios), campo(a, R.id.invita).getError());
        campo(a, R.id.invita).setText("abc");
        assertEquals(texto(R.string.menor5letras), campo(a, R.id.invita).getError());
        // The invite field's checks leave the name field's error alone.
        assertNull(campo(a, R.id.editText4).getError());

        campo(a, R.id.maillogin).setText("ana@");
        assertFalse(a.findViewById(R.id.buttonlogin).isEnabled());
        // resendcode is INVISIBLE, keeping its space in the layout, until the login mail is valid.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.resendcode).getVisibility());
        campo(a, R.id.maillogin).setText("ana@exemple.ca");
        assertTrue(a.findViewById(R.id.buttonlogin).isEnabled());
        assertTrue(visible(a, R.id.resendcode));
        campo(a, R.id.mailsend).setText("ana@");
        assertFalse(a.findViewById(R.id.sendmail).isEnabled());
    }

    @Test
    public void losEnlacesCambianDePanelYAbrenElTutorial() {
        usuariosmas a = abrir("julienlavoie", 0, "");
        // Each pair is a link to click and the panel that must then show; the walk passes through
        // every panel twice and ends on login.
        int[][] pasos = {
                {R.id.regresalo, R.id.segundo}, {R.id.loginadd, R.id.primero}, {R.id.olvidepass, R.id.tercero},
                {R.id.reinscriro, R.id.segundo}, {R.id.olvidepassadd, R.id.tercero}, {R.id.reingresao, R.id.primero}};
        for (int[] paso : pasos) {
            a.findViewById(paso[0]).performClick();
            hasta(() -> visible(a, paso[1]));
        }
        assertFalse(visible(a, R.id.segundo) || visible(a, R.id.tercero));

        EditText pass = campo(a, R.id.passlogin);
        // The switch toggles the password field between plain text and password input, and a
        // second tap restores the hidden form.
        a.findViewById(R.id.switch4).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, pass.getInputType());
        a.findViewById(R.id.switch4).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType());

        // expo and expo1 both open tutorialimg; only expo1's intent is checked for newid "1".
        a.findViewById(R.id.expo).performClick();
        assertEquals(tutorialimg.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.expo1).performClick();
        Activity tutorial = Anfitrion.siguiente(a);
        assertEquals(tutorialimg.class, tutorial.getClass());
        assertEquals("1", tutorial.getIntent().getStringExtra("newid"));

        a.findViewById(R.id.cerrarvent).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void laPublicidadDeSuLugarAbreSuContador() {
        usuariosmas a = abrir("", 0, "");
        ImageView anuncio = a.findViewById(R.id.imageViewacerca);
        // The screen's own ad loads with idvideos "compte-gratuit", and tapping it opens the
        // counter for noreg 570.
        Anfitrion.esperar(() -> anuncio.getDrawable() instanceof BitmapDrawable && !visible(a, R.id.loader));
        assertEquals("compte-gratuit", a.idvideos);
        anuncio.performClick();
        Intent abierto = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abierto.getAction());
        assertEquals("https://www.appserver.example/contadorclick.php?noreg=570&apareil=1", abierto.getDataString());
    }

    @Test
    public void vaPorHttpsYUnNombreOUnCodigoQueNoLleganNoQuedan() {
        // Runs the screen as API level 27, where urld must still be https. The finally block sets
        // the shared static field back to 35.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            usuariosmas a = abrir("", 0, "");
            assertTrue(a.urld.startsWith("https://"));
            ShadowToast.reset();
            // A failed user reply shows algomal, stores no name and starts nothing.
            a.new SendPostgetus().onPostExecute("false : 500");
            assertEquals(texto(R.string.algomal), ShadowToast.getTextOfLatestToast());
            assertEquals("", datos().getString("qui", "x"));
            assertNull(shadowOf(a).getNextStartedActivity());
            // A failed invite-code reply leaves codeinvita empty.
            a.new SendPostgetin().onPostExecute("false : 500");
            assertEquals("", campo(a, R.id.codeinvita).getText().toString());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void unaPublicidadVaciaOSinIdNoCierraLaPantallaYLaHttpsSeVe() {
        usuariosmas a = abrir("", 0, "");
        ImageView anuncio = a.findViewById(R.id.imageViewacerca);
        // The well-formed reply carries id 570, the same as the noreg of this screen's ad counter;
        // after the replies the screen must still be open.
        Anfitrion.respuestasDePublicidad(anuncio, r -> a.new SendPostRequest().onPostExecute(r),
                "https://www.jadore-montreal.com/img/pub/general-fr.jpg 570");
        assertFalse(a.isFinishing());
    }
}
