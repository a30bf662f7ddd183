package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Stand-in for Firebase Dynamic Links' ShortDynamicLink (com.google.firebase:firebase-dynamic-links):
 * the short link and its preview link.
 */
public interface ShortDynamicLink {

    /**
     * Unlike the real interface, no getWarnings.
     */
    Uri getShortLink();

    Uri getPreviewLink();
}
