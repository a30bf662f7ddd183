package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class artistaTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    /** Waits while the clock runs, so that Picasso's deliveries and the fades happen. */
    private static void hasta(BooleanSupplier condicion) {
        Anfitrion.esperar(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condicion.getAsBoolean();
        });
    }

    private static void cuenta(String qui, String mail) {
        RuntimeEnvironment.getApplication().getSharedPreferences("datos", 0).edit()
                .putString("qui", qui).putString("666", mail).commit();
    }

    /** The artist's page opened from its category's list, loaded. */
    private static artista desdeCategoria(String nomcat, String cat, int fila) {
        restartcat lista = restartcatTest.abrir(nomcat, cat);
        final ListView lv = lista.findViewById(R.id.listpuntos);
        Anfitrion.esperar(() -> lv.getChildCount() > 0);
        shadowOf(lv).performItemClick(fila);
        final artista a = (artista) Anfitrion.siguiente(lista);
        Anfitrion.esperar(() -> a.findViewById(R.id.loader).getVisibility() == View.GONE);
        return a;
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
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
        ComponentName c = new ComponentName(paquete, paquete + ".Main");
        IntentFilter filtro = new IntentFilter(accion);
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
        assertEquals("1", a.getIntent().getStringExtra("newid"));
        assertEquals("Coralie Dubé", texto(a, R.id.nombreof));
        assertEquals("Visites : 1235", texto(a, R.id.txtreview));
        assertEquals(4f, estrellas(a, R.id.ratingBar), 0f);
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
        hasta(() -> f1.getDrawable() instanceof BitmapDrawable && f1.getAlpha() == 1f
                && ((ImageView) a.findViewById(R.id.imgcat2)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) a.findViewById(R.id.prevideo)).getDrawable() instanceof BitmapDrawable);
        assertEquals(0f, f2.getAlpha(), 0f);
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
        assertEquals(3f, estrellas(a, R.id.ratingBar), 0f);

        final artista otra = Robolectric.buildActivity(artista.class, new Intent().putExtra("newid", "4")).setup().get();
        Anfitrion.esperar(() -> otra.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertTrue(visible(otra, R.id.yacalifica));
        assertEquals(5f, estrellas(otra, R.id.ratingBar2), 0f);
    }
}
