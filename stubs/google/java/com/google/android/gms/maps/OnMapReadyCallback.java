package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps), which needs the Play
 * services app and Google's map servers: the callback that receives the map.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
