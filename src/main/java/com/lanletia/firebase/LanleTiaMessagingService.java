/*
 * Handles pushes delivered through FirebaseMessagingService. Each message's "type" becomes an
 * index in TYPES, which is used both to call whichever static listeners screens have set, on the
 * main thread, and to pick the activity a tap should open. showNotification wraps that activity
 * intent inside an intent for MainActivityV4 and posts a notification with its own id. New tokens
 * are saved in preferences under a key that includes the company id.
 */
package com.lanletia.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanletia.MainActivityV4;
import com.lanletia.R;
import com.lanletia.chat.ChatActivity;
import com.lanletia.fragments.onboarding.OnBoardingHostActivity;
import com.lanletia.fragments.rapid_deployment.ShiftHostActivity;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.network.Consts;
import com.lanletia.timesheet.TimeSheetActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static com.lanletia.fragments.dashboard_v4.DashboardFragment.*;

/**
 * Receives the pushes: hands their type to the screens that listen and shows a notification whose
 * tap opens the launcher, which then opens the screen of that type. The push data holds "type" (one
 * of TYPES), "title", "body" and, for shifts and timesheets, "shift_id" or "time_sheet_id".
 */
public class LanleTiaMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "lanletia_notifications";
    /** Push types in the order of DashboardFragment's notification codes 0..8. */
    private static final List<String> TYPES = Arrays.asList("onboarding", "show_messages", "show_ondemand",
            "timesheet", "show_joblist", "shift_filled", "assign_shift", "job_offer", "cancel_shift");
    /**
     * Seeded from the clock cut to int and raised by one for each notification, so every
     * notification in the process gets its own id and PendingIntent request code.
     */
    private static final AtomicInteger notificationIds = new AtomicInteger((int) System.currentTimeMillis());

    public interface PushNotificationListener {
        void onReceivePushNotification(int type);
    }

    public interface OnDemandPushNotificationListener {
        void onReceiveOnDemandPush(int type);
    }

    public interface OnCancelShiftNotificationListener {
        void onCancelShift();
    }

    public interface OnAssignShiftListener {
        void onAssignShift();
    }

    /**
     * Static slots that screens fill; null means nobody is listening and that callback is skipped.
     * This service reads them only inside the runnable posted to the main thread.
     */
    public static PushNotificationListener pushNotificationListener;
    public static OnDemandPushNotificationListener onDemandPushNotificationListener;
    public static OnCancelShiftNotificationListener onCancelShiftNotificationListener;
    public static OnAssignShiftListener onAssignShiftListener;

    @Override
    public void onNewToken(@NonNull String token) {
        PreferenceHelper.getInstance(this).save("com.lanletia.helpers.FIREBASE_TOKEN." + Consts.COMPANY_ID, token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // indexOf gives -1 when "type" is missing or not in TYPES; for example "job_offer" gives
        // 7.
        int type = TYPES.indexOf(data.get("type"));
        // pushes arrive on a worker thread; the listeners update views
        new Handler(Looper.getMainLooper()).post(() -> {
            // A -1 type reaches no listener, yet the notification below is still shown and opens
            // only the launcher, since screenFor returns null.
            if (type < 0) return;
            // The general listener hears every known type; the others are filtered below, so one
            // push can reach several listeners.
            if (pushNotificationListener != null) pushNotificationListener.onReceivePushNotification(type);
            if ((type == ON_DEMAND_NOTIFICATION || type == SHIFT_FILLED || type == JOB_OFFER)
                    && onDemandPushNotificationListener != null) {
                onDemandPushNotificationListener.onReceiveOnDemandPush(type);
            }
            if (type == CANCEL_SHIFT && onCancelShiftNotificationListener != null) {
                onCancelShiftNotificationListener.onCancelShift();
            }
            if (type == ASSIGNED_SHIFT && onAssignShiftListener != null) onAssignShiftListener.onAssignShift();
        });
        showNotification(remoteMessage, screenFor(type, data));
    }

    /**
     * Returns the activity to open for a type, carrying its id from the data; a missing key just
     * gives a null extra. Types with no case, and -1, return null.
     */
    private Intent screenFor(int type, Map<String, String> data) {
        switch (type) {
            case ON_BOARDING_NOTIFICATION:
                return new Intent(this, OnBoardingHostActivity.class);
            case MESSAGE_NOTIFICATION:
                return new Intent(this, ChatActivity.class);
            case TIME_KEEPING_NOTIFICATION:
                return new Intent(this, TimeSheetActivity.class).putExtra("time_sheet_id", data.get("time_sheet_id"));
            case ON_DEMAND_NOTIFICATION:
            case SHIFT_FILLED:
            case ASSIGNED_SHIFT:
            case JOB_OFFER:
            case CANCEL_SHIFT:
                // Every shift-related type opens ShiftHostActivity; is_new_shift is true only for
                // show_ondemand and assign_shift only for job_offer, so a cancel_shift push sends
                // both false.
                return new Intent(this, ShiftHostActivity.class).putExtra("shift_id", data.get("shift_id"))
                        .putExtra("is_new_shift", type == ON_DEMAND_NOTIFICATION)
                        .putExtra("assign_shift", type == JOB_OFFER);
            default: // the launcher alone
                return null;
        }
    }

    private void showNotification(RemoteMessage remoteMessage, Intent screen) {
        RemoteMessage.Notification n = remoteMessage.getNotification();
        // The notification payload's title and body win when present; data-only messages fall back
        // to the data's title and body.
        String title = n != null ? n.getTitle() : remoteMessage.getData().get("title");
        String body = n != null ? n.getBody() : remoteMessage.getData().get("body");
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Channels exist from API level O; creating one that already exists with the same values
        // changes nothing, so repeating it per push keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
        // Distinct ids keep earlier notifications on screen and, as request codes, stop
        // FLAG_UPDATE_CURRENT from rewriting an earlier notification's PendingIntent, since
        // intents that differ only in extras count as equal.
        int id = notificationIds.incrementAndGet();
        // the screens report to the running dashboard, so the launcher starts first and opens the screen
        Intent launcher = new Intent(this, MainActivityV4.class).putExtra(MainActivityV4.PUSH_SCREEN, screen)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setAutoCancel removes the notification once tapped; FLAG_IMMUTABLE keeps the launcher
        // intent fixed after creation.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, id, launcher,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        manager.notify(id, notification);
    }
}
