// Stand-in for Google Maps / Play services, a renderer that cannot be had here; see README.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here; Play services reports whether the device has a usable version.
        return ConnectionResult.SUCCESS;
    }
}
