/*
 * Clears notification state for one notification type by resetting a locally saved counter, by
 * adding the current user to the clearBy array of Firestore conversation documents, or by doing
 * both. initClearNotification picks the path from documentId. A real id updates that one document,
 * and the "local_notification" marker only resets the counter. A null id scans the notification
 * map held by MainActivityV4.instance, clears each matching document, and then resets the counter.
 * addUserToClearBy performs the Firestore update, identifying the user by email when present and
 * by user id otherwise.
 */
package com.lanletia.firebase;

import android.util.Log;

import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lanletia.AppController;
import com.lanletia.MainActivityV4;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.User;

import java.util.HashMap;

public class DashboardNotificationController {

    final private static String TAG = "DashboardNotificationCo";

    /**
     * Reassigned from AppController on every initClearNotification call before any counter is
     * saved.
     */
    private PreferenceHelper preferenceHelper;

    /**
     * Notification type strings, compared both against the type argument and against the values in
     * the scanned notification map.
     */
    public static final String SHOW_JOB_LIST = "show_joblist";
    public static final String TIMESHEET = "timesheet";
    public static final String ONBOARDING = "onboarding";
    public static final String JOB_OFFER = "job_offer";
    public static final String SHOW_ONDEMAND = "show_ondemand";
    public static final String SHOW_RESOURCES = "show_resources";
    public static final String SHOW_MESSAGES = "show_messages";
    public static final String OPEN_PROFILE = "open_profile";
    public static final String MESSAGE_ACTIVITY = "message_activity";
    public static final String SHOW_LINK = "show_link";
    public static final String DASHBOARD = "dashboard";
    public static final String RESUME_REVIEW = "resume_review";

    public interface NotificationControllerListener {
        void onSuccess();
    }

    /**
     * Whenever documentId is null or the local marker, type reaches a switch or an equals call and
     * so must be non-null.
     */
    public void initClearNotification(String type, String documentId) {
        preferenceHelper = AppController.getInstance().preferenceHelper;
        Log.d("delete_message", "documentId: " + documentId);
        Log.d("delete_message", "notification type: " + type);

        if (documentId != null) {
            // The marker stands for a notification with no Firestore document, so only the stored
            // counter is reset.
            if (documentId.equals("local_notification")) {

                switch (type) {
                    case SHOW_JOB_LIST:
                        preferenceHelper.save("com.lanletia.dreamteam_jobs_count", 0);
                        break;
                    case TIMESHEET:
                        preferenceHelper.save("com.lanletia.dreamteam_time_keeping_count", 0);
                        break;
                    case ONBOARDING:
                        preferenceHelper.save("com.lanletia.dreamteam_on_boarding_notification_count", 0);
                        break;
                    case JOB_OFFER:
                        preferenceHelper.save("com.lanletia.dreamteam_shift_offer_count", 0);
                        break;
                    case SHOW_ONDEMAND:
                        preferenceHelper.save("com.lanletia.dreamteam_on_demand_count", 0);
                        break;
                    // Any type not listed above, such as show_messages or message_activity, resets
                    // the messages count.
                    default:
                        preferenceHelper.save("com.lanletia.dreamteam_messages_count", 0);
                        break;
                }
            } else {
                // On this path, a single document is updated and no counter is touched.
                addUserToClearBy(documentId);
            }
        } else {
            // With no MainActivityV4 instance, a null documentId leads to no action at all.
            if (MainActivityV4.instance != null) {
                // Maps Firestore document id to notification type, and each entry is cleared only
                // if its type matches.
                HashMap<String, String> notifications = MainActivityV4.instance.fireStoreNotifications;

                if (notifications != null && notifications.size() > 0) {
                    for (String key : notifications.keySet()) {
                        Log.d(TAG, "clear doc id: " + key);
                        String value = notifications.get(key);

                        if (value != null) {
                            // message_activity stands for four message-like types. For the map {a:
                            // show_link, b: timesheet}, only document a is cleared.
                            if (type.equals(MESSAGE_ACTIVITY)) {
                                switch (value) {
                                    case SHOW_MESSAGES:
                                    case DASHBOARD:
                                    case SHOW_LINK:
                                    case RESUME_REVIEW:
                                        addUserToClearBy(key);
                                        break;
                                }
                            } else {
                                if (value.equals(type)) {
                                    addUserToClearBy(key);
                                }
                            }
                        }
                    }
                }

                // This reset runs after the scan even when the map is empty or null.
                switch (type) {
                    case SHOW_JOB_LIST:
                        preferenceHelper.save("com.lanletia.dreamteam_jobs_count", 0);
                        break;
                    case TIMESHEET:
                        preferenceHelper.save("com.lanletia.dreamteam_time_keeping_count", 0);
                        break;
                    case ONBOARDING:
                        preferenceHelper.save("com.lanletia.dreamteam_on_boarding_notification_count", 0);
                        break;
                    case JOB_OFFER:
                        // On this path, the shift offer count is left unchanged, whereas the
                        // local-marker path resets it to 0.
                        break;
                    case SHOW_ONDEMAND:
                        preferenceHelper.save("com.lanletia.dreamteam_on_demand_count", 0);
                        break;
                    default:
                        preferenceHelper.save("com.lanletia.dreamteam_messages_count", 0);
                        break;
                }
            }
        }


    }

    private void addUserToClearBy(String documentId) {
        // Repeats the marker check so that a call with null or "local_notification" never reaches
        // Firestore.
        if (documentId != null && !documentId.equals("local_notification")) {
            String clearByValue;
            User user = AppController.getInstance().getDBAccess().getUser();

            // An email that is null or empty falls back to the user id, so clearBy holds either
            // form.
            if (user.getEmail() != null && !user.getEmail().isEmpty()) {
                clearByValue = user.getEmail();
            } else {
                clearByValue = user.getUserID();
            }

            // arrayUnion adds the value only if the array lacks it, so clearing the same document
            // twice leaves one entry.
            FirebaseFirestore.getInstance().collection("dreamteam/dreamteam/" +
                    "conversations").document(documentId)
                    .update("clearBy", FieldValue.arrayUnion(clearByValue))
                    .addOnSuccessListener(aVoid -> {

                        Log.d("delete_message", "Success Delete Doc Id: " + documentId);

                    });


        }
    }

}
