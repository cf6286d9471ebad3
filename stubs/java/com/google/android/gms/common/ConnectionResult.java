// Stand-in for Google Maps / Play services, a renderer that cannot be had here; see README.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
