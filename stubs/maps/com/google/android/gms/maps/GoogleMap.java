/*
 * Plain stand-in for the map library's map (see SupportMapFragment): it keeps the markers and the
 * camera target and zoom it is given, for a run to read, and writes the marker's position (with
 * its icon) on the fragment's panel.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private LatLng cameraTarget;
    private float cameraZoom;
    private TextView label;

    GoogleMap() {
    }

    void setLabel(TextView label) {
        this.label = label;
        show();
    }

    public void clear() {
        markers.clear();
        show();
    }

    /**
     * Unlike the map library, whose addMarker returns a Marker, this stub hands back the same
     * options object it stored.
     */
    public MarkerOptions addMarker(MarkerOptions options) {
        markers.add(options);
        show();
        return options;
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    /**
     * This stub applies the change at once, the same as moveCamera, with no animation.
     */
    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<MarkerOptions>(markers));
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    private void apply(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            cameraZoom = update.zoom;
        }
    }

    private void show() {
        if (label == null) {
            return;
        }
        if (markers.isEmpty()) {
            label.setText("No marker");
            label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            MarkerOptions marker = markers.get(markers.size() - 1);
            label.setText("Marker at " + marker.getPosition());
            int icon = marker.getIcon() == null ? 0 : marker.getIcon().getResourceId();
            label.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
    }
}
