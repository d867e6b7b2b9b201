// Stand-in for Google Play services' AppIndex: no version is served. Only the API token the
// reader hands to GoogleApiClient.Builder.addApi.
package com.google.android.gms.appindexing;

public class AppIndex {
    /**
     * A bare Object here; in Play services, AppIndex.API is an Api instance.
     */
    public static final Object API = new Object();
}
