// Stand-in for Google Maps / Play services, a renderer that cannot be had here; see README.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
