/*
 * Wraps the platform LocationManager to hand a location to a listener. The constructor may
 * register this object for continuous updates, and requestLocation answers at once with the last
 * known fix. When no provider is enabled it answers null and shows a prompt to turn location on.
 * The listener stays set after that answer, so onLocationChanged can deliver once more, after
 * which the listener is cleared and updates are removed; requestLocation does not register updates
 * again.
 */
package com.talrivo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.talrivo.listeners.OnLocationReceivedListener;

public final class LocationTracker implements LocationListener
{
    Context context;
    OnLocationReceivedListener callback;
    Location lastLocation;
    public LocationManager locationManager;
    int retryCount = 5;

    public LocationTracker(Context ctx)
    {
        context = ctx;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Updates are requested only when a provider is on and both location permissions are
        // granted; the network provider is preferred over GPS, with zero minimum time and
        // distance.
        if (gps || network)
        {
            if ((GeoUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    && GeoUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)))
                locationManager.requestLocationUpdates(network ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER, 0, 0, this);
        }
    }

    @Override
    public void onLocationChanged(Location loc)
    {
        Log.i("LocationHelper", "OnLocationChanged");
        lastLocation = loc;
        if (callback != null)
        {
            // After requestLocation resets the count to 0, up to five null fixes are skipped; the
            // sixth null, or any non-null fix, is delivered.
            if(loc == null && retryCount < 5)
                retryCount++;
            else
            {
                callback.onLocationChanged(loc);
                callback = null;
                removeUpdates();
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        Log.i("LocationHelper", "OnProviderDisabled");
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        Log.i("LocationHelper", "OnProviderEnabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        Log.i("LocationHelper", "OnStatusChanged");
    }

    public void removeUpdates()
    {
        Log.i("LocationHelper", "RemoveLocationUpdates");
        locationManager.removeUpdates(this);
        callback = null;
    }

    public void requestLocation(OnLocationReceivedListener listener)
    {
        try
        {
            retryCount = 0;
            callback = listener;
            boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!network && !gps)
            {
                // The listener gets null before the dialog is shown, so its answer does not depend
                // on the user's choice in the dialog.
                callback.onLocationChanged(null);

                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("Enable Location");
                dialog.setMessage(context.getString(R.string.enable_loc_msg));
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // The settings screen opens with request code 104 only when the context is
                        // an Activity; otherwise OK just closes the dialog.
                        if (context instanceof Activity)
                            ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 104);
                    }
                });
                dialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });

                dialog.create().show();
            }
            else
            {
                // Uses the cached fix of the preferred provider, which can be null when that
                // provider has none.
                String ProviderToUse = (network) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
                Location loc = locationManager.getLastKnownLocation(ProviderToUse);
                callback.onLocationChanged(loc);
            }
        }
        catch (Exception ignored)
        {
            // Any exception while checking providers or reading the fix is reported to the
            // listener as a null location.
            callback.onLocationChanged(null);
        }
    }
}
