package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;

/** The tests' part of the host: starts the screens the way Android does. */
public final class Anfitrion {

    private Anfitrion() {
    }

    /** Starts the activity that {@code desde} asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity siguiente(Activity desde) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        try {
            Class<? extends Activity> clase =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(clase, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
