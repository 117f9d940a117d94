/*
 * Displays a notification list passed in the launching intent and keeps it current while the
 * screen is open. onCreate reads the list, binds it to the adapter, then fetches the member
 * profile. The profile's groups, plus "all" and the user's email (or only "anonymous" when there
 * is no email), become the participant filter of a Firestore snapshot listener. That listener
 * skips its first snapshot, merges added or modified one-way conversations into inboxList,
 * re-sorts by priority then date and refreshes the adapter. onDestroy removes the listener
 * registration so no callbacks arrive after the activity is gone.
 */
package com.lanletia.fragments.dashboard_v4;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.databinding.ActivityDashboardNotificationsBinding;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.models.Inbox;
import com.lanletia.models.MemberItem;
import com.lanletia.models.User;
import com.lanletia.presenter.ProfileInfoPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the notification list handed over by the launching screen, then adds or updates one-way
 * conversations that arrive while it is open.
 */
public class NotificationsActivity extends AppCompatActivity {

    private static final String TAG = "NotificationsActivity";

    ActivityDashboardNotificationsBinding binding;
    private List<Inbox> inboxList;
    private NotificationAdapter adapter;
    /**
     * Held so onDestroy can detach the snapshot listener; stays null if the profile request fails,
     * because the listener is only attached after a successful profile fetch.
     */
    ListenerRegistration messageListener;
    /**
     * Flipped to false by the listener's first callback, so every later callback is processed.
     */
    boolean isInitial = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_dashboard_notifications);

        binding.ivBack.setOnClickListener(v -> {
            finish();
        });

        binding.rlToolbar.setBackgroundColor(BasicUtils.getToolbarColor());
        binding.ivBack.setColorFilter(BasicUtils.getToolbarIconColor());
        BasicUtils.systemBarLollipop(this);

        // The launching intent must supply this extra; this same list object is what the adapter
        // is built with and what the snapshot listener edits and sorts.
        inboxList = (List<Inbox>) getIntent().getSerializableExtra("inbox_list");

        initAdapter();

        // Runs after initAdapter because the listener started from the profile callback calls
        // adapter.notifyDataSetChanged.
        getUserInfo();
    }

    private void initAdapter() {
        adapter = new NotificationAdapter(inboxList, false, (inbox, action, position) -> {

        });
        binding.rvNotification.setLayoutManager(new LinearLayoutManager(this));
        binding.rvNotification.setAdapter(adapter);
    }

    private void getUserInfo() {
        new ProfileInfoPresenter(
                binding.getRoot().getContext()
        ).getUserInfo(
                new ProfileInfoPresenter.OnGetProfileListener() {
                    @Override
                    public void onSuccessGetProfile(MemberItem memberItem) {
                        // A null or empty group list is replaced by a fresh list, so
                        // initNotificationListener can always add the user's own entries to it.
                        if (memberItem.getGroups() != null && memberItem.getGroups().size() > 0)
                            initNotificationListener(memberItem.getGroups());
                        else
                            initNotificationListener(new ArrayList<>());
                    }

                    @Override
                    public void onFailedGetProfile(String msg) {
                        // On failure only an error dialog is shown; no listener is attached, so
                        // the list stays as it was passed in.
                        Commons.displayMaterialAlertDialog(
                                binding.getRoot().getContext(),
                                getString(R.string.error),
                                msg,
                                true,
                                () -> {

                                });
                    }
                }
        );
    }

    /**
     * Builds the participants filter and attaches the snapshot listener; the entries are added to
     * the passed list itself.
     */
    private void initNotificationListener(List<String> groups) {
        final User user = AppController.getInstance().getDBAccess().getUser();
        if (user.getEmail() != null && !user.getEmail().isEmpty()) {
            groups.add("all");
            groups.add(user.getEmail());
        } else {
            groups.add("anonymous");
        }

        // keep the participant list within the array-contains-any query limit
        if (groups.size() > 10) {
            List<String> temp = new ArrayList<>();
            for (int i = 0; i < groups.size(); i++) {
                if (i == 8) break;
                temp.add(groups.get(i));
            }
            groups.clear();
            groups.add("all");
            groups.add(user.getEmail());
            groups.addAll(temp);
        }

        messageListener = FirebaseFirestore.getInstance()
                .collection("dreamteam/dreamteam/conversations")
                .whereArrayContainsAny("participants", groups)
                .addSnapshotListener((value, error) -> {
                    // the first snapshot only delivers the existing data, which is already shown
                    if (isFinishing() || isInitial) {
                        isInitial = false;
                        return;
                    }

                    // Errors are only logged; the displayed list stays unchanged.
                    if (error != null) {
                        Log.d(TAG, "Error getting message: " + error.getMessage());
                        return;
                    }

                    if (value != null) {
                        for (DocumentChange dc : value.getDocumentChanges()) {
                            Log.d(TAG, "DC TYPE: " + dc.getType());
                            if (dc.getType() == DocumentChange.Type.ADDED
                                    || dc.getType() == DocumentChange.Type.MODIFIED) {
                                Inbox mInbox = new Inbox();
                                HashMap lastMessage = (HashMap) dc.getDocument().get("lastMessage");
                                ArrayList participants = (ArrayList) dc.getDocument().get("participants");

                                mInbox.setInboxData(lastMessage, participants);
                                mInbox.setDocumentId(dc.getDocument().getId());
                                // Only documents whose last message carries isOneWay are added,
                                // in place of the conversation's entry when it is listed; all
                                // other changes are ignored.
                                if (lastMessage.containsKey("isOneWay")) {
                                    mInbox.setOneWay(true);
                                    boolean replaced = false;
                                    for (int i = 0; i < inboxList.size() && !replaced; i++) {
                                        if (mInbox.getDocumentId().equals(inboxList.get(i).getDocumentId())) {
                                            inboxList.set(i, mInbox);
                                            replaced = true;
                                        }
                                    }
                                    if (!replaced) inboxList.add(mInbox);
                                }
                            }
                        }

                        // Higher priority first, then newest date first; e.g. a priority-3 entry
                        // precedes a priority-0 entry regardless of date, and two priority-0
                        // entries are ordered by date descending.
                        Collections.sort(inboxList, (l1, l2) -> {
                            int compare = Long.compare(l2.getPriority(), l1.getPriority());
                            if (compare == 0) {
                                compare = Long.compare(l2.getDate(), l1.getDate());
                            }
                            return compare;
                        });

                        // Runs on every non-null snapshot, even when no change matched the one-way
                        // rule.
                        adapter.notifyDataSetChanged();
                    }

                    Log.d(TAG, "inbox list: " + inboxList.size());
                });
    }

    @Override
    protected void onDestroy() {
        // Null when the profile fetch failed or has not returned yet; otherwise removing it stops
        // further snapshot callbacks into a finished activity.
        if (messageListener != null) {
            messageListener.remove();
        }
        super.onDestroy();
    }
}
