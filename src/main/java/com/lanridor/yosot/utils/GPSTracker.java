/*
 * Takes a single location snapshot when it is constructed. It checks which of the GPS and network
 * providers are enabled, then reads the cached last fix, trying GPS first and falling back to
 * network. The result is kept in fields that the getters return, and nothing listens for updates,
 * so a fresh reading needs a new instance. showSettingsAlert offers a dialog that leads to the
 * system location settings.
 */
package com.lanridor.yosot.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the last known fix of the GPS or the network provider once, when it is made.
 */
public class GPSTracker {

    private final Context mContext;
    private boolean canGetLocation = false;
    /**
     * latitude and longitude stay 0.0 when no provider has a cached fix, even if canGetLocation is
     * true.
     */
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    private void getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!isGPSEnabled && !isNetworkEnabled)
            return;
        // Set as soon as either provider is enabled, before any fix is read, so it means a
        // provider is on, not that coordinates were found.
        canGetLocation = true;
        try {
            // getLastKnownLocation returns only a cached fix and may give null; in that case the
            // network provider is asked next, if it is enabled.
            Location location = isGPSEnabled ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            if (location == null && isNetworkEnabled)
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * mContext must be able to show a dialog, such as an activity; the Settings button starts the
     * location source settings screen through that same context.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("GPS settings")
                .setMessage("GPS is not enabled. Do you want to go to settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
