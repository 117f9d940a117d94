/*
 * Shows the worker's pending job offers in a pull-to-refresh list and lets them accept an offer or
 * open its detail screen. callJobOfferPresenter fetches offers through ShiftPresenter. It sorts
 * them by most recently assigned, drops those whose end date has passed, and refills the one list
 * the adapter was built on. Every later change edits that same list and then notifies the adapter.
 * Accepting an offer, or getting RESULT_OK back from the detail screen, removes the row locally,
 * updates the offer count and badge held by ShiftHostActivity and ShiftsBaseFragment, and then
 * reloads. A shift id handed over by a notification is opened once, on the first reload that finds
 * it.
 */
package com.lanletia.fragments.rapid_deployment.shift_offers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanletia.MainActivityV4;
import com.lanletia.R;
import com.lanletia.databinding.FragmentRapidDeploymentJobOffersBinding;
import com.lanletia.firebase.DashboardNotificationController;
import com.lanletia.fragments.dashboard_v4.notifications.ConversationsController;
import com.lanletia.fragments.rapid_deployment.ShiftDetailActivity;
import com.lanletia.fragments.rapid_deployment.ShiftHostActivity;
import com.lanletia.fragments.rapid_deployment.available_shifts.ShiftsBaseFragment;
import com.lanletia.fragments.rapid_deployment.model.Shift;
import com.lanletia.fragments.rapid_deployment.shift_presenter.ShiftPresenter;
import com.lanletia.helpers.Commons;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class JobOfferFragment extends Fragment {
    private final static String TAG = "JobOfferFragment";
    /**
     * The adapter holds this list instance. initAdapter creates it once, and later code only
     * clears, refills or removes from it and never replaces it, so the adapter keeps seeing the
     * current rows.
     */
    private List<Shift> shiftList;
    private JobOfferAdapter adapter;
    private Context context;
    private FragmentRapidDeploymentJobOffersBinding binding;
    /**
     * Copied from ShiftsBaseFragment when the view is created. It is set back to null once a
     * reload finds and opens that offer, so later reloads do not open it again. If no reload finds
     * it, it stays set and each reload looks for it again.
     */
    private String shiftIdFromNotification;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_rapid_deployment_job_offers, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This context is reused by the adapter, dialogs, presenters and intents below.
        context = binding.getRoot().getContext();

        //  for job offer notification
        if (ShiftsBaseFragment.instance.shiftIdFromNotification != null) {
            shiftIdFromNotification = ShiftsBaseFragment.instance.shiftIdFromNotification;
        }

        // Pull-to-refresh and the first load use the same fetch, and both callbacks of that fetch
        // stop the refresh spinner and hide the progress bar.
        binding.swipeLayout.setOnRefreshListener(() -> callJobOfferPresenter());
        // initAdapter must run before the first fetch, because the success callback clears the
        // list it creates and notifies the adapter it creates.
        initAdapter();
        callJobOfferPresenter();

        // Set on the shared ShiftsBaseFragment instance so that a job offer notification reloads
        // this list. Assigning it replaces any listener set earlier.
        ShiftsBaseFragment.instance.jobOfferNotificationListener = () -> {
            callJobOfferPresenter();
        };
    }

    private void initAdapter() {
        shiftList = new ArrayList<>();
        adapter = new JobOfferAdapter(shiftList, new JobOfferAdapter.JobOfferAdapterListener() {
            @Override
            public void onSelectShift(Shift shift, int position) {
                openJobDetail(shift, position);
            }

            @Override
            public void onAcceptJobOffer(Shift shift, int position) {
                // Accepting goes through a confirmation dialog first. The row position captured
                // here is the one acceptJobOffer later removes.
                Commons.displayMaterialAlertDialog(context, getString(R.string.accept_job_offer), String.format(getString(R.string._accept_job_offer), shift.getTitle()), false, () -> {
                    acceptJobOffer(shift, position);
                });
            }
        });
        binding.rvJobOffers.setLayoutManager(new LinearLayoutManager(context));
        binding.rvJobOffers.setAdapter(adapter);
    }

    public void callJobOfferPresenter() {
        Log.d(TAG, "callJobOfferPresenter: ");
        // A new presenter is made for each call, and its constructor sets up the request client
        // with the saved token, if there is one.
        ShiftPresenter presenter = new ShiftPresenter(context);
        // No location is passed, so the request goes out with null longitude and latitude.
        presenter.getJobOffers(null, new ShiftPresenter.JobOfferListener() {
            @Override
            public void onSuccessGetJobOffer(List<Shift> shiftList) {
                // The callback runs after the network call, when the fragment may already be
                // detached. Returning here keeps it from touching views or resources without a
                // host.
                if (!isAdded())
                    return;

                if (binding.swipeLayout.isRefreshing()) {
                    binding.swipeLayout.setRefreshing(false);
                }

                binding.progressBar.setVisibility(View.GONE);

                //  sort shift offers by latest
                Collections.sort(shiftList, (shift1, shift2) -> {
                    long date1 = shift1.getDateAssignedMillis();
                    long date2 = shift2.getDateAssignedMillis();
                    return Long.compare(date2, date1);
                });

                JobOfferFragment.this.shiftList.clear();

                //  remove old shift offers
                for (Shift shiftOffer : shiftList) {
                    String dateFormat = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
                    try {
                        // The end date is parsed as yyyy-MM-dd. An offer whose date fails to parse
                        // throws, is skipped by the catch and so is not shown.
                        Date shiftEndDate = sdf.parse(shiftOffer.getEndDate());

                        // Formatting the current time and parsing it back gives midnight today,
                        // the same precision as the parsed end date. An offer ending today is
                        // therefore kept, and one that ended yesterday is dropped.
                        Date currentDate = sdf.parse(sdf.format(new Date()));
                        long currentMillis = currentDate.getTime();

                        if (shiftEndDate.getTime() >= currentMillis) {
                            JobOfferFragment.this.shiftList.add(shiftOffer);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // The adapter is given the device location only when the host activity already has
                // one.
                if (ShiftHostActivity.instance.deviceLatLng != null) {
                    adapter.setCurrentLocation(ShiftHostActivity.instance.deviceLatLng);
                }
                adapter.notifyDataSetChanged();

                //  load shift offer detail from shift offer list notification
                if (shiftIdFromNotification != null) {
                    for (int i = 0; i < JobOfferFragment.this.shiftList.size(); i++) {
                        Shift shift = JobOfferFragment.this.shiftList.get(i);
                        // Offers are matched by shift id, and the loop stops at the first match.
                        if (shift.getShiftID().equals(shiftIdFromNotification)) {
                            shiftIdFromNotification = null;
                            Log.d(TAG, "Opening shift offer from notification position: " + i);
                            openJobDetail(shift, i);
                            break;
                        }
                    }
                }

                // The count stored on the host is the filtered count, not the server's count, and
                // the badge update reads it.
                ShiftHostActivity.instance.shiftOfferCount = JobOfferFragment.this.shiftList.size();
                ShiftsBaseFragment.instance.updateBadgeCount();

                //  show notification if shift offer list > 0
                if (JobOfferFragment.this.shiftList.size() > 0) {
                    new ConversationsController(context).initCreatingLocalNotification(ConversationsController.JOB_OFFER, JobOfferFragment.this.shiftList.size());
                }
            }

            @Override
            public void onFailedGetJobOffer(String msg) {
                if (!isAdded())
                    return;

                // On failure the list stays as it was. Only the loading indicators are cleared,
                // and the host activity shows the message.
                if (binding.swipeLayout.isRefreshing()) {
                    binding.swipeLayout.setRefreshing(false);
                }

                binding.progressBar.setVisibility(View.GONE);

                ShiftHostActivity.instance.showMsgDialog(msg);
            }
        });
    }

    /**
     * The detail screen receives the shift, its row index and the offer type. On RESULT_OK the
     * index is expected back as position.
     */
    private void openJobDetail(Shift shift, int position) {
        Intent intent = new Intent(context, ShiftDetailActivity.class);
        intent.putExtra("shift", shift);
        intent.putExtra("shift_position", position);
        intent.putExtra("shift_type_key", ShiftDetailActivity.OFFER_SHIFT);
        jobDetailLauncher.launch(intent);
    }

    /**
     * Created in a field initializer so the launcher is registered before the fragment is started,
     * which registerForActivityResult requires.
     */
    private final ActivityResultLauncher<Intent> jobDetailLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // On RESULT_OK the detail screen returns the row's index in the adapter's list as
                // "position". The row is removed locally at once, and then the list is reloaded.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // The host's accept listener is called before the local list is changed.
                    ShiftHostActivity.instance.acceptShiftOfferListener.onAcceptShiftOffer();
                    int position = result.getData().getIntExtra("position", -1);
                    // a list reloaded while the detail was open may no longer hold the offer there
                    Shift opened = (Shift) result.getData().getSerializableExtra("shift");
                    if (position >= 0 && position < shiftList.size()
                            && shiftList.get(position).getShiftID().equals(opened.getShiftID())) {
                        shiftList.remove(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, shiftList.size());
                    }
                    ShiftHostActivity.instance.shiftOfferCount = shiftList.size();

                    // The reload runs asynchronously, so the empty check below sees the list after
                    // the local removal, not the reloaded list.
                    callJobOfferPresenter();

                    //  if shift offer list is empty
                    if (shiftList.size() == 0) {
                        // With no offers left, the job offer local notification is cleared and the
                        // host activity is told.
                        new DashboardNotificationController().initClearNotification("job_offer", "local_notification");
                        ShiftHostActivity.instance.onSuccessAcceptDeclineJobOffer();
                    }
                }
            });

    private void acceptJobOffer(Shift shift, int position) {
        // The progress dialog stays up until one of the two callbacks below hides it.
        Commons.showProgressDialog(context, getString(R.string.please_wait));
        ShiftPresenter presenter = new ShiftPresenter(context);
        // A null reason makes the presenter send an accept. The offer type and date list are only
        // read for shifts that are not job offers, so they are null here.
        presenter.acceptDeclineShift(true, null, shift, null, null, new ShiftPresenter.AcceptDeclineShiftListener() {
            @Override
            public void onSuccessAcceptDeclineShift(String successMsg, int assignedShiftStatus) {
                if (!isAdded())
                    return;

                Commons.hideProgressDialog();
                // Removes the row at the index captured when the accept button was tapped. It then
                // notifies the removal and the shift in position of the rows after it.
                shiftList.remove(position);
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, shiftList.size());
                ShiftHostActivity.instance.shiftOfferCount = shiftList.size();
                ShiftsBaseFragment.instance.updateBadgeCount();
                // The main activity's listener is optional. It receives the status the presenter
                // reports, which is ACCEPT_SHIFT for this call.
                if (MainActivityV4.instance.acceptOnDemandJobOfferListener != null) {
                    MainActivityV4.instance.acceptOnDemandJobOfferListener.onAcceptJobOffer(assignedShiftStatus);
                }
                ShiftHostActivity.instance.acceptShiftOfferListener.onAcceptShiftOffer();
                Toast.makeText(context, successMsg, Toast.LENGTH_LONG).show();
                callJobOfferPresenter();

                // This check sees the list after the local removal, because the reload started
                // above answers later.
                if (shiftList.size() == 0) {
                    new DashboardNotificationController().initClearNotification("job_offer", "local_notification");
                    ShiftHostActivity.instance.onSuccessAcceptDeclineJobOffer();
                }
            }

            @Override
            public void onFailedAcceptDeclineShift(String failedMsg, String errorCode) {
                if (!isAdded())
                    return;

                Commons.hideProgressDialog();

                // The failure message is shown first. The row is removed, and the count and badge
                // updated, only when the dialog's callback runs and the code is all_slots_filled;
                // any other code leaves the row in place.
                Commons.displayMaterialAlertDialog(context, "", failedMsg, true, () -> {
                    if (errorCode.equals("all_slots_filled")) {
                        shiftList.remove(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, shiftList.size());
                        ShiftHostActivity.instance.shiftOfferCount = shiftList.size();
                        ShiftsBaseFragment.instance.updateBadgeCount();
                    }
                });
            }
        });
    }
}
