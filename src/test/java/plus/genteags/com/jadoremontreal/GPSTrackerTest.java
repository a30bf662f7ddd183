/*
 * Checks that GPSTracker reports the device's last known location, or none, in three cases set up
 * one after another in the same test: no location at all, a network fix seeded in Robolectric's
 * LocationManager shadow, and a point given to Anfitrion.ubicar. Each case builds its own tracker
 * after its location state is set. Anfitrion.preparar runs before the test and
 * Anfitrion.esperarTareas after it.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GPSTrackerTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    @Test
    public void daLaUbicacionDelAparatoONingunaSiNoLaTiene() {
        Context app = RuntimeEnvironment.getApplication();
        GPSTracker sinUbicacion = new GPSTracker(app);
        // With no location the tracker returns null, and both coordinates are exactly 0.0, because
        // the delta is 0.
        assertNull(sinUbicacion.getLocation());
        assertEquals(0.0, sinUbicacion.getLatitude(), 0);
        assertEquals(0.0, sinUbicacion.getLongitude(), 0);

        Location red = new Location(LocationManager.NETWORK_PROVIDER);
        red.setLatitude(45.52);
        red.setLongitude(-73.58);
        // Seeds only the network provider's last known fix, so the second tracker can get its
        // location from nothing but this provider.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, red);
        GPSTracker porRed = new GPSTracker(app);
        assertEquals(45.52, porRed.getLocation().getLatitude(), 1e-9);

        // The third tracker must report this point, 45.5017, rather than the network fix of 45.52
        // that is still seeded.
        Anfitrion.ubicar(45.5017, -73.5673);
        GPSTracker gps = new GPSTracker(app);
        assertEquals(45.5017, gps.getLocation().getLatitude(), 1e-9);
        assertEquals(45.5017, gps.getLatitude(), 1e-9);
        assertEquals(-73.5673, gps.getLongitude(), 1e-9);
    }
}
