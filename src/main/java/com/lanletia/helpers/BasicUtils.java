/*
 * Static helpers shared across screens: a connectivity check run before network calls, SDK and
 * colour lookups for the bars, and intents that hand off to the map and phone apps.
 */
package com.lanletia.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.lanletia.AppController;
import com.lanletia.R;

/**
 * The job search switches below are global mutable statics, so a change made anywhere is seen
 * everywhere they are read.
 */
public class BasicUtils {

    /** Which fields a job search looks in. */
    public static boolean isID = true;
    public static boolean isTitle = true;
    public static boolean isCity = true;
    public static boolean isState = true;
    public static boolean isDesc = true;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean checkIfMarshmallowOrLater() {
        // M is API level 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static int getToolbarColor() {
        // Resolved through the application instance, so no screen context is needed.
        return ContextCompat.getColor(AppController.getInstance(), R.color.toolbar_color);
    }

    public static int getToolbarIconColor() {
        return ContextCompat.getColor(AppController.getInstance(), R.color.toolbar_icon_color);
    }

    public static void systemBarLollipop(Activity activity) {
        // setStatusBarColor exists from API 21.
        activity.getWindow().setStatusBarColor(getToolbarColor());
    }

    /** Opens the map app with directions to a place; from the device's position when known. */
    public static void getDirectionIntent(Context context, LatLng from, LatLng to) {
        // Coordinates are appended as plain decimal text, latitude first.
        String url = "https://www.google.com/maps/dir/?api=1&destination=" + to.latitude + "," + to.longitude;
        if (from != null) {
            url += "&origin=" + from.latitude + "," + from.longitude;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    public static void callOfficeIntent(Context context, String phone) {
        // ACTION_CALL dials at once and needs the CALL_PHONE permission; without it, startActivity
        // throws SecurityException.
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }
}
