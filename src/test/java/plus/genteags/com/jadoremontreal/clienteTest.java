/*
 * Exercises the cliente screen, where a member edits their place: name, slogan, category, contact
 * fields, photo and map position, plus administration blocks in master mode. Tests reach the
 * screen either through login with a username and password, or directly with the iduser and master
 * extras. Since loading is asynchronous, esperarCarga blocks until the map holds a marker and the
 * category list has an adapter. Anfitrion.preparar runs before each test and
 * Anfitrion.esperarTareas after it. Replies are read from toasts, started intents and map markers,
 * and saves are checked by opening the same place again and reading its fields back.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class clienteTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /** The client's screen as login opens it, once its place is loaded. */
    private static cliente entrar(String usuario, String pass) {
        // Goes through the real login screen, so the cliente intent carries whatever login puts in
        // it; Anfitrion.siguiente gives the activity that login started.
        login a = loginTest.abrir();
        loginTest.entrar(a, usuario, pass);
        return esperarCarga((cliente) Anfitrion.siguiente(a));
    }

    private static cliente esperarCarga(cliente c) {
        ListView categorias = c.findViewById(R.id.listpuntos);
        // All three conditions are needed: the map field is set only once it is ready, its first
        // marker is the loaded place, and the category adapter is set by the same load. Reading
        // fields before this could see empty values.
        Anfitrion.esperar(() -> c.map != null && !c.map.getMarkers().isEmpty() && categorias.getAdapter() != null);
        return c;
    }

    private static cliente abrir(String id, int master) {
        Intent intent = new Intent().putExtra("iduser", id).putExtra("master", master);
        return esperarCarga(Robolectric.buildActivity(cliente.class, intent).setup().get());
    }

    private static void poner(cliente c, int id, String texto) {
        ((EditText) c.findViewById(id)).setText(texto);
    }

    /** Taps "update" and gives the reply that the screen shows. */
    private static String actualizar(cliente c) {
        // The toast shadow is reset first, so the wait below is met only by the reply to this tap
        // and not by an earlier toast.
        ShadowToast.reset();
        // The button must be enabled, which means every field counted as valid; otherwise the
        // click would do nothing and the awaited toast would not come.
        assertTrue(c.findViewById(R.id.Agregar).isEnabled());
        c.findViewById(R.id.Agregar).performClick();
        Anfitrion.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void cargaEditaYGuardaSuLugar() {
        cliente c = entrar("cafe.olimpico", "espresso");
        assertEquals("Marco Rossi", texto(c, R.id.nomCliente));
        assertEquals("Cafe Olimpico", texto(c, R.id.nombrelieu));
        assertEquals("Cafés", texto(c, R.id.selectcat));
        assertEquals(c.getString(R.string.actualiza), texto(c, R.id.Agregar));
        // The first marker is the saved place; its latitude and the camera's longitude both match
        // the stored coordinates, so the camera is centred on it.
        LatLng lugar = c.map.getMarkers().get(0).getPosition();
        assertEquals(45.5235, lugar.latitude, 1e-9);
        assertEquals(-73.6016, c.map.getCameraPosition().target.longitude, 1e-9);
        // Without master mode the administration block stays hidden.
        assertEquals(View.GONE, c.findViewById(R.id.laymaster1).getVisibility());

        poner(c, R.id.slogan, "Le meilleur cafe du Mile End");
        // Tapping the category field shows the list panel. The first row is picked, and it must
        // differ from the current category so that the save visibly changes it.
        c.findViewById(R.id.selectcat).performClick();
        ListView categorias = c.findViewById(R.id.listpuntos);
        assertEquals(View.VISIBLE, c.findViewById(R.id.laylist).getVisibility());
        Anfitrion.esperar(() -> categorias.getChildCount() > 0);
        String categoria = texto(categorias.getChildAt(0), R.id.nombrep);
        assertNotEquals("Cafés", categoria);
        shadowOf(categorias).performItemClick(0);
        assertEquals(categoria, texto(c, R.id.selectcat));
        assertEquals(View.GONE, c.findViewById(R.id.laylist).getVisibility());
        assertEquals("Vos données sont à jour", actualizar(c));

        // Reopened by id to read back what the update stored; the category must equal the row
        // picked above.
        cliente otra = abrir("31", 0);
        assertEquals("Le meilleur cafe du Mile End", texto(otra, R.id.slogan));
        assertEquals(categoria, texto(otra, R.id.selectcat));
        assertEquals("Marco Rossi", texto(otra, R.id.nomCliente));
    }

    @Test
    public void losCamposCuentanYHabilitanActualizar() {
        cliente c = abrir("31", 0);
        Button actualizar = c.findViewById(R.id.Agregar);
        // Each rejected value sets its own error and lowers the count that replaces the button
        // label while fields are invalid. One bad email gives 12/13, and three more rejected
        // values (phone, link and name) give 9/13.
        poner(c, R.id.email, "olimpico.ca");
        assertEquals(c.getString(R.string.mailvalido), ((EditText) c.findViewById(R.id.email)).getError());
        assertFalse(actualizar.isEnabled());
        assertEquals("12/13", actualizar.getText().toString());
        poner(c, R.id.telefono, "514");
        assertEquals(c.getString(R.string.menor5), ((EditText) c.findViewById(R.id.telefono)).getError());
        poner(c, R.id.linkoff, "olimpico");
        assertEquals(c.getString(R.string.webno), ((EditText) c.findViewById(R.id.linkoff)).getError());
        poner(c, R.id.nombrelieu, "Café <Olimpico>");
        assertEquals(c.getString(R.string.noespacios), ((EditText) c.findViewById(R.id.nombrelieu)).getError());
        assertEquals("9/13", actualizar.getText().toString());

        // Once all four fields hold accepted values the button is enabled and its label returns to
        // the update text.
        poner(c, R.id.email, "bonjour@olimpico.ca");
        poner(c, R.id.telefono, "514 495 0746");
        poner(c, R.id.linkoff, "http://www.olimpico.ca");
        poner(c, R.id.nombrelieu, "Café Olimpico");
        assertTrue(actualizar.isEnabled());
        assertEquals(c.getString(R.string.actualiza), actualizar.getText().toString());
    }

    @Test
    public void subeLaFotoNuevaAntesDeGuardar() throws Exception {
        cliente c = entrar("boulangerie.rose", "croissant");
        // A 40 by 30 red PNG is served for the content URI, so the gallery result points at
        // readable image bytes.
        Bitmap roja = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        roja.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        roja.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri foto = Uri.parse("content://media/external/images/media/32");
        shadowOf(c.getContentResolver()).registerInputStreamSupplier(foto, () -> new ByteArrayInputStream(png.toByteArray()));

        c.findViewById(R.id.imglocal).performClick();
        // The photo view starts a gallery pick for a result; feeding RESULT_OK with the URI lets
        // the screen decode it into a BitmapDrawable.
        Intent galeria = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, galeria.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galeria.getData());
        shadowOf(c).receiveResult(galeria, android.app.Activity.RESULT_OK, new Intent().setData(foto));
        assertTrue(((ImageView) c.findViewById(R.id.imglocal)).getDrawable() instanceof BitmapDrawable);

        assertEquals("Vos données sont à jour", actualizar(c));
        // After the update the place's record is fetched again. Its img field must no longer name
        // the old file, and a non-empty file of the new name must exist under
        // target/fotos/imgclient.
        JSONObject lugar = new JSONObject(new HTTP_Handler().makeHTTPCall(
                "https://www.jadore-montreal.com/app/inclgr.php?&idioma=fr&ID=32")).getJSONArray("studentsinfo").getJSONObject(0);
        String img = lugar.getString("img");
        assertNotEquals("http://www.jadore-montreal.com/imgclient/rose.jpg", img);
        assertTrue(Files.size(Paths.get("target/fotos/imgclient", img.substring(img.lastIndexOf('/') + 1))) > 0);
    }

    @Test
    public void buscaLaDireccionConElGeocodificador() {
        cliente c = abrir("31", 0);
        poner(c, R.id.direccion, "1001 rue Sherbrooke Est");
        c.findViewById(R.id.seekadress).performClick();
        // A found address adds a second marker at its coordinates and moves the camera there,
        // while the button stays enabled.
        Anfitrion.esperar(() -> c.map.getMarkers().size() == 2);
        LatLng hallado = c.map.getMarkers().get(1).getPosition();
        assertEquals(45.5215, hallado.latitude, 1e-9);
        assertEquals(-73.5628, hallado.longitude, 1e-9);
        assertEquals(45.5215, c.map.getCameraPosition().target.latitude, 1e-9);
        assertTrue(c.findViewById(R.id.Agregar).isEnabled());

        // An address that the geocoder does not know puts the marker at the code's fallback.
        poner(c, R.id.direccion, "77 rue Introuvable");
        c.findViewById(R.id.seekadress).performClick();
        Anfitrion.esperar(() -> c.map.getMarkers().size() == 3);
        assertEquals(-73.622391, c.map.getMarkers().get(2).getPosition().longitude, 1e-9);
        // The fallback position also counts the address as invalid, so the button is disabled and
        // shows 12/13.
        assertFalse(c.findViewById(R.id.Agregar).isEnabled());
        assertEquals("12/13", texto(c, R.id.Agregar));
    }

    @Test
    public void elModoMasterMuestraLosBloquesDeAdministracion() {
        // master = 1 shows both administration blocks, enables the membership control and fills
        // the seller and mail fields.
        cliente c = abrir("31", 1);
        assertEquals(View.VISIBLE, c.findViewById(R.id.laymaster1).getVisibility());
        assertEquals(View.VISIBLE, c.findViewById(R.id.laymaster2).getVisibility());
        assertTrue(c.findViewById(R.id.membresia).isEnabled());
        assertEquals("luc.vendeur", texto(c, R.id.vendedor));
        assertEquals("olimpico@jadore-montreal.com", texto(c, R.id.correo));
    }

    @Test
    public void elMenuLateralAbreSusPantallasYLaPublicidadSuContador() {
        // Each pass opens the side menu, taps one button, and checks that the menu hides and the
        // matching screen starts. Every screen except the tutorial one at index 4 gets the client
        // id 32 as idcliente.
        cliente c = abrir("32", 0);
        int[] botones = {R.id.floatingaddpro, R.id.floatingverpro, R.id.floatingverofertas,
            R.id.floatingaddoferta, R.id.floatingvervideos};
        Class<?>[] pantallas = {addproducto.class, verarticulos.class, offcliente.class, addoferta.class, tutoriales.class};
        for (int i = 0; i < botones.length; i++) {
            c.findViewById(R.id.otromenu2).performClick();
            assertEquals(View.VISIBLE, c.findViewById(R.id.menulateral).getVisibility());
            c.findViewById(botones[i]).performClick();
            assertEquals(View.GONE, c.findViewById(R.id.menulateral).getVisibility());
            Intent abierto = shadowOf(c).getNextStartedActivity();
            assertEquals(pantallas[i].getName(), abierto.getComponent().getClassName());
            assertEquals(i == 4 ? null : "32", abierto.getStringExtra("idcliente"));
        }
        // The product list opened this way also receives cliente = 1 and the place's name as
        // empresa.
        c.findViewById(R.id.floatingverpro).performClick();
        verarticulos productos = (verarticulos) Anfitrion.siguiente(c);
        assertEquals(1, productos.getIntent().getIntExtra("cliente", 0));
        assertEquals("Boulangerie Rose", productos.getIntent().getStringExtra("empresa"));

        ImageView anuncio = c.findViewById(R.id.imageViewset);
        // The ad image loads asynchronously; a tap then opens the click counter URL that carries
        // the ad number.
        Anfitrion.esperar(() -> anuncio.getDrawable() instanceof BitmapDrawable);
        anuncio.performClick();
        assertEquals("https://www.jadore-montreal.com/contadorclick.php?noreg=581&apareil=1",
                shadowOf(c).getNextStartedActivity().getDataString());
    }

    @Test
    public void laContrasenaDelCorreoNoVaAlRegistroYSinLugarLaPantallaQueda() {
        // Master mode loads the mail block, and no log line may contain the mail password string
        // checked below.
        abrir("31", 1);
        for (ShadowLog.LogItem linea : ShadowLog.getLogs()) {
            assertFalse(linea.msg, linea.msg.contains("olim2019"));
        }

        // An id with no place: once the loading dialog closes, the name field stays empty and the
        // activity keeps running instead of finishing.
        cliente c = Robolectric.buildActivity(cliente.class, new Intent().putExtra("iduser", "99").putExtra("master", 0)).setup().get();
        Anfitrion.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", texto(c, R.id.nombrelieu));
        assertFalse(c.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unaFotoQueNoSubeLoDice() throws Exception {
        cliente c = abrir("32", 0);
        // UploadFile is a non-static inner class, so its constructor is reached by reflection with
        // the cliente as enclosing instance. Posting to an address that does not exist must end in
        // the generic error toast.
        Constructor<?> subida = Class.forName(cliente.class.getName() + "$UploadFile").getDeclaredConstructor(cliente.class);
        subida.setAccessible(true);
        ShadowToast.reset();
        ((AsyncTask<String, Void, Void>) subida.newInstance(c)).execute("https://www.jadore-montreal.com/app/inexistant.php");
        Anfitrion.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(c.getString(R.string.algomal), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unaPublicidadVaciaOSinIdNoCierraLaPantallaYLaHttpsSeVe() {
        cliente c = abrir("32", 0);
        ImageView anuncio = c.findViewById(R.id.imageViewset);
        // Feeds ad replies to SendPostRequest.onPostExecute through Anfitrion, with the https line
        // as the one expected in the ad view; the screen must not finish on any of them.
        Anfitrion.respuestasDePublicidad(anuncio, r -> c.new SendPostRequest().onPostExecute(r),
                "https://www.jadore-montreal.com/img/pub/general-fr.jpg 581");
        assertFalse(c.isFinishing());
    }
}
