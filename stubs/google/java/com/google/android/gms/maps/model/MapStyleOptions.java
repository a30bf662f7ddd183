package com.google.android.gms.maps.model;

import android.content.Context;
import android.util.TypedValue;

/**
 * Stand-in for Google Maps' MapStyleOptions (com.google.android.gms:play-services-maps): a map
 * style from a raw resource (a missing resource throws Resources.NotFoundException, as with the
 * real one). Nothing draws it here, so its text is not kept.
 */
public final class MapStyleOptions {

    private MapStyleOptions() {
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        context.getResources().getValue(resourceId, new TypedValue(), true);
        return new MapStyleOptions();
    }
}
