package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' CameraUpdateFactory (com.google.android.gms:play-services-maps): the
 * camera changes that the app asks for, with the real ones' effect on target, zoom, tilt and
 * bearing.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(antes -> new CameraPosition(latLng, zoom, antes.tilt, antes.bearing));
    }

    public static CameraUpdate zoomIn() {
        // No clamp at the highest zoom level, unlike Google Maps.
        return new CameraUpdate(antes -> new CameraPosition(antes.target, antes.zoom + 1, antes.tilt, antes.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(antes -> new CameraPosition(antes.target, zoom, antes.tilt, antes.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(antes -> cameraPosition);
    }
}
