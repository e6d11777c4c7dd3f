/*
 * Plain stand-in for the map library's marker image (see maps/SupportMapFragment): the drawable
 * resource it is made from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
