package plus.genteags.com.jadoremontreal;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location (GPS, else network) for guia, presstoi and respuntos:
 * getLocation() gives none, and getLatitude()/getLongitude() give 0, when the device has none.
 */
public class GPSTracker {

    /**
     * The location last read by getLocation(); the getters read this field, never the device.
     */
    private final Context mContext;
    private Location location;

    public GPSTracker(Context context) {
        mContext = context;
        // Reads the location once here, so the getters answer right after construction.
        getLocation();
    }

    /**
     * Reads again on every call: GPS first, and the network provider only when GPS has none.
     */
    public Location getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // Without the location permission the device gives no location.
            location = null;
        }
        return location;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }
}
