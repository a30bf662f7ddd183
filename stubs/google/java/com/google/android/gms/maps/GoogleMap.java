package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms:play-services-maps), which needs the
 * Play services app and Google's map servers. It draws nothing but keeps the markers added and the
 * camera (an animation ends at once where it would end); the style and the UI settings are taken
 * and not kept.
 */
public class GoogleMap {

    private final List<Marker> marcadores = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camara = new CameraPosition.Builder().target(new LatLng(0, 0)).build();

    GoogleMap() {
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marcador = new Marker(options);
        marcadores.add(marcador);
        return marcador;
    }

    public final void clear() {
        marcadores.clear();
    }

    public final void moveCamera(CameraUpdate update) {
        camara = update.cambio.apply(camara);
    }

    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        // Runs onFinish before returning, while Google Maps calls it later, once the animation
        // ends.
        if (callback != null) {
            callback.onFinish();
        }
    }

    public final CameraPosition getCameraPosition() {
        return camara;
    }

    public final boolean setMapStyle(MapStyleOptions style) {
        // True even for a style that Google Maps would reject.
        return true;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    /** For the host (tests): the markers added so far, which a real map would draw. */
    public final List<Marker> getMarkers() {
        return Collections.unmodifiableList(marcadores);
    }

    public interface CancelableCallback {

        void onFinish();

        void onCancel();
    }
}
