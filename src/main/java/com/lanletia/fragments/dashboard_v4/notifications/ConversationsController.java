/*
 * Maintains the inbox list shown on the dashboard by merging Firestore conversation changes into
 * it, building local placeholder entries from counters kept in preferences, and ordering the
 * result. init handles one DocumentChange at a time and reports the list through the listener.
 * initLocalNotificationCounter must run before initSorting: it stores the list, fills localInbox
 * with placeholders whose counters are non-zero and removeList with listed placeholders whose
 * counters are zero, and initSorting then applies both and sorts. initCreatingLocalNotification
 * writes the counters and JSON records those steps read, and setToDelete writes the deletedBy
 * array that init checks.
 */
package com.lanletia.fragments.dashboard_v4.notifications;

import android.content.Context;
import android.util.Log;

import com.google.common.collect.ComparisonChain;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.lanletia.MainActivityV4;
import com.lanletia.R;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Inbox;
import com.lanletia.models.LocalNotification;
import com.lanletia.models.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ConversationsController {
    private static final String TAG = "ConversationsController";

    private Context context;
    private Gson gson;
    private PreferenceHelper preferenceHelper;

    /**
     * Set only by initLocalNotificationCounter; the placeholder builders and
     * clearLocalNotification read it, while init and initSorting work on the list passed to them.
     */
    private List<Inbox> inboxList;
    /**
     * Placeholders to append in initSorting; null until initLocalNotificationCounter runs, so
     * calling initSorting before that fails on localInbox.size().
     */
    public List<Inbox> localInbox;
    /**
     * Listed placeholders whose counter has dropped to zero; initSorting removes them with
     * List.removeAll, which matches by Inbox.equals.
     */
    public ArrayList<Inbox> removeList;

    /**
     * Type codes taken by initCreatingLocalNotification and mapped from preference flags in
     * showNotificationMessageFor; SHIFT_FILLED and ASSIGNED_SHIFT have no case in either switch,
     * so they produce no record or placeholder.
     */
    public static final int
            ON_BOARDING_NOTIFICATION = 0,
            MESSAGE_NOTIFICATION = 1,
            ON_DEMAND_NOTIFICATION = 2,
            TIME_KEEPING_NOTIFICATION = 3,
            JOB_LIST_NOTIFICATION = 4,
            SHIFT_FILLED = 5,
            ASSIGNED_SHIFT = 6,
            JOB_OFFER = 7;

    /**
     * Called once per init call with the same list init was given, whether or not the change
     * altered it.
     */
    public interface ConversationsControllerListener {
        void onGetData(List<Inbox> data);
    }

    public ConversationsController(Context context) {
        this.context = context;
        preferenceHelper = PreferenceHelper.getInstance(context);
        gson = new Gson();
    }

    /**
     * A document is used only when it has lastMessage, the change is ADDED or MODIFIED, it passes
     * the age check, lastMessage has an isOneWay key and the status is "sent"; anything else
     * leaves the list as it was.
     */
    public void init(User user, List<Inbox> inboxList, List<String> groups, DocumentChange dc, ConversationsControllerListener listener) {
        Log.d(TAG, "DC TYPE: " + dc.getType());

        if (dc.getDocument().contains("lastMessage")) {
            if (dc.getType() == DocumentChange.Type.ADDED || dc.getType() == DocumentChange.Type.MODIFIED) {
                Inbox mInbox = new Inbox();

                String itemId = dc.getDocument().getId();
                boolean isOneWay = false;
                if (dc.getDocument().contains("isOneWay")) {
                    isOneWay = dc.getDocument().getBoolean("isOneWay");
                }

                HashMap lastMessage = (HashMap) dc.getDocument().get("lastMessage");
                ArrayList participants = (ArrayList) dc.getDocument().get("participants");

                mInbox.setInboxData(lastMessage, participants);

                // The cut-off is exactly one day before now; e.g. at 10:00 today, a message dated
                // 09:00 yesterday falls before the cut-off.
                Calendar fromCalendar = Calendar.getInstance();
                fromCalendar.setTime(new Date());
                fromCalendar.add(Calendar.DAY_OF_YEAR, -1);

                Date expiredDate = fromCalendar.getTime();
                Date receivedDate = new Date(mInbox.getDate());

                // Users with a non-empty email keep messages of any age; otherwise a message
                // counts only if groups contains "anonymous" and its date, read as epoch
                // milliseconds, is after the cut-off. Example: an anonymous user and a message 30
                // hours old give false, so it is skipped.
                final boolean isNotExpireDate = (expiredDate.before(receivedDate) && groups.contains("anonymous"))
                        || (user.getEmail() != null && !user.getEmail().isEmpty());

                Log.d(TAG, "Message: " + mInbox.getMessage() + " // is not expired date: " + isNotExpireDate);
                if (isNotExpireDate) {
                    if (lastMessage.containsKey("isOneWay")) {
                        boolean isSent = mInbox.getStatus().equals("sent");
                        if (isSent) {
                            mInbox.setDocumentId(itemId);

                            // isCleared stays true unless the user's email is listed in clearBy;
                            // isDeletedMessage turns true only when the email is in deletedBy.
                            boolean isDeletedMessage = false;
                            boolean isCleared = true;
                            if (dc.getDocument().contains("deletedBy")) {
                                ArrayList deletedByList = (ArrayList) dc.getDocument().get("deletedBy");
                                if (deletedByList != null && deletedByList.contains(user.getEmail())) {
                                    isDeletedMessage = true;
                                }
                            }

                            if (dc.getDocument().contains("clearBy")) {
                                ArrayList removedByList = (ArrayList) dc.getDocument().get("clearBy");

                                if (removedByList != null && removedByList.contains(user.getEmail())) {
                                    isCleared = false;
                                }
                            }

                            // With seenBy present, the entry is unread unless seenBy holds the
                            // user's non-empty email or user ID, and a user listed in clearBy
                            // always gets it as read. Without seenBy, unread equals isCleared, so
                            // it is unread unless the user is in clearBy.
                            if (dc.getDocument().contains("seenBy")) {
                                ArrayList seenList = (ArrayList) dc.getDocument().get("seenBy");
                                mInbox.setUnread(true);
                                if (seenList != null) {

                                    if (((user.getEmail() != null && !user.getEmail().isEmpty()) && seenList.contains(user.getEmail()))
                                            || seenList.contains(user.getUserID())) {
                                        mInbox.setUnread(false);
                                    }
                                }

                                if (!isCleared) {
                                    mInbox.setUnread(false);
                                }
                            } else {
                                mInbox.setUnread(isCleared);
                            }

                            mInbox.setOneWay(true);
                            boolean addedMessage = true;
                            if (isCleared) {
                                // Entries whose clearBy does not list the user are recorded by
                                // document ID and type in the shared map on
                                // MainActivityV4.instance, even if the deletedBy check below then
                                // keeps them out of the list.
                                MainActivityV4.instance.fireStoreNotifications.put(dc.getDocument().getId(), mInbox.getType());
                            }
                            // Looks for an existing entry with the same document ID; pos and
                            // oldInbox keep the first match, and addedMessage stays true when none
                            // is found.
                            Inbox oldInbox = new Inbox();
                            int pos = 0;
                            for (int x = 0; x < inboxList.size(); x++) {
                                oldInbox = inboxList.get(x);
                                if (oldInbox.getDocumentId() != null && oldInbox.getDocumentId().equals(itemId)) {
                                    pos = x;
                                    addedMessage = false;
                                    break;
                                }
                            }

                            // A user listed in deletedBy gets neither an update nor a new entry,
                            // and an entry already listed stays. A match keeps its other fields,
                            // such as priority, and takes only the unread state, message text and
                            // date from the new data.
                            if (!isDeletedMessage) {
                                if (!addedMessage) {
                                    oldInbox.setUnread(mInbox.isUnread());
                                    oldInbox.setMessage(mInbox.getMessage());
                                    oldInbox.setDate(mInbox.getDate());
                                    inboxList.set(pos, oldInbox);
                                } else {
                                    inboxList.add(mInbox);
                                }
                            }
                        }
                    }
                }
            }
        }

        listener.onGetData(inboxList);
    }

    /**
     * True when this.inboxList already holds an entry of the same type whose message ID is
     * "local_notification", the ID given to every placeholder except job offers. localInbox is not
     * searched, so only entries already listed block a new placeholder.
     */
    private boolean isLocalNotificationExists(Inbox inbox) {
        if (inboxList.size() > 0) {
            for (Inbox i : inboxList) {
                if (i.getType().equals(inbox.getType())) {
                    if (i.getMessageId().equals("local_notification")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Resets localInbox and removeList on every call, so a second call discards earlier
     * placeholders. After building, the new placeholders are sorted newest first, and only then
     * are listed placeholders checked for removal.
     */
    public void initLocalNotificationCounter(List<Inbox> inboxList) {
        this.inboxList = inboxList;
        localInbox = new ArrayList<>();
        removeList = new ArrayList<>();
        showNotificationMessageFor("com.lanletia.dreamteam_messages_count");
        showNotificationMessageFor("com.lanletia.dreamteam_jobs_count");
        showNotificationMessageFor("com.lanletia.dreamteam_on_boarding_notification_count");
        showNotificationMessageFor("com.lanletia.dreamteam_time_keeping_count");
        showNotificationMessageFor("com.lanletia.dreamteam_on_demand_count");
        showNotificationMessageFor("com.lanletia.dreamteam_shift_offer_count");

        Collections.sort(localInbox, (item1, item2) -> ComparisonChain
                .start().compare(item2.getDate(), item1.getDate())
                .result());

        clearLocalNotification();
    }

    /**
     * Reads the flag's counter from preferences; a counter of 0, or a flag not in the switch
     * (which leaves count at 0), returns before any entry is built. initCreatingLocalNotification
     * sets these counters to 0 or 1.
     */
    private void showNotificationMessageFor(String notificationFlag) {
        int count = 0;
        int notificationType = -1;
        switch (notificationFlag) {
            case "com.lanletia.dreamteam_on_demand_count":
                count = preferenceHelper.getInt("com.lanletia.dreamteam_on_demand_count");
                notificationType = ON_DEMAND_NOTIFICATION;
                break;
            case "com.lanletia.dreamteam_time_keeping_count":
                count = preferenceHelper.getInt("com.lanletia.dreamteam_time_keeping_count");
                notificationType = TIME_KEEPING_NOTIFICATION;
                break;
            case "com.lanletia.dreamteam_jobs_count":
                count = preferenceHelper.getInt("com.lanletia.dreamteam_jobs_count");
                notificationType = JOB_LIST_NOTIFICATION;
                break;
            case "com.lanletia.dreamteam_on_boarding_notification_count":
                count = preferenceHelper.getInt("com.lanletia.dreamteam_on_boarding_notification_count");
                notificationType = ON_BOARDING_NOTIFICATION;
                break;
            case "com.lanletia.dreamteam_messages_count":
                count = preferenceHelper.getInt("com.lanletia.dreamteam_messages_count");
                notificationType = MESSAGE_NOTIFICATION;
                break;
            case "com.lanletia.dreamteam_shift_offer_count":
                count = preferenceHelper.getInt("com.lanletia.dreamteam_shift_offer_count");
                notificationType = JOB_OFFER;
                break;
            default:
                break;
        }

        Log.d(TAG, "Notification type: " + notificationType + " // count: " + count);

        if (count == 0) return;

        // Each placeholder starts with the "local_notification" IDs and the current time; the
        // onboarding, on-demand and timesheet cases replace the time with the one stored in their
        // JSON record.
        Inbox inbox = new Inbox();
        inbox.setDocumentId("local_notification");
        inbox.setMessage_id("local_notification");
        inbox.setDate(new Date().getTime());
        inbox.setUnread(true);

        switch (notificationType) {
            case ON_BOARDING_NOTIFICATION:
                String title = getString(R.string.onboarding);
                String message = getString(R.string.you_have_a_new_onboarding_packet_to_complete);
                inbox.setTitle(title);
                inbox.setMessage(message);
                inbox.setType("onboarding");
                // The record is the JSON that initCreatingLocalNotification writes under the same
                // key, so the entry shows the time of that record's last write rather than when
                // the screen was built.
                if (preferenceHelper.getString("local_notification_onboarding_count") != null && !preferenceHelper.getString("local_notification_onboarding_count").isEmpty()) {
                    LocalNotification localNotification = gson.fromJson(preferenceHelper.getString("local_notification_onboarding_count"), LocalNotification.class);
                    inbox.setDate(localNotification.getDateTime());
                }
                if (!isLocalNotificationExists(inbox)) {
                    localInbox.add(inbox);
                }
                break;
            case ON_DEMAND_NOTIFICATION:
                title = getString(R.string.ondemand_jobs);
                message = getString(R.string.new_ondemand_opportunities_are_waiting);
                inbox.setTitle(title);
                inbox.setMessage(message);
                inbox.setType("show_ondemand");

                if (preferenceHelper.getString("local_notification_shift_count") != null && !preferenceHelper.getString("local_notification_shift_count").isEmpty()) {
                    LocalNotification localNotification = gson.fromJson(preferenceHelper.getString("local_notification_shift_count"), LocalNotification.class);
                    inbox.setDate(localNotification.getDateTime());
                }

                if (!isLocalNotificationExists(inbox)) {
                    localInbox.add(inbox);
                }
                break;
            case TIME_KEEPING_NOTIFICATION:
                title = getString(R.string.time_keeping);
                message = getString(R.string.you_have_new_timesheet);
                inbox.setTitle(title);
                inbox.setMessage(message);
                inbox.setType("timesheet");

                if (preferenceHelper.getString("local_notification_timesheet_count") != null && !preferenceHelper.getString("local_notification_timesheet_count").isEmpty()) {
                    LocalNotification localNotification = gson.fromJson(preferenceHelper.getString("local_notification_timesheet_count"), LocalNotification.class);
                    inbox.setDate(localNotification.getDateTime());
                }

                if (!isLocalNotificationExists(inbox)) {
                    localInbox.add(inbox);
                }
                break;
            // The messages counter is read, but no placeholder is built for it.
            case MESSAGE_NOTIFICATION:
                break;
            // The job list placeholder keeps the current time; its JSON record is not read here.
            case JOB_LIST_NOTIFICATION:
                title = getString(R.string.job_list);
                message = getString(R.string.new_job_opportunities_are_waiting);
                inbox.setTitle(title);
                inbox.setMessage(message);
                inbox.setType("show_joblist");
                if (!isLocalNotificationExists(inbox)) {
                    localInbox.add(inbox);
                }
                break;
            case JOB_OFFER:
                // Job offers share one entry: an existing "job_offer" entry in inboxList has its
                // count raised by one on each call, e.g. 2 becomes 3, and its message reset. The
                // message-ID placeholder check is not used for this type.
                boolean isExists = false;
                for (int i = 0; i < inboxList.size(); i++) {
                    Inbox inb = inboxList.get(i);

                    if (inb.getType().equals("job_offer")) {
                        int jobOfferCount = inb.getJobOfferCount();
                        jobOfferCount++;
                        Log.d(TAG, "Job Offer count: " + jobOfferCount);

                        String temMessage = getString(R.string.tap_here_to_accept_decline_existing_shift_offer);
                        Log.d(TAG, "job offer message: " + temMessage);

                        inb.setMessage(temMessage);
                        inb.setJobOfferCount(jobOfferCount);
                        isExists = true;
                        break;
                    }
                }

                // A new job offer entry gets priority 3 and message ID "job_offer_notification",
                // so clearLocalNotification, which only queues "local_notification" message IDs,
                // never removes it; its "local_notification" document ID still places it with the
                // placeholders in initSorting and totalUnread.
                if (!isExists) {
                    Inbox jobOfferInbox = new Inbox();
                    jobOfferInbox.setDocumentId("local_notification");
                    jobOfferInbox.setMessage_id("job_offer_notification");
                    jobOfferInbox.setDate(new Date().getTime());

                    jobOfferInbox.setTitle(getString(R.string.you_have_pending_shift_offer));
                    jobOfferInbox.setMessage(getString(R.string.tap_here_to_accept_decline_existing_shift_offer));
                    jobOfferInbox.setPriority(3L);
                    jobOfferInbox.setType("job_offer");
                    jobOfferInbox.setJobOfferCount(1);

                    jobOfferInbox.setUnread(true);

                    localInbox.add(jobOfferInbox);
                }

                break;
        }

    }

    /**
     * Queues for removal each listed entry whose message ID is "local_notification" and whose
     * type's counter reads 0; an entry with that message ID and a type outside the switch also
     * reads 0 and is queued. Only this.inboxList is scanned, not the new localInbox entries.
     */
    private void clearLocalNotification() {
        Log.d(TAG, "init clearLocalNotification");
        if (inboxList.size() > 0) {
            for (int i = 0; i < inboxList.size(); i++) {
                Inbox inbox = inboxList.get(i);
                boolean isLocalNotification = inbox.getMessageId().equals("local_notification");
                int flag = 0;

                switch (inbox.getType()) {
                    case "onboarding":
                        flag = preferenceHelper.getInt("com.lanletia.dreamteam_on_boarding_notification_count");
                        break;
                    case "show_joblist":
                        flag = preferenceHelper.getInt("com.lanletia.dreamteam_jobs_count");
                        break;
                    case "show_ondemand":
                        flag = preferenceHelper.getInt("com.lanletia.dreamteam_on_demand_count");
                        break;
                    case "timesheet":
                        flag = preferenceHelper.getInt("com.lanletia.dreamteam_time_keeping_count");
                        break;
                    case "show_messages":
                        flag = preferenceHelper.getInt("com.lanletia.dreamteam_messages_count");
                        break;
                }

                if (flag == 0 && isLocalNotification) {
                    Log.d(TAG, "removing: " + inbox.getType());
                    removeList.add(inbox);
                }
            }
        }
    }

    private String getString(int stringResId) {
        return context.getString(stringResId);
    }

    /**
     * Appends localInbox to the given list and then removes removeList, so a placeholder present
     * in both is gone afterwards. The list passed in is changed and also returned.
     */
    public List<Inbox> initSorting(List<Inbox> inboxList) {
        Log.d("local_inbox", "local inbox size: " + localInbox.size());
        Log.d("local_inbox", "remove size: " + removeList.size());

        inboxList.addAll(localInbox);
        inboxList.removeAll(removeList);

        // This loop only logs entries that are null or lack a document ID; it changes nothing.
        for (int x = 0; x < inboxList.size(); x++) {
            Inbox inbox = inboxList.get(x);
            if (inbox == null) {
                Log.d("init_sorting", "null inbox position: " + x);
                continue;
            }
            if (inbox.getDocumentId() == null) {
                Log.d("init_sorting", "message: " + inbox.getMessage() + " // position: " + x);
            }
        }
        // Placeholders (document ID "local_notification") come first, then unread before read,
        // then newest first. Example: a read placeholder from yesterday precedes an unread message
        // from today, and an unread message from last week precedes a read one from today.
        Collections.sort(inboxList, (inbox1, inbox2) -> ComparisonChain
                .start()
                .compareFalseFirst("local_notification".equals(inbox2.getDocumentId()),
                        "local_notification".equals(inbox1.getDocumentId()))
                .compareTrueFirst(inbox1.isUnread(), inbox2.isUnread())
                .compare(inbox2.getDate(), inbox1.getDate())
                .result());

        return inboxList;
    }

    /**
     * Counts unread entries plus every entry with the placeholder document ID, read or not; e.g.
     * two unread messages and one read job offer entry give 3.
     */
    public int totalUnread(List<Inbox> inboxList) {
        int total = 0;
        for (Inbox inbox : inboxList) {
            if (inbox.isUnread() || "local_notification".equals(inbox.getDocumentId())) {
                total++;
            }
        }
        return total;
    }

    /**
     * Updates one type's JSON record (count and time) and its flag counter; every case applies the
     * same rules with its own two keys. A count of -1 is stored as 0 while raising the flag.
     */
    public void initCreatingLocalNotification(int type, int count) {
        // This local Gson shadows the field; each case parses the stored record with it.
        Gson gson = new Gson();
        String recordKey = null;
        String notificationFlag = null;
        switch (type) {
            case ON_BOARDING_NOTIFICATION:
                recordKey = "local_notification_onboarding_count";
                notificationFlag = "com.lanletia.dreamteam_on_boarding_notification_count";
                if (preferenceHelper.contains(recordKey)) {
                    LocalNotification localNotification = gson.fromJson(preferenceHelper.getString(recordKey), LocalNotification.class);
                    int pCount = localNotification.getCount();

                    Log.d("local_notification", recordKey + ": " + count + " // pref counter: " + pCount);

                    // With a stored count p: 0 only lowers the flag; -1 or a count above p stores
                    // the new record and raises the flag; a count below p stores the record
                    // without touching the flag; a count equal to p changes nothing. Example with
                    // p = 2: 5 stores 5 and raises the flag, 1 stores 1, 2 does nothing.
                    if (count == 0) {
                        preferenceHelper.save(notificationFlag, 0);
                    } else if (count == -1 || count > pCount) {
                        // Storing -1 as 0 means a later positive count compares against 0 and
                        // raises the flag again.
                        if (count == -1) {
                            count = 0;
                        }

                        String json = gson.toJson(new LocalNotification(count, new Date().getTime()));
                        Log.d("local_notification", recordKey + ": " + json + " // notificationFlag: " + notificationFlag);
                        preferenceHelper.save(recordKey, json);
                        preferenceHelper.save(notificationFlag, 1);
                    } else if (count < pCount) {
                        String json = gson.toJson(new LocalNotification(count, new Date().getTime()));
                        Log.d("local_notification", recordKey + ": " + json + " // notificationFlag: " + notificationFlag);
                        preferenceHelper.save(recordKey, json);
                    }
                } else {
                    // Without a stored record only -1 raises the flag; a first positive count or 0
                    // just creates the record and leaves the flag as it was.
                    if (count == -1) {
                        preferenceHelper.save(notificationFlag, 1);
                        count = 0;
                    }
                    String json = gson.toJson(new LocalNotification(count, new Date().getTime()));
                    Log.d("local_notification", recordKey + ": " + json + " // notificationFlag: " + notificationFlag);
                    preferenceHelper.save(recordKey, json);
                }

                break;
            case ON_DEMAND_NOTIFICATION:
                // The on-demand record written here is the one showNotificationMessageFor reads
                // for the on-demand placeholder's date.
                recordKey = "local_notification_shift_count";
                notificationFlag = "com.lanletia.dreamteam_on_demand_count";
                if (preferenceHelper.contains(recordKey)) {
                    LocalNotification localNotification = gson.fromJson(preferenceHelper.getString(recordKey), LocalNotification.class);
                    int pCount = localNotification.getCount();

                    Log.d("local_notification", recordKey + ": " + count + " // pref counter: " + pCount);

                    if (count == 0) {
                        preferenceHelper.save(notificationFlag, 0);
                    } else if (count == -1 || count > pCount) {
                        if (count == -1) {
                            count = 0;
                        }
                        String json = gson.toJson(new LocalNotification(count, new Date().getTime()));
                        Log.d("local_notification", recordKey + ": " + json + " // notificationFlag: " + notificationFlag);
                        preferenceHelper.save(recordKey, json);
                        preferenceHelper.save(notificationFlag, 1);
                    } else if (count < pCount) {
                        String json = gson.toJson(new LocalNotification(count, new Date().getTime()));
                        Log.d("local_notification", recordKey + ": " + json + " // notificationFlag: " + notificationFlag);
                        preferenceHelper.save(recordKey, json);
                    }
                } else {
                    if (count == -1) {
                        preferenceHelper.save(notificationFlag, 1);
                        count = 0;
                    }
                    String json = gson.toJson(new LocalNotification(count, new Date().getTime()));
                    Log.d("local_notification", recordKey + ": " + json + " // notificationFlag: " + notificationFlag);
                    preferenceHelper.save(recordKey, json);
                }
                break;
            case TIME_KEEPING_NOTIFICATION:
                // The timesheet record written here supplies the timesheet placeholder's date in
                // showNotificationMessageFor.
                recordKey = "local_notification_timesheet_count";
                notificationFlag = "com.lanletia.dreamteam_time_keeping_count";
                if (preferenceHelper.contains(recordKey)) {
                    LocalNotification localNotification = gson.fromJson(preferenceHelper.getString(recordKey), LocalNotification.class);
                    int pCount = localNotification.getCount();

                    Log.d("local_notification", recordKey + ": " + count + " // pref counter: " + pCount);

                    if (count == 0) {
                        preferenceHelper.save(notificationFlag, 0);
                    } else if (count == -1 || count > pCount) {
                        if (count == -1) {
                            count = 0;
                        }
                        String json = gson.toJson(new LocalNotification(count, new Date().getTime()));
                        Log.d("local_notification", recordKey + ": " + json + " // notificationFlag: " + notificationFlag);
                        preferenceHelper.save(recordKey, json);
                        preferenceHelper.save(notificationFlag, 1);
                    } else if (count < pCount) {
                        String json = gson.toJson(new LocalNotification(count, new Date().getTime()));
                        Log.d("local_notification", recordKey + ": " + json + " // notificationFlag: " + notificationFlag);
                        preferenceHelper.save(recordKey, json);
                    }
                } else {
                    if (count == -1) {
                        preferenceHelper.save(notificationFlag, 1);
                        count = 0;
                    }
                    String json = gson.toJson(new LocalNotification(count, new Date().getTime()));
                    Log.d("local_notification", recordKey + ": " + json + " // notificationFlag: " + notificationFlag);
                    preferenceHelper.save(recordKey, json);
                }
                break;
            case MESSAGE_NOTIFICATION:
                // Message records and flags are written, but showNotificationMessageFor builds no
                // placeholder for messages.
                recordKey = "local_notification_messaging_count";
                notificationFlag = "com.lanletia.dreamteam_messages_count";
                if (preferenceHelper.contains(recordKey)) {
                    LocalNotification localNotification = gson.fromJson(preferenceHelper.getString(recordKey), LocalNotification.class);
                    int pCount = localNotification.getCount();

                    Log.d("local_notification", recordKey + ": " + count + " // pref counter: " + pCount);

                    if (count == 0) {
                        preferenceHelper.save(notificationFlag, 0);
                    } else if (count == -1 || count > pCount) {
                        if (count == -1) {
                            count = 0;
                        }
                        String json = gson.toJson(new LocalNotification(count, new Date().getTime()));
                        Log.d("local_notification", recordKey + ": " + json + " // notificationFlag: " + notificationFlag);
                        preferenceHelper.save(recordKey, json);
                        preferenceHelper.save(notificationFlag, 1);
                    } else if (count < pCount) {
                        String json = gson.toJson(new LocalNotification(count, new Date().getTime()));
                        Log.d("local_notification", recordKey + ": " + json + " // notificationFlag: " + notificationFlag);
                        preferenceHelper.save(recordKey, json);
                    }
                } else {
                    if (count == -1) {
                        preferenceHelper.save(notificationFlag, 1);
                        count = 0;
                    }
                    String json = gson.toJson(new LocalNotification(count, new Date().getTime()));
                    Log.d("local_notification", recordKey + ": " + json + " // notificationFlag: " + notificationFlag);
                    preferenceHelper.save(recordKey, json);
                }

                break;
            case JOB_LIST_NOTIFICATION:
                // The job list record is written here, but the job list placeholder uses the
                // current time instead of this record's time.
                recordKey = "local_notification_joblist_count";
                notificationFlag = "com.lanletia.dreamteam_jobs_count";
                if (preferenceHelper.contains(recordKey)) {
                    LocalNotification localNotification = gson.fromJson(preferenceHelper.getString(recordKey), LocalNotification.class);
                    int pCount = localNotification.getCount();

                    Log.d("local_notification", recordKey + ": " + count + " // pref counter: " + pCount);

                    if (count == 0) {
                        preferenceHelper.save(notificationFlag, 0);
                    } else if (count == -1 || count > pCount) {
                        if (count == -1) {
                            count = 0;
                        }
                        String json = gson.toJson(new LocalNotification(count, new Date().getTime()));
                        Log.d("local_notification", recordKey + ": " + json + " // notificationFlag: " + notificationFlag);
                        preferenceHelper.save(recordKey, json);
                        preferenceHelper.save(notificationFlag, 1);
                    } else if (count < pCount) {
                        String json = gson.toJson(new LocalNotification(count, new Date().getTime()));
                        Log.d("local_notification", recordKey + ": " + json + " // notificationFlag: " + notificationFlag);
                        preferenceHelper.save(recordKey, json);
                    }
                } else {
                    if (count == -1) {
                        preferenceHelper.save(notificationFlag, 1);
                        count = 0;
                    }
                    String json = gson.toJson(new LocalNotification(count, new Date().getTime()));
                    Log.d("local_notification", recordKey + ": " + json + " // notificationFlag: " + notificationFlag);
                    preferenceHelper.save(recordKey, json);
                }
                break;

            case JOB_OFFER:
                // The shift offer flag written here drives the JOB_OFFER case, which adds or
                // increments the single job offer entry.
                recordKey = "local_notification_job_offer_count";
                notificationFlag = "com.lanletia.dreamteam_shift_offer_count";
                if (preferenceHelper.contains(recordKey)) {
                    LocalNotification localNotification = gson.fromJson(preferenceHelper.getString(recordKey), LocalNotification.class);
                    int pCount = localNotification.getCount();

                    Log.d("local_notification", recordKey + ": " + count + " // pref counter: " + pCount);

                    if (count == 0) {
                        preferenceHelper.save(notificationFlag, 0);
                    } else if (count == -1 || count > pCount) {
                        if (count == -1) {
                            count = 0;
                        }
                        String json = gson.toJson(new LocalNotification(count, new Date().getTime()));
                        Log.d("local_notification", recordKey + ": " + json + " // notificationFlag: " + notificationFlag);
                        preferenceHelper.save(recordKey, json);
                        preferenceHelper.save(notificationFlag, 1);
                    } else if (count < pCount) {
                        String json = gson.toJson(new LocalNotification(count, new Date().getTime()));
                        Log.d("local_notification", recordKey + ": " + json + " // notificationFlag: " + notificationFlag);
                        preferenceHelper.save(recordKey, json);
                    }
                } else {
                    if (count == -1) {
                        preferenceHelper.save(notificationFlag, 1);
                        count = 0;
                    }
                    String json = gson.toJson(new LocalNotification(count, new Date().getTime()));
                    Log.d("local_notification", recordKey + ": " + json + " // notificationFlag: " + notificationFlag);
                    preferenceHelper.save(recordKey, json);
                }
                break;
        }
    }

    public void init2WayMessage() {

    }

    /**
     * arrayUnion adds the email to deletedBy only if it is not already there; once that change
     * reaches init, the conversation is no longer added or updated for this user.
     */
    public void setToDelete(String documentId, String email) {
        FirebaseFirestore.getInstance().collection("dreamteam/dreamteam/conversations").document(documentId).update("deletedBy", FieldValue.arrayUnion(email));
    }
}
