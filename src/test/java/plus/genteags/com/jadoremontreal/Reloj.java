package plus.genteags.com.jadoremontreal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits for the app while the clock runs: Picasso's batches and the screens' animations are timed. */
final class Reloj {

    private Reloj() {
    }

    static void hasta(BooleanSupplier condicion) {
        Anfitrion.esperar(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condicion.getAsBoolean();
        });
    }
}
