/*
 * Robolectric tests for the artista profile screen, opened from a category list row or built
 * directly with a "newid" extra. Tests seed the "datos" preferences with an account, then wait for
 * the loader to reach GONE before reading the profile. They cover the rating, the photo crossfade,
 * voting, sharing and each contact button. For contact buttons, instalar registers apps in the
 * shadow package manager, and checkActivities(true) later makes unresolvable intents fail so the
 * web fallbacks run.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class artistaTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /** Waits while the clock runs, so that Picasso's deliveries and the fades happen. */
    private static void hasta(BooleanSupplier condicion) {
        // Each check advances the main looper 100 ms before reading the condition, so ten checks
        // move the clock one second.
        Anfitrion.esperar(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condicion.getAsBoolean();
        });
    }

    private static void cuenta(String qui, String mail) {
        // commit writes synchronously, so the account under keys "qui" and "666" is stored before
        // the activity is built. sinCuentaOfreceRegistrarse passes empty strings here for a
        // signed-out user.
        RuntimeEnvironment.getApplication().getSharedPreferences("datos", Context.MODE_PRIVATE).edit()
                .putString("qui", qui).putString("666", mail).commit();
    }

    /** The artist's page opened from its category's list, loaded. */
    private static artista desdeCategoria(String nomcat, String cat, int fila) {
        restartcat lista = restartcatTest.abrir(nomcat, cat);
        final ListView lv = lista.findViewById(R.id.listpuntos);
        Anfitrion.esperar(() -> lv.getChildCount() > 0);
        // fila is the zero-based row clicked, and the artista is taken as the list's next started
        // activity.
        shadowOf(lv).performItemClick(fila);
        final artista a = (artista) Anfitrion.siguiente(lista);
        // The loader reaching GONE marks the profile's fields as filled.
        Anfitrion.esperar(() -> a.findViewById(R.id.loader).getVisibility() == View.GONE);
        return a;
    }

    private static float estrellas(Activity a, int id) {
        return ((RatingBar) a.findViewById(id)).getRating();
    }

    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the button and gives the activity it started, or null. */
    private static Intent tocar(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** An app on the device whose activity takes that action on those schemes. */
    private static void instalar(String paquete, String accion, String... esquemas) {
        // The component is named as the package plus ".Main". Only its filter matters for
        // resolving intents.
        ComponentName c = new ComponentName(paquete, paquete + ".Main");
        IntentFilter filtro = new IntentFilter(accion);
        // Implicit startActivity calls only match filters that declare CATEGORY_DEFAULT, so it is
        // added.
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        for (String e : esquemas) filtro.addDataScheme(e);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(c);
        shadowOf(pm).addIntentFilterForActivity(c, filtro);
    }

    @Test
    public void muestraLaPaginaDelArtistaYPasaSusFotos() {
        cuenta("marieclaire", "marie@exemple.ca");
        final artista a = desdeCategoria("Musique", "1", 1);
        // Row 1 of category "1" is the artist with newid "1".
        assertEquals("1", a.getIntent().getStringExtra("newid"));
        assertEquals("Coralie Dubé", texto(a, R.id.nombreof));
        assertEquals("Visites : 1235", texto(a, R.id.txtreview));
        assertEquals(4f, estrellas(a, R.id.ratingBar), 0f);
        // yacalifica shows and ratingBar2 holds 5, the same state a vote leaves behind in
        // votarCambiaElPromedioYQuedaGuardado.
        assertTrue(visible(a, R.id.yacalifica));
        assertEquals(5f, estrellas(a, R.id.ratingBar2), 0f);
        assertEquals("Prix du public, Festival de jazz 2019\nAlbum « Nuits du Plateau » (2021)", texto(a, R.id.libre));
        assertEquals(" Musique ", texto(a, R.id.tag1));
        assertTrue(visible(a, R.id.tag2));
        assertFalse(visible(a, R.id.tag3));
        assertTrue(texto(a, R.id.justify).startsWith("Chanteuse de jazz montréalaise"));
        assertEquals(1f, a.findViewById(R.id.buttonmail).getAlpha(), 0f);
        final ImageView f1 = a.findViewById(R.id.fondo1);
        final ImageView f2 = a.findViewById(R.id.fondo2);
        // Waits until the first background, the category image and the video preview are all
        // bitmaps and the first background is fully shown.
        hasta(() -> f1.getDrawable() instanceof BitmapDrawable && f1.getAlpha() == 1f
                && ((ImageView) a.findViewById(R.id.imgcat2)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) a.findViewById(R.id.prevideo)).getDrawable() instanceof BitmapDrawable);
        assertEquals(0f, f2.getAlpha(), 0f);
        // The two backgrounds then swap alphas, so the photos crossfade in turn.
        hasta(() -> f2.getAlpha() == 1f && f1.getAlpha() == 0f);
    }

    @Test
    public void votarCambiaElPromedioYQuedaGuardado() {
        cuenta("marieclaire", "marie@exemple.ca");
        artista a = desdeCategoria("Musique", "1", 0);
        assertEquals(1f, estrellas(a, R.id.ratingBar), 0f);
        assertFalse(visible(a, R.id.yacalifica));
        a.findViewById(R.id.linearrating).performClick();
        assertTrue(visible(a, R.id.laycalifica));
        // Submitting without moving ratingBar2 gives the algomal toast and keeps the panel open.
        a.findViewById(R.id.buttoncalifica).performClick();
        Anfitrion.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.algomal), ShadowToast.getTextOfLatestToast());
        assertTrue(visible(a, R.id.laycalifica));
        a.findViewById(R.id.buttoncancela).performClick();
        assertFalse(visible(a, R.id.laycalifica));

        a.findViewById(R.id.linearrating).performClick();
        ((RatingBar) a.findViewById(R.id.ratingBar2)).setRating(5f);
        a.findViewById(R.id.buttoncalifica).performClick();
        Anfitrion.esperar(() -> !visible(a, R.id.laycalifica));
        // The average goes from 1 to 3, which is what one earlier vote of 1 and the new 5 give: (1
        // + 5) / 2 = 3.
        assertEquals(3f, estrellas(a, R.id.ratingBar), 0f);

        // A fresh screen for newid "4" shows yacalifica and a 5, so the vote was stored.
        final artista otra = Robolectric.buildActivity(artista.class, new Intent().putExtra("newid", "4")).setup().get();
        Anfitrion.esperar(() -> otra.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertTrue(visible(otra, R.id.yacalifica));
        assertEquals(5f, estrellas(otra, R.id.ratingBar2), 0f);
    }

    @Test
    public void sinCuentaOfreceRegistrarse() {
        cuenta("", "");
        artista a = desdeCategoria("Humour", "2", 0);
        // With no account, tapping the rating asks to register instead of opening the panel.
        a.findViewById(R.id.linearrating).performClick();
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.podervotar), shadowOf(aviso).getMessage().toString());
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click handler run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(usuariosmas.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(visible(a, R.id.laycalifica));
    }

    @Test
    public void elAnuncioAbreSuContadorYLaBarraVuelve() {
        artista a = desdeCategoria("Humour", "2", 0);
        final ImageView anuncio = a.findViewById(R.id.imageViewset);
        hasta(() -> anuncio.getDrawable() instanceof BitmapDrawable);
        Intent abierto = tocar(a, R.id.imageViewset);
        assertEquals(Intent.ACTION_VIEW, abierto.getAction());
        assertEquals("https://www.guide-urbain.example/contadorclick.php?noreg=591&apareil=1", abierto.getDataString());
        // The mail is written after the screen was built, yet the home button's "tocel" extra
        // carries it, so the value is read at click time.
        a.getSharedPreferences("datos", Context.MODE_PRIVATE).edit().putString("mail", "ana@exemple.ca").commit();
        abierto = tocar(a, R.id.floatinginicio);
        assertEquals(MainActivity.class.getName(), abierto.getComponent().getClassName());
        assertEquals("ana@exemple.ca", abierto.getStringExtra("tocel"));
        a.findViewById(R.id.floatingback).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void compartirLlevaElEnlaceCorto() {
        artista a = desdeCategoria("Humour", "2", 1);
        a.findViewById(R.id.buttoncompartir).performClick();
        // Idling runs the work queued by the tap before the share intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent enviado = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, enviado.getAction());
        assertEquals("text/plain", enviado.getType());
        // The regex ends in a short link of word characters, so any generated code matches. The
        // first argument prints the actual text on failure.
        assertTrue(enviado.getStringExtra(Intent.EXTRA_TEXT), enviado.getStringExtra(Intent.EXTRA_TEXT).matches(
                "Découvrez l'artiste Zoé Lavoie plus d'info dans l'app J'adore Montréal : https://link\\.guide-urbain\\.example/\\w+"));
    }

    @Test
    public void cadaContactoAbreSuAppOSuDireccion() {
        instalar("com.example.courriel", Intent.ACTION_SENDTO, "mailto");
        instalar("com.example.telephone", Intent.ACTION_DIAL, "tel");
        artista a = desdeCategoria("Humour", "2", 1);
        Intent i = tocar(a, R.id.buttonmail);
        // The data is a bare "mailto:", and the recipient travels in EXTRA_EMAIL.
        assertEquals("mailto:", i.getDataString());
        assertArrayEquals(new String[] {"zoe@exemple.ca"}, i.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("tel:5145550155", tocar(a, R.id.buttonllamar).getDataString());
        i = tocar(a, R.id.buttonwhats);
        // Package and data are joined into one string so a single assertion checks both.
        assertEquals("com.whatsapp smsto:5145550155", i.getPackage() + " " + i.getDataString());
        i = tocar(a, R.id.buttonmess);
        assertEquals("com.facebook.orca fb-messenger://user/100007788", i.getPackage() + " " + i.getDataString());
        assertEquals("com.soundcloud.android", tocar(a, R.id.buttonsoundcloud).getPackage());
        assertEquals("http://www.zoelavoie.ca", tocar(a, R.id.buttonweb).getDataString());
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/zoelavoie.humour", tocar(a, R.id.buttonface).getDataString());
        i = tocar(a, R.id.buttontwi);
        assertEquals("com.twitter.android https://twitter.com/zoelavoie", i.getPackage() + " " + i.getDataString());
        i = tocar(a, R.id.buttoninsta);
        assertEquals("com.instagram.android http://instagram.com/_u/zoelavoie", i.getPackage() + " " + i.getDataString());
        i = tocar(a, R.id.buttonyoutube);
        assertEquals("com.google.android.youtube https://www.youtube.com/channel/UCzoeLavoie", i.getPackage() + " " + i.getDataString());

        // Without those apps, only a browser: the web address, or the "not installed" notice.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        instalar("com.example.navigateur", Intent.ACTION_VIEW, "http", "https");
        assertEquals("https://soundcloud.com/zoe-lavoie", tocar(a, R.id.buttonsoundcloud).getDataString());
        assertEquals("https://www.facebook.com/zoelavoie.humour", tocar(a, R.id.buttonface).getDataString());
        assertEquals("https://twitter.com/zoelavoie", tocar(a, R.id.buttontwi).getDataString());
        assertEquals("https://instagram.com/zoelavoie", tocar(a, R.id.buttoninsta).getDataString());
        assertEquals("https://www.youtube.com/channel/UCzoeLavoie", tocar(a, R.id.buttonyoutube).getDataString());
        // The two chat buttons have no web form, so nothing is started and the noesta dialog
        // shows.
        for (int id : new int[] {R.id.buttonwhats, R.id.buttonmess}) {
            assertNull(tocar(a, id));
            assertEquals(a.getString(R.string.noesta), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    @Test
    public void unContactoVacioDejaSuBotonApagado() {
        final artista a = Robolectric.buildActivity(artista.class, new Intent().putExtra("newid", "2")).setup().get();
        Anfitrion.esperar(() -> a.findViewById(R.id.loader).getVisibility() == View.GONE);
        // For newid "2" each of these contact buttons is disabled and dimmed below alpha 1, while
        // buttonface stays enabled at full alpha.
        for (int id : new int[] {R.id.buttonmail, R.id.buttonllamar, R.id.buttonwhats, R.id.buttonmess, R.id.buttonweb,
                R.id.buttontwi, R.id.buttoninsta, R.id.buttonyoutube, R.id.buttonsoundcloud}) {
            assertFalse(a.findViewById(id).isEnabled());
            assertTrue(a.findViewById(id).getAlpha() < 1f);
        }
        assertTrue(a.findViewById(R.id.buttonface).isEnabled());
        assertEquals(1f, a.findViewById(R.id.buttonface).getAlpha(), 0f);
        assertEquals("", texto(a, R.id.libre));
    }

    @Test
    public void unArtistaQueNoEstaDaElAvisoYVuelve() {
        // newid "99" has no profile: the noperfil dialog shows, the name stays blank, and its
        // negative button finishes the screen.
        final artista a = Robolectric.buildActivity(artista.class, new Intent().putExtra("newid", "99")).setup().get();
        Anfitrion.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.noperfil), shadowOf(aviso).getMessage().toString());
        assertEquals("", texto(a, R.id.nombreof));
        aviso.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void vaPorHttpsYAlCerrarseSusFotosDejanDePasar() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            ActivityController<artista> pantalla = Robolectric.buildActivity(artista.class, new Intent().putExtra("newid", "2")).setup();
            final artista a = pantalla.get();
            // At API level 27 the address must still begin with https.
            assertTrue(a.url.startsWith("https://"));
            Anfitrion.esperar(() -> a.findViewById(R.id.loader).getVisibility() == View.GONE);
            pantalla.pause().stop().destroy();
            int turno = a.turno;
            // turno is read after destroy. Thread.sleep waits 5.5 s of real time, not looper time,
            // and an unchanged turno shows the photo rotation stopped with the screen.
            Thread.sleep(5500);
            assertEquals(turno, a.turno);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void unaPublicidadVaciaOSinIdNoCierraLaPantallaYLaHttpsSeVe() {
        final artista a = Robolectric.buildActivity(artista.class, new Intent().putExtra("newid", "2")).setup().get();
        final ImageView anuncio = a.findViewById(R.id.imageViewset);
        // Same helper as in the other screens' ad tests, with this screen's ad view and
        // SendPostRequest.
        Anfitrion.respuestasDePublicidad(anuncio, r -> a.new SendPostRequest().onPostExecute(r),
                "https://www.jadore-montreal.com/img/pub/general-fr.jpg 591");
        assertFalse(a.isFinishing());
    }
}
