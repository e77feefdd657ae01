/*
 * Callback interface with one method that takes an Android Location.
 */
package com.talrivo.listeners;

import android.location.Location;

public interface OnLocationReceivedListener {
    public void onLocationChanged(Location loc);
}
