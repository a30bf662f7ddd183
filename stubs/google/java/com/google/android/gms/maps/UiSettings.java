package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings (com.google.android.gms:play-services-maps): keeps the
 * settings the app makes on its map.
 */
public final class UiSettings {

    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
