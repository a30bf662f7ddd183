package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker (com.google.android.gms:play-services-maps): a marker added to
 * the map, made from its options.
 */
public final class Marker {

    private final MarkerOptions opciones;

    public Marker(MarkerOptions opciones) {
        this.opciones = opciones;
    }

    public LatLng getPosition() {
        return opciones.posicion;
    }
}
