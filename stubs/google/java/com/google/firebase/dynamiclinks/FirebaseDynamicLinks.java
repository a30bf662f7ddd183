package com.google.firebase.dynamiclinks;

/**
 * Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), whose service
 * Google has shut down. It holds only what the app calls: the builder of a link.
 */
public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
