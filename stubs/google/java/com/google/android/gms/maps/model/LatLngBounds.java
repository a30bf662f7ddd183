package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' LatLngBounds (com.google.android.gms:play-services-maps). The app only
 * declares a field of this type, so it has no members.
 */
public final class LatLngBounds {

    private LatLngBounds() {
    }
}
