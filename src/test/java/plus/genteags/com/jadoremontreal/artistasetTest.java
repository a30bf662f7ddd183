/*
 * Robolectric tests for artistaset, the screen where an artist edits and saves a record, opened
 * after login or directly with "iduser" and "master" extras. Each section has its own save button
 * that shows only while its fields validate. guardar taps one and waits for its dialog to close.
 * Saved values are then checked by reopening the screen or by reading the record from the server
 * through ficha. The photo test walks the Dexter permission activity and ImagePickerActivity by
 * hand, passing each result back with receiveResult.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class artistasetTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    private static artistaset esperarCarga(artistaset a) {
        ListView categorias = a.findViewById(R.id.listpuntos);
        // A non-empty title and a set adapter on the category list together mark the record and
        // the categories as loaded.
        Anfitrion.esperar(() -> texto(a, R.id.txttitulo).length() > 0 && categorias.getAdapter() != null);
        return a;
    }

    private static artistaset abrir(String id, int master) {
        // master 1 unlocks the contract fields, and 0 leaves them disabled.
        Intent intent = new Intent().putExtra("iduser", id).putExtra("master", master);
        return esperarCarga(Robolectric.buildActivity(artistaset.class, intent).setup().get());
    }

    /**
     * The screen reacts to setText itself, updating error texts and save buttons at once, as
     * losCamposValidanAntesDeOfrecerGuardar shows.
     */
    private static void poner(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps a save button and waits until its request has been answered. */
    private static void guardar(Activity a, int id) {
        // Resetting first means aviso only sees a toast from this save.
        ShadowToast.reset();
        // The button must be visible, since it shows only while the section's edited fields pass
        // validation.
        assertTrue(visible(a, id));
        a.findViewById(id).performClick();
        // Waits for the latest dialog, the one the save opens, to close. Two more seconds of
        // looper time let queued work after the reply run, such as the toast.
        Anfitrion.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The "data saved" message of the screen's own toast, if it was shown. */
    private static String aviso() {
        // Returns null when no toast was shown since the last reset. Otherwise it reads
        // toastTextView from the toast's custom view, while the contract save is checked with
        // showedToast instead.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTextView)).getText().toString();
    }

    @Test
    public void cargaSuFichaYCadaGuardadoQuedaEnElServidor() {
        login l = loginTest.abrir();
        // Logging in opens this account's own artistaset, record 51, as reopening it with
        // abrir("51", 0) confirms.
        loginTest.entrar(l, "lea.chante", "melodie");
        artistaset a = esperarCarga((artistaset) Anfitrion.siguiente(l));
        assertEquals("Lea Chante", texto(a, R.id.txttitulo));
        assertEquals("Lea Gagnon", texto(a, R.id.txtcontacto));
        assertEquals("Pop", texto(a, R.id.txtcategoria2));
        assertEquals("lea@leachante.ca", texto(a, R.id.txtmail));
        assertEquals("Prix de la chanson 2022", texto(a, R.id.txtlogrof1));
        // Without master mode the cost field is disabled and the contract save button hidden.
        assertFalse(a.findViewById(R.id.txtcosto).isEnabled());
        assertFalse(visible(a, R.id.actualizamaster));
        Anfitrion.esperar(() -> visible(a, R.id.youtimgvideo));

        poner(a, R.id.txttitulo, "Lea Chante Live");
        guardar(a, R.id.btnactoficial);
        assertEquals(a.getString(R.string.datact), aviso());

        a.findViewById(R.id.mascat3).performClick();
        assertTrue(visible(a, R.id.menucat));
        ListView categorias = a.findViewById(R.id.listpuntos);
        Anfitrion.esperar(() -> categorias.getChildCount() > 0);
        int jazz = 0;
        while (!"Jazz".equals(((Map<?, ?>) categorias.getAdapter().getItem(jazz)).get("nombre"))) jazz++;
        // The list is scrolled to that row and the looper idled so layout runs before the click.
        categorias.setSelection(jazz);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(categorias).performItemClick(jazz);
        assertEquals("Jazz", texto(a, R.id.txtcategoria3));
        guardar(a, R.id.btnactcat);
        assertFalse(visible(a, R.id.menucat));

        poner(a, R.id.txtfacebook, "leachante.officiel");
        guardar(a, R.id.btnactall);
        assertEquals(a.getString(R.string.datact), aviso());
        poner(a, R.id.txtdescfr, "Chanteuse et autrice de Montreal");
        guardar(a, R.id.btnactdesc);
        assertEquals(a.getString(R.string.datact), aviso());
        poner(a, R.id.txtlogrof2, "Album de l annee 2023");
        guardar(a, R.id.btnactlogro);

        // A second screen for record 51 loads everything back from the server, so each earlier
        // save is checked as stored.
        artistaset otra = abrir("51", 0);
        assertEquals("Lea Chante Live", texto(otra, R.id.txttitulo));
        assertEquals("Jazz", texto(otra, R.id.txtcategoria3));
        assertEquals("leachante.officiel", texto(otra, R.id.txtfacebook));
        assertEquals("Chanteuse et autrice de Montreal", texto(otra, R.id.txtdescfr));
        assertEquals("Album de l annee 2023", texto(otra, R.id.txtlogrof2));

        ImageView anuncio = otra.findViewById(R.id.imageViewgp);
        Anfitrion.esperar(() -> anuncio.getDrawable() instanceof BitmapDrawable);
        anuncio.performClick();
        assertEquals("https://www.artistportal.example/contadorclick.php?noreg=582&apareil=1",
                shadowOf(otra).getNextStartedActivity().getDataString());
    }

    @Test
    public void elModoMasterGuardaElContrato() {
        artistaset a = abrir("51", 1);
        assertTrue(a.findViewById(R.id.txtcosto).isEnabled());
        poner(a, R.id.txtcosto, "950");
        poner(a, R.id.txtvencimiento, "2027-01-31");
        guardar(a, R.id.actualizamaster);
        // This save shows a plain toast text, so showedToast is used rather than aviso.
        assertTrue(ShadowToast.showedToast("Contrat mis à jour"));
        artistaset otra = abrir("51", 1);
        assertEquals("950", texto(otra, R.id.txtcosto));
        assertEquals("2027-01-31", texto(otra, R.id.txtvencimiento));
    }

    @Test
    public void losCamposValidanAntesDeOfrecerGuardar() {
        artistaset a = abrir("52", 0);
        // Angle brackets give noespacios, and "Trio", four characters, gives menor5. In both cases
        // btnactoficial stays hidden.
        poner(a, R.id.txttitulo, "Trio <Jazz>");
        assertEquals(a.getString(R.string.noespacios), ((EditText) a.findViewById(R.id.txttitulo)).getError());
        assertFalse(visible(a, R.id.btnactoficial));
        poner(a, R.id.txttitulo, "Trio");
        assertEquals(a.getString(R.string.menor5), ((EditText) a.findViewById(R.id.txttitulo)).getError());
        assertFalse(visible(a, R.id.btnactoficial));

        // A social field shows btnactall, an incomplete mail hides it again, and a video id that
        // fails the check sets noyoutube and hides it too.
        poner(a, R.id.txtinstagram, "trio.jazz");
        assertTrue(visible(a, R.id.btnactall));
        poner(a, R.id.txtmail, "trio@");
        assertFalse(visible(a, R.id.btnactall));
        poner(a, R.id.txtmail, "trio@jazzplateau.ca");
        poner(a, R.id.txtvideo, "abc-12");
        assertEquals(a.getString(R.string.noyoutube), ((EditText) a.findViewById(R.id.txtvideo)).getError());
        assertFalse(visible(a, R.id.btnactall));
    }

    @Test
    public void salirConCambiosSinGuardarPreguntaAntes() {
        artistaset a = abrir("52", 0);
        poner(a, R.id.txtdescen, "Jazz trio from the Plateau");
        // With unsaved changes, back shows the layradar prompt instead of finishing.
        a.findViewById(R.id.floatingback).performClick();
        assertTrue(visible(a, R.id.layradar));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.btnnoregresa).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(visible(a, R.id.layradar));

        // Saving the description clears the pending change, so the second back finishes with no
        // prompt.
        guardar(a, R.id.btnactdesc);
        a.findViewById(R.id.floatingback).performClick();
        assertFalse(visible(a, R.id.layradar));
        assertTrue(a.isFinishing());
    }

    @Test
    public void lasFotosPasanPorElSelectorSeSubenYQuedanRegistradas() throws Exception {
        artistaset a = abrir("52", 0);
        Application app = RuntimeEnvironment.getApplication();
        // A 60 by 60 red PNG is the gallery image, served at the gallery Uri through the shadow
        // content resolver.
        Bitmap roja = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        roja.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        roja.compress(Bitmap.CompressFormat.PNG, 100, png);

        // The profile photo, from the gallery, once the permissions are given.
        a.findViewById(R.id.img_profile).performClick();
        // The first tap starts DexterActivity. Building it and answering its request with both
        // permissions granted lets the picker dialog open.
        Intent permisos = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), permisos.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, permisos).setup().get();
        ShadowActivity.PermissionsRequest pedido = shadowOf(dexter).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dexter.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Uri galeria = Uri.parse("content://media/external/images/media/52");
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(galeria, () -> new ByteArrayInputStream(png.toByteArray()));
        elegir(a, 1, galeria);

        // A background photo, from the camera: the permissions are already there.
        a.findViewById(R.id.foto1).performClick();
        // The second pick takes the camera option, 0, and Dexter is not started again.
        elegir(a, 0, null);
        assertTrue(visible(a, R.id.btnactfotos));

        a.findViewById(R.id.btnactfotos).performClick();
        String[] fotos = new String[2];
        // Polls the record through ficha until both fotop and fondo1 are non-empty, then checks
        // their prefixes.
        Anfitrion.esperar(() -> {
            JSONObject ficha = ficha("52");
            fotos[0] = ficha.optString("fotop");
            fotos[1] = ficha.optString("fondo1");
            return !fotos[0].isEmpty() && !fotos[1].isEmpty();
        });
        assertTrue(fotos[0].startsWith("perfil-"));
        assertTrue(fotos[1].startsWith("fondos-"));
        // After the upload img_profile is disabled and btnactfotos hidden.
        assertFalse(a.findViewById(R.id.img_profile).isEnabled());
        assertFalse(visible(a, R.id.btnactfotos));
    }

    /**
     * Picks the option in the picker's dialog, lets ImagePickerActivity ask the gallery (gives it
     * the image) or the camera (which writes the image where the picker asked), and hands its
     * result back to the screen.
     */
    private static void elegir(artistaset a, int opcion, Uri imagen) {
        // Idling shows the picker dialog before its item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialogo).clickOnItem(opcion);
        ShadowActivity.IntentForResult pedido = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(opcion, pedido.intent.getIntExtra("image_picker_option", -1));
        // Option 1, the gallery, asks for aspect_ratio_x 1, and option 0, the camera, asks for 16.
        assertEquals(opcion == 1 ? 1 : 16, pedido.intent.getIntExtra("aspect_ratio_x", 0));
        ImagePickerActivity selector = Robolectric.buildActivity(ImagePickerActivity.class, pedido.intent).setup().get();
        ShadowActivity.IntentForResult sistema = shadowOf(selector).getNextStartedActivityForResult();
        Intent respuesta = null;
        if (opcion == 1) {
            assertEquals(Intent.ACTION_PICK, sistema.intent.getAction());
            // For the gallery the picker sends ACTION_PICK, and the reply carries the image Uri as
            // its data.
            respuesta = new Intent().setData(imagen);
        } else {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, sistema.intent.getAction());
            // The camera path serves a 64 by 36 blue JPEG, a 16:9 shape, at the EXTRA_OUTPUT Uri.
            // It replies with no data, as a camera writing to a given output does.
            Uri salida = sistema.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Bitmap azul = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            azul.eraseColor(Color.BLUE);
            ByteArrayOutputStream jpg = new ByteArrayOutputStream();
            azul.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
            shadowOf(a.getContentResolver()).registerInputStreamSupplier(salida, () -> new ByteArrayInputStream(jpg.toByteArray()));
            imagen = salida;
        }
        // The picker must finish with RESULT_OK and a "path" extra equal to the chosen Uri. That
        // result is then delivered to the screen under its own request.
        shadowOf(selector).receiveResult(sistema.intent, Activity.RESULT_OK, respuesta);
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        Intent resultado = shadowOf(selector).getResultIntent();
        assertEquals(imagen, resultado.getParcelableExtra("path"));
        shadowOf(a).receiveResult(pedido.intent, Activity.RESULT_OK, resultado);
    }

    /** The artist's record as the replacement keeps it. */
    private static JSONObject ficha(String id) {
        try {
            StringBuilder verify = new StringBuilder();
            // verify is the SHA-512 of today's date in ISO form. "%02x" turns each of the 64 bytes
            // into two hex digits, 128 in all, writing byte 10 as "0a".
            for (byte b : MessageDigest.getInstance("SHA-512").digest(LocalDate.now().toString().getBytes("UTF-8"))) {
                verify.append(String.format("%02x", b));
            }
            String r = new HTTP_Handler().makeHTTPCall("https://www.artistportal.example/app/personnalite.php?cat=" + id
                    + "&verify=" + verify + "&lang=fr");
            // The record is the first object of the "studentsinfo" array. Any failure becomes an
            // AssertionError, so the calling test fails with the cause.
            return new JSONObject(r).getJSONArray("studentsinfo").getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sinFichaLaPantallaQuedaYUnaFotoQueNoSubeLoDice() throws Exception {
        Intent intent = new Intent().putExtra("iduser", "99").putExtra("master", 0);
        artistaset sinFicha = Robolectric.buildActivity(artistaset.class, intent).setup().get();
        // Record 99 has no data: once the latest dialog closes, the title is empty and the screen
        // stays open.
        Anfitrion.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", texto(sinFicha, R.id.txttitulo));
        assertFalse(sinFicha.isFinishing());

        artistaset a = abrir("52", 0);
        // UploadFile is private, so its constructor is fetched by reflection. As an inner class it
        // takes the enclosing artistaset as its only parameter.
        Constructor<?> subida = Class.forName(artistaset.class.getName() + "$UploadFile").getDeclaredConstructor(artistaset.class);
        subida.setAccessible(true);
        ShadowToast.reset();
        ((AsyncTask<String, Void, Void>) subida.newInstance(a)).execute("https://www.artistportal.example/app/inexistant.php");
        Anfitrion.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.algomal), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unaPublicidadVaciaOSinIdNoCierraLaPantallaYLaHttpsSeVe() {
        artistaset a = abrir("51", 0);
        ImageView anuncio = a.findViewById(R.id.imageViewgp);
        // Same helper as in the other screens' ad tests, with this screen's ad view and
        // SendPostRequest.
        Anfitrion.respuestasDePublicidad(anuncio, r -> a.new SendPostRequest().onPostExecute(r),
                "https://www.jadore-montreal.com/img/pub/general-fr.jpg 584");
        assertFalse(a.isFinishing());
    }
}
