/*
 * Runs the home dashboard screen. When the view is created it wires the card clicks, the
 * double-back exit and several listeners held by the host activity, then builds a two-row
 * horizontal notification strip backed by inboxList. App settings, profile, onboarding, timesheet,
 * job offer and shift results all arrive asynchronously. Each one updates a badge or adds a local
 * notification, then calls initDisplayingNotificationCard, which recounts, sorts and redraws the
 * strip. A Firestore snapshot listener on conversations whose participants match the user's groups
 * fills inboxList through ConversationsController; it is replaced on each profile load and each
 * refresh, and removed in onDestroyView.
 */
package com.lanletia.fragments.dashboard_v4;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;
import com.lanletia.AppController;
import com.lanletia.MainActivityV4;
import com.lanletia.R;
import com.lanletia.ReferAFriendActivity;
import com.lanletia.WebViewActivity;
import com.lanletia.chat.ChatActivity;
import com.lanletia.databinding.FragmentHomeDashboardBinding;
import com.lanletia.firebase.DashboardNotificationController;
import com.lanletia.firebase.LanleTiaMessagingService;
import com.lanletia.fragments.CareerResourcesActivity;
import com.lanletia.fragments.alerts_matches.presenter.JobAlertResponse;
import com.lanletia.fragments.alerts_matches.presenter.JobListPaginationPresenter;
import com.lanletia.fragments.application_status.ApplicationStatusActivity;
import com.lanletia.fragments.dashboard_v4.notifications.ConversationsController;
import com.lanletia.fragments.onboarding.OnBoardingHostActivity;
import com.lanletia.fragments.onboarding.presenter.OnBoardingPresenter;
import com.lanletia.fragments.onboarding.presenter.OnBoardingResponse;
import com.lanletia.fragments.rapid_deployment.ShiftHostActivity;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.fragments.rapid_deployment.model.Shift;
import com.lanletia.fragments.rapid_deployment.profile.presenter.ProfilePresenter;
import com.lanletia.fragments.rapid_deployment.shift_presenter.ShiftPresenter;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.LiveDataUtil;
import com.lanletia.helpers.MyBounceInterpolator;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.AppSettingsResponse;
import com.lanletia.models.Company;
import com.lanletia.models.DashboardLabel;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.Inbox;
import com.lanletia.models.Job;
import com.lanletia.models.JobCountUnread;
import com.lanletia.models.JobSearchBody;
import com.lanletia.models.JobSearchIn;
import com.lanletia.models.MemberItem;
import com.lanletia.models.MessagesLabel;
import com.lanletia.models.MoreJobs;
import com.lanletia.models.OnDemandLabel;
import com.lanletia.models.ReferUsLabel;
import com.lanletia.models.TimeKeepingLabel;
import com.lanletia.models.TimeSheet;
import com.lanletia.models.User;
import com.lanletia.presenter.AddUserToOfficeNotifGroupPresenter;
import com.lanletia.presenter.AppSettingsPresenter;
import com.lanletia.presenter.LocationPresenter;
import com.lanletia.timesheet.TimeSheetActivity;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Reads and writes fields on the static MainActivityV4.instance throughout, so that activity must
 * already exist and host this fragment whenever the view is created, resumed or destroyed.
 */
public class DashboardFragment extends Fragment {
    private static final String TAG = "DashboardFragment";
    private FragmentHomeDashboardBinding binding;
    private PreferenceHelper preferenceHelper;
    private TimeSheet timeSheet;
    /**
     * Starts as true, so until app settings arrive the on-demand card and the profile routing
     * behave as a job-list client. The settings callback sets it to false only when both the job
     * list and on-demand are enabled, and saves it as "is_non_on_demand_client".
     */
    private boolean isShowJobList = true;
    private User user;
    private int shortAnimationDuration;
    /**
     * Holds the item view that the snap helper centred when the strip last stopped scrolling; its
     * adapter position gives the indicator page.
     */
    View adapterCenterView;
    private NavController navController;
    /**
     * Holds the participant values used by the conversations query. It starts from the user's
     * email state in initNotifications, gains the profile's groups, may be trimmed in place to ten
     * by initNotificationListener, and is passed as-is to the notifications screen.
     */
    private List<String> listOfGroups;
    private Context context;
    /**
     * Shared by the adapter, ConversationsController and the refresh, resume and removal paths.
     * Each path that changes it here follows with an adapter notify call so the strip does not
     * show stale rows.
     */
    private List<Inbox> inboxList;
    private NotificationAdapter notificationAdapter;
    GridLayoutManager gridLayoutManager;
    PagerSnapHelper pagerSnapHelper;
    NotificationIndicatorAdapter indicatorAdapter;
    private ConversationsController conversationsController;
    private boolean hasNotification = false;
    /**
     * The one live conversations subscription. It is removed before a new one is made, so
     * refreshes and repeated profile loads do not stack listeners that add the same conversations
     * twice.
     */
    ListenerRegistration messageListener;
    HashMap<String, Boolean> twoWayMessageList;
    /**
     * Kept across back presses so the second press can check whether this Snackbar is still on
     * screen.
     */
    private Snackbar exitToast;
    /**
     * Created once per view by initNotificationAndOnBoardingWiggle, cancelled and set to null in
     * onDestroyView so that the next view creates its own.
     */
    CountDownTimer notificationsAnimationCountDownTimer;
    /**
     * Type codes received from push messages through the messaging service listener and passed to
     * showNotificationMessage and ConversationsController's local notification builder; the values
     * must match what those callers send.
     */
    public static final int ON_BOARDING_NOTIFICATION = 0;
    public static final int MESSAGE_NOTIFICATION = 1;
    public static final int ON_DEMAND_NOTIFICATION = 2;
    public static final int TIME_KEEPING_NOTIFICATION = 3;
    public static final int JOB_LIST_NOTIFICATION = 4;
    public static final int SHIFT_FILLED = 5;
    public static final int ASSIGNED_SHIFT = 6;
    public static final int JOB_OFFER = 7;
    public static final int CANCEL_SHIFT = 8;
    boolean isNotificationShown = false;
    String userIdTopic;
    int messageCount = 0;

    /**
     * Registered as a field initializer because registerForActivityResult has to run before the
     * fragment is started; both chat entry points launch through it.
     */
    private final ActivityResultLauncher<Intent> chatActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> result.getResultCode()
    );


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        // The binding is then used by every later callback.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_home_dashboard, container, false);
        return binding.getRoot();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Found from the created view. The fragment must sit in a navigation graph, which
        // openNotifications and showJobList rely on.
        navController = Navigation.findNavController(view);
        // Taken from the inflated root and reused for every intent, presenter and preference call
        // below.
        context = binding.getRoot().getContext();
        // Retrieve and cache the system's default "short" animation time.
        shortAnimationDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        // One controller serves the conversations listener, the job offer count and the card
        // redraw, so all of them work on the same inboxList.
        conversationsController = new ConversationsController(context);
        // Read from the local database here. onResume and callOnBoardingPresenter read it again,
        // so later profile edits show up.
        user = AppController.getInstance().getDBAccess().getUser();
        preferenceHelper = AppController.getInstance().preferenceHelper;

        // set user selected theme color
        binding.toolbar.setBackgroundColor(BasicUtils.getToolbarColor());
        binding.ivHamburger.setColorFilter(BasicUtils.getToolbarIconColor());
        binding.cardNotificationV2.setStrokeColor(BasicUtils.getToolbarColor());

        binding.ivHamburger.setOnClickListener(view1 -> MainActivityV4.instance.toggleDrawer());
        binding.cardMessage.setOnClickListener(view12 -> {
            Intent intent = new Intent(context, ChatActivity.class);
            chatActivityLauncher.launch(intent);
        });

        // Dismissing hides the card and raises totalUnread by one before saving it. For example, 3
        // becomes a stored "notification_count" of 4. The next initDisplayingNotificationCard
        // recomputes totalUnread from the inbox and overwrites it.
        binding.ivCloseNotification.setOnClickListener(view13 -> {
            binding.cardNotificationV2.setVisibility(View.GONE);
            ++totalUnread;
            Log.d("notification_count", "Total unread: " + totalUnread);
            preferenceHelper.save("notification_count", totalUnread);
        });
        // The card and the bell icon both open the same notifications screen with the same bundle.
        binding.cardNotificationV2.setOnClickListener(view14 -> openNotifications());
        binding.ivNotification.setOnClickListener(view15 -> openNotifications());
        // A placeholder greeting; onResume replaces it once the user has a first name.
        binding.tvWelcome.setText(getString(R.string._welcome) + "!");
        binding.cardTimekeeping.setOnClickListener(view16 -> openTimeSheet());
        binding.tvMoreJobs.setOnClickListener(view17 -> showJobList());
        // Opens the web referral page only when the allow flag is true and a referral URL has been
        // saved; in any other case the native referral screen opens.
        binding.cardReferAFriend.setOnClickListener(view18 -> {
            boolean isEnabled = preferenceHelper.getBoolean("allow_staffing_referral_url");
            boolean hasUrl = preferenceHelper.contains("staffing_referral_url");

            if (isEnabled && hasUrl) {
                String referralUrl = preferenceHelper.getString("staffing_referral_url");
                Intent intent = new Intent(context, WebViewActivity.class);

                if (!(referralUrl.contains("http://") || referralUrl.contains("https://"))) {
                    referralUrl = "http://" + referralUrl;
                }

                // Each user field is added only when it is non-empty. Only the email part has no
                // leading '&', so with all four present the query reads
                // ambassador[email]=…&ambassador[first_name]=…&ambassador[last_name]=…&ambassador[phone]=….
                String email = user.getEmail().isEmpty() ? "" : "ambassador[email]=" + user.getEmail();
                String firstName = user.getFirstName().isEmpty() ? "" : "&ambassador[first_name]=" + user.getFirstName();
                String lastName = user.getLastName().isEmpty() ? "" : "&ambassador[last_name]=" + user.getLastName();
                String phone = user.getPhone().isEmpty() ? "" : "&ambassador[phone]=" + user.getPhone();

                String staffingUrl;
                // A URL containing "secure_token" is treated as already having a query, so the
                // user fields are joined with '&'; any other URL starts its query with '?'.
                if (referralUrl.contains("secure_token")) {
                    staffingUrl = referralUrl + "&" + email + firstName + lastName + phone;
                } else {
                    staffingUrl = referralUrl + "?" + email + firstName + lastName + phone;
                }

                Log.d(TAG, "staffing url: " + staffingUrl);

                intent.putExtra("web_url", staffingUrl);
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, ReferAFriendActivity.class);
                startActivity(intent);
            }
        });
        // What this card does depends on isShowJobList, which the app settings callback sets;
        // before settings arrive it opens the job list.
        binding.cardOndemand.setOnClickListener(view19 -> {
            if (isShowJobList) {
                // isShowJobList is true then show job list on dashboard instead of shift
                showJobList();
            } else {
                initShiftsPage();
            }
        });
        // A static hook on the messaging service that this view replaces each time it is created.
        // The isAdded guard stops pushes that arrive while detached from touching the binding.
        // Each push redraws the card first and then handles its type; CANCEL_SHIFT has no branch
        // in showNotificationMessage, so its job offer reload is done here.
        LanleTiaMessagingService.pushNotificationListener = type -> {
            Log.d(TAG, "notification listener type: " + type);
            if (isAdded()) {
                initDisplayingNotificationCard();
                showNotificationMessage(type, true);
                if (type == CANCEL_SHIFT) {
                    getJobOffers();
                }
            }
        };
        // Called by the host after a job offer is answered. An accepted shift reloads the
        // timesheet badge as a confirmed offer; job offers are reloaded for any result.
        // onDestroyView clears this hook.
        MainActivityV4.instance.acceptOnDemandJobOfferListener = result -> {
            // 1 = accept job offer
            if (result == ShiftPresenter.ACCEPT_SHIFT) {
                initTimeSheetCounter(true);
            }
            getJobOffers();
        };

        // Uniform auto-size exists only from API 26 (O), so older devices keep the layout's fixed
        // text size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            binding.tvWelcome.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
        // press back twice to exit the app
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // A second press while the previous Snackbar is still visible, within the
                // LENGTH_SHORT window, finishes the host activity. Otherwise a new Snackbar with
                // centred text is shown and becomes the one checked next time.
                if (exitToast != null && exitToast.getView().isShown()) {
                    // if toast is shown, therefore user clicked back button before toast timeout
                    MainActivityV4.instance.finish();
                } else {
                    exitToast = Snackbar.make(binding.getRoot(), R.string.press_again_to_exit, Snackbar.LENGTH_SHORT);
                    TextView tv = exitToast.getView().findViewById(R.id.snackbar_text);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    exitToast.show();
                }
            }
        };
        // Tied to the view lifecycle owner, so the callback is dropped when the view is destroyed
        // and a recreated view does not add a second one.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        // initNotifications must run before initNotificationAdapter only to fill the groups. The
        // adapter call creates inboxList, which the profile callback and refresh clear, so both
        // calls must finish before any of those callbacks can fire.
        initNotifications();
        initNotificationAdapter();
        // load app settings to decide which dashboard cards to show
        MainActivityV4.instance.callAppSettingPresenter(true);
        // Pull to refresh reloads settings and onboarding, empties the inbox and listens again, so
        // the conversations are delivered afresh. The spinner is stopped by the on-demand and job
        // list callbacks, not here.
        binding.swipeLayout.setOnRefreshListener(() -> {
            MainActivityV4.instance.callAppSettingPresenter(true);
            callOnBoardingPresenter();
            messageCount = 0;
            inboxList.clear();
            notificationAdapter.notifyDataSetChanged();
            initNotificationListener(listOfGroups);
        });
        // Replaced on every view creation and fired by callAppSettingPresenter from creation,
        // refresh and onResume. Each success shows the on-demand card and reloads the timesheet
        // before deciding what the card counts.
        MainActivityV4.instance.onGetAppSettingListener = new MainActivityV4.OnGetAppSettingListener() {
            @Override
            public void onSuccessGetAppSetting(AppSettingsResponse res) {
                if (isAdded()) {
                    binding.cardOndemand.setVisibility(View.VISIBLE);
                    getTimeSheet();
                    Log.d(TAG, "show onDemand: " + res.isShowOnDemand() + " // show job list: " + res.isShowJobList());
                    // The nested checks make the "more jobs" link visible only when both flags are
                    // true. For example, job list true and on-demand false leaves it GONE.
                    int visible = View.GONE;
                    if (res.isShowJobList()) {
                        // admin allows job list to be shown on dashboard
                        if (res.isShowOnDemand()) {
                            // admin allows job list and onDemand to be shown on dashboard
                            visible = View.VISIBLE;
                        }
                    }
                    binding.tvMoreJobs.setVisibility(visible);
                    // With both flags on, the card is labelled as shifts and its badge comes from
                    // getOnDemandAccount. Otherwise it is labelled as the job list and the badge
                    // comes from callJobListPresenter. Either path stops the pull-to-refresh
                    // spinner when it ends.
                    if (res.isShowOnDemand() && res.isShowJobList()) {
                        // admin allows job list and onDemand to be shown on dashboard
                        binding.tvOndemandLabel.setText(getString(R.string._shifts));
                        isShowJobList = false;
                        getOnDemandAccount();
                    } else {
                        binding.tvOndemandLabel.setText(getString(R.string.job_list));
                        isShowJobList = true;
                        callJobListPresenter();
                    }
                    preferenceHelper.save("is_non_on_demand_client", isShowJobList);

                    // The profile icon goes to the shift profile when on-demand is enabled, and to
                    // the host's own profile page otherwise. This decision uses the settings flag,
                    // not isShowJobList.
                    binding.ivProfile.setColorFilter(BasicUtils.getToolbarIconColor());
                    binding.ivProfile.setOnClickListener(view17 -> {
                        if (res.isShowOnDemand()) {
                            openShiftProfilePage();
                        } else {
                            MainActivityV4.instance.openProfilePage();
                        }
                    });
                    // Checked on each settings success; the dialog itself is limited by the host's
                    // shown flag and the open counter.
                    initProfileReminderDialog();
                    // Server labels override the card texts and icons. Without them only the
                    // refer-a-friend text is set, from preferences or the default string.
                    if (res.getDashboardLabel() != null) {
                        initDashboardLabel(res.getDashboardLabel());
                    } else {
                        binding.tvReferAFriend.setText(getReferAFriendText());
                    }
                }
            }

            @Override
            public void onFailedGetAppSetting() {
                if (isAdded()) {
                    getTimeSheet();
                    binding.cardOndemand.setVisibility(View.GONE);
                }
            }
        };
    }

    private void openCareerResources(@NonNull View view) {
        Intent intent = new Intent(context, CareerResourcesActivity.class);
        startActivity(intent);
    }

    /**
     * Paging state for the indicator. Each page of the two-row strip is one column holding two
     * items.
     */
    int totalPageCount = 0;
    int indicatorSelectedPosition = 0;

    /**
     * Builds at most one 10-second timer per view, guarded by the null check. Its onFinish
     * restarts it, so the visible notification and onboarding labels shake every 10 seconds. When
     * the notification card is already showing, the first shake is posted 500 ms after creation
     * instead of waiting a full cycle.
     */
    private void initNotificationAndOnBoardingWiggle() {
        Log.d("bell_counter", "initNotificationAndOnBoardingWiggle");
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        // Captured now only for the immediate first shake; each timer cycle reads the visibility
        // again.
        isNotificationShown = binding.cardNotificationV2.getVisibility() == View.VISIBLE;
        if (notificationsAnimationCountDownTimer == null) {
            Log.d("bell_counter", "init bell notification counter");
            notificationsAnimationCountDownTimer = new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (isAdded()) {
                        // Restarting from onFinish is what makes the timer repeat. Once the
                        // fragment is detached the guard skips the restart and the chain ends.
                        notificationsAnimationCountDownTimer.start();
                        boolean isOnBoardingShown = binding.cardOnboardingV2.getVisibility() == View.VISIBLE;
                        // get and set current notification card visibility
                        isNotificationShown = binding.cardNotificationV2.getVisibility() == View.VISIBLE;
                        if (isNotificationShown) {
                            binding.tvNotificationLabel.startAnimation(animation);
                        }
                        if (isOnBoardingShown) {
                            binding.tvOnboardingLabel.startAnimation(animation);
                        }
                    }
                }
            }.start();
            if (isNotificationShown) {
                new Handler().postDelayed(() -> binding.tvNotificationLabel.startAnimation(animation), 500);
            }
        }
    }

    /**
     * The cast holds because initNotifications builds listOfGroups as an ArrayList. timeSheet may
     * still be null if the timesheet lookup has not succeeded.
     */
    private void openNotifications() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list_of_group", (ArrayList<String>) listOfGroups);
        bundle.putSerializable("timesheet", timeSheet);
        bundle.putBoolean("show_job_list", isShowJobList);
        navController.navigate(R.id.action_dashboard_fragment_to_notificationsFragment, bundle);
    }

    private void initShiftsPage() {
        openShiftPage();
    }

    private void openShiftPage() {
        // open the shift page with the account info if a profile exists, otherwise the sign up page
        LiveDataUtil.observeOnce(MainActivityV4.instance.profileViewModel.getUserProfile(), userProfile -> {
            if (userProfile != null) {
                getAccount(false);
            } else {
                startActivity(new Intent(context, ShiftHostActivity.class));
            }
        });
    }

    /**
     * Each section overrides the default text or icon only when the server value is present and
     * non-empty. Icons load through Picasso with the bundled drawable as a placeholder until the
     * image arrives. Only the refer-us label falls back to getReferAFriendText; the other labels
     * keep the layout's text.
     */
    private void initDashboardLabel(DashboardLabel dashboardLabel) {
        if (dashboardLabel.getMoreJobs() != null) {
            MoreJobs moreJobs = dashboardLabel.getMoreJobs();

            if (moreJobs != null && !moreJobs.getLabel().isEmpty()) {
                binding.tvMoreJobs.setText(moreJobs.getLabel());
            }
        }
        if (dashboardLabel.getMessagesLabel() != null) {
            MessagesLabel messagesLabel = dashboardLabel.getMessagesLabel();

            if (messagesLabel.getLabel() != null && !messagesLabel.getLabel().isEmpty()) {
                binding.tvMessage.setText(messagesLabel.getLabel());
            }
            if (messagesLabel.getIcon() != null && !messagesLabel.getIcon().isEmpty()) {
                Picasso.get()
                        .load(messagesLabel.getIcon())
                        .placeholder(R.drawable.messages_icon)
                        .into(binding.ivMessages);
            }
        }
        if (dashboardLabel.getReferUsLabel() != null) {
            ReferUsLabel referUsLabel = dashboardLabel.getReferUsLabel();
            if (referUsLabel.getLabel() != null && !referUsLabel.getLabel().isEmpty()) {
                binding.tvReferAFriend.setText(referUsLabel.getLabel());
            } else {
                binding.tvReferAFriend.setText(getReferAFriendText());
            }
            if (referUsLabel.getIcon() != null && !referUsLabel.getIcon().isEmpty()) {
                Picasso.get()
                        .load(referUsLabel.getIcon())
                        .placeholder(R.drawable.refer_us_icon)
                        .into(binding.ivReferAFriend);
            }
        }
        if (dashboardLabel.getOnDemandLabel() != null) {
            OnDemandLabel onDemandLabel = dashboardLabel.getOnDemandLabel();
            if (onDemandLabel.getLabel() != null && !onDemandLabel.getLabel().isEmpty()) {
                binding.tvOndemandLabel.setText(onDemandLabel.getLabel());
            }
            if (onDemandLabel.getIcon() != null && !onDemandLabel.getIcon().isEmpty()) {
                Picasso.get()
                        .load(onDemandLabel.getIcon())
                        .placeholder(R.drawable.ondemand_icon)
                        .into(binding.imageView6);
            }
        }
        if (dashboardLabel.getTimeKeepingLabel() != null) {
            TimeKeepingLabel timeKeepingLabel = dashboardLabel.getTimeKeepingLabel();
            if (timeKeepingLabel.getLabel() != null && !timeKeepingLabel.getLabel().isEmpty()) {
                binding.tvTimekeeping.setText(timeKeepingLabel.getLabel());
            }
            if (timeKeepingLabel.getIcon() != null && !timeKeepingLabel.getIcon().isEmpty()) {
                Picasso.get()
                        .load(timeKeepingLabel.getIcon())
                        .placeholder(R.drawable.time_keeping_icon)
                        .into(binding.ivTimekeeping);
            }
        }
    }

    /**
     * Simple bounce animation for views.
     */
    private void toggleVisibleAnimation(View toolTip) {
        // Loads the bounce animation and gives it the custom interpolator. Callers use it to draw
        // attention when a card or badge becomes visible or changes.
        final Animation anim = AnimationUtils.loadAnimation(context, R.anim.bounce);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.1, 20);
        anim.setInterpolator(interpolator);
        toolTip.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Creates inboxList itself, so any code that clears or fills the inbox depends on this having
     * run. With two spans and a horizontal orientation the grid lays items out top then bottom in
     * each column, and the snap helper pages by column.
     */
    private void initNotificationAdapter() {
        inboxList = new ArrayList<>();
        gridLayoutManager = new GridLayoutManager(context, 2, LinearLayoutManager.HORIZONTAL, false);
        binding.rvNotification.setLayoutManager(gridLayoutManager);
        // The adapter reports either a removal, which updates the strip and clears the stored
        // notification, or a tap, which routes by the item's type string.
        notificationAdapter = new NotificationAdapter(inboxList, true, (item, action, position) -> {
            if (action == NotificationAdapter.REMOVE) {
                // notifyItemRangeChanged from the removed index rebinds the rows that shifted
                // down. For example, removing index 1 of 4 moves old indexes 2 and 3 to 1 and 2.
                inboxList.remove(position);
                notificationAdapter.notifyItemRemoved(position);
                notificationAdapter.notifyItemRangeChanged(position, inboxList.size());
                // The new count comes from the badge text, not from inboxList. A badge of "3"
                // becomes 2 and is redrawn; an empty badge counts as 0, which switches the strip
                // to the empty state.
                String notificationCount = binding.tvNotificationCount.getText().toString();
                Log.d(TAG, "inbox count string: " + notificationCount);
                int inboxCount = 0;
                if (!notificationCount.isEmpty()) {
                    inboxCount = Integer.parseInt(notificationCount) - 1;
                }
                Log.d(TAG, "inbox count: " + inboxCount);
                if (inboxCount == 0) {
                    // no notifications left, show the empty state instead
                    binding.rvNotification.setVisibility(View.GONE);
                    binding.rvNotificationIndicator.setVisibility(View.GONE);
                    binding.rlNotificationCount.setVisibility(View.GONE);
                    binding.tvNoNotification.setVisibility(View.VISIBLE);
                } else {
                    // display new inbox count
                    binding.tvNotificationCount.setText(String.valueOf(inboxCount));
                }
                // clear the removed notification
                new DashboardNotificationController().initClearNotification(item.getType(), item.getDocumentId());
            } else {
                // Unrecognised type strings fall through the switch and do nothing on tap.
                switch (item.getType()) {
                    case "show_link", "show_messages", "message_activity" ->
                            chatActivityLauncher.launch(new Intent(context, ChatActivity.class));
                    // Stored on-demand credentials decide the target: a null or empty user id, or
                    // a null token, opens the sign-up host; otherwise the account is fetched and
                    // the shift screen opens with assign_shift set.
                    case "show_ondemand" -> {
                        String userId = preferenceHelper.getString("com.lanletia.dreamteam_staff_up_app_rapid_deployment_user_id");
                        String token = preferenceHelper.getString("com.lanletia.dreamteam_staff_up_app_rapid_deployment_token");
                        if (userId == null || userId.isEmpty() || token == null) {
                            startActivity(new Intent(context, ShiftHostActivity.class));
                        } else {
                            getAccount(true);
                        }
                    }
                    // This routing uses isShowJobList, so it matches the profile icon only when
                    // the settings flags put the client in the same mode.
                    case "open_profile" -> {
                        if (isShowJobList) {
                            MainActivityV4.instance.openProfilePage();
                        } else {
                            openShiftProfilePage();
                        }
                    }
                    case "show_joblist" -> showJobList();
                    case "show_resources" ->
                            startActivity(new Intent(context, CareerResourcesActivity.class));
                    case "timesheet" -> openTimeSheet();
                    case "onboarding" -> {
                        startActivity(new Intent(context, OnBoardingHostActivity.class));
                    }
                    // Handled the same way as show_ondemand: missing credentials open the sign-up
                    // host, otherwise the account is fetched with assign_shift set.
                    case "job_offer" -> {
                        String userId = preferenceHelper.getString("com.lanletia.dreamteam_staff_up_app_rapid_deployment_user_id");
                        String token = preferenceHelper.getString("com.lanletia.dreamteam_staff_up_app_rapid_deployment_token");
                        if (userId == null || userId.isEmpty() || token == null) {
                            startActivity(new Intent(context, ShiftHostActivity.class));
                        } else {
                            getAccount(true);
                        }
                    }
                    case "resume_review" ->
                            startActivity(new Intent(context, ApplicationStatusActivity.class));
                }
            }
        });
        // The indicator adapter wraps notificationAdapter so it can size its dots from the same
        // data.
        pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(binding.rvNotification);
        binding.rvNotification.setAdapter(notificationAdapter);
        indicatorAdapter = new NotificationIndicatorAdapter(notificationAdapter);
        binding.rvNotificationIndicator.setAdapter(indicatorAdapter);

        binding.rvNotification.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs only when scrolling stops. The snapped item's position is halved because
                // each page is one column of two items. For example, 5 items with item 3 snapped
                // give page 1 of 5 / 2 = 2 pages by integer division.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapterCenterView = pagerSnapHelper.findSnapView(gridLayoutManager);
                    totalPageCount = gridLayoutManager.getItemCount() / 2;
                    indicatorSelectedPosition = gridLayoutManager.getPosition(adapterCenterView) / 2;
                    indicatorAdapter.setSelected(indicatorSelectedPosition);
                    indicatorAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Seeds the groups from the stored user. Without an email the user belongs only to
     * "anonymous"; otherwise the groups are "all" and the email. The profile listener registered
     * here adds the rest once the host loads the profile.
     */
    private void initNotifications() {
        Log.d(TAG, "initNotifications: ");
        listOfGroups = new ArrayList<>();
        if (user.getEmail() == null || user.getEmail().isEmpty()) {
            // a user without an email only belongs to the anonymous group
            listOfGroups.clear();
            listOfGroups.add("anonymous");
        } else {
            listOfGroups.add("all");
            listOfGroups.add(user.getEmail());
        }
        // Fired after the host's profile request, which onResume makes on every resume, so this
        // callback and the listener restart it performs repeat each time the screen returns.
        MainActivityV4.instance.onGetUserProfileListener = new MainActivityV4.OnGetUserProfileListener() {
            @Override
            public void onSuccessGetUserProfile(MemberItem memberItem) {
                if (isAdded()) {
                    if (memberItem.getGroups() != null && memberItem.getGroups().size() > 0) {
                        // each resume fetches the profile again, so groups already listed are skipped
                        for (String group : memberItem.getGroups()) {
                            if (!listOfGroups.contains(group)) listOfGroups.add(group);
                        }
                    }
                    // subscribe to unique userId for recipient
                    userIdTopic = user.userID + "-android";
                    String userId = user.userID;

                    // A non-empty connected user id replaces the stored user id for both the topic
                    // and the crash keys. For example, id "abc" gives the topic "abc-android".
                    if (memberItem.getConnectedUserId() != null) {
                        if (!memberItem.getConnectedUserId().isEmpty()) {
                            userIdTopic = memberItem.getConnectedUserId() + "-android";
                            userId = memberItem.getConnectedUserId();
                        }
                    }
                    // Attaches the effective user id and profile email to Crashlytics reports for
                    // this session.
                    AppController.getInstance().setCrashlyticsCustomKey("user_id", userId);
                    AppController.getInstance().setCrashlyticsCustomKey("user_email", memberItem.getEmail());
                    // Subscribing to the per-user topic lets pushes addressed to this user reach
                    // the messaging service listener set in onViewCreated.
                    FirebaseMessaging.getInstance()
                            .subscribeToTopic(userIdTopic)
                            .addOnCompleteListener(task -> {
                                Log.d(TAG, "Successfully subscribed to topic  userId: " + userIdTopic);
                            });

                    // A new snapshot listener first delivers every matching conversation as ADDED,
                    // so the inbox is emptied first to keep rows from doubling.
                    messageCount = 0;
                    inboxList.clear();
                    notificationAdapter.notifyDataSetChanged();
                    initNotificationListener(listOfGroups);
                }
            }

            @Override
            public void onFailedGetUserProfile(String msg) {
                // After the error dialog is dismissed the listener still starts, using only the
                // groups collected so far.
                if (isAdded()) {
                    Commons.displayMaterialAlertDialog(binding.getRoot().getContext(),
                            getString(R.string.error), msg, true, () -> {
                                initNotificationListener(listOfGroups);
                            });
                }
            }
        };
    }

    /**
     * Resets the map, removes any previous subscription, trims the list if needed and opens one
     * new listener. Each snapshot passes conversation changes to the controller, updates the
     * message badge and redraws the card once per batch.
     */
    private void initNotificationListener(List<String> list) {
        Log.d(TAG, "initNotificationListener: ");
        twoWayMessageList = new HashMap<>();
        if (messageListener != null) {
            messageListener.remove();
        }
        // When more than ten groups are collected, the list is rebuilt as "all", the user's email
        // and the first eight groups after those two, so the query gets at most ten values. For example,
        // twelve groups become 2 + 8 = 10. The list is cleared and refilled in place, so the
        // caller's listOfGroups is trimmed too, and the trimmed list is what openNotifications
        // later passes on.
        if(list.size()>10){
            List<String> groupLimit=new ArrayList<>();
            // The loop stops when i reaches 8, so it copies indexes 2 through 9 and never reads
            // past index 9 of a list longer than ten.
            for(int i=0;i<list.size();i++){
                if(i!=8) {
                    groupLimit.add(list.get(i + 2));
                }else
                    break;
            }
            list.clear();
            list.add("all");
            list.add(user.getEmail());
            list.addAll(groupLimit);
        }
        Log.d(TAG, "group size: " + list.size());
        for (String l : list) {
            Log.d(TAG, "Groups: " + l);
        }
        // The query matches conversations whose participants array holds any value in the list, so
        // list must be non-empty; initNotifications always adds at least one group.
        messageListener = FirebaseFirestore.getInstance().collection("dreamteam/dreamteam/conversations")
                .whereArrayContainsAny("participants", list).addSnapshotListener((value, e) -> {
                    if (isAdded()) {
                        // On a listener error the spinner is hidden and this snapshot is skipped
                        // without redrawing.
                        if (e != null) {
                            Log.d(TAG, "Error getting message: " + e.getMessage());
                            binding.pbNotifications.setVisibility(View.GONE);
                            return;
                        }

                        if (value != null) {
                            for (DocumentChange dc : value.getDocumentChanges()) {
                                // Only conversations that already have a lastMessage, and only
                                // ADDED or MODIFIED changes, reach the controller, which updates
                                // inboxList. Removals are not passed on.
                                if (dc.getDocument().contains("lastMessage")) {
                                    if (dc.getType() == DocumentChange.Type.ADDED || dc.getType() == DocumentChange.Type.MODIFIED) {
                                        conversationsController.init(user, inboxList, list, dc, success -> {
                                        });
                                    }
                                }

                                // only conversations explicitly marked as not one-way are two-way
                                boolean isTwoWayMessage = false;
                                if (dc.getDocument().contains("isOneWay")) {
                                    isTwoWayMessage = !dc.getDocument().getBoolean("isOneWay");
                                }
                                if (isTwoWayMessage) {
                                    // set number of messages on the panel
                                    if (dc.getDocument().contains("unread_count")) {
                                        // Each two-way change overwrites the badge, so the badge
                                        // shows the last such conversation in the batch. For
                                        // example, two changes with 2 and then 0 unread leave it
                                        // hidden.
                                        int newMessagesCount = dc.getDocument().getLong("unread_count").intValue();
                                        Log.d("unread_count", "unread count: " + newMessagesCount);
                                        if (newMessagesCount == 0) {
                                            binding.tvMessageCount.setVisibility(View.INVISIBLE);
                                        } else {
                                            binding.tvMessageCount.setText(String.valueOf(newMessagesCount));
                                            binding.tvMessageCount.setVisibility(View.VISIBLE);
                                            toggleVisibleAnimation(binding.tvMessageCount);
                                        }
                                    } else {
                                        Log.d("unread_count", "No unread_count property");
                                        binding.tvMessageCount.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                            // Redrawn once per non-null snapshot, after every change in the batch
                            // has been applied.
                            initDisplayingNotificationCard();
                        }
                        // Reached for any snapshot without an error, including a null one, so the
                        // loading spinner does not stay up.
                        binding.pbNotifications.setVisibility(View.GONE);
                    }
                }); // end addSnapshotListener
    }

    /**
     * Runs on every resume. It requests message settings, a contact number, referral settings and
     * a location; only the number is kept, saved to preferences under its key, and the rest are
     * logged or ignored.
     */
    private void initAppSettings() {
        Log.d(TAG, "initAppSettings: ");
        AppSettingsPresenter appSettingsPresenter = new AppSettingsPresenter();
        appSettingsPresenter.getMessageConfig(new AppSettingsPresenter.MessageConfigListener() {
            @Override
            public void onSuccessGetMessageConfig() {
                if (isAdded()) {
                    Log.d(TAG, "onSuccessGetMessageConfig: ");

                }
            }

            @Override
            public void onFailedGetMessageConfig(String msg) {
                if (isAdded()) {
                    Log.d(TAG, "onFailedGetMessageConfig: " + msg);
                }
            }
        });

        appSettingsPresenter.getTwilioNumber(new AppSettingsPresenter.TwilioNumberListener() {
            @Override
            public void onSuccessGetTwilioNumber(String twilioNumber) {
                if (isAdded()) {
                    PreferenceHelper.getInstance(context).save("twilio_number", twilioNumber);
                    Log.d(TAG, "onSuccessGetTwilioNumber: " + twilioNumber);
                }
            }

            @Override
            public void onFailedGetTwilioNumber(String msg) {
                if (isAdded()) {
                    Log.d(TAG, "onFailedGetTwilioNumber: " + msg);
                }
            }
        });

        appSettingsPresenter.getApplyNowReferAFriendConfig(new AppSettingsPresenter.ApplyNowReferAFriendConfigListener() {
            @Override
            public void onSuccessGetApplyNowReferAFriendConfig() {
                if (isAdded()) {
                    Log.d(TAG, "onSuccessGetApplyNowReferAFriendConfig");
                }
            }

            @Override
            public void onFailedGetApplyNowReferAFriendConfig(String msg) {
                if (isAdded()) {
                    Log.d(TAG, "onFailedGetApplyNowReferAFriendConfig: " + msg);
                }
            }
        });

        LocationPresenter locationPresenter = new LocationPresenter();
        locationPresenter.getLocation(new LocationPresenter.LocationPresenterListener() {
            @Override
            public void onSuccessGetLocation(Company location) {
                // location is not being use by Dashboard Fragment
            }

            @Override
            public void onFailedGetLocation(String errorMessage) {
                // failed silently since location is not being use by Dashboard Fragment
            }
        });
    }

    /**
     * Shows a progress dialog, fetches the on-demand account and opens the shift host with the
     * profile serialized in the extras. isFromJobOfferCard adds assign_shift. An expired session
     * refreshes the token and calls this method again, which shows the dialog afresh.
     */
    private void getAccount(boolean isFromJobOfferCard) {
        Log.d(TAG, "getAccount");
        Commons.showProgressDialog(context, getString(R.string.please_wait));
        ProfilePresenter profilePresenter = new ProfilePresenter(context);
        profilePresenter.getAccountInfo(new ProfilePresenter.OnGetAccountInfoListener() {
            @Override
            public void onSuccessGetAccountInfo(Profile profile) {
                if (isAdded()) {
                    Commons.hideProgressDialog();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("profile", profile);
                    Intent intent = new Intent(getContext(), ShiftHostActivity.class);
                    if (isFromJobOfferCard) {
                        intent.putExtra("assign_shift", true);
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailedGetAccountInfo(String msg) {
                if (isAdded()) {
                    Commons.hideProgressDialog();
                    Commons.displayMaterialAlertDialog(context, "", msg, true, () -> {
                    });
                }
            }

            @Override
            public void onSessionExpired() {
                Log.d(TAG, "onSessionExpired: refreshing token!");
                refreshTokenOpenOnDemand(isFromJobOfferCard);
            }
        });
    }

    /**
     * A successful refresh hides the dialog and retries getAccount with the same flag. A failure
     * shows the message, and only the exact text "User not found" leads to the sign-up host once
     * the dialog is dismissed.
     */
    private void refreshTokenOpenOnDemand(boolean isFromJobOfferCard) {
        ShiftPresenter shiftPresenter = new ShiftPresenter(context);
        shiftPresenter.refreshToken(null, new ShiftPresenter.RefreshTokenListener() {
            @Override
            public void onSuccessRefreshToken() {
                if (isAdded()) {
                    Commons.hideProgressDialog();
                    getAccount(isFromJobOfferCard);
                }
            }

            @Override
            public void onFailedRefreshToken(String msg) {
                if (isAdded()) {
                    Commons.hideProgressDialog();
                    Commons.displayMaterialAlertDialog(context, "", msg, true, () -> {
                        if (msg.equals("User not found")) {
                            startActivity(new Intent(context, ShiftHostActivity.class));
                        }
                    });
                }
            }
        });
    }

    /**
     * Navigating with this action from any other destination would make the navigation library
     * throw, so the call is skipped unless the dashboard is current. A null destination also does
     * nothing.
     */
    private void showJobList() {
        Bundle b = new Bundle();
        b.putBoolean("is_from_dashboard", true);
        NavDestination destination = navController.getCurrentDestination();
        if (destination != null) {
            if (destination.getId() != R.id.dashboard_fragment) {
                return;
            }
            navController.navigate(R.id.action_dashboard_fragment_to_job_list_fragment, b);
        }
    }

    /**
     * Does nothing until getTimeSheet has stored a record, so taps made before that are ignored.
     */
    private void openTimeSheet() {

        if (timeSheet != null) {
            Intent intent = new Intent(context, TimeSheetActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("time_sheet", timeSheet);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    /**
     * Needs the stored timesheet and does nothing without it. A positive record count bounces and
     * shows the badge with that count. After a confirmed offer it also saves a stored count of 1
     * and calls showNotificationMessage with isFromNotification false, which only hides the empty
     * and loading views for this type.
     */
    private void initTimeSheetCounter(boolean isFromConfirmJobOffer) {
        if (timeSheet != null) {
            Log.d(TAG, "initTimeSheetCounter: ");
            TimeSheetPresenter timeSheetPresenter = new TimeSheetPresenter(context);
            timeSheetPresenter.getTimeSheets(timeSheet, new TimeSheetPresenter.OnGetTimeSheetsListener() {
                @Override
                public void onSuccessGetTimeSheets(List<GetTimeSheetData> timeRecords) {
                    int totalTimeRecords = timeRecords.size();
                    Log.d(TAG, "timesheet count: " + totalTimeRecords);
                    if (totalTimeRecords > 0) {

                        if (isFromConfirmJobOffer) {
                            preferenceHelper.save("com.lanletia.dreamteam_time_keeping_count", 1);
                            showNotificationMessage(TIME_KEEPING_NOTIFICATION, false);
                        }
                        toggleVisibleAnimation(binding.tvTimekeepingCount);
                        binding.tvTimekeepingCount.setVisibility(View.VISIBLE);
                        binding.tvTimekeepingCount.setText(String.valueOf(totalTimeRecords));
                    } else {
                        binding.tvTimekeepingCount.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailedGetTimeSheets(String errorMsg) {
                    Log.d(TAG, "onFailedGetTimeSheets: " + errorMsg);
                }
            });
        }
    }

    /**
     * Fetches the timesheet record for the company location. The card appears only for a user or
     * manager role and bounces only when it was hidden, so repeated loads do not bounce it again.
     * The badge, the notification card and the bell follow in that order.
     */
    private void getTimeSheet() {
        TimeSheetPresenter timeSheetPresenter = new TimeSheetPresenter(context);
        timeSheetPresenter.getTimeSheetCompanyLocation(new TimeSheetPresenter.OnGetTimeRecordListener() {
            @Override
            public void onSuccessGetTimeRecord(TimeSheet timeRecord) {
                if (isAdded()) {
                    if (timeRecord != null) {
                        // Kept even when the role hides the card, so openTimeSheet and the
                        // notifications bundle can still pass it on.
                        timeSheet = timeRecord;
                        if (timeSheet.isUser() || timeSheet.isManager()) {
                            hasTimeSheet = true;
                            if (binding.cardTimekeeping.getVisibility() != View.VISIBLE) {
                                toggleVisibleAnimation(binding.cardTimekeeping);
                            }
                            binding.cardTimekeeping.setVisibility(View.VISIBLE);
                        }
                    }
                    initTimeSheetCounter(false);
                    initDisplayingNotificationCard();
                    binding.ivNotification.setVisibility(View.VISIBLE);
                }
            }

            private void openTimeSheetFromRecord(@Nullable TimeSheet record, @NonNull View view) {
                Intent intent = new Intent(context, TimeSheetActivity.class);
                Bundle bundle = new Bundle();
                if (record != null) {
                    timeSheet = record;
                    bundle.putSerializable("time_sheet", timeSheet);
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onFailedGetTimeRecord(String errorMsg) {

                binding.ivNotification.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Recomputed by initDisplayingNotificationCard from the inbox; the close button is the only
     * other place that changes it.
     */
    int totalUnread = 0;

    /**
     * @return refer_us_menu value if saved, otherwise the default refer a friend text
     */
    private String getReferAFriendText() {
        String referusMenu = getString(R.string.refer_a_friend);
        if (preferenceHelper.contains("refer_us_menu")) {
            referusMenu = preferenceHelper.getString("refer_us_menu");
        }
        return referusMenu;
    }

    boolean hasNoStrictWorkWeek = false;
    boolean hasTimeSheet = false;
    boolean hasOnBoarding = false;

    /**
     * Reloads the user and asks for onboarding status. A packet with active forms shows the card
     * with the count in its text, adds a local onboarding notification and redraws; no packet, or
     * zero active forms, hides the card. Failures are ignored and leave the card as it was.
     */
    private void callOnBoardingPresenter() {
        user = AppController.getInstance().getDBAccess().getUser();
        OnBoardingPresenter presenter = new OnBoardingPresenter(context);
        presenter.getOnBoarding(new OnBoardingPresenter.GetOnBoardingListener() {
            @Override
            public void onSuccessGetOnBoarding(OnBoardingResponse onBoardingResponse) {
                if (isAdded()) {
                    Log.d("onboarding_v2", "Has packet: " + onBoardingResponse.getHasPacket());
                    if (onBoardingResponse.getHasPacket()) { // check if there are onboarding forms
                        int activeFormCount = onBoardingResponse.getActiveForms();
                        Log.d("onboarding_v2", "active form: " + activeFormCount);
                        if (activeFormCount > 0) {
                            // The format string receives the active form count, so 3 active forms
                            // yield the message with 3 in it.
                            String onboardingMessage = String.format(getString(R.string.please_complete_onboarding), activeFormCount);
                            binding.tvOnboardingLabel.setText(onboardingMessage);
                            binding.cardOnboardingV2.setVisibility(View.VISIBLE);// show onboarding card
                            toggleVisibleAnimation(binding.cardOnboardingV2);
                            hasOnBoarding = true;
                            Intent intent = new Intent(context, OnBoardingHostActivity.class);
                            // The click listener is replaced on each success, so it always opens
                            // the onboarding host created here.
                            binding.cardOnboardingV2.setOnClickListener(view -> startActivity(intent));
                            ConversationsController controller = new ConversationsController(context);
                            controller.initCreatingLocalNotification(ON_BOARDING_NOTIFICATION, activeFormCount);
                            initDisplayingNotificationCard();
                        } else {
                            binding.cardOnboardingV2.setVisibility(View.GONE); // hide onboarding card
                            hasOnBoarding = false;
                        }
                    } else {
                        binding.cardOnboardingV2.setVisibility(View.GONE); // hide onboarding card
                        hasOnBoarding = false;
                    }
                }
            }

            @Override
            public void onFailedGetOnBoarding(String errorMsg) {
            }
        });
    }

    /**
     * Hides the empty text, the older notification card and the spinner for any type. A push
     * (isFromNotification true) then reloads the data behind its type. MESSAGE and JOB_LIST types
     * do nothing further, and types not listed, such as CANCEL_SHIFT, only get the hiding.
     */
    private void showNotificationMessage(int type, boolean isFromNotification) {
        binding.tvNoNotification.setVisibility(View.GONE);
        binding.cardNotification.setVisibility(View.GONE);
        binding.pbNotifications.setVisibility(View.GONE);
        hasNotification = true;
        int count;
        switch (type) {
            case MESSAGE_NOTIFICATION -> {
            }
            case ON_BOARDING_NOTIFICATION -> {
                if (isFromNotification) {
                    callOnBoardingPresenter();
                }
            }
            case ON_DEMAND_NOTIFICATION, SHIFT_FILLED, ASSIGNED_SHIFT -> {
                if (isFromNotification) {
                    getOnDemandAccount();
                }
            }
            case JOB_LIST_NOTIFICATION -> {

            }
            case TIME_KEEPING_NOTIFICATION -> {
                if (isFromNotification) {
                    // Adds one to the number shown on the badge. For example, "2" becomes 3, and
                    // an empty badge starts at 1.
                    String currentNotificationCount = binding.tvTimekeepingCount.getText().toString();
                    if (!currentNotificationCount.isEmpty()) {
                        count = Integer.parseInt(currentNotificationCount);
                        count++;
                    } else {
                        count = 1;
                    }
                    binding.tvTimekeepingCount.setText(String.valueOf(count));
                    toggleVisibleAnimation(binding.tvTimekeepingCount);
                    binding.tvTimekeepingCount.setVisibility(View.VISIBLE);
                }
            }
            case JOB_OFFER -> {
                if (isFromNotification) {
                    getJobOffers();
                }
            }
        }
    }

    private boolean isLocalNotificationExists(Inbox item) {
        boolean isExists = false;
        if (inboxList.size() > 0) {
            for (Inbox inbox : inboxList) {
                if (inbox.getType().equals(item.getType()) && inbox.getMessageId().equals("local_notification")) {
                    isExists = true;
                    break;
                }
            }
        }
        return isExists;
    }

    /**
     * Missing stored credentials mean no on-demand account, so only the refresh spinner is
     * stopped. Otherwise fetching the account confirms the session before the shift count and job
     * offers load. An expired session goes through refreshToken, which calls this method again.
     */
    private void getOnDemandAccount() {
        final String userId = preferenceHelper.getString(
                "com.lanletia.dreamteam_staff_up_app_rapid_deployment_user_id");
        final String token = preferenceHelper.getString(
                "com.lanletia.dreamteam_staff_up_app_rapid_deployment_token");
        if (userId == null || userId.isEmpty() || token == null) {
            if (binding.swipeLayout.isRefreshing()) {
                binding.swipeLayout.setRefreshing(false);
            }
        } else {
            // user account exists on the ondemand server
            // check first if user session is valid
            ProfilePresenter profilePresenter = new ProfilePresenter(context);
            profilePresenter.getAccountInfo(new ProfilePresenter.OnGetAccountInfoListener() {
                @Override
                public void onSuccessGetAccountInfo(Profile profile) {
                    if (isAdded()) {
                        getAvailableShiftCount(profile);
                        getJobOffers();
                    }
                }

                @Override
                public void onFailedGetAccountInfo(String msg) {
                    if (isAdded()) {
                        Log.d(TAG, "onFailedGetAccountInfo: " + msg);
                        binding.tvOndemandCount.setVisibility(View.INVISIBLE);
                        if (binding.swipeLayout.isRefreshing()) {
                            binding.swipeLayout.setRefreshing(false);
                        }
                    }
                }

                @Override
                public void onSessionExpired() {
                    refreshToken();
                }
            });

        }
    }

    /**
     * Requests page 0 with 10 per page, sorted by "newest". The badge shows the total shiftCount,
     * not the page size. For example, a total of 25 with 10 shifts returned shows "25". Its
     * visibility follows shiftCount, while the text changes only when the page is non-empty.
     */
    private void getAvailableShiftCount(Profile profile) {
        ShiftPresenter shiftPresenter = new ShiftPresenter(context);
        int page = 0;
        int perPage = 10;
        shiftPresenter.getAvailableShift(profile, page, perPage, null, "newest", "", new ShiftPresenter.AvailableShiftListener() {
            @Override
            public void onSuccessGetAvailableShift(int shiftCount, int assignedShiftCount, List<Shift> shiftList) {
                if (shiftList.size() > 0) {
                    toggleVisibleAnimation(binding.tvOndemandCount);
                }
                int visibility = shiftCount > 0 ? View.VISIBLE : View.INVISIBLE;
                binding.tvOndemandCount.setVisibility(visibility);
                Log.d(TAG, "shiftCount: " + shiftCount);
                if (shiftList.size() > 0) {
                    binding.tvOndemandCount.setText(String.valueOf(shiftCount));
                }
                if (binding.swipeLayout.isRefreshing()) {
                    binding.swipeLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailedGetAvailableShift(String errorMsg) {
                binding.tvOndemandCount.setVisibility(View.INVISIBLE);
                if (binding.swipeLayout.isRefreshing()) {
                    binding.swipeLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Success restarts getOnDemandAccount with the new token; a failure is only logged.
     */
    private void refreshToken() {
        ShiftPresenter shiftPresenter = new ShiftPresenter(context);
        shiftPresenter.refreshToken(null, new ShiftPresenter.RefreshTokenListener() {
            @Override
            public void onSuccessRefreshToken() {
                if (isAdded()) {
                    getOnDemandAccount();
                }
            }

            @Override
            public void onFailedRefreshToken(String msg) {
                if (isAdded()) {
                    Log.d(TAG, "onFailedRefreshToken: " + msg);
                }
            }
        });
    }

    /**
     * Make an API call to Job List API to get the total number of job
     */
    private void callJobListPresenter() {
        PreferenceHelper.getInstance(context);
        final String keyword = "";

        JobSearchBody body = new JobSearchBody();
        body.setCompanyId("dreamteam");
        body.setKeywords(keyword);
        body.setPage(1);
        body.setPerPage(20);
        body.setUserId(user.userID);
        body.setLocationState("");

        JobSearchIn searchIn = new JobSearchIn();
        searchIn.setReference(BasicUtils.isID);
        searchIn.setTitle(BasicUtils.isTitle);
        searchIn.setCity(BasicUtils.isCity);
        searchIn.setState(BasicUtils.isState);
        searchIn.setDescription(BasicUtils.isDesc);

        JobListPaginationPresenter paginationPresenter = new JobListPaginationPresenter(context);
        paginationPresenter.setOnGetJobAlertListener(new JobListPaginationPresenter.OnGetJobAlertsListener() {
            @Override
            public void onSuccessGetJobAlerts(JobAlertResponse jobAlertResponse) {

            }

            @Override
            public void onFailedGetJobAlerts(String errorMessage) {
                if (binding.swipeLayout.isRefreshing()) {
                    binding.swipeLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccessGetJobs(List<Job> jobs, JobAlertResponse response, JobCountUnread count) {
                if (isAdded()) {
                    int totalJobs = response.getTotalJobs();

                    Log.d(TAG, "totalJobs: " + totalJobs);

                    if (isShowJobList) { // isShow job is true then we show job list instead of shift
                        if (totalJobs > 0) {
                            binding.tvOndemandCount.setText(String.valueOf(totalJobs));
                        }
                    }
                    if (binding.swipeLayout.isRefreshing()) {
                        binding.swipeLayout.setRefreshing(false);
                    }
                }
            }
        });
        // Results arrive through the listener set above; only onSuccessGetJobs and the failure
        // callback act on them.
        paginationPresenter.callJobList(null, body, false);
    }

    /**
     * Asks the presenter to add this user to the office notification group; onResume calls it on
     * every resume.
     */
    private void getGroupNotificationId() {
        AddUserToOfficeNotifGroupPresenter addUserToOfficeNotifGroupPresenter = new AddUserToOfficeNotifGroupPresenter();
        addUserToOfficeNotifGroupPresenter.addUserToNotificationOfficeGroup(context);

    }

    /**
     * Counts offers whose end date is today or later, passes the count to the controller as a
     * JOB_OFFER local notification and redraws the card.
     */
    private void getJobOffers() {
        ShiftPresenter shiftPresenter = new ShiftPresenter(context);
        shiftPresenter.getJobOffers(null, new ShiftPresenter.JobOfferListener() {
            @Override
            public void onSuccessGetJobOffer(List<Shift> jobOffers) {
                if (isAdded()) {
                    int jobOfferCount = 0;
                    for (Shift jobOffer : jobOffers) {
                        // count only offers that have not expired
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        Date expiry = null;
                        try {
                            // Both sides are parsed with the same yyyy-MM-dd pattern, so each is
                            // local midnight. An offer ending today compares equal and counts; one
                            // that ended yesterday does not. DateFormat.parse ignores text after
                            // the date, and a date that cannot be parsed is skipped without
                            // counting.
                            expiry = sdf.parse(jobOffer.getEndDate());
                            // today at midnight, so an offer ending today still counts
                            Date currentDate = sdf.parse(sdf.format(new Date()));
                            long expiryTime = expiry.getTime();
                            long currentTime = currentDate.getTime();
                            if (expiryTime >= currentTime) {
                                jobOfferCount++;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    conversationsController.initCreatingLocalNotification(JOB_OFFER, jobOfferCount);
                    initDisplayingNotificationCard();
                }
            }

            @Override
            public void onFailedGetJobOffer(String errorMsg) {
                if (isAdded()) {
                    Log.d(TAG, "onFailedGetJobOffer: " + errorMsg);
                }
            }
        });
    }

    /**
     * Stops the bell timer, drops the host's job offer hook and removes the Firestore listener, so
     * neither keeps calling into a destroyed binding. The timer field is reset to null so the next
     * view creates a new timer.
     */
    @Override
    public void onDestroyView() {
        if (notificationsAnimationCountDownTimer != null) {
            Log.d("bell_counter", "Cancelling bell notification counter...");
            notificationsAnimationCountDownTimer.cancel();
            notificationsAnimationCountDownTimer = null;
        }
        MainActivityV4.instance.acceptOnDemandJobOfferListener = null;
        if (messageListener != null) {
            messageListener.remove();
        }
        super.onDestroyView();
    }


    /**
     * Each resume asks the host for the profile, which restarts the conversations listener through
     * onGetUserProfileListener. It also refreshes app settings, onboarding and the notification
     * group, then hands the reloaded user to the host.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivityV4.instance.callProfileSettingPresenter(true);
        initAppSettings();
        callOnBoardingPresenter();

        getGroupNotificationId();

        user = AppController.getInstance().getDBAccess().getUser();
        MainActivityV4.instance.user = user;
        // reset dashboard ui
        if (AppController.getInstance().preferenceHelper.getBoolean("retrieved_existing_account")) {
            Log.d(TAG, "RESET VIEW: ");
            PreferenceHelper.getInstance(context).save("com.lanletia.dreamteam_on_boarding_notification_count", 0);
            PreferenceHelper.getInstance(context).save("com.lanletia.dreamteam_messages_count", 0);
            PreferenceHelper.getInstance(context).save("com.lanletia.dreamteam_on_demand_count", 0);
            PreferenceHelper.getInstance(context).save("com.lanletia.dreamteam_jobs_count", 0);
            PreferenceHelper.getInstance(context).save("com.lanletia.dreamteam_time_keeping_count", 0);
            binding.rvNotification.setVisibility(View.GONE);
            binding.rvNotificationIndicator.setVisibility(View.GONE);
            binding.rlNotificationCount.setVisibility(View.GONE);
            binding.tvNoNotification.setVisibility(View.VISIBLE);
            Log.d("unread_count", "On RESUME RESET VIEW");
            binding.tvMessageCount.setVisibility(View.INVISIBLE);
            binding.tvOndemandCount.setVisibility(View.INVISIBLE);
            binding.cardOndemand.setVisibility(View.GONE);
            binding.cardOnboardingV2.setVisibility(View.GONE);
            binding.tvTimekeepingCount.setVisibility(View.INVISIBLE);
            binding.cardTimekeeping.setVisibility(View.GONE);
            messageCount = 0;
            inboxList.clear();
            notificationAdapter.notifyDataSetChanged();

            MainActivityV4.instance.callAppSettingPresenter(false);
            AppController.getInstance().preferenceHelper.save("retrieved_existing_account", false);
        }
        // With a first name, the greeting becomes the welcome-back text plus the name, or the
        // plain welcome text followed by ", " and the name when "update_welcome_dashboard_once" is
        // set. Without a first name the greeting from onViewCreated stays.
        if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
            String welcome = getString(R.string.welcome_back) + " " + user.getFirstName() + "!";
            if(AppController.getInstance().preferenceHelper.getBoolean("update_welcome_dashboard_once")){
                welcome=getString(R.string._welcome)+", "+user.getFirstName()+"!";
            }
            binding.tvWelcome.setText(welcome);
        }
    }


    private void initDisplayingNotificationCard() {
        // Local counters and sorting run before the total, so the card reflects the current inbox.
        // The count is saved only when it is above zero. The strip and its count badge then show
        // inboxList, whichever path changed it.
        conversationsController.initLocalNotificationCounter(inboxList);
        conversationsController.initSorting(inboxList);
        totalUnread = conversationsController.totalUnread(inboxList);
        if (totalUnread > 0) {
            preferenceHelper.save("notification_count", totalUnread);
            String notificationWord = getString(totalUnread > 1 ? R.string.notifications : R.string.notification);
            String unReadNotice = String.format(getString(R.string.you_have_unread_notifications), totalUnread, notificationWord);
            binding.tvNotificationLabel.setText(unReadNotice);
            binding.cardNotificationV2.setVisibility(View.VISIBLE);
        } else {
            binding.cardNotificationV2.setVisibility(View.GONE);
        }
        initNotificationAndOnBoardingWiggle();
        // Runs after the controller's own sorting, so this order is the one shown: higher priority
        // first, then the newer date first among equal priorities. For example, priorities 2 and 5
        // put the 5 first.
        Collections.sort(inboxList, (item1, item2) -> {
            int res = Long.compare(item2.getPriority(), item1.getPriority());
            if (res == 0) {
                return Long.compare(item2.getDate(), item1.getDate());
            }
            return res;
        });
        notificationAdapter.notifyDataSetChanged();
        Log.d(TAG, "inbox list: " + inboxList.size());
        // The count badge shows the inbox size; an empty inbox switches the strip to the
        // no-notifications text.
        if (inboxList.size() > 0) {
            // display inbox count
            binding.tvNotificationCount.setText(String.valueOf(inboxList.size()));
            binding.tvNoNotification.setVisibility(View.GONE);
            binding.rlNotificationCount.setVisibility(View.VISIBLE);
            binding.rvNotification.setVisibility(View.VISIBLE);
        } else {
            binding.rvNotification.setVisibility(View.GONE);
            binding.rvNotificationIndicator.setVisibility(View.GONE);
            binding.rlNotificationCount.setVisibility(View.GONE);
            binding.tvNoNotification.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The profile from the host's view model is passed as-is, with is_profile_page set, so the
     * shift host opens on its profile page.
     */
    private void openShiftProfilePage() {
        LiveDataUtil.observeOnce(MainActivityV4.instance.profileViewModel.getUserProfile(), userProfile -> {
            Intent intent = new Intent(context, ShiftHostActivity.class);
            intent.putExtra("user_profile", userProfile);
            intent.putExtra("is_profile_page", true);
            startActivity(intent);
        });
    }

    /**
     * Builds a new reminder dialog each time. Its answer either opens the profile page for the
     * current mode or sets the empty-state text to the complete-your-profile hint. That same hint
     * replaces the no-notifications text whenever the user has no first name.
     */
    private void initProfileReminderDialog() {
        ProfileReminderDialogFragment fragment = new ProfileReminderDialogFragment();
        fragment.initListener(isShowJobList, openProfile -> {
            if (openProfile) {
                if (isShowJobList) {
                    MainActivityV4.instance.openProfilePage();
                } else {
                    openShiftProfilePage();
                }
            } else {
                binding.tvNoNotification.setText(getString(R.string.please_complete_your_profile_by_tapping_the_profile_icon_at_the_top_right_side_of_the_page));
            }
        });
        if (this.user != null && this.user.getFirstName() != null && !this.user.getFirstName().isEmpty()) {
            binding.tvNoNotification.setText(getString(R.string.no_notifications));
        } else {
            binding.tvNoNotification.setText(getString(R.string.please_complete_your_profile_by_tapping_the_profile_icon_at_the_top_right_side_of_the_page));
        }
        final int numberOfSessionReminder = 3;
        int openCounter = AppController.getInstance().preferenceHelper.getInt("app_opened_counter");
        Log.d("app_counter", "Dashboard: " + openCounter);
        if (user != null) {
            if (user.getFirstName().isEmpty() && !MainActivityV4.instance.isProfileReminderShown) {
                // Shown only to users without a first name, once per host session, and only when
                // the open counter is 1 or equals numberOfSessionReminder (3). For example, a
                // counter of 2 shows nothing.
                if (openCounter == 1 || openCounter == numberOfSessionReminder) {
                    MainActivityV4.instance.isProfileReminderShown = true;
                    fragment.show(getChildFragmentManager(), "profile_reminder");
                }
            }
        }
    }

}
