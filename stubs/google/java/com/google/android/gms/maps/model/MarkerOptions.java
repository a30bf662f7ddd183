package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' MarkerOptions (com.google.android.gms:play-services-maps): what the app
 * sets on a marker before adding it to the map.
 */
public final class MarkerOptions {

    LatLng posicion;
    String titulo;
    String snippet;
    boolean visible = true;
    BitmapDescriptor icono;

    public MarkerOptions position(LatLng latlng) {
        // Null is kept; Google Maps throws on it.
        posicion = latlng;
        return this;
    }

    public MarkerOptions title(String title) {
        titulo = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor iconDescriptor) {
        icono = iconDescriptor;
        return this;
    }
}
