/*
 * Wraps the timekeeping REST calls made through the shared Retrofit API and reports each outcome
 * through one of the nested listener interfaces. Most public methods follow one path: check
 * connectivity, build a request body, enqueue the call, then map the response to a success or
 * failure callback. On a 401 most of them ask AppSettingsPresenter for a new token and, if that
 * works, call themselves again with the same arguments, so the checks and body-building run again.
 * The two list loaders pass the returned sheets through the shared sort comparator before handing
 * them on.
 */
package com.lanletia.timesheet.presenter;

import android.content.Context;
import android.util.Log;

import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.fragments.dashboard_v4.notifications.ConversationsController;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.BulkTimeKeepingNotePerDay;
import com.lanletia.models.CreateTimeSheetData;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.ManagerInfo;
import com.lanletia.models.SuccessResponse;
import com.lanletia.models.TimeSheet;
import com.lanletia.models.TimeSheetCompanyLocation;
import com.lanletia.models.TimeSheetSubmissionData;
import com.lanletia.models.TimeSheetUser;
import com.lanletia.models.User;
import com.lanletia.presenter.AppSettingsPresenter;
import com.lanletia.timesheet.presenter.request_bodies.BodyUpdateTimeCard;
import com.lanletia.timesheet.presenter.request_bodies.CreateTimeSheetBody;
import com.lanletia.timesheet.presenter.request_bodies.SyncDeletedTimeCardsBody;
import com.lanletia.timesheet.presenter.request_bodies.SyncTimeCardsBody;
import com.lanletia.timesheet.presenter.request_bodies.TimeRecordUsersBody;
import com.lanletia.timesheet.presenter.response.AddTimeCardResponse;
import com.lanletia.timesheet.presenter.response.CreateTimeSheetResponse;
import com.lanletia.timesheet.presenter.response.GetTimeSheetResponse;
import com.lanletia.timesheet.presenter.response.ManagersDataResponse;
import com.lanletia.timesheet.presenter.response.TimeRecordUsersResponse;
import com.lanletia.timesheet.presenter.response.TimeSheetAutoGenerateChecker;
import com.lanletia.timesheet.presenter.response.TimeSheetAutoGenerateCheckerResponse;
import com.lanletia.timesheet.presenter.response.TimeSheetSubmissionResponse;
import com.lanletia.timesheet.presenter.response.TimeSheetTimeRecordResponse;
import com.lanletia.timesheet.presenter.response.TimeSheetUserResponse;
import com.lanletia.timesheet.presenter.response.UpdateTimeCardResponse;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TimeSheetPresenter {

    private static final String TAG = "TimeSheetPresenter";
    /**
     * Kept for the presenter's lifetime and used for the connectivity check, resource strings and
     * the Retrofit instance. Callbacks read it after the call returns, so it must still be usable
     * when a response arrives.
     */
    private Context context;
    /**
     * One token refresher shared by every 401 branch below; each refresh is followed by a fresh
     * call to the method that got the 401.
     */
    private AppSettingsPresenter appSettingsPresenter;
    /**
     * Read once in the constructor and not reloaded by any method here; only
     * getTimeSheetCompanyLocation reads it, and it checks for null first.
     */
    private User user;
    private PreferenceHelper preferenceHelper;

    /**
     * Builds the presenter's shared state: the user from the app's database, a token refresher and
     * the preference helper. AppController.getInstance() must already be set up when this runs,
     * because the user is read here and not later.
     */
    public TimeSheetPresenter(Context context) {
        this.context = context;
        user = AppController.getInstance().getDBAccess().getUser();

        appSettingsPresenter = new AppSettingsPresenter();
        preferenceHelper = PreferenceHelper.getInstance(context);
    }


    /**
     * Loads the timekeeping record (a TimeSheet) for the stored user's email and passes it to
     * onSuccessGetTimeRecord. Every exit, including the early guards, ends in exactly one listener
     * call unless a 401 refresh succeeds, in which case the retried call makes the final callback.
     */
    public void getTimeSheetCompanyLocation(OnGetTimeRecordListener listener) {
        Log.d(TAG, "getTimeSheetCompanyLocation");
        // Without a network nothing is sent; the listener gets the generic message at once, on the
        // caller's thread.
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetTimeRecord(context.getString(R.string.something_went_wrong));
            return;
        }

        // The email is a request argument, so a missing user, a null email or "" stops here. This
        // guard reports the literal text "null data" rather than a resource string.
        if (user == null || user.getEmail() == null || user.getEmail().isEmpty()) {
            listener.onFailedGetTimeRecord("null data");
            return;
        }


        // The first argument is a fixed literal on every call and the email is the second; enqueue
        // runs the request off the caller's thread and delivers the Callback later.
        RetrofitRequest.getInstance(context).getApi().getCompanyLocation("dreamteam", user.getEmail()).enqueue(new Callback<TimeSheetTimeRecordResponse>() {
            @Override
            public void onResponse(Call<TimeSheetTimeRecordResponse> call, Response<TimeSheetTimeRecordResponse> res) {
                Log.d(TAG, "getTimeSheetCompanyLocation res code: " + res.code());
                // A 401 means the token was refused. getToken is called with a null first argument
                // and true, and on success this method restarts from the top, so connectivity and
                // the user are checked again. No retry counter is kept here: each new 401 starts
                // another refresh.
                if (res.code() == 401) {
                    appSettingsPresenter.getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                        @Override
                        public void onSuccessGetToken() {
                            Log.d(TAG, "success refreshing getTimeSheetCompanyLocation token");
                            getTimeSheetCompanyLocation(listener);
                        }

                        @Override
                        public void onFailedGetToken(String errorMessage) {
                            listener.onFailedGetTimeRecord(errorMessage);
                        }
                    });
                } else if (res.code() == 200 && res.body() != null && res.body().getSuccess()) {
                    listener.onSuccessGetTimeRecord(res.body().getData());
                } else {
                    listener.onFailedGetTimeRecord(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<TimeSheetTimeRecordResponse> call, Throwable t) {
                listener.onFailedGetTimeRecord(context.getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Fetches the users tied to userId and hands the body's data list to onSuccessGetUser. userId
     * is sent as given, with no null or empty check, and a 401 re-runs this method with the same
     * userId and listener.
     */
    public void getTimeSheetUsers(String userId, OnGetTimeSheetUserListener listener) {
        Log.d(TAG, "getTimeSheetUsers");
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetUser(context.getString(R.string.something_went_wrong));
            return;
        }

        // Same response mapping as getTimeSheetCompanyLocation: 401 refreshes, 200 with a true
        // success flag succeeds, everything else reports the generic message.
        RetrofitRequest.getInstance(context).getApi().getTimeSheetUsers(userId).enqueue(new Callback<TimeSheetUserResponse>() {
            @Override
            public void onResponse(Call<TimeSheetUserResponse> call, Response<TimeSheetUserResponse> res) {
                Log.d(TAG, "getTimeSheetUsers res code: "+res.code());
                if (res.code() == 401) {
                    appSettingsPresenter.getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                        @Override
                        public void onSuccessGetToken() {
                            Log.d(TAG, "Success refreshing getTimeSheetUsers token");
                            getTimeSheetUsers(userId, listener);
                        }

                        @Override
                        public void onFailedGetToken(String errorMessage) {
                            listener.onFailedGetUser(errorMessage);
                        }
                    });
                } else if (res.code() == 200 && res.body() != null && res.body().getSuccess()) {
                    listener.onSuccessGetUser(res.body().getData());
                } else {
                    listener.onFailedGetUser(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<TimeSheetUserResponse> call, Throwable t) {
                listener.onFailedGetUser(context.getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Loads every sheet for the person's timesheet user id, keeps only those at locations where
     * the person is a user or a manager, groups them by status and sorts each group. The final
     * list goes to the listener and its size drives a local notification.
     */
    public void getTimeSheets(TimeSheet timeSheet, OnGetTimeSheetsListener listener) {
        Log.d(TAG, "getTimeSheets");
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetTimeSheets(context.getString(R.string.something_went_wrong));
            return;
        }
        // timeSheet must be non-null: its user id is the only request argument, and its location
        // lists are read again once the response arrives.
        Log.d(TAG, "time sheet user id: "+timeSheet.getTimesheetUserId());
            RetrofitRequest.getInstance(context).getApi().getTimeSheets(timeSheet.getTimesheetUserId())
                .enqueue(new Callback<GetTimeSheetResponse>() {
                    @Override
                    public void onResponse(Call<GetTimeSheetResponse> call, Response<GetTimeSheetResponse> res) {
                        Log.d(TAG, "getTimeSheets res code: "+res.code());
                        if (res.code() == 401) {
                            appSettingsPresenter.getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                                @Override
                                public void onSuccessGetToken() {
                                    Log.d(TAG, "Success refreshing getTimeSheets token");
                                    // The retry passes the same TimeSheet, so the location filter
                                    // below runs against the same location lists as the first
                                    // attempt.
                                    getTimeSheets(timeSheet, listener);
                                }

                                @Override
                                public void onFailedGetToken(String errorMessage) {
                                    listener.onFailedGetTimeSheets(errorMessage);
                                }
                            });
                        } else if (res.code() == 200 && res.body() != null && res.body().getSuccess()) {
                            // This is the response body's own list; it is cleared and refilled
                            // twice below instead of building a new list to return.
                            List<GetTimeSheetData> list = res.body().getData();
                            List<GetTimeSheetData> filteredTimeSheets = new ArrayList<>();
                            // First pass covers locations where the person is a user.
                            // getTimeSheetUserAt() is not null-checked, so it must return a list.
                            // There is no contains check in this pass, so a location listed twice
                            // adds its sheets twice.
                            for (TimeSheetCompanyLocation timeSheetCompanyLocation : timeSheet.getTimeSheetUserAt()) {
                                for (GetTimeSheetData locationTimeSheetData : list) {
                                    // equals is called on the company location's id, so that id
                                    // must be non-null; a null id on a server sheet just fails to
                                    // match.
                                    if (timeSheetCompanyLocation.getLocationId().equals(locationTimeSheetData.getLocationId()))
                                        filteredTimeSheets.add(locationTimeSheetData);
                                }
                            }

                            // The manager list is optional: null or empty skips this second pass
                            // and leaves only the user locations' sheets.
                            if(timeSheet.getTimesheetManagerAt()!= null && timeSheet.getTimesheetManagerAt().size() > 0) {
                                for (TimeSheetCompanyLocation timeSheetCompanyLocation : timeSheet.getTimesheetManagerAt()) {
                                    for (GetTimeSheetData locationTimeSheetData : list) {
                                        // a location where the person is also a user is listed already
                                        if (timeSheetCompanyLocation.getLocationId().equals(locationTimeSheetData.getLocationId())
                                                && !filteredTimeSheets.contains(locationTimeSheetData))
                                            filteredTimeSheets.add(locationTimeSheetData);
                                    }
                                }
                            }

                            // Sheets at locations in neither list are dropped here. Example: user
                            // at A, manager at B, server sheets at A, B and C; the list becomes
                            // A's sheet then B's, and C's is gone.
                            list.clear();
                            list.addAll(filteredTimeSheets);

                            // Four buckets, one per status value the switch recognises; their
                            // order when appended below sets the order the caller sees.
                            List<GetTimeSheetData> denied = new ArrayList<>();
                            List<GetTimeSheetData> newT = new ArrayList<>();
                            List<GetTimeSheetData> pending = new ArrayList<>();
                            List<GetTimeSheetData> approved = new ArrayList<>();

                            // getStatus() must not be null, because a switch on a null String
                            // throws NullPointerException. A status that matches none of the four
                            // cases falls through without a default, so that sheet is dropped from
                            // the result.
                            for (GetTimeSheetData d : list) {
                                switch (d.getStatus()){
                                    case "denied":
                                        denied.add(d);
                                        break;
                                    case "new":
                                        newT.add(d);
                                        break;
                                    case "submitted":
                                        pending.add(d);
                                        break;
                                    case "approved":
                                        approved.add(d);
                                        break;
                                }
                            }

                            // Each bucket is sorted on its own by first-card date, so dates never
                            // move a sheet across status groups.
                            Collections.sort(denied, (t1, t2) -> sort(t1, t2));
                            Collections.sort(newT, (t1, t2) -> sort(t1, t2));
                            Collections.sort(pending, (t1, t2) -> sort(t1, t2));
                            Collections.sort(approved, (t1, t2) -> sort(t1, t2));

                            // Final order is denied, new, submitted, approved. Example: buckets of
                            // sizes 1, 2, 0 and 3 give a list of 6 with the denied sheet at index
                            // 0 and the approved ones at indexes 3 to 5.
                            list.clear();
                            list.addAll(denied);
                            list.addAll(newT);
                            list.addAll(pending);
                            list.addAll(approved);
                            // The count is taken after filtering and grouping, so sheets with
                            // other statuses or at other locations are not counted.
                            int totalTimeSheets = list.size();
                            // A new ConversationsController is made on every successful load and
                            // told to create the timekeeping local notification with this count.
                            // This happens before the listener is called.
                            new ConversationsController(context).initCreatingLocalNotification(ConversationsController.TIME_KEEPING_NOTIFICATION, totalTimeSheets);
                            listener.onSuccessGetTimeSheets(list);
                        } else {
                            listener.onFailedGetTimeSheets(context.getString(R.string.something_went_wrong));
                        }
                    }

                    @Override
                    public void onFailure(Call<GetTimeSheetResponse> call, Throwable t) {
                        // Only this failure path prints the stack trace; the listener still gets
                        // the generic message.
                        t.printStackTrace();
                        listener.onFailedGetTimeSheets(context.getString(R.string.something_went_wrong));
                    }
                });
    }

    /**
     * Orders two sheets by the date of their first time card, earliest first. Sheets without time
     * cards come after those with cards. Collections.sort is stable, so they keep the order the
     * server sent them in. For example, first-card dates of 300, 100 and 200 come out as
     * 100, 200, 300. getTimecards() must not return null for any sheet passed in.
     */
    private int sort(GetTimeSheetData t1, GetTimeSheetData t2) {
        boolean hasT1Timecard = t1.getTimecards().size() > 0;
        boolean hasT2TimeCard = t2.getTimecards().size() > 0;
        boolean hasTimeCards = hasT1Timecard && hasT2TimeCard;
        // Trace of the mixed cases: when only t1 has cards, Boolean.compare(false, true) is -1 and
        // t1 sorts first; when only t2 has cards it is 1; when neither has cards it is 0. Only the
        // first card of each sheet is looked at, so the list is assumed to start with its earliest
        // card.
        return hasTimeCards ? Long.compare(t1.getTimecards().get(0).getDate(), t2.getTimecards().get(0).getDate())
                : Boolean.compare(hasT2TimeCard, hasT1Timecard);
    }

    /**
     * Sends the caller's body as it is and passes the response's data to onSuccessCreateTimeSheet.
     * A 401 re-sends the same body object after a refresh, so changes made to it meanwhile go out
     * in the retry.
     */
    public void createTimeSheet(CreateTimeSheetBody body, OnCreateTimeSheetListener listener) {
        Log.d(TAG, "createTimeSheet");
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedCreateTimeSheet(context.getString(R.string.something_went_wrong));
            return;
        }

        RetrofitRequest.getInstance(context).getApi().createTimeSheet(body).enqueue(new Callback<CreateTimeSheetResponse>() {
            @Override
            public void onResponse(Call<CreateTimeSheetResponse> call, Response<CreateTimeSheetResponse> res) {
                Log.d(TAG, "createTimeSheet res code: "+res.code());
                if (res.code() == 401) {
                    appSettingsPresenter.getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                        @Override
                        public void onSuccessGetToken() {
                            Log.d(TAG, "Success refreshing createTimeSheet token");
                            createTimeSheet(body, listener);
                        }

                        @Override
                        public void onFailedGetToken(String errorMessage) {
                            listener.onFailedCreateTimeSheet(errorMessage);
                        }
                    });
                } else if (res.code() == 200 && res.body() != null && res.body().getSuccess()) {
                    listener.onSuccessCreateTimeSheet(res.body().getData());
                } else {
                    listener.onFailedCreateTimeSheet(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<CreateTimeSheetResponse> call, Throwable t) {
                listener.onFailedCreateTimeSheet(context.getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Adds a time card to a sheet for the given date in milliseconds. On success the listener gets
     * the timesheet id read back from the response, not the timeSheetId argument.
     */
    public void addTimeCardPresenter(String timeSheetId, long date, OnAddTimeCardListener listener) {
        Log.d(TAG, "addTimeCardPresenter()");
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedAddTimeCard(context.getString(R.string.something_went_wrong));
            return;
        }

        // A new map is built per call, so a retry after 401 rebuilds it from the same arguments.
        // The date travels as its decimal text: 86400000 becomes "86400000".
        HashMap<String, String> body = new HashMap<>();
        body.put("timesheet_id", timeSheetId);
        body.put("date", String.valueOf(date));
        RetrofitRequest.getInstance(context).getApi().addTimeCard(body).enqueue(new Callback<AddTimeCardResponse>() {
            @Override
            public void onResponse(Call<AddTimeCardResponse> call, Response<AddTimeCardResponse> res) {
                Log.d(TAG, "addTimeCardPresenter res code "+res.code());

                if (res.code() == 401) {
                    appSettingsPresenter.getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                        @Override
                        public void onSuccessGetToken() {
                            Log.d(TAG, "success refresh addTimeCardPresenter token");
                            addTimeCardPresenter(timeSheetId, date, listener);
                        }

                        @Override
                        public void onFailedGetToken(String errorMessage) {
                            listener.onFailedAddTimeCard(errorMessage);
                        }
                    });
                } else if (res.code() == 200 && res.body() != null && res.body().getSuccess()) {
                    listener.onSuccessAddTimeCard(res.body().getTimeSheetId());
                } else {
                    listener.onFailedAddTimeCard(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<AddTimeCardResponse> call, Throwable t) {
                listener.onFailedAddTimeCard(context.getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Pushes a batch of inserted or changed time cards in one request. Its failure path differs
     * from most methods here: timeouts get their own message and other transport errors pass the
     * Throwable's message through.
     */
    public void syncInsertUpdateTimeCardPresenter(SyncTimeCardsBody body, OnUpdateTimeCardListener listener) {
        Log.d(TAG, "syncInsertUpdateTimeCardPresenter()");
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedUpdateTimeCard(context.getString(R.string.something_went_wrong));
            return;
        }

        RetrofitRequest.getInstance(context).getApi().syncInsertUpdateTimeCards(body).enqueue(new Callback<UpdateTimeCardResponse>() {
            @Override
            public void onResponse(Call<UpdateTimeCardResponse> call, Response<UpdateTimeCardResponse> res) {
                Log.d(TAG, "syncInsertUpdateTimeCardPresenter "+res.code());
                if (res.code() == 401) {
                    appSettingsPresenter.getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                        @Override
                        public void onSuccessGetToken() {
                            Log.d(TAG, "Success refreshing syncInsertUpdateTimeCardPresenter token");
                            syncInsertUpdateTimeCardPresenter(body, listener);
                        }

                        @Override
                        public void onFailedGetToken(String errorMessage) {
                            listener.onFailedUpdateTimeCard(errorMessage);
                        }
                    });
                } else if (res.code() == 200 && res.body() != null && res.body().getSuccess()) {
                    listener.onSuccessUpdateTimeCard();
                } else {
                    listener.onFailedUpdateTimeCard(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<UpdateTimeCardResponse> call, Throwable t) {
                // InterruptedIOException covers socket timeouts, which are reported with the
                // submit-timeout message instead of the generic one.
                if (t instanceof InterruptedIOException) {
                    listener.onFailedUpdateTimeCard(context.getString(R.string.submit_request_timeout_error_msg));
                    return;
                }
                // getMessage() may be null, so the listener can receive a null error message here.
                listener.onFailedUpdateTimeCard(t.getMessage());
            }
        });
    }

    /**
     * Updates a single time entry. Unlike most methods here it has no 401 branch: a 401 is
     * reported as the generic failure and no token refresh is attempted.
     */
    public void updateTimeCardPresenter(BodyUpdateTimeCard body, OnUpdateTimeCardListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedUpdateTimeCard(context.getString(R.string.something_went_wrong));
            return;
        }

        // The log line reads the coordinate's longitude and latitude, so
        // getEmployeeTimeCoordinate() must be non-null or this throws before any request is made.
        Log.d(TAG, "TimeSheet entries body: " +
                "\ntime_card_id = " + body.getTimecardId() +
                "\ntype = " + body.getType() +
                "\nbreak_index = " + body.getBreakIndex() +
                "\ntime = " + body.getTime() +
                "\nlong = " + body.getEmployeeTimeCoordinate().getLongitude() +
                "\nlat = " + body.getEmployeeTimeCoordinate().getLatitude());

        RetrofitRequest.getInstance(context).getApi().updateTimeCard(body).enqueue(new Callback<UpdateTimeCardResponse>() {
            @Override
            public void onResponse(Call<UpdateTimeCardResponse> call, Response<UpdateTimeCardResponse> res) {
                // Any code other than 200, including 401, or a false success flag leads to the
                // generic failure.
                if(res.code() == 200 && res.body() != null && res.body().getSuccess()) {
                    listener.onSuccessUpdateTimeCard();
                } else {
                    listener.onFailedUpdateTimeCard(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<UpdateTimeCardResponse> call, Throwable t) {
                listener.onFailedUpdateTimeCard(context.getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Sends the batch of deleted time cards. Same mapping as syncInsertUpdateTimeCardPresenter,
     * including the timeout message and a possibly null Throwable message, but reported through
     * OnDeleteTimeCardListener.
     */
    public void syncDeletedTimeCardPresenter(SyncDeletedTimeCardsBody deletedBody, OnDeleteTimeCardListener listener) {
        Log.d(TAG, "syncDeletedTimeCardPresenter");
        if(!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedDeletingTimeCard(context.getString(R.string.something_went_wrong));
            return;
        }

        RetrofitRequest.getInstance(context).getApi().syncDeletedTimeCards(deletedBody).enqueue(new Callback<UpdateTimeCardResponse>() {
            @Override
            public void onResponse(Call<UpdateTimeCardResponse> call, Response<UpdateTimeCardResponse> res) {
                Log.d(TAG, "syncDeletedTimeCardPresenter res code: "+res.code());
                if (res.code() == 401) {
                    appSettingsPresenter.getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                        @Override
                        public void onSuccessGetToken() {
                            Log.d(TAG, "Success refreshing syncDeletedTimeCardPresenter token");
                            syncDeletedTimeCardPresenter(deletedBody, listener);
                        }

                        @Override
                        public void onFailedGetToken(String errorMessage) {
                            listener.onFailedDeletingTimeCard(errorMessage);
                        }
                    });
                } else if (res.code() == 200 && res.body() != null && res.body().getSuccess()) {
                    listener.onSuccessDeletingTimeCard();
                } else {
                    listener.onFailedDeletingTimeCard(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<UpdateTimeCardResponse> call, Throwable t) {
                // A socket timeout gets the submit-timeout text; other transport errors fall
                // through to the raw message below.
                if (t instanceof InterruptedIOException) {
                    listener.onFailedDeletingTimeCard(context.getString(R.string.submit_request_timeout_error_msg));
                    return;
                }
                listener.onFailedDeletingTimeCard(t.getMessage());
            }
        });
    }

    /**
     * Removes one time entry of a card, picked by type and break index. No 401 refresh here: any
     * non-200 code ends in the generic failure.
     */
    public void deleteTimePresenter(String timeCardId, String type, int breakIndex, OnDeleteTimeCardListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedDeletingTimeCard(context.getString(R.string.something_went_wrong));
            return;
        }

        // All three values travel as strings; breakIndex 2 becomes "2". A null timeCardId or type
        // is put into the map as is.
        HashMap<String, String> body = new HashMap<>();
        body.put("timecard_id", timeCardId);
        body.put("type", type);
        body.put("break_index", String.valueOf(breakIndex));

        RetrofitRequest.getInstance(context).getApi().deleteTime(body).enqueue(new Callback<UpdateTimeCardResponse>() {
            @Override
            public void onResponse(Call<UpdateTimeCardResponse> call, Response<UpdateTimeCardResponse> res) {
                if (res.code() == 200 && res.body() != null && res.body().getSuccess()) {
                    listener.onSuccessDeletingTimeCard();
                } else {
                    listener.onFailedDeletingTimeCard(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<UpdateTimeCardResponse> call, Throwable t) {
                listener.onFailedDeletingTimeCard(context.getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Deletes a whole time card identified by content, which is passed to the API unchanged. The
     * response type here exposes isSuccess() rather than getSuccess().
     */
    public void deleteTimeCardPresenter(String content, OnDeleteTimeCardListener listener) {
        Log.d(TAG, "deleteTimeCardPresenter()");
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedDeletingTimeCard(context.getString(R.string.something_went_wrong));
            return;
        }

        RetrofitRequest.getInstance(context).getApi().deleteTimeCard(content).enqueue(new Callback<SuccessResponse>() {
            @Override
            public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> res) {
                Log.d(TAG, "deleteTimeCardPresenter res code: "+res.code());
                if (res.code() == 401) {
                    appSettingsPresenter.getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                        @Override
                        public void onSuccessGetToken() {
                            Log.d(TAG, "Success refreshing deleteTimeCardPresenter token");
                            deleteTimeCardPresenter(content, listener);
                        }

                        @Override
                        public void onFailedGetToken(String errorMessage) {
                            listener.onFailedDeletingTimeCard(errorMessage);
                        }
                    });
                } else if (res.code() == 200 && res.body() != null && res.body().isSuccess()) {
                    listener.onSuccessDeletingTimeCard();
                } else {
                    listener.onFailedDeletingTimeCard(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<SuccessResponse> call, Throwable t) {
                listener.onFailedDeletingTimeCard(context.getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Deletes a whole timesheet identified by content; same shape as deleteTimeCardPresenter but
     * reports through OnDeleteTimeSheetListener.
     */
    public void deleteTimeSheetPresenter(String content, OnDeleteTimeSheetListener listener) {
        Log.d(TAG, "deleteTimeSheetPresenter()");
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedDeletingTimeSheet(context.getString(R.string.something_went_wrong));
            return;
        }

        RetrofitRequest.getInstance(context).getApi().deleteTimeSheet(content).enqueue(new Callback<SuccessResponse>() {
            @Override
            public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> res) {
                Log.d(TAG, "deleteTimeSheetPresenter res code: "+res.code());
                if (res.code() == 401) {
                    appSettingsPresenter.getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                        @Override
                        public void onSuccessGetToken() {
                            Log.d(TAG, "Success refreshing deleteTimeSheetPresenter token");
                            deleteTimeSheetPresenter(content, listener);
                        }

                        @Override
                        public void onFailedGetToken(String errorMessage) {
                            listener.onFailedDeletingTimeSheet(errorMessage);
                        }
                    });
                } else if (res.code() == 200 && res.body() != null && res.body().isSuccess()) {
                    listener.onSuccessDeletingTimeSheet();
                } else {
                    listener.onFailedDeletingTimeSheet(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<SuccessResponse> call, Throwable t) {
                listener.onFailedDeletingTimeSheet(context.getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Submits a sheet, or records a manager's decision on it, as a multipart request. Only
     * managerId and signature are null-checked; the other five strings go straight into
     * RequestBody.create. The listener receives the response's submission data on success.
     */
    public void submitTimeSheetPresenter(String comment, String locationId, String userId, String timesheetId, String signature, String status, String managerId , OnSubmitTimeSheetListener listener) {
        Log.d(TAG, "submitTimeSheetPresenter()");
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedSubmitTimeSheet(context.getString(R.string.something_went_wrong));
            return;
        }

        // Each text value becomes its own part with the same multipart/form-data media type; the
        // part names come from the API interface.
        RequestBody commentValue = RequestBody.create(comment, MediaType.parse("multipart/form-data"));
        RequestBody locationIdValue = RequestBody.create(locationId, MediaType.parse("multipart/form-data"));
        RequestBody userIdValue = RequestBody.create(userId, MediaType.parse("multipart/form-data"));
        RequestBody timesheetIdValue = RequestBody.create(timesheetId, MediaType.parse("multipart/form-data"));
        Log.d(TAG, "Status: "+status);
        RequestBody statusValue = RequestBody.create(status, MediaType.parse("multipart/form-data"));
        Log.d(TAG, "MANAGER ID: "+managerId);
        // Without a manager id this part stays null and is handed to the API call as null.
        RequestBody managerIdValue = null;
       if(managerId !=null) {
           managerIdValue = RequestBody.create(managerId, MediaType.parse("multipart/form-data"));
       }
        MultipartBody.Part signValue = null;
        // signature is a file path. OkHttp reads a File body when the request is written, so the
        // file must still exist at send time, including on a retry after 401. The part is named
        // manager_signature with file name signature.png.
        if(signature !=null){
            signValue = MultipartBody.Part.createFormData("manager_signature", "signature.png", RequestBody.create(new File(signature), MediaType.parse("image/*")));
        }


        RetrofitRequest.getInstance(context).getApi().submitTimeSheet(commentValue, locationIdValue, userIdValue, timesheetIdValue, statusValue, managerIdValue, signValue).enqueue(new Callback<TimeSheetSubmissionResponse>() {
            @Override
            public void onResponse(Call<TimeSheetSubmissionResponse> call, Response<TimeSheetSubmissionResponse> res) {
                Log.d(TAG, "submitTimeSheetPresenter res code: "+res.code());
                if (res.code() == 401) {
                    appSettingsPresenter.getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                        @Override
                        public void onSuccessGetToken() {
                            Log.d(TAG, "Success refreshing submitTimeSheetPresenter token");
                            // The retry passes the original strings in the original order, so
                            // every part and the signature file are rebuilt from scratch.
                            submitTimeSheetPresenter(comment, locationId, userId, timesheetId, signature, status, managerId, listener);
                        }

                        @Override
                        public void onFailedGetToken(String errorMessage) {
                            listener.onFailedSubmitTimeSheet(errorMessage);
                        }
                    });
                } else if (res.code() == 200 && res.body() != null && res.body().getSuccess()) {
                    listener.onSuccessSubmit(res.body().getData());
                } else {
                    listener.onFailedSubmitTimeSheet(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<TimeSheetSubmissionResponse> call, Throwable t) {
                listener.onFailedSubmitTimeSheet(context.getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Posts a comment whose fields are supplied by the caller in body; the map is sent unchanged
     * and reused as is on a 401 retry.
     */
    public void writeCommentPresenter(HashMap<String, String> body, OnWriteCommentListener listener) {
        Log.d(TAG, "writeCommentPresenter()");
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedWriteComment(context.getString(R.string.something_went_wrong));
            return;
        }

        RetrofitRequest.getInstance(context).getApi().writeComment(body).enqueue(new Callback<SuccessResponse>() {
            @Override
            public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> res) {
                Log.d(TAG, "writeCommentPresenter res code: " + res.code());
                if (res.code() == 401) {
                    appSettingsPresenter.getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                        @Override
                        public void onSuccessGetToken() {
                            Log.d(TAG, "Success refreshing writeCommentPresenter token");
                            writeCommentPresenter(body, listener);
                        }

                        @Override
                        public void onFailedGetToken(String errorMessage) {
                            listener.onFailedWriteComment(errorMessage);
                        }
                    });
                } else if (res.code() == 200 && res.body() != null && res.body().isSuccess()) {
                    listener.onSuccessWriteComment();
                } else {
                    listener.onFailedWriteComment(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<SuccessResponse> call, Throwable t) {
                listener.onFailedWriteComment(context.getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Sends notes for several days of time cards in one request. Its no-network message is the
     * no-internet string rather than the generic one, and it reuses OnWriteCommentListener for its
     * callbacks.
     */
    public void bulkNotePerDayPresenter(List<BulkTimeKeepingNotePerDay> records, OnWriteCommentListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedWriteComment(context.getString(R.string.no_internet_connection));
            return;
        }

        // The records list is wrapped under the single key "timecards"; an empty list is still
        // sent.
        HashMap<String, List<BulkTimeKeepingNotePerDay>> body = new HashMap<>();
        body.put("timecards", records);

        RetrofitRequest.getInstance(context).getApi().writeCommentForBulkTimeKeeping(body).enqueue(new Callback<SuccessResponse>() {
            @Override
            public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> res) {
                if (res.code() == 401) {
                    appSettingsPresenter.getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                        @Override
                        public void onSuccessGetToken() {
                            Log.d(TAG, "Success refreshing writeCommentPresenter token");
                            bulkNotePerDayPresenter(records, listener);
                        }

                        @Override
                        public void onFailedGetToken(String errorMessage) {
                            listener.onFailedWriteComment(errorMessage);
                        }
                    });
                } else if (res.code() == 200 && res.body() != null && res.body().isSuccess()) {
                    listener.onSuccessWriteComment();
                } else {
                    listener.onFailedWriteComment(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<SuccessResponse> call, Throwable t) {
                // The raw Throwable message is passed on and may be null.
                listener.onFailedWriteComment(t.getMessage());
            }
        });
    }

    /**
     * Looks up timekeeping details for a list of user ids and passes getTimeSheetUsers() from the
     * response to the listener. The ids are copied into a new request body object on every call,
     * including retries.
     */
    public void timeRecordUsers(List<String> userIds, TimeRecordUserListener listener) {
        Log.d(TAG, "timeRecordUsers()");
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetTimeRecordUsers(context.getString(R.string.something_went_wrong));
            return;
        }

        TimeRecordUsersBody body = new TimeRecordUsersBody();
        body.setUserIds(userIds);

        // The second argument is a fixed literal on every call.
        RetrofitRequest.getInstance(context).getApi().getTimeRecordUsers(body, "dreamteam").enqueue(new Callback<TimeRecordUsersResponse>() {
            @Override
            public void onResponse(Call<TimeRecordUsersResponse> call, Response<TimeRecordUsersResponse> res) {
                Log.d(TAG, "timeRecordUsers res code: "+ res.code());
                if (res.code() == 401) {
                    appSettingsPresenter.getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                        @Override
                        public void onSuccessGetToken() {
                            Log.d(TAG, "Success refresh timeRecordUsers token");
                            timeRecordUsers(userIds, listener);
                        }

                        @Override
                        public void onFailedGetToken(String errorMessage) {
                            listener.onFailedGetTimeRecordUsers(errorMessage);
                        }
                    });
                } else if (res.code() == 200 && res.body() != null && res.body().getSuccess()) {
                    listener.onSuccessGetTimeRecordUsers(res.body().getTimeSheetUsers());
                } else {
                    listener.onFailedGetTimeRecordUsers(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<TimeRecordUsersResponse> call, Throwable t) {
                listener.onFailedGetTimeRecordUsers(context.getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Loads one page of archived sheets for a timesheet user. Unlike getTimeSheets there is no
     * location filter and no status grouping, and no notification is raised.
     */
    public void getTimeSheetArchives(String timeSheetUserId, int page, TimeSheetArchivesListener listener) {
        Log.d(TAG, "getTimeSheetArchives()");
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetArchives(context.getString(R.string.something_went_wrong));
            return;
        }

        // The last argument is a fixed 20 on every call. page is passed through
        // unchanged.
        RetrofitRequest.getInstance(context).getApi().getArchives(timeSheetUserId, page, 20).enqueue(new Callback<GetTimeSheetResponse>() {
            @Override
            public void onResponse(Call<GetTimeSheetResponse> call, Response<GetTimeSheetResponse> res) {
                Log.d(TAG, "getTimeSheetArchives res code: "+res.code());
                if (res.code() == 401) {
                    appSettingsPresenter.getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                        @Override
                        public void onSuccessGetToken() {
                            Log.d(TAG, "Success refresh getTimeSheetArchives token");
                            getTimeSheetArchives(timeSheetUserId, page, listener);
                        }

                        @Override
                        public void onFailedGetToken(String errorMessage) {
                            listener.onFailedGetArchives(errorMessage);
                        }
                    });
                } else if (res.code() == 200 && res.body() != null && res.body().getSuccess()) {
                    List<GetTimeSheetData> data = res.body().getData();
                    // The response list is sorted in place by first-card date only, so archived
                    // sheets of different statuses are mixed in date order.
                    Collections.sort(data, (data1, data2) -> sort(data1, data2));
                    listener.onSuccessGetArchives(data);
                } else {
                    listener.onFailedGetArchives(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<GetTimeSheetResponse> call, Throwable t) {
                listener.onFailedGetArchives(context.getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Sends the manager location parameters and only logs the result. There is no connectivity
     * check, no listener and no 401 handling, so callers learn nothing of the outcome.
     */
    public void updateManagerLocation(HashMap<String, String> params) {
        Log.d(TAG, "Updating Managers Location....");
        RetrofitRequest.getInstance(context).getApi().updateTimeSheetManagerLocation(params).enqueue(new Callback<SuccessResponse>() {
            @Override
            public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> res) {
                Log.d(TAG, "Response Code: "+res.code());
            }

            @Override
            public void onFailure(Call<SuccessResponse> call, Throwable t) {
                Log.d(TAG, "onFailure: "+t.getMessage());
            }
        });
    }

   /**
    * Fetches the managers matching params. There is no connectivity check here, so an offline call
    * goes straight to onFailure with the Throwable's message.
    */
   public void getManagers(HashMap<String, String> params, ManagersInfoListener listener){
       RetrofitRequest.getInstance(context).getApi().getManagers(params).enqueue(new Callback<ManagersDataResponse>() {
           @Override
           public void onResponse(Call<ManagersDataResponse> call, Response<ManagersDataResponse> res) {
                if(res.code() == 401){
                    appSettingsPresenter.getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                        @Override
                        public void onSuccessGetToken() {
                            getManagers(params, listener);
                        }

                        @Override
                        public void onFailedGetToken(String errorMessage) {
                            Log.d(TAG, "Failed getManagers: "+errorMessage);
                            listener.onFailedGetManagers(errorMessage);
                        }
                    });
                } else {
                    if(res.isSuccessful() && res.code() == 200 && res.body() != null){
                        // A 200 with success false and a non-200 code both end in the same generic
                        // message; only a transport failure passes its own text on.
                        if(res.body().isSuccess()) listener.onSuccessGetManagers(res.body().getManagers());
                        else listener.onFailedGetManagers(context.getString(R.string.something_went_wrong));
                    } else {
                        listener.onFailedGetManagers(context.getString(R.string.something_went_wrong));
                    }
                }
           }

           @Override
           public void onFailure(Call<ManagersDataResponse> call, Throwable t) {
                listener.onFailedGetManagers(t.getMessage());
           }
       });
   }

   /**
    * Asks the server whether sheets should be generated today for the given locations. Without a
    * network it returns without calling the listener, so a caller waiting on it gets neither
    * callback.
    */
   public void timeSheetAutoGenerateCheckerPresenter(String timesheetUserId, List<String> locationIds, TimeSheetAutoGenerateCheckerListener listener){
        Log.d(TAG, "timeSheetAutoGenerateCheckerPresenter()");
        if(!BasicUtils.isNetworkAvailable(context)) {
            return;
       }

        // The date is today's date from the device clock, formatted by
        // Commons.millisToDateYYYYMMDD. A retry after 401 builds a new body, so a retry that
        // crosses midnight sends the next day's date.
        TimeSheetAutoGenerateCheckerBody body = new TimeSheetAutoGenerateCheckerBody(locationIds, Commons.millisToDateYYYYMMDD(new Date().getTime()), timesheetUserId);

        RetrofitRequest.getInstance(context).getApi().timeSheetAutoGenerateChecker(body).enqueue(new Callback<TimeSheetAutoGenerateCheckerResponse>() {
            @Override
            public void onResponse(Call<TimeSheetAutoGenerateCheckerResponse> call, Response<TimeSheetAutoGenerateCheckerResponse> res) {
                Log.d(TAG, "timeSheetAutoGenerateCheckerPresenter res code: "+res.code());
                if(res.code() == 401){
                    appSettingsPresenter.getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                        @Override
                        public void onSuccessGetToken() {
                            Log.d(TAG, "Success refresh timeSheetAutoGenerateCheckerPresenter token");
                            timeSheetAutoGenerateCheckerPresenter(timesheetUserId, locationIds, listener);
                        }

                        @Override
                        public void onFailedGetToken(String errorMessage) {
                            Log.d(TAG, "Failed refresh timeSheetAutoGenerateCheckerPresenter token: "+errorMessage);
                            listener.onFailedTimeSheetAutoGenerateChecker(errorMessage);
                        }
                    });
                } else {
                    // Failure texts from this method are prefixed with "Timesheet checker: " so
                    // they can be told apart from other timesheet errors.
                    if(res.code() == 200 && res.body() != null) {
                        if(res.body().isSuccess()) {
                            Log.d(TAG, "timeSheetAutoGenerateCheckerPresenter: "+"Auto Generate");
                            listener.onSuccessTimeSheetAutoGenerateChecker(res.body().getData());
                        } else {
                            listener.onFailedTimeSheetAutoGenerateChecker("Timesheet checker: "+context.getString(R.string.something_went_wrong));
                            Log.d(TAG, "onFailedTimeSheetAutoGenerateChecker: "+context.getString(R.string.something_went_wrong));
                        }

                    } else {
                        listener.onFailedTimeSheetAutoGenerateChecker("Timesheet checker: "+context.getString(R.string.something_went_wrong));
                        Log.d(TAG, "timeSheetAutoGenerateCheckerPresenter res code: "+res.code());
                    }
                }
            }

            @Override
            public void onFailure(Call<TimeSheetAutoGenerateCheckerResponse> call, Throwable t) {
                Log.d(TAG, "timeSheetAutoGenerateCheckerPresenter: Something went wrong: "+t.getMessage());
                listener.onFailedTimeSheetAutoGenerateChecker("Timesheet checker: "+t.getMessage());
            }
        });
   }

   /**
    * Asks the server to generate sheets for the given locations. It uses the same body type as the
    * checker but with a null date, and its first two arguments are in the reverse order to
    * timeSheetAutoGenerateCheckerPresenter.
    */
   public void timeSheetAutoGeneratePresenter(List<String> locationIds, String timesheetUserId, TimeSheetAutoGenerateListener listener){
       Log.d(TAG, "timeSheetAutoGeneratePresenter()");
       if(!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedTimeSheetAutoGenerate(context.getString(R.string.something_went_wrong));
           return;
       }

       // The null middle argument is the date slot that the checker fills with today's date.
       TimeSheetAutoGenerateCheckerBody body = new TimeSheetAutoGenerateCheckerBody(locationIds, null, timesheetUserId);

        RetrofitRequest.getInstance(context).getApi().timeSheetAutoGenerate(body).enqueue(new Callback<SuccessResponse>() {
            @Override
            public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> res) {
                Log.d(TAG, "timeSheetAutoGeneratePresenter res code: "+res.code());
                if(res.code() == 401){
                    appSettingsPresenter.getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                        @Override
                        public void onSuccessGetToken() {
                            Log.d(TAG, "Success refresh timeSheetAutoGeneratePresenter token");
                            timeSheetAutoGeneratePresenter(locationIds, timesheetUserId, listener);
                        }

                        @Override
                        public void onFailedGetToken(String errorMessage) {
                            Log.d(TAG, "Failed refresh timeSheetAutoGeneratePresenter token: "+errorMessage);
                            listener.onFailedTimeSheetAutoGenerate(errorMessage);
                        }
                    });
                } else {
                    if(res.code() == 200 && res.body() != null) {
                        // Both outcomes forward the server's own message, which may be null; the
                        // generic string is used only when there is no 200 response with a body.
                        if(res.body().isSuccess()) listener.onSuccessTimeSheetAutoGenerate(res.body().getMessage());
                        else listener.onFailedTimeSheetAutoGenerate(res.body().getMessage());

                        Log.d(TAG, "timeSheetAutoGeneratePresenter: "+res.body().getMessage());
                    } else {
                        Log.d(TAG, "timeSheetAutoGeneratePresenter res code: "+res.code());
                        listener.onFailedTimeSheetAutoGenerate(context.getString(R.string.something_went_wrong));
                    }
                }
            }

            @Override
            public void onFailure(Call<SuccessResponse> call, Throwable t) {
                Log.d(TAG, "timeSheetAutoGeneratePresenter: Something went wrong: "+t.getMessage());
                listener.onFailedTimeSheetAutoGenerate(t.getMessage());
            }
        });
   }

   public void newTimeSheet(String locationId, long date){

   }

    /**
     * Callbacks for getTimeSheetCompanyLocation; the failure text is either a resource string, the
     * literal "null data" or the token refresher's error.
     */
    public interface OnGetTimeRecordListener {
        void onSuccessGetTimeRecord(TimeSheet timeSheet);
        void onFailedGetTimeRecord(String errorMessage);
    }

    /**
     * Callbacks for getTimeSheetUsers; success receives the response body's data list as is.
     */
    public interface OnGetTimeSheetUserListener {
        void onSuccessGetUser(List<TimeSheetUserData> timeSheetUsers);
        void onFailedGetUser(String errorMessage);
    }

    /**
     * Callbacks for getTimeSheets; success receives the filtered, grouped and sorted list, which
     * is the same list object the response body held.
     */
    public interface OnGetTimeSheetsListener {
        void onSuccessGetTimeSheets(List<GetTimeSheetData> timeSheets);
        void onFailedGetTimeSheets(String errorMessage);
    }

    /**
     * Callbacks for createTimeSheet.
     */
    public interface OnCreateTimeSheetListener {
        void onSuccessCreateTimeSheet(CreateTimeSheetData data);
        void onFailedCreateTimeSheet(String errorMessage);
    }

    /**
     * Callbacks for addTimeCardPresenter; the id given on success comes from the server's
     * response.
     */
    public interface OnAddTimeCardListener {
        void onSuccessAddTimeCard(String timesheetId);
        void onFailedAddTimeCard(String errorMessage);
    }

    /**
     * Shared by syncInsertUpdateTimeCardPresenter and updateTimeCardPresenter; only the sync path
     * can pass a timeout message or a null error text.
     */
    public interface OnUpdateTimeCardListener {
        void onSuccessUpdateTimeCard();
        void onFailedUpdateTimeCard(String errorMessage);
    }

    /**
     * Shared by syncDeletedTimeCardPresenter, deleteTimePresenter and deleteTimeCardPresenter, so
     * one implementation may receive results from any of the three.
     */
    public interface OnDeleteTimeCardListener {
        void onSuccessDeletingTimeCard();
        void onFailedDeletingTimeCard(String errorMessage);
    }

    /**
     * Callbacks for deleteTimeSheetPresenter.
     */
    public interface OnDeleteTimeSheetListener {
        void onSuccessDeletingTimeSheet();
        void onFailedDeletingTimeSheet(String errorMessage);
    }

    /**
     * Callbacks for submitTimeSheetPresenter; success carries the response's submission data.
     */
    public interface OnSubmitTimeSheetListener {
        void onSuccessSubmit(TimeSheetSubmissionData data);
        void onFailedSubmitTimeSheet(String errorMessage);
    }

    /**
     * Shared by writeCommentPresenter and bulkNotePerDayPresenter; only the bulk path can pass the
     * no-internet text or a raw, possibly null, Throwable message.
     */
    public interface OnWriteCommentListener {
        void onSuccessWriteComment();
        void onFailedWriteComment(String errorMessage);
    }

    /**
     * Callbacks for timeRecordUsers.
     */
    public interface  TimeRecordUserListener {
        void onSuccessGetTimeRecordUsers(List<TimeSheetUser> timeSheetUsers);
        void onFailedGetTimeRecordUsers(String errorMessage);
    }

    /**
     * Callbacks for getTimeSheetArchives; success receives one page, sorted by first-card date
     * only.
     */
    public interface TimeSheetArchivesListener {
        void onSuccessGetArchives(List<GetTimeSheetData> data);
        void onFailedGetArchives(String errorMessage);
    }

    /**
     * Callbacks for getManagers; failure may carry the refresher's error, the generic text or a
     * possibly null Throwable message.
     */
    public interface ManagersInfoListener {
        void onSuccessGetManagers(List<ManagerInfo> managers);
        void onFailedGetManagers(String errorMessage);
    }

    /**
     * Callbacks for timeSheetAutoGenerateCheckerPresenter; neither is called when the device is
     * offline.
     */
    public interface TimeSheetAutoGenerateCheckerListener {
        void onSuccessTimeSheetAutoGenerateChecker(List<TimeSheetAutoGenerateChecker> timeSheetAutoGenerateChecker);
        void onFailedTimeSheetAutoGenerateChecker(String message);
    }

    /**
     * Callbacks for timeSheetAutoGeneratePresenter; on a 200 response both carry the server's
     * message.
     */
    public interface TimeSheetAutoGenerateListener {
        void onSuccessTimeSheetAutoGenerate(String message);
        void onFailedTimeSheetAutoGenerate(String message);
    }
}
