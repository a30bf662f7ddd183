package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for Google Maps' SupportMapFragment (com.google.android.gms:play-services-maps), which
 * needs the Play services app and Google's map servers. Used as a {@code <fragment>} in a layout,
 * its view is a plain area (no tiles are drawn). It holds one {@link GoogleMap} and hands it to
 * each {@code getMapAsync} callback on the main thread, as the real one does once the map is ready.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap mapa = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mapa));
    }
}
