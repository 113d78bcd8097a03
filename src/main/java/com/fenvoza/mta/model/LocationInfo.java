/*
 * Message detail that also carries the device's current Location and passes it through a Parcel
 * after the fields that MessageInfo writes.
 */
package com.fenvoza.mta.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LocationInfo extends MessageInfo {

    public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel source) {
            return new LocationInfo(source);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };

    /**
     * May be null, since writeParcelable and readParcelable carry a null through.
     */
    public Location currentLocation;

    public LocationInfo(String msgID, String sender, String serviceName, long pushed, List<String> data, Location currentLocation) {
        super(msgID, sender, serviceName, pushed, data);
        this.currentLocation = currentLocation;
    }

    protected LocationInfo(Parcel in) {
        super(in);
        // Must read in the same order that writeToParcel writes, base fields first and then the
        // location; changing the order on either side corrupts the parcel.
        currentLocation = in.readParcelable(Location.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(currentLocation, flags);
    }
}
