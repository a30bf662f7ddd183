package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The tests' part of the host: the backend replacement (stubs/backend) started once in its own
 * JVM, the device's network and Picasso's provider as Android would have them, and the screens
 * started the way Android starts them.
 */
public final class Anfitrion {

    private Anfitrion() {
    }

    /** Brings up the backend replacement (once per test JVM), the device's Wi-Fi and Picasso. */
    public static void preparar() {
        arrancarBackend();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is connected and mobile is not, so the app's network checks see a device that is
        // online over Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, red(ConnectivityManager.TYPE_WIFI, "WIFI", true));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, red(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        // Picasso takes its context from this provider; without it, Picasso.get() has none in a
        // test. The authority is Picasso's, under the app's package.
        Robolectric.setupContentProvider(PicassoProvider.class, "plus.genteags.com.jadoremontreal.com.squareup.picasso");
    }

    /** Gives the device a last known location (from GPS), as its LocationManager would keep it. */
    public static void ubicar(double latitud, double longitud) {
        Location ubicacion = new Location(LocationManager.GPS_PROVIDER);
        ubicacion.setLatitude(latitud);
        ubicacion.setLongitude(longitud);
        ubicacion.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Only GPS gets a location; GPSTracker reads GPS first, so the network provider is never
        // consulted.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, ubicacion);
    }

    /** Installs a phone dialer on the device: an activity that answers ACTION_DIAL tel: intents. */
    public static void conMarcador() {
        // With both the activity and its filter registered, ACTION_DIAL tel: intents resolve to an
        // activity on the device.
        ComponentName marcador = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        IntentFilter filtro = new IntentFilter(Intent.ACTION_DIAL);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        filtro.addDataScheme("tel");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(marcador);
        pm.addIntentFilterForActivity(marcador, filtro);
    }

    private static NetworkInfo red(int tipo, String nombre, boolean conectada) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                conectada ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                tipo, 0, true, conectada ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // newInstance takes no type name, and getTypeName() reads mTypeName, so it is set by
        // reflection.
        ReflectionHelpers.setField(info, "mTypeName", nombre);
        return info;
    }

    private static synchronized void arrancarBackend() {
        // A system property, not a static field: each Robolectric sandbox loads this class anew.
        if (System.getProperty("backend.listo") != null) {
            return;
        }
        try {
            File log = new File("target/backend.log");
            // A separate JVM, headless, runs the classes under target/backend-classes; its output
            // and errors go to target/backend.log, which is where readiness is read.
            Process backend = new ProcessBuilder(
                    System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                    "-cp", "target/backend-classes", "backend.Servidor")
                    .redirectErrorStream(true).redirectOutput(log).start();
            // The hook ends the backend together with the test JVM; nothing else stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
            // The log is checked every 50 ms for at most 30 s, and a backend that exits first
            // fails at once, showing its log.
            long fin = System.currentTimeMillis() + 30000;
            while (!(log.exists() && Files.readString(log.toPath()).contains("backend listo"))) {
                if (!backend.isAlive() || System.currentTimeMillis() > fin) {
                    fail("the backend replacement did not start:\n" + Files.readString(log.toPath()));
                }
                Thread.sleep(50);
            }
            // Set only once the log reports ready, so every later call in this JVM returns at
            // once.
            System.setProperty("backend.listo", "1");
        } catch (Exception e) {
            // Checked exceptions from the process or the log file become test failures.
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the app's background tasks and the main looper run until the condition holds. The
     * device's clock moves on as the wait goes: Picasso hands its loaded images to the screen
     * after a delay on that clock.
     */
    public static void esperar(BooleanSupplier condicion) {
        // Gives up after 60 s of real time.
        long fin = System.currentTimeMillis() + 60000;
        while (true) {
            // Moves the main looper's clock on by 20 ms on each turn and runs what falls due,
            // delayed messages included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condicion.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > fin) {
                fail("timed out waiting for the app");
            }
            try {
                // The real sleep gives background threads, the HTTP tasks and Picasso's loader
                // among them, time to work between turns.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Hands the screen's ad task ({@code respuesta}: its onPostExecute) an empty reply and one
     * without a blank, which show no ad (the banner, emptied first, stays so), then a reply whose
     * image address is already on https, which shows.
     */
    public static void respuestasDePublicidad(ImageView banner, Consumer<String> respuesta, String https) {
        // The screen's own ad must show first, so what follows starts from a known state.
        esperar(() -> banner.getDrawable() instanceof BitmapDrawable);
        // With the banner emptied, the assertion below can tell whether either reply set an image.
        banner.setImageDrawable(null);
        respuesta.accept("");
        respuesta.accept("http://www.jadore-montreal.com/img/pub/general-fr.jpg");
        // Checked right after the two replies, before anything else runs on the main looper.
        assertNull(banner.getDrawable());
        respuesta.accept(https);
        esperar(() -> banner.getDrawable() instanceof BitmapDrawable);
    }

    /** Runs {@code accion} and waits until the list gets a new adapter: its task loaded it again. */
    public static void recargada(ListView lv, Runnable accion) {
        // Compared by identity: each load sets a new adapter object, even when it holds the same
        // rows.
        ListAdapter antes = lv.getAdapter();
        accion.run();
        esperar(() -> lv.getAdapter() != antes);
    }

    /**
     * Waits until the tasks that the app has started (on AsyncTask's serial executor) have all
     * ended and shown their results, those that their results start too, so that none ends in the
     * next test. Each test class calls it after each test.
     */
    public static void esperarTareas() {
        final Executor serie = AsyncTask.SERIAL_EXECUTOR;
        // SerialExecutor's methods lock the executor itself, so under that lock mActive (the
        // running task) and mTasks (the queued ones) are read together.
        BooleanSupplier quieta = () -> {
            synchronized (serie) {
                return ReflectionHelpers.getField(serie, "mActive") == null
                        && ((Collection<?>) ReflectionHelpers.getField(serie, "mTasks")).isEmpty();
            }
        };
        // Idling the main looper runs onPostExecute, which may queue new tasks, so the wait
        // repeats until the executor is still quiet after an idle.
        do {
            esperar(quieta);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!quieta.getAsBoolean());
    }

    /** Starts the activity that {@code desde} asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity siguiente(Activity desde) {
        // getNextStartedActivity removes the intent it returns, so each call moves on to the next
        // started activity.
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        try {
            Class<? extends Activity> clase =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, as a launch
            // does.
            return Robolectric.buildActivity(clase, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text that the view {@code id} under {@code v} shows. */
    public static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text that the screen's view {@code id} shows. */
    public static String texto(Activity a, int id) {
        // Looks up through the decor view, so screens and list rows share one lookup.
        return texto(a.getWindow().getDecorView(), id);
    }
}
