/*
 * Two static helpers with no shared state: a check for an active, connected network and a
 * formatter that turns epoch milliseconds into a day-month-year string.
 */
package com.lanridor.yosot.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonMethod {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // cm is null when the service is unavailable; that case, like having no active network at
        // all, makes the method return false.
        NetworkInfo netInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Formats epoch milliseconds, given as a string, as dd-MM-yyyy.
     */
    public static String getDate(String millis) {
        // Uses the device's default time zone, so "0" gives 01-01-1970 only where that zone is
        // UTC; text that is not a number throws NumberFormatException.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date(Long.parseLong(millis)));
    }
}
