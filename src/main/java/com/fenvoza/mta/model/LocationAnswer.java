/*
 * Location answer that stores each coordinate as text in a fixed data slot: longitude 0, latitude
 * 1, altitude 2, horizontal accuracy 3 and vertical accuracy 4.
 */
package com.fenvoza.mta.model;

public class LocationAnswer extends BasicAnswer {
    public void setLongitude(double longitude) {
        // String.valueOf keeps Java's default form, so 12.5 becomes "12.5".
        addData(0, String.valueOf(longitude));
    }

    public void setLatitude(double latitude) {
        addData(1, String.valueOf(latitude));
    }

    public void setAltitude(double altitude) {
        addData(2, String.valueOf(altitude));
    }

    public void setHorizontalAccuracy(float horizontalAccuracy) {
        addData(3, String.valueOf(horizontalAccuracy));
    }

    public void setVerticalAccuracy(float verticalAccuracy) {
        addData(4, String.valueOf(verticalAccuracy));
    }

    public void setUpdateStatus(int stepId, int updateStatus) {
        addUpdateStatus(stepId, updateStatus);
    }
}
