/*
 * Shows a paged list of available shifts fetched through ShiftPresenter, either across all dates
 * or for one day picked on a date picker, sorted by newest or by start date. Every reload (swipe
 * refresh, view toggle, sort toggle, day pick, host notification) sets pageNo back to 1, clears
 * shiftList and calls getAvailableShifts, while scrolling to the bottom appends a null placeholder
 * and asks for the next page. shiftList is the same list object the adapter displays, so the
 * response handler, the interest callbacks and the detail-activity result all change it in place
 * and then notify the adapter. Profile and device location come from ShiftHostActivity.instance,
 * which must be set before the view is created.
 */
package com.lanletia.fragments.rapid_deployment.available_shifts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lanletia.R;
import com.lanletia.databinding.FragmentRapidDeploymentAvailableShiftsBinding;
import com.lanletia.fragments.rapid_deployment.ShiftDetailActivity;
import com.lanletia.fragments.rapid_deployment.ShiftHostActivity;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.fragments.rapid_deployment.model.Shift;
import com.lanletia.fragments.rapid_deployment.shift_presenter.ShiftPresenter;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

public class AvailableShiftsFragment extends Fragment{

	private static final String TAG = "AvailableShiftsFragment";
	private FragmentRapidDeploymentAvailableShiftsBinding b;
	/**
	 * Set when a next page is requested from the scroll listener and cleared on both success and
	 * failure, so one scroll burst triggers at most one page request.
	 */
	private boolean isRequestingForNextPage = false;
	private int pageNo = 0;
	/**
	 * Kept as a double so a partial last page still counts: 25 jobs gives 2.5, and pageNo 2 < 2.5
	 * still lets page 3 load.
	 */
	private double totalPage = 1;
	private Context context;
	private AvailableShiftAdapter adapter;
	private List<Shift> shiftList;
	private AlertDialog scheduleSelectionDialog;
	private String jobOfferType;
	private List<String> selectedDays;
	private Animation aniFade;
	/**
	 * Holds sortByNewest or sortByStartDate; getAvailableShifts maps it to the "startDate" or
	 * "newest" request key.
	 */
	private int sortBy = 0;
	private final int sortByNewest = 0;
	private final int sortByStartDate = 1;
	private Profile profile;
	private final int REQUEST_PERMISSION_DIRECTION = 2;
	private boolean hasLongLat = false;
	private boolean isViewByDay = false;
	private boolean isInitialize = true;
	/**
	 * Locale.ROOT keeps the yyyy-MM-dd text in ASCII digits whatever the device locale, so it
	 * matches the dates the code compares it with.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
	/**
	 * Empty in all-dates mode, which getAvailableShifts and the interest calls treat as "no day
	 * filter"; in day mode it is the picked day.
	 */
	private String filteredDay = "";
	/** The day mode's day, today until one is picked, as the picker shows. */
	private String mFilteredDay = sdf.format(new Date());

	public AvailableShiftsFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		b = DataBindingUtil.inflate(inflater, R.layout.fragment_rapid_deployment_available_shifts, container, false);
		context = b.getRoot().getContext();
		return b.getRoot();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		aniFade = AnimationUtils.loadAnimation(context, R.anim.fade_in);

		// Read before initAdapter, which needs profile.isAccountVerified() to build the adapter.
		profile = ShiftHostActivity.instance.profile;
		// Pages are numbered from 1; the response handler treats page 1 as a fresh list.
		pageNo = 1;

		b.swipeLayout.setOnRefreshListener(() -> {
			shiftList.clear();
			adapter.notifyDataSetChanged();
			pageNo = 1;
			b.progressBar.setVisibility(View.VISIBLE);
			getAvailableShifts();
		});

		// Entering day mode restores the day remembered in mFilteredDay; leaving it saves the
		// current day there and empties filteredDay, so switching back shows the same day again.
		b.btnViewBy.setOnClickListener(v -> {
			isViewByDay = !isViewByDay;
			if (isViewByDay) {
				filteredDay = mFilteredDay;
				adapter.setFilteredDay(filteredDay);
				b.btnViewBy.setText(getString(R.string.day));
			} else {
				mFilteredDay = filteredDay;
				filteredDay = "";
				b.btnViewBy.setText(getString(R.string.all_shifts));
			}
			// The adapter shows all-date rows exactly when day mode is off.
			adapter.isViewAllDate = !isViewByDay;
			toggle(isViewByDay);
			pageNo = 1;
			shiftList.clear();
			adapter.notifyDataSetChanged();
			b.progressBar.setVisibility(View.VISIBLE);
			getAvailableShifts();
		});

		// initAdapter must run before the first fetch because the response handler writes into
		// shiftList and notifies the adapter.
		initAdapter();
		initDatePicker();
		getAvailableShifts();

		b.btnSortBy.setOnClickListener(v -> {
			if (sortBy == sortByNewest) {
				sortBy = sortByStartDate;
				b.btnSortBy.setText(getString(R.string.start_date));
			} else {
				sortBy = sortByNewest;
				b.btnSortBy.setText(getString(R.string.newest));
			}
			pageNo = 1;
			shiftList.clear();
			b.progressBar.setVisibility(View.VISIBLE);
			getAvailableShifts();
			adapter.notifyDataSetChanged();
		});

		// Lets ShiftsBaseFragment trigger a reload from outside; unlike the other reload paths it
		// leaves the progress bar as it is.
		ShiftsBaseFragment.instance.availableShiftNotificationListener = () -> {
			pageNo = 1;
			shiftList.clear();
			adapter.notifyDataSetChanged();
			getAvailableShifts();
		};

	}

	private void initDatePicker() {
		b.datePicker
			.setListener(day -> {
				// Picks are ignored in all-dates mode, since filteredDay must stay empty there.
				if (isViewByDay) {
					// The joda DateTime is formatted to the same yyyy-MM-dd text as mFilteredDay.
					filteredDay = sdf.format(day.getMillis());
					Log.d(TAG, "day: " + filteredDay);
					pageNo = 1;
					shiftList.clear();
					adapter.setFilteredDay(filteredDay);
					adapter.notifyDataSetChanged();
					b.progressBar.setVisibility(View.VISIBLE);
					getAvailableShifts();
				}
			})
			.setDateSelectedColor(ContextCompat.getColor(context, R.color.accent))
			.setTodayButtonTextColor(ContextCompat.getColor(context, R.color.accent))
			.showTodayButton(false)
			.init();

		// Starts on today, matching the initial value of mFilteredDay.
		b.datePicker.setDate(new DateTime());

		// The picker starts hidden because the fragment opens in all-dates mode; toggle shows it
		// again with a slide.
		new Handler().postDelayed(() -> b.datePicker.setVisibility(View.GONE), 100);
	}

	private void initAdapter() {
		shiftList = new ArrayList<>();

		// Passing shiftList itself means later changes to the list, followed by a notify call, are
		// what the adapter shows.
		adapter = new AvailableShiftAdapter(profile.isAccountVerified(), shiftList, new AvailableShiftAdapter.AvailableShiftListener() {
			@Override
			public void onSelectShift(boolean isHideInterestButton, Shift shift, int position) {
				openJobDetail(isHideInterestButton, shift, position);
			}

			@Override
			public void onInterested(Shift shift, int position) {
				new MaterialAlertDialogBuilder(context)
						.setTitle(shift.getTitle())
						.setMessage(getString(R.string.express_interest_in_this_shift))
						.setPositiveButton(getString(R.string.yes), (dialog, which) -> callInterestPresenter(shift, null, position))
						.setNegativeButton(getString(R.string.no), (dialog, which) -> {

						}).show();
			}

			@Override
			public void onCancelInterest(Shift shift, int position) {
				// Passing "cancel" as the reason makes callInterestPresenter withdraw interest
				// instead of expressing it.
				new MaterialAlertDialogBuilder(context)
						.setTitle(shift.getTitle())
						.setMessage(getString(R.string.cancel_express_interest_in_this_shift))
						.setPositiveButton(getString(R.string.yes), (dialog, which) -> callInterestPresenter(shift, "cancel", position))
						.setNegativeButton(getString(R.string.no), (dialog, which) -> {

						}).show();
			}

			@Override
			public void onGetDirection(Shift shift, int position) {
				getDirections(shift.getLatitude(), shift.getLongitude());
			}
		});

		b.rvAvailableShift.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// canScrollVertically(0) is false once the list cannot scroll further down, so a
				// page is requested only at the bottom and only while pages remain.
				if (pageNo < totalPage && !isRequestingForNextPage && !recyclerView.canScrollVertically(0)) {
					isRequestingForNextPage = true;
					pageNo++;
					Log.d(TAG, "Getting the next page: " + pageNo);
					// The null entry is the loading row; onSuccessGetAvailableShift removes it
					// before adding the new page.
					shiftList.add(null);
					adapter.notifyItemInserted(shiftList.size() - 1);
					getAvailableShifts();
				}
			}
		});

		b.rvAvailableShift.setLayoutManager(new LinearLayoutManager(context));
		b.rvAvailableShift.setAdapter(adapter);
	}

	private void showScheduleSelection(Shift shift, int position) {
		ShiftScheduleSelectionDialog dialog = new ShiftScheduleSelectionDialog(context, shift);
		// The dialog returned by show is kept so both listener callbacks can dismiss it.
		scheduleSelectionDialog = dialog.show();
		dialog.setListener(new ShiftScheduleSelectionDialog.ShiftScheduleDialogListener() {
			@Override
			public void onCancel() {
				scheduleSelectionDialog.dismiss();
			}

			@Override
			public void onInterested(String type, List<String> mSelectedDays) {
				scheduleSelectionDialog.dismiss();
				jobOfferType = type;
				selectedDays = mSelectedDays;
				Log.d(TAG, "Type: " + type + " // Selected Days: " + selectedDays);
				callInterestPresenter(shift, null, position);
			}
		});
	}

	/**
	 * A non-null reason withdraws interest for one day: the filtered day, or the shift's own date
	 * in all-dates mode. Without a reason, a daily shift is sent as "byDates" with its earlier
	 * interest dates plus that day, and any other shift with no type and no days.
	 */
	private void callInterestPresenter(Shift shift, String reason, int position) {
		Commons.showProgressDialog(context, getString(R.string.please_wait));

		// A new list is built on each call, so the days sent depend only on the shift and
		// filteredDay.
		selectedDays = new ArrayList<>();

		if (reason != null) {
			jobOfferType = null;
			selectedDays.add(filteredDay.isEmpty() ? shift.getShiftDate() : filteredDay);
		} else {
			if (shift.isPublishAsDaily()) {
				jobOfferType = "byDates";
				if (shift.getInterestData() != null && shift.getInterestData().getDates() != null)
					selectedDays.addAll(shift.getInterestData().getDates());
				selectedDays.add(filteredDay.isEmpty() ? shift.getShiftDate() : filteredDay);
			} else {
				jobOfferType = null;
				selectedDays = null;
			}
		}

		new ShiftPresenter(context).acceptDeclineShift(false, reason, shift, jobOfferType, selectedDays, new ShiftPresenter.AcceptDeclineShiftListener() {
			@Override
			public void onSuccessAcceptDeclineShift(String msg, int jobOfferStatus) {
				// The response can arrive after the fragment is detached, when getString, the
				// binding and the adapter must not be used.
				if (isAdded()) {
					Commons.hideProgressDialog();

					if (reason != null)
						shift.setHasInterest(0);
					else
						shift.setHasInterest(1);

					Toast.makeText(b.getRoot().getContext(), msg, Toast.LENGTH_LONG).show();


					// Daily shifts go through initInterestDailyShift with the list, adapter, day
					// and position; other shifts only need their row redrawn.
					if (shift.isPublishAsDaily())
						shift.initInterestDailyShift(shiftList, shift, adapter, filteredDay, position);
					else
						adapter.notifyItemChanged(position, shift);
				}
			}

			@Override
			public void onFailedAcceptDeclineShift(String msg, String errorCode) {
				if (isAdded()) {
					Commons.hideProgressDialog();
					// The failure message is shown with an empty title, and closing the dialog
					// does nothing further.
					Commons.displayMaterialAlertDialog(context, "", msg, true, () -> {

					});
				}
			}
		});
	}

	private void openJobDetail(boolean isHideInterestButton, Shift shift, int position) {
		Intent intent = new Intent(context, ShiftDetailActivity.class);
		intent.putExtra("shift", shift);
		intent.putExtra("is_hide_interest_button", isHideInterestButton);
		// The detail activity returns this position, which the launcher callback checks against
		// shiftList before applying the result.
		intent.putExtra("shift_position", position);
		intent.putExtra("shift_type_key", ShiftDetailActivity.AVAILABLE_SHIFT);
		intent.putExtra("filtered_day", filteredDay);
		intent.putExtra("current_location", ShiftHostActivity.instance.deviceLatLng);
		jobDetailLauncher.launch(intent);
	}

	/**
	 * Registered as a field initializer so registration happens while the fragment is being
	 * constructed, before it is created, as the result API requires.
	 */
	private final ActivityResultLauncher<Intent> jobDetailLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
				if (result.getResultCode() == Activity.RESULT_OK) {
					// A missing position defaults to -1, which the check below rejects.
					int position = result.getData().getIntExtra("position", -1);
					boolean isInterestSent = result.getData().getBooleanExtra("is_interest", false);
					Log.d(TAG, "position: " + position);
					// The position is an index into shiftList when the detail opened. A list
					// reloaded in between may hold another shift there, or none, and is left as it is.
					Shift opened = (Shift) result.getData().getSerializableExtra("shift");
					if (position < 0 || position >= shiftList.size() || shiftList.get(position) == null
							|| !shiftList.get(position).getId().equals(opened.getId())) return;
					Shift shift = shiftList.get(position);
					shift.setHasInterest(isInterestSent ? 1 : 0);
					if (shift.isPublishAsDaily())
						shift.initInterestDailyShift(shiftList, shift, adapter, filteredDay, position);
					else
						adapter.notifyItemChanged(position, shiftList.get(position));
				}
			});

	/**
	 * Returns an empty list whatever it is given.
	 */
	public List<Shift> filteredShiftBySlot(List<Shift> shiftList) {
		List<Shift> shifts = new ArrayList<>();
		return shifts;
	}

	public void getAvailableShifts() {
		// Requests page pageNo with 10 shifts per page; 10 is also the divisor for totalPage
		// below.
		new ShiftPresenter(context).getAvailableShift(profile, pageNo, 10, null, sortBy == sortByStartDate ? "startDate" : "newest",
				filteredDay, new ShiftPresenter.AvailableShiftListener() {
					@Override
					public void onSuccessGetAvailableShift(int totalJobCount, int assignedOfferCount, List<Shift> shifts) {
						if (isAdded()) {
							if (b.swipeLayout.isRefreshing())
								b.swipeLayout.setRefreshing(false);

							isRequestingForNextPage = false;
							b.progressBar.setVisibility(View.GONE);
							b.swipeLayout.setVisibility(View.VISIBLE);
							b.llSort.setVisibility(View.VISIBLE);

							// drop the loading placeholder added for the next page
							if (pageNo > 1 && shiftList.get(shiftList.size() - 1) == null) {
								Log.d(TAG, "Removing progress bar");
								shiftList.remove(shiftList.size() - 1);
								adapter.notifyItemRemoved(shiftList.size());
							}

							// Page 1 replaces the whole list, so rows left over from before the
							// response are dropped.
							if (pageNo == 1) shiftList.clear();

							// For example, 25 jobs gives totalPage 2.5, so pages 1 to 3 can be
							// loaded.
							totalPage = (totalJobCount / 10.0);
							int assignedShiftCount = 0;

							// In day mode a daily shift is dropped when its slots are full for
							// that day, kept when no one is assigned, and otherwise kept only if
							// the user's assigned dates do not include the day. A non-daily shift
							// is kept only when unassigned. Each assigned shift that is dropped is
							// counted.
							if (isViewByDay) {
								//add filteredShift to shiftList
								for (Shift shift : shifts) {
									if (shift.isPublishAsDaily()) {
										if (shift.isFullSlot(shift, filteredDay)) {
											continue;
										}
										if (shift.getAssignedToUser() == null) {
											shiftList.add(shift);
											continue;
										}
										List<String> assignedDates = shift.getAssignedToUser().getDates();
										boolean isAdd = !assignedDates.contains(filteredDay);

										Log.d("split_shift", "AssignedDates: " + assignedDates + " // shiftDate: " + filteredDay + " // isAdd = " + isAdd);
										if (isAdd)
											shiftList.add(shift);
										else
											assignedShiftCount++;
									} else {
										if (shift.getAssignedToUser() == null) {
											 shiftList.add(shift);
										}
										else
											assignedShiftCount++;
									}
								}
							} else {
								//add all shift to shiftList
								for (Shift shift : shifts) {
									if (shift.isPublishAsDaily())
										shiftList.addAll(shift.getDailyShift());
									else
										if (shift.getAssignedToUser() == null)
											shiftList.add(shift);
								}
								assignedShiftCount = assignedOfferCount;
							}
							Log.d("split_shift", "total shift: " + totalJobCount + " // Assigned Offer Shift Count: " + assignedOfferCount);

							// The heading is set only on the first page; for example, 25 jobs with
							// 3 assigned shows 22, and Math.max keeps the figure from going below
							// 0.
							if (pageNo == 1) {
								b.tvTotalJob.setText(String.format(getString(R.string.available_shift), String.valueOf(Math.max(totalJobCount - assignedShiftCount, 0))));
							}

							if (ShiftHostActivity.instance.deviceLatLng != null)
								adapter.setCurrentLocation(ShiftHostActivity.instance.deviceLatLng);

							adapter.notifyDataSetChanged();

							// A one-shot request from the host: the flag is cleared first, and
							// only the shifts already in shiftList are searched for the matching
							// id before the first match opens.
							if (ShiftHostActivity.instance.isNewShift) {
								ShiftHostActivity.instance.isNewShift = false;
								String shiftId = ShiftHostActivity.instance.shiftId;
								for (int i = 0; i < shiftList.size(); i++) {
									Shift shift = shiftList.get(i);
									if (shift.getId().equals(shiftId)) {
										openJobDetail(false, shift, i);
										break;
									}
								}
							}

						}
					}

					@Override
					public void onFailedGetAvailableShift(String errorMsg) {
						if (isAdded()) {
							// Cleared so a later scroll to the bottom can request a page again.
							isRequestingForNextPage = false;
							if (b.swipeLayout.isRefreshing())
								b.swipeLayout.setRefreshing(false);
							b.progressBar.setVisibility(View.GONE);
							b.swipeLayout.setVisibility(View.VISIBLE);

							ShiftHostActivity.instance.showMsgDialog(errorMsg);
						}
					}
				});
	}

	private void getDirections(String geoLat, String geoLong) {
		// Directions open only when both coordinates are non-empty; each string is parsed as a
		// double.
		if (!geoLat.isEmpty() && !geoLong.isEmpty()) {
			Log.d(TAG, "current location: " + ShiftHostActivity.instance.deviceLatLng);
			BasicUtils.getDirectionIntent(context, ShiftHostActivity.instance.deviceLatLng, new LatLng(Double.parseDouble(geoLat), Double.parseDouble(geoLong)));
		}
	}

	/**
	 * Slides the date picker in from the top or out over 600 ms within the parent layout, and
	 * fades the rest of the content in at the same time.
	 */
	private void toggle(boolean isVisible) {
		Transition slide = new Slide(Gravity.TOP);
		slide.setDuration(600);
		slide.addTarget(b.datePicker);
		TransitionManager.beginDelayedTransition(b.parent, slide);
		b.datePicker.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		b.subParent.startAnimation(aniFade);
	}
}
