/*
 * Shows the user's inbox as a swipeable list, fed by a live Firestore query on conversations whose
 * participants match the user's groups, and routes each tapped entry to the screen its type names.
 * onViewCreated reads the fragment arguments, starts the snapshot listener and then builds the
 * adapter over inboxList. The listener later rebuilds that list through ConversationsController,
 * while taps, swipes and activity results edit it in place. totalUnread is shared state: each
 * snapshot recomputes it, local edits decrement it, and updateNotificationCountLabel renders it.
 * Shift entries pass through a credentials check, an account fetch and, if needed, a token refresh
 * before ShiftHostActivity opens, and a RESULT_OK from it removes the local job offer entry.
 */
package com.lanletia.fragments.dashboard_v4.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.lanletia.AppController;
import com.lanletia.MainActivityV4;
import com.lanletia.R;
import com.lanletia.chat.ChatActivity;
import com.lanletia.databinding.FragmentNotificationsBinding;
import com.lanletia.firebase.DashboardNotificationController;
import com.lanletia.fragments.CareerResourcesActivity;
import com.lanletia.fragments.application_status.ApplicationStatusActivity;
import com.lanletia.fragments.onboarding.OnBoardingHostActivity;
import com.lanletia.fragments.rapid_deployment.ShiftHostActivity;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.fragments.rapid_deployment.profile.presenter.ProfilePresenter;
import com.lanletia.fragments.rapid_deployment.shift_presenter.ShiftPresenter;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.LiveDataUtil;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Inbox;
import com.lanletia.models.TimeSheet;
import com.lanletia.models.User;
import com.lanletia.timesheet.TimeSheetActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationsFragment extends Fragment {

    private static final String TAG = "NotificationsFragment";
    /**
     * Argument keys read in onViewCreated and initNotificationListener. The arguments Bundle and
     * the group list must both be present, because both are dereferenced directly.
     */
    public static final String LIST_OF_GROUP = "list_of_group";
    public static final String TIMESHEET = "timesheet";
    public static final String IS_SHOW_JOB_LIST = "show_job_list";
    /**
     * Opacity of a row at rest. The swipe fade subtracts from it, and clearView restores it.
     */
    public static final float ALPHA_FULL = 1.0f;

    private ConversationsController conversationsController;
    private NotificationAdapter notificationAdapter;
    private User user;
    private PreferenceHelper preferenceHelper;
    private int messageCount = 0;
    /**
     * Recomputed from inboxList on each snapshot, then decremented by hand when an entry is
     * removed, tapped or cleared by the shift flow.
     */
    private int totalUnread = 0;
    private List<String> listOfGroups;
    HashMap<String, Boolean> twoWayMessageList;
    /**
     * Kept so it can be removed before re-subscribing and again in onDestroyView.
     */
    ListenerRegistration messageListener;
    /**
     * Backing list for the adapter. The snapshot listener may swap the reference for lists
     * returned by ConversationsController, while swipes, taps and the shift result edit it by
     * index.
     */
    public List<Inbox> inboxList;
    private Context context;
    /**
     * Taken from the TIMESHEET argument. It may be null, in which case tapping a timesheet entry
     * opens nothing.
     */
    private TimeSheet timeSheet;
    private FragmentNotificationsBinding binding;
    /**
     * Decides which profile screen the toolbar profile icon opens.
     */
    private boolean isShowJobList;
    private NavController navController;
    /**
     * Replayed on the list after every visible change, so redraws caused by notifyDataSetChanged
     * fade in.
     */
    private Animation fadeAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentNotificationsBinding.inflate(inflater, container, false);
        // Kept for the rest of the view's life. Later callbacks use it for toasts, intents,
        // dialogs and presenters.
        context = binding.getRoot().getContext();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires the view to sit inside a NavHost. It is used for the close button and the job
        // list action.
        navController = Navigation.findNavController(view);
        conversationsController = new ConversationsController(binding.getRoot().getContext());
        user = AppController.getInstance().getDBAccess().getUser();
        preferenceHelper = PreferenceHelper.getInstance(context);
        fadeAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in);

        initThemeColor();

        //listeners
        binding.ivHamburger.setOnClickListener(v -> MainActivityV4.instance.toggleDrawer());
        binding.ivClose.setOnClickListener(v -> navController.popBackStack());
        binding.ivProfile.setOnClickListener(v -> openProfilePage());

        timeSheet = (TimeSheet) getArguments().getSerializable(TIMESHEET);
        isShowJobList = getArguments().getBoolean(IS_SHOW_JOB_LIST);

        // The listener is registered before the adapter exists. Its callbacks arrive later on the
        // main thread, by which time initNotificationAdapter has created inboxList.
        initNotificationListener();
        initNotificationAdapter();
    }

    private void initThemeColor() {
        int toolbarColor = BasicUtils.getToolbarColor();
        binding.toolbar.setBackgroundColor(toolbarColor);

        int iconColor = BasicUtils.getToolbarIconColor();
        binding.ivHamburger.setColorFilter(iconColor);
        binding.ivProfile.setColorFilter(iconColor);
    }

    private void initNotificationAdapter() {
        inboxList = new ArrayList<>();
        binding.rvNotification.setLayoutManager(new LinearLayoutManager(context));
        // Taps reported by the adapter and swipe removals below both end in
        // notificationAdapterAction.
        notificationAdapter = new NotificationAdapter(inboxList, this::notificationAdapterAction);
        binding.rvNotification.setAdapter(notificationAdapter);

        // Create a swipe callback that handles both left and right swipes
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // Read before removal so the same entry can be restored at the same index.
                int position = viewHolder.getAbsoluteAdapterPosition();
                Inbox inbox = inboxList.get(position);
                // The row always leaves first. For a local job offer it is reinserted straight
                // after, so the user sees it slide back.
                notificationAdapter.remove(position);

                // Local job offers stay listed and counted. Every other entry, local or from
                // Firestore, goes through the REMOVE path, which updates the count and clears the
                // entry at its source.
                if (inbox.getDocumentId().equals("local_notification") && inbox.getType().equals("job_offer")){
                    Toast.makeText(context, getString(R.string.accept_decline_shift_offer_to_clear), Toast.LENGTH_LONG).show();
                    // Put the job offer back, it can only be cleared by accepting or declining it
                    inboxList.add(position, inbox);
                    notificationAdapter.notifyDataSetChanged();
                    binding.rvNotification.startAnimation(fadeAnimation);
                }else {
                    notificationAdapterAction(inbox, NotificationAdapter.REMOVE, position);
                }
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Only swipe drawing is custom. Other action states fall back to the default
                // drawing.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    float itemHeight = itemView.getBottom() - itemView.getTop();

                    // Swiping right (to the right)
                    if (dX > 0) {
                        // dX is the signed offset. A positive value moves the row right, so the
                        // red strip runs from the row's left edge to dX and the icon sits 16dp in
                        // from the left.
                        Paint bgPaint = new Paint();
                        Drawable icon = getResources().getDrawable(R.drawable.ic_delete);
                        Bitmap iconBitmap = Commons.drawableToBitmap(icon);
                        bgPaint.setARGB(255, 255, 0, 0);  // Red background color

                        // Draw background for right swipe
                        c.drawRect(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom(), bgPaint);

                        // Draw the delete icon on the left side during right swipe
                        float iconMarginVertical = (itemHeight - iconBitmap.getHeight()) / 2;
                        // Centres the icon vertically. A 200px row with a 48px icon gives a 76px
                        // margin, so the icon's top sits 76px below the row's top.
                        float iconTop = itemView.getTop() + iconMarginVertical;
                        float iconLeft = itemView.getLeft() + convertDpToPx(16);
                        c.drawBitmap(iconBitmap, iconLeft, iconTop, bgPaint);

                    } else {
                        // Swiping left (to the left)
                        Paint bgPaint = new Paint();
                        // Here dX is negative, so right + dX lies left of the right edge and the
                        // strip widens as the row moves. For example, dX of -300 on a row ending
                        // at 1080 fills 780 to 1080.
                        Drawable icon = getResources().getDrawable(R.drawable.ic_delete);
                        Bitmap iconBitmap = Commons.drawableToBitmap(icon);
                        bgPaint.setARGB(255, 255, 0, 0);  // Red background color

                        // Draw background for left swipe
                        c.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), bgPaint);

                        // Draw the delete icon on the right side during left swipe
                        float iconMarginVertical = (itemHeight - iconBitmap.getHeight()) / 2;
                        float iconTop = itemView.getTop() + iconMarginVertical;
                        // Subtracts the icon width so the icon's right edge lands 16dp inside the
                        // row's right edge.
                        float iconLeft = itemView.getRight() - convertDpToPx(16) - iconBitmap.getWidth();
                        c.drawBitmap(iconBitmap, iconLeft, iconTop, bgPaint);
                    }

                    // Apply the alpha effect for the swiped item (fade effect)
                    final float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
                    // Fades with distance: alpha is 1 minus |dX| over the row width. Dragging
                    // 270px on a 1080px row gives 0.75.
                    viewHolder.itemView.setAlpha(alpha);
                    // The default onChildDraw is skipped for swipes, so the row has to be moved
                    // here by hand.
                    viewHolder.itemView.setTranslationX(dX);
                } else {
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // The base implementation undoes the translation set in onChildDraw. Alpha was set
                // here, so it is reset separately below.
                super.clearView(recyclerView, viewHolder);
                // a row put back or reused shows whole again
                viewHolder.itemView.setAlpha(ALPHA_FULL);
            }
        };

        // Attach the ItemTouchHelper to the RecyclerView
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        // Attaching installs the helper's touch handling on the list, and that handling drives the
        // callbacks above.
        itemTouchHelper.attachToRecyclerView(binding.rvNotification);
    }

    private int convertDpToPx(int dp) {
        // Scales by horizontal physical DPI over the 160 baseline. At 320 xdpi, 16dp becomes 32px;
        // Math.round keeps the result whole.
        return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * With REMOVE, adjusts the count and clears the entry at its source. Any other action is
     * treated as a tap: the entry is marked handled, then the screen for its type opens.
     */
    private void notificationAdapterAction(Inbox inbox, int action, int position) {
        if (action == NotificationAdapter.REMOVE){
            //on remove
            Log.d("delete_message", "Position: " + position + " // document id: " + inbox.getDocumentId());
            // Local entries count as unread whatever their flag says, so removing one always
            // lowers the count.
            if (inbox.isUnread() || inbox.getDocumentId().equals("local_notification")) {
                totalUnread--;
            }
            updateNotificationCountLabel();
            // Local entries that are not job offers are cleared through
            // DashboardNotificationController by type and id. Every other entry goes to
            // ConversationsController.setToDelete with the user's email.
            if (inbox.getDocumentId().equals("local_notification") && !inbox.getType().equals("job_offer")) {
                DashboardNotificationController dashboardNotificationController = new DashboardNotificationController();
                dashboardNotificationController.initClearNotification(inbox.getType(), inbox.getDocumentId());
            }else {
                ConversationsController conversationsController = new ConversationsController(context);
                conversationsController.setToDelete(inbox.getDocumentId(), user.getEmail());
            }

        }else {
            //On item click
            if (!inbox.getDocumentId().equals("local_notification") || !inbox.getType().equals("job_offer")) {
                // Tapping a local entry consumes it: it leaves both the list and the count.
                // Firestore entries stay listed but lose their unread flag, and the new count is
                // saved under notification_count.
                if (inbox.getDocumentId().equals("local_notification")) {
                    totalUnread--;
                    inboxList.remove(position);
                } else {
                    if (inbox.isUnread()) {
                        inboxList.get(position).setUnread(false);
                        totalUnread--;
                        preferenceHelper.save("notification_count", totalUnread);
                    }
                }
            }

            notificationAdapter.notifyDataSetChanged();
            binding.rvNotification.startAnimation(fadeAnimation);
            updateNotificationCountLabel();
            // A type not listed here matches no case, so the tap only refreshes the list and
            // label. job_offer and show_ondemand share the shift path.
            switch (inbox.getType()) {
                case "onboarding":
                    startActivity(new Intent(context, OnBoardingHostActivity.class));
                    break;
                case "job_offer":
                case "show_ondemand":
                    String userId = preferenceHelper.getString("com.lanletia.dreamteam_staff_up_app_rapid_deployment_user_id");
                    String token = preferenceHelper.getString("com.lanletia.dreamteam_staff_up_app_rapid_deployment_token");

                    // A missing user id, or a missing token, opens ShiftHostActivity with no
                    // profile. Otherwise the account is fetched first. getAccount receives true
                    // for show_ondemand as well, so both types set assign_shift.
                    if (userId == null || userId.isEmpty() || token == null){
                        onDemandLauncher.launch(new Intent(context, ShiftHostActivity.class));
                    }else {
                        getAccount(true);
                    }
                    break;
                case "timesheet":
                    openTimeSheet();
                    break;
                case "show_link":
                case "show_messages":
                case "message_activity":
                    // Launched for a result so that chatActivityLauncher receives the result when
                    // the chat closes.
                    chatActivityLauncher.launch(new Intent(context, ChatActivity.class));
                    break;
                case "show_joblist":
                    showJobList();
                    break;
                case "open_profile":
                    openProfilePage();
                    break;
                case "show_resources":
                    startActivity(new Intent(context, CareerResourcesActivity.class));
                    break;
                case "resume_review":
                    startActivity(new Intent(context, ApplicationStatusActivity.class));
                    break;
            }
        }
    }

    /**
     * Subscribes to conversations whose participants array contains any of the user's groups,
     * dropping any earlier subscription first. totalUnread stays zero until the first snapshot
     * recomputes it.
     */
    private void initNotificationListener() {
        totalUnread = 0;
        listOfGroups = getArguments().getStringArrayList(LIST_OF_GROUP);
        twoWayMessageList = new HashMap<>();

        if (messageListener != null) {
            messageListener.remove();
        }
        //apply group trimming
        List<String> listOfGroups = this.listOfGroups;
        // A list longer than ten is cut to ten query values: "all", the user's email, then the
        // first eight groups. With 15 groups, the loop copies indexes 0 to 7 and stops at 8,
        // giving 2 + 8 = 10.
        if (listOfGroups.size() > 10){
            List<String> trimedGroups = new ArrayList<>();
            for (int i = 0; i < listOfGroups.size(); i++) {
                if (i != 8) {
                    trimedGroups.add(listOfGroups.get(i));
                }else {
                    break;
                }
            }

            // Cleared only after the copy, since trimedGroups was read from this same list.
            listOfGroups.clear();
            listOfGroups.add("all");
            listOfGroups.add(user.getEmail());
            listOfGroups.addAll(trimedGroups);
        }

        Log.d(TAG, "group size: " + listOfGroups.size());
        for (String group : listOfGroups) {
            Log.d(TAG, "Groups: " + group);
        }

        // The first snapshot carries every matching document as a change. Later snapshots carry
        // only what changed since the previous one.
        messageListener = FirebaseFirestore.getInstance().collection("dreamteam/dreamteam/conversations")
                .whereArrayContainsAny("participants", listOfGroups)
                .addSnapshotListener((value, error) -> {
                    // Callbacks arriving after the fragment detaches are ignored, since they would
                    // touch the binding and string resources.
                    if (isAdded()){
                        if (error != null) {
                            Log.d(TAG, "Error getting message: " + error.getMessage());
                            // On error the spinner hides, but the list keeps whatever it already
                            // showed.
                            binding.pbNotifications.setVisibility(View.GONE);
                            return;
                        }

                        if (value != null) {
                            for (DocumentChange dc : value.getDocumentChanges()) {
                                // ConversationsController merges each change into inboxList and
                                // may hand back a replacement list through the callback.
                                conversationsController.init(user, inboxList, listOfGroups, dc, inbox -> inboxList = inbox);
                            }

                            //initialize local notification
                            conversationsController.initLocalNotificationCounter(inboxList);

                            //initialize sorting
                            inboxList = conversationsController.initSorting(inboxList);

                            //compute total unread
                            totalUnread = conversationsController.totalUnread(inboxList);
                            Log.d("notification_count", "Total Unread: " + totalUnread);
                        }

                        // Runs even when value is null, so list visibility and the label always
                        // follow the current inboxList and totalUnread.
                        checkInboxListCount();
                        updateNotificationCountLabel();
                        binding.pbNotifications.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Hides the list when it is empty. Otherwise it refreshes the adapter and replays the fade.
     */
    private void checkInboxListCount() {
        Log.d(TAG, "inbox list: " + inboxList.size());

        if (inboxList.size() > 0){
            binding.rvNotification.setVisibility(View.VISIBLE);
            notificationAdapter.notifyDataSetChanged();
            binding.rvNotification.startAnimation(fadeAnimation);
        }else {
            binding.rvNotification.setVisibility(View.GONE);
        }
    }

    private void updateNotificationCountLabel() {
        // Zero hides the label, one uses the singular word and anything above one the plural. A
        // count of 3, for example, formats as 3 with the plural string.
        binding.tvNotificationCount.setVisibility(totalUnread > 0 ? View.VISIBLE : View.GONE);

        String notificationsText;

        if (totalUnread > 1) {
            notificationsText = getString(R.string.notifications);
        }else {
            notificationsText = getString(R.string.notification);
        }

        // unread_notifications takes the count first and the word second.
        binding.tvNotificationCount.setText(String.format(getString(R.string.unread_notifications), totalUnread, notificationsText));
    }

    private void showJobList() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_dashboard",true);
        navController.navigate(R.id.action_notifications_fragment_to_job_list_fragment, bundle);
    }

    private void openTimeSheet() {
        // Without a timesheet argument, the tap does nothing.
        if (timeSheet != null) {
            Intent intent = new Intent(context, TimeSheetActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("time_sheet", timeSheet);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void openProfilePage() {
        if (isShowJobList){
            MainActivityV4.instance.openProfilePage();
        }else {
            openShiftProfilePage();
        }
    }

    private void openShiftProfilePage() {
        // Reads the profile LiveData through LiveDataUtil.observeOnce, then opens
        // ShiftHostActivity on its profile page with that value.
        LiveDataUtil.observeOnce(MainActivityV4.instance.profileViewModel.getUserProfile(), userProfile -> {
            Intent intent = new Intent(context, ShiftHostActivity.class);
            intent.putExtra("user_profile", userProfile);
            intent.putExtra("is_profile_page", true);
            startActivity(intent);
        });
    }

    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the fragment is created. On RESULT_OK, only the first local job offer is removed and
     * the count drops by one. The loop breaks right after removal, so the shifted indexes are
     * never read.
     */
    private final ActivityResultLauncher<Intent> onDemandLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            //remove the local job offer notification
            for (int i = 0; i < inboxList.size(); i++) {
                Inbox inbox = inboxList.get(i);
                if (inbox.getDocumentId().equals("local_notification") && inbox.getType().equals("job_offer")){
                    inboxList.remove(i);
                    notificationAdapter.notifyDataSetChanged();
                    binding.rvNotification.startAnimation(fadeAnimation);
                    totalUnread--;
                    updateNotificationCountLabel();
                    break;
                }
            }
        }
    });

    /**
     * Shows a progress dialog, then fetches the account. On success it opens ShiftHostActivity
     * through onDemandLauncher with the profile. On failure it shows the message. On an expired
     * session it refreshes the token, and a successful refresh calls this method again.
     */
    private void getAccount(boolean isJobOffer) {
        Log.d(TAG, "getAccount");
        Commons.showProgressDialog(context, getString(R.string.please_wait));

        ProfilePresenter profilePresenter = new ProfilePresenter(context);
        profilePresenter.getAccountInfo(new ProfilePresenter.OnGetAccountInfoListener() {
            @Override
            public void onSuccessGetAccountInfo(Profile profile) {
                // Drops the result if the fragment detached while the request ran.
                if (!isAdded()) return;

                Commons.hideProgressDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("profile", profile);
                Intent intent = new Intent(getContext(), ShiftHostActivity.class);
                if (isJobOffer){
                    intent.putExtra("assign_shift", true);
                }
                intent.putExtras(bundle);
                onDemandLauncher.launch(intent);
            }

            @Override
            public void onFailedGetAccountInfo(String message) {
                if (!isAdded()) return;

                Commons.hideProgressDialog();
                Commons.displayMaterialAlertDialog(context, "", message, true, () -> {
                    //do nothing
                });
            }

            @Override
            public void onSessionExpired() {
                // The progress dialog stays up during the refresh. refreshTokenOpenOnDemand hides
                // it on either outcome.
                Log.d(TAG, "onSessionExpired: refreshing token!");
                refreshTokenOpenOnDemand(isJobOffer);
            }
        });
    }

    private final ActivityResultLauncher<Intent> chatActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // getData is dereferenced directly, so a RESULT_OK must arrive with an Intent. The
            // count is only logged.
            int totalUnreadMessages = result.getData().getIntExtra("total_unread_counts", 0);
            Log.d(TAG, "total unread: " + totalUnreadMessages);
        }
    });

    /**
     * On success, hides the dialog and retries getAccount with the same flag, which shows a fresh
     * dialog. On failure, shows the message, and only for "User not found" opens ShiftHostActivity
     * when the dialog closes. That launch uses startActivity rather than onDemandLauncher, so no
     * result comes back here.
     */
    private void refreshTokenOpenOnDemand(boolean isJobOffer) {
        ShiftPresenter shiftPresenter = new ShiftPresenter(context);
        shiftPresenter.refreshToken(null, new ShiftPresenter.RefreshTokenListener() {
            @Override
            public void onSuccessRefreshToken() {
                if (!isAdded()) return;

                Commons.hideProgressDialog();
                getAccount(isJobOffer);
            }

            @Override
            public void onFailedRefreshToken(String message) {
                if (!isAdded()) return;

                Commons.hideProgressDialog();
                Commons.displayMaterialAlertDialog(context, "", message, true, () -> {
                    if (message.equals("User not found")) {
                        startActivity(new Intent(context, ShiftHostActivity.class));
                    }
                });
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Ends the Firestore subscription together with the view, because its callback writes into
        // the binding.
        if (messageListener != null) {
            messageListener.remove();
        }
    }
}
