package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms:play-services-maps): the image
 * of a marker, here the drawable resource it comes from.
 */
public final class BitmapDescriptor {

    final int recurso;

    BitmapDescriptor(int recurso) {
        this.recurso = recurso;
    }
}
