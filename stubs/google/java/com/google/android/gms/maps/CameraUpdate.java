package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

/**
 * Stand-in for Google Maps' CameraUpdate (com.google.android.gms:play-services-maps): a change of
 * the map's camera, made by {@link CameraUpdateFactory} and applied by {@link GoogleMap}.
 */
public final class CameraUpdate {

    final UnaryOperator<CameraPosition> cambio;

    CameraUpdate(UnaryOperator<CameraPosition> cambio) {
        this.cambio = cambio;
    }
}
