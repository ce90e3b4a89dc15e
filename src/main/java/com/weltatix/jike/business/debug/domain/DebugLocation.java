/*
 * Plain holder for a debug location: coordinates, a coordinate type and a chosen city.
 */
package com.weltatix.jike.business.debug.domain;

import androidx.annotation.Keep;

@Keep
public class DebugLocation {

    /**
     * NaN marks an unset coordinate, since 0.0 is a real position. Test for it with Double.isNaN,
     * because NaN == NaN is false.
     */
    public double latitude = Double.NaN;
    public double longitude = Double.NaN;
    public String coordinateType;
    public String selectedCity;

    public DebugLocation() {
    }

    public DebugLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
