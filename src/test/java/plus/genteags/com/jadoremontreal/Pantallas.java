package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests of novedades, staff, ajustes, alertaclima and anunciogral share. */
final class Pantallas {

    private Pantallas() {
    }

    /** Waits for the app while the clock runs: Picasso's batches and the screens' animations are timed. */
    static void hasta(BooleanSupplier condicion) {
        Anfitrion.esperar(() -> {
            // Each check first moves the main looper's clock 100 ms and runs what came due.
            // Without this, delayed posts never fire and a timed step is never reached.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condicion.getAsBoolean();
        });
    }

    /** The screen's ad banner shows its placement's ad, and a tap opens the click counter. */
    static void publicidad(Activity a, int banner, String contador) {
        final ImageView anuncio = a.findViewById(banner);
        hasta(() -> anuncio.getDrawable() instanceof BitmapDrawable);
        anuncio.performClick();
        Intent abierto = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abierto.getAction());
        assertEquals(contador, abierto.getDataString());
    }

    /** The home button goes back to MainActivity with the stored mail. */
    static void inicio(Activity a, int boton) {
        // The mail is stored after the screen is open, so a passing check shows it is read when
        // the button is tapped.
        a.getSharedPreferences("datos", Context.MODE_PRIVATE).edit().putString("mail", "ana@exemple.ca").commit();
        a.findViewById(boton).performClick();
        Intent abierto = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), abierto.getComponent().getClassName());
        assertEquals("ana@exemple.ca", abierto.getStringExtra("tocel"));
    }
}
