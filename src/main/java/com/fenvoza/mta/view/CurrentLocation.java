/*
 * Supplies the device's current location, or null when none is known.
 */
package com.fenvoza.mta.view;

import android.location.Location;

public interface CurrentLocation {

  public Location getLocation();
}
