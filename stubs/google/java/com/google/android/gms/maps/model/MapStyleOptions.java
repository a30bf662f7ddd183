package com.google.android.gms.maps.model;

import android.content.Context;

import java.util.Scanner;

/**
 * Stand-in for Google Maps' MapStyleOptions (com.google.android.gms:play-services-maps): a map
 * style, the JSON text of a raw resource (a missing resource throws Resources.NotFoundException,
 * as with the real one).
 */
public final class MapStyleOptions {

    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        return new MapStyleOptions(new Scanner(context.getResources().openRawResource(resourceId), "UTF-8")
                .useDelimiter("\\A").next());
    }
}
