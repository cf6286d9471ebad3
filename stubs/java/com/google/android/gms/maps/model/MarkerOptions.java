// Stand-in for Google Maps / Play services, a renderer that cannot be had here; see README.
package com.google.android.gms.maps.model;

/** Position and icon are not drawn by the stand-in. */
public final class MarkerOptions {
    private String title;
    private String snippet;

    public MarkerOptions position(LatLng latLng) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
