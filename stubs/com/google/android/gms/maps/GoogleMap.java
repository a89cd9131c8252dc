// Stand-in for Google Maps: it draws no tiles; its view names the camera target and each marker.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    private final TextView view;
    private final StringBuilder markers = new StringBuilder();
    private String camera = "Camera: 0.0, 0.0";

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    /**
     * Returns nothing in this stub, unlike Google Maps, whose addMarker returns the added Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.append("\nMarker: ").append(text(options.getPosition()));
        show();
    }

    public void moveCamera(CameraUpdate update) {
        camera = "Camera: " + text(update.target) + " zoom " + update.zoom;
        show();
    }

    private static String text(LatLng position) {
        return position.latitude + ", " + position.longitude;
    }

    private void show() {
        view.setText(camera + markers);
    }
}
