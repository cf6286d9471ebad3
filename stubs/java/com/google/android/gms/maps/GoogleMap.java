// Stand-in for Google Maps / Play services, a renderer that cannot be had here; see README.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/** Keeps the camera and map type; each marker is a line of the map view, a tap on it is a tap on its info window. */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final ViewGroup view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap(ViewGroup view) {
        this.view = view;
    }

    public final Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker("m" + view.getChildCount());
        TextView infoWindow = new TextView(view.getContext());
        infoWindow.setText(options.getTitle() + "\n" + options.getSnippet());
        infoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        view.addView(infoWindow);
        return marker;
    }

    public final void clear() {
        view.removeAllViews();
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public final void moveCamera(CameraUpdate update) {
        cameraPosition = CameraPosition.fromLatLngZoom(update.target != null ? update.target : cameraPosition.target,
                update.zoom >= 0 ? update.zoom : cameraPosition.zoom);
    }

    public final void animateCamera(CameraUpdate update) {
        // The camera jumps to the new position at once, where Google Maps animates the move over
        // time.
        moveCamera(update);
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final void setMapType(int type) {
        // The type is only stored, so the marker list looks the same for every type, unlike Google
        // Maps, which redraws the base map.
        mapType = type;
    }

    public final int getMapType() {
        return mapType;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }
}
