/*
 * Shared static helpers for dialogs, bitmaps, geocoding, geofence distance and date/time text. One
 * static ProgressDialog handle is reused, so showing a new dialog closes the previous one first.
 * All date text passes through one format helper and one parse helper, each building a fresh
 * US-locale SimpleDateFormat per call. Time-only values are held as millis on the epoch day, so
 * they compare with each other but carry no date.
 */
package com.lanletia.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lanletia.R;
import com.lanletia.models.Geofencing;
import com.lanletia.models.TimeSheetCompanyLocation;
import com.lanletia.timesheet.presenter.request_bodies.BodyCoordinate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dialogs, geocoding and date/time text. Methods with a time zone argument read or write the
 * time in that zone; the others use the device's zone.
 */
public class Commons {

    public interface DialogListener {
        void onClick();
    }

    public interface LatLngListener {
        void onResult(LatLng latLng);
    }

    private static final String FULL_DATE_TIME = "MMM dd, yyyy hh:mm a";
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String message) {
        // Closed first because the handle is overwritten next, and an earlier dialog could then no
        // longer be dismissed.
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Not cancelable, so only hideProgressDialog removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when nothing was showing, so the next call starts from a clean handle.
        progressDialog = null;
    }

    /** An OK dialog; with isSingleButton false it also has a cancel button that only closes it. */
    public static void displayAlertDialog(Context context, String title, String message, boolean isSingleButton, DialogListener listener) {
        // MaterialAlertDialogBuilder extends AlertDialog.Builder, so both entry points share
        // showDialog and differ only in styling.
        showDialog(new AlertDialog.Builder(context), title, message, isSingleButton, listener);
    }

    public static void displayMaterialAlertDialog(Context context, String title, String message, boolean isSingleButton, DialogListener listener) {
        showDialog(new MaterialAlertDialogBuilder(context), title, message, isSingleButton, listener);
    }

    public static void showSyncDialogMsg(Context context, DialogListener onConfirm) {
        displayMaterialAlertDialog(context, context.getString(R.string.sync_time_entries),
                context.getString(R.string.sync_time_entries_message), false, onConfirm);
    }

    /**
     * listener runs only on OK and must be non-null; setCancelable(false) leaves the buttons as
     * the only way to close the dialog.
     */
    private static void showDialog(AlertDialog.Builder builder, String title, String message, boolean isSingleButton, DialogListener listener) {
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> listener.onClick());
        if (!isSingleButton) {
            // A null click listener makes Cancel just dismiss.
            builder.setNegativeButton(R.string.cancel, null);
        }
        builder.show();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable hands back its own bitmap rather than a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables such as ColorDrawable report an intrinsic size of -1, which createBitmap would
        // reject; Math.max turns that into 1, so such a drawable becomes a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static void toggleHideShow(boolean isShow, ViewGroup parent, View target) {
        // Must run before the visibility change so the transition records the old state and
        // animates the change.
        TransitionManager.beginDelayedTransition(parent);
        target.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /** Geocodes an address on the calling thread; null when it can't be found. */
    public static LatLng getLocationFromAddress(Context context, String address) {
        try {
            // Geocoder blocks on the network, hence the calling-thread note; it uses the US locale
            // and returns one result at most. Any exception, such as an IOException when the
            // service is unreachable, yields null.
            List<Address> found = new Geocoder(context, Locale.US).getFromLocationName(address, 1);
            if (found == null || found.isEmpty()) return null;
            return new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
        } catch (Exception e) {
            return null;
        }
    }

    /** Geocodes an address on a background thread and answers on the main thread. */
    public static void getLatLngFromAddress(Context context, String address, LatLngListener listener) {
        // Built on the main looper so the answer is posted to the main thread whatever thread
        // called; the result may be null.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            LatLng latLng = getLocationFromAddress(context, address);
            main.post(() -> listener.onResult(latLng));
        }).start();
    }

    public static String distanceDisplay(float metres) {
        // Uses 1609.344 metres per mile and one decimal: 4023.36 m gives "2.5 mi".
        return String.format(Locale.US, "%.1f mi", metres / 1609.344f);
    }

    /**
     * How far a position is from a location's fence, in the fence's unit (the one key): for "mi"
     * and "ft" the distance from the centre, which the caller compares with the radius; for the
     * others ("km", "meter") the distance beyond the radius, rounded up (0 inside).
     */
    public static HashMap<String, Integer> getKmAway(BodyCoordinate position, TimeSheetCompanyLocation location) {
        Geofencing fence = location.getGeofencing();
        float[] metres = new float[1];
        // distanceBetween writes the metres into results[0].
        Location.distanceBetween(position.getLatitude(), position.getLongitude(), fence.getLatitude(), fence.getLongitude(), metres);
        // Example: 1500 m from the centre with a 200 m radius gives 1300 m beyond; inside the
        // fence the value clamps to 0.
        double beyond = Math.max(0, metres[0] - fence.getRadius());
        double value;
        switch (fence.getRadiusFormat()) {
            case "km":
                // 1300 m becomes ceil(1.3) = 2, so any part of a kilometre counts as a whole one.
                value = Math.ceil(beyond / 1000);
                break;
            case "mi":
                // The int cast below truncates: 4900 m gives about 3.04 mi, stored as 3, and 1.9
                // mi becomes 1.
                value = metres[0] / 1609.344;
                break;
            case "ft":
                // 100 m gives 328.084 ft, stored as 328.
                value = metres[0] * 3.28084;
                break;
            default:
                // Any other format, "meter" included, gets whole metres beyond the radius, rounded
                // up: 1300.2 becomes 1301.
                value = Math.ceil(beyond);
        }
        HashMap<String, Integer> away = new HashMap<>();
        // The map holds exactly one entry, keyed by the radius format.
        away.put(fence.getRadiusFormat(), (int) value);
        return away;
    }

    private static String format(String pattern, long millis, String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // A null zone leaves the formatter on the device's default zone; an unknown ID falls back
        // to GMT.
        if (timeZone != null) format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format.format(new Date(millis));
    }

    /** Parses text; 0 when it does not match the pattern. */
    private static long parse(String pattern, String text, String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (timeZone != null) format.setTimeZone(TimeZone.getTimeZone(timeZone));
        try {
            // parse reads from the start of the text and may ignore trailing characters, so extra
            // text after a match does not fail.
            return format.parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String millisToDateYYYYMMDD(long millis) {
        return format("yyyy-MM-dd", millis, null);
    }

    public static String millisToDateDDMMYYYY(long millis) {
        return format("dd/MM/yyyy", millis, null);
    }

    public static String millisToFullDate(long millis, String timeZone) {
        return format("MMMM dd, yyyy", millis, timeZone);
    }

    public static String millisToMMMDDYYYY(long millis, String timeZone) {
        return format("MMM dd, yyyy", millis, timeZone);
    }

    public static String millisToMMMdd(long millis, String timeZone) {
        return format("MMM dd", millis, timeZone);
    }

    public static String millisToFullDateTime(long millis) {
        return format(FULL_DATE_TIME, millis, null);
    }

    public static String millisToFullDateTimeWithTimeZone(long millis, String timeZone) {
        return format(FULL_DATE_TIME, millis, timeZone);
    }

    /** "hh:mm a" of the instant in the zone. */
    public static String millisToTimeAmPm(long millis, String timeZone) {
        return format("hh:mm a", millis, timeZone);
    }

    public static String millisToTime24Hrs(long millis) {
        return format("HH:mm", millis, null);
    }

    /** The time of day of the instant in the zone, as millis on the epoch day of that zone. */
    public static long millisToTimeOnlyWithTimeZone(long millis, String timeZone) {
        // Formats to HH:mm in the zone and reads it back in the same zone: 14:30 in UTC becomes
        // 52,200,000.
        return parse("HH:mm", format("HH:mm", millis, timeZone), timeZone);
    }

    public static long millisToTimeOnly(long millis) {
        // Same round trip in the device's zone.
        return timeToMillis(millisToTime24Hrs(millis));
    }

    /** "HH:mm" as millis on the device's epoch day. */
    public static long timeToMillis(String time) {
        // With a UTC device zone, "09:15" gives 33,300,000.
        return parse("HH:mm", time, null);
    }

    public static String time24HrsTo12HrsFormatter(String time) {
        // Round trip through the epoch day: "13:05" becomes "01:05 PM".
        return format("hh:mm a", timeToMillis(time), null);
    }

    /** millisToFullDate text + " hh:mm a", read in the zone. */
    public static long fullDateTimeToMillisWith12HrTimeFormat(String dateTime, String timeZone) {
        return parse("MMMM dd, yyyy hh:mm a", dateTime, timeZone);
    }

    /** millisToMMMDDYYYY text + " H:m", read in the zone. */
    public static long dateTimeToMillis(String dateTime, String timeZone) {
        // H and m accept one or two digits, so "9:5" and "09:05" both parse.
        return parse("MMM dd, yyyy H:m", dateTime, timeZone);
    }

    /** Out minus in; negative when out is earlier. */
    public static long getTimeInOutDiff(long timeIn, long timeOut, String timeZone) {
        // Both are epoch millis, so the zone does not change the result: 08:00 to 17:00 gives
        // 32,400,000, nine hours.
        return timeOut - timeIn;
    }

    public static int millisToHour(long millis) {
        // Read in the device's zone from a fresh Calendar; HOUR_OF_DAY runs 0 to 23.
        return calendar(millis).get(Calendar.HOUR_OF_DAY);
    }

    public static int millisToMinute(long millis) {
        return calendar(millis).get(Calendar.MINUTE);
    }

    private static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public static String getTimeZoneName(long date, String timeZone) {
        TimeZone zone = TimeZone.getTimeZone(timeZone);
        // The daylight or standard short name is chosen from the given instant.
        return zone.getDisplayName(zone.inDaylightTime(new Date(date)), TimeZone.SHORT, Locale.US);
    }
}
