package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Api (com.google.android.gms:play-services-base): an API that a
 * {@link GoogleApiClient} is built with. The app only passes one along, so it has no members.
 */
public final class Api {
}
