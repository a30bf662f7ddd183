package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Play services' LocationServices (com.google.android.gms:play-services-location),
 * which needs the Play services app. It holds only what the app calls: the API that a
 * GoogleApiClient is built with.
 */
public class LocationServices {

    public static final Api API = new Api();

    private LocationServices() {
    }
}
