/*
 * Wraps the shift service calls used by the shift screens: listing available shifts, job offers
 * and assigned shifts, accepting or declining, and renewing the session token. The constructor
 * points RetrofitRequest at the service and attaches the saved token when one exists. Each request
 * first checks connectivity and reports failure through its listener at once when offline.
 * Otherwise the call is queued and answers through the listener. When an error body says
 * session_expired, refreshToken saves and applies a new token, and the same method is then called
 * again with the same arguments.
 */
package com.lanletia.fragments.rapid_deployment.shift_presenter;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.lanletia.R;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.fragments.rapid_deployment.model.ReAuthTokenResponse;
import com.lanletia.fragments.rapid_deployment.model.Shift;
import com.lanletia.fragments.rapid_deployment.response.AvailableShiftResponse;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.SuccessResponse;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShiftPresenter {
    private Context context;
    /**
     * Configured with the base URL and token by the constructor, and given a new token by
     * refreshToken.
     */
    private RetrofitRequest retrofitRequest;
    private static final String TAG = "ShiftPresenter";
    /**
     * The value of the error field in a failed response body that starts a token renewal and
     * retry.
     */
    private final String SESSION_EXPIRED = "session_expired";
    private PreferenceHelper preferenceHelper;
    private String baseUrl;
    /**
     * The status passed to AcceptDeclineShiftListener on success. Only the job offer branch of
     * acceptDeclineShift sets it, so other calls report -1 unless an earlier job offer call on
     * this same instance set it.
     */
    int assignedShiftStatus = -1;   // -1 is null
    /**
     * The job offer path sends these same values, but as the strings "1" and "2".
     */
    public static final int ACCEPT_SHIFT = 1;
    public static final int DECLINE_SHIFT = 2;

    public static final String NEWEST = "newest";
    public static final String START_DATE = "startDate";

    public ShiftPresenter(Context context) {
        this.context = context;
        retrofitRequest = RetrofitRequest.getInstance(context);
        preferenceHelper = PreferenceHelper.getInstance(context);
        baseUrl = "https://shift-service.example";

        // When no token is saved, only the base URL is set, so requests go out without a token.
        String token = preferenceHelper.getString("com.lanletia.dreamteam_staff_up_app_rapid_deployment_token");
        if (token != null) {
            retrofitRequest.setRetrofitBuilderWithToken(baseUrl, token);
        } else {
            retrofitRequest.setCustomBaseUrl(baseUrl);
        }
    }

    /**
     * establishment must not be null, since its industry is read for the request. Coordinates are
     * sent as strings, or as null when no location is known.
     */
    public void getAvailableShift(Profile establishment, int page, int limit, LatLng deviceLatLng, String sortBy, String sortOrder, AvailableShiftListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetAvailableShift(context.getString(R.string.no_internet_connection));
            return;
        }

        String lng = null;
        String lat = null;
        if (deviceLatLng != null) {
            lng = String.valueOf(deviceLatLng.longitude);
            lat = String.valueOf(deviceLatLng.latitude);
        }

        // This fixed version string is sent with every available-shift request.
        String acroHealthVersion = "v2";
        Call<AvailableShiftResponse> call = retrofitRequest.getApi().rapidDeploymentAvailableShift(establishment.getIndustry(), acroHealthVersion, page, limit, lng, lat, sortBy, sortOrder);
        call.enqueue(new Callback<AvailableShiftResponse>() {
            @Override
            public void onResponse(Call<AvailableShiftResponse> call, Response<AvailableShiftResponse> response) {
                // A 200 whose body has success set to false reports the body's message, or the
                // generic message when that one is null or empty.
                if (response.code() == 200 && response.body() != null) {
                    if (response.body().getSuccess()) {
                        AvailableShiftResponse shiftResponse = response.body();
                        listener.onSuccessGetAvailableShift(shiftResponse.getTotalShifts(), shiftResponse.getTotalAssignedShift(), shiftResponse.getShiftList());
                    } else {
                        String msg = response.body().getMessage();
                        if (msg != null && !msg.isEmpty()) {
                            listener.onFailedGetAvailableShift(msg);
                        } else {
                            listener.onFailedGetAvailableShift(context.getString(R.string.something_went_wrong));
                        }
                    }
                } else {
                    HashMap<String, String> map = retrofitRequest.getErrorMsg(response.errorBody());
                    // The error map is read from the error body. session_expired renews the token
                    // and reruns this same request; any other error passes the map's message on.
                    if (map.get("error").equals(SESSION_EXPIRED)) {
                        RefreshTokenListener refreshTokenListener = new RefreshTokenListener() {
                            @Override
                            public void onSuccessRefreshToken() {
                                getAvailableShift(establishment, page, limit, deviceLatLng, sortBy, sortOrder, listener);
                            }

                            @Override
                            public void onFailedRefreshToken(String failedMsg) {
                                listener.onFailedGetAvailableShift(failedMsg);
                            }
                        };
                        // Null makes refreshToken read the user id from preferences.
                        refreshToken(null, refreshTokenListener);
                    } else {
                        listener.onFailedGetAvailableShift(map.get("message"));
                    }
                }
            }

            @Override
            public void onFailure(Call<AvailableShiftResponse> call, Throwable t) {
                listener.onFailedGetAvailableShift(t.getMessage());
            }
        });
    }

    public void getJobOffers(LatLng deviceLatLng, JobOfferListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetJobOffer(context.getString(R.string.no_internet_connection));
            return;
        }

        String lng = null;
        String lat = null;

        if (deviceLatLng != null) {
            lng = String.valueOf(deviceLatLng.longitude);
            lat = String.valueOf(deviceLatLng.latitude);
        }

        Call<AvailableShiftResponse> call = retrofitRequest.getApi().rapidDeploymentJobOffers(lng, lat);
        call.enqueue(new Callback<AvailableShiftResponse>() {
            @Override
            public void onResponse(Call<AvailableShiftResponse> call, Response<AvailableShiftResponse> response) {
                // For a 503, neither branch below runs, so neither listener method is called. In
                // JobOfferFragment, for example, the spinner and progress bar are then left as
                // they were.
                if (response.code() == 200 && response.body() != null) {
                    if (response.body().getSuccess()) {
                        AvailableShiftResponse jobOfferResponse = response.body();
                        listener.onSuccessGetJobOffer(jobOfferResponse.getShiftList());
                    } else {
                        // Here a false success flag always reports the generic message; any
                        // message in the body is not used.
                        listener.onFailedGetJobOffer(context.getString(R.string.something_went_wrong));
                    }
                } else if (response.code() != 503) {
                    //  a 503 response is ignored
                    HashMap<String, String> map = retrofitRequest.getErrorMsg(response.errorBody());
                    if (map.get("error").equals(SESSION_EXPIRED)) {
                        RefreshTokenListener refreshTokenListener = new RefreshTokenListener() {
                            @Override
                            public void onSuccessRefreshToken() {
                                getJobOffers(deviceLatLng, listener);
                            }

                            @Override
                            public void onFailedRefreshToken(String failedMsg) {
                                listener.onFailedGetJobOffer(failedMsg);
                            }
                        };
                        refreshToken(null, refreshTokenListener);
                    } else {
                        listener.onFailedGetJobOffer(map.get("message"));
                    }
                }
            }

            @Override
            public void onFailure(Call<AvailableShiftResponse> call, Throwable t) {
                listener.onFailedGetJobOffer(t.getMessage());
            }
        });
    }

    /**
     * isJobOffer picks the endpoint. Job offers are keyed by shift id and send a status map. Other
     * shifts are keyed by id and send a status, the offer type and dates. In both paths a non-null
     * reason means decline and a null reason means accept.
     */
    public void acceptDeclineShift(boolean isJobOffer, String reason, Shift shift, String shiftOfferType, List<String> dateList, AcceptDeclineShiftListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            // The offline error code is no_internet. Other failures here report either "error" or
            // the code from the response body.
            listener.onFailedAcceptDeclineShift(context.getString(R.string.no_internet_connection), "no_internet");
            return;
        }

        Call<SuccessResponse> call;

        if (isJobOffer) {
            HashMap<String, String> data = new HashMap<>();
            if (reason != null) {
                assignedShiftStatus = DECLINE_SHIFT;
                // Decline sends status "2" with the given reason, while accept (below) sends "1"
                // with an empty reason.
                data.put("status", "2");
                data.put("reason", reason);
            } else {
                assignedShiftStatus = ACCEPT_SHIFT;
                data.put("status", "1");
                data.put("reason", "");
            }
            call = retrofitRequest.getApi().acceptDeclineJobOffer(shift.getShiftID(), data);
        } else {
            int status;
            if (reason != null) {
                status = DECLINE_SHIFT;
            } else {
                status = ACCEPT_SHIFT;
            }

            //  dates are only sent for offers by dates
            List<String> offerDates = null;
            // With type byDates, a decline sends dateList in both date arguments and an accept
            // sends it only as offerDates. With any other type, a decline sends null and then
            // dateList, and an accept sends null for both.
            if ((shiftOfferType != null && shiftOfferType.equals("byDates"))) {
                offerDates = dateList;
            }

            //  if date is not interested
            if (status == DECLINE_SHIFT) {
                call = retrofitRequest.getApi().acceptDeclineShift(shift.getId(), status, shiftOfferType, offerDates, dateList);
            } else {
                call = retrofitRequest.getApi().acceptDeclineShift(shift.getId(), status, shiftOfferType, offerDates, null);
            }
        }

        call.enqueue(new Callback<SuccessResponse>() {
            @Override
            public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                // Only a 200 is read as a reply from the service. If its body has success set to
                // false, the listener gets the body's message and error code. A missing body, or
                // an empty or null message, becomes the generic message with code error.
                if (response.code() == 200) {
                    if (response.body() != null && response.body().isSuccess()) {
                        String msgSuccess = response.body().getMessage();
                        listener.onSuccessAcceptDeclineShift(msgSuccess, assignedShiftStatus);
                    } else if (response.body() != null) {
                        String msg = response.body().getMessage();
                        if (msg != null && !msg.isEmpty()) {
                            listener.onFailedAcceptDeclineShift(msg, response.body().getErrorCode());
                        } else {
                            listener.onFailedAcceptDeclineShift(context.getString(R.string.something_went_wrong), "error");
                        }
                    } else {
                        listener.onFailedAcceptDeclineShift(context.getString(R.string.something_went_wrong), "error");
                    }
                } else {
                    HashMap<String, String> map = retrofitRequest.getErrorMsg(response.errorBody());
                    if (map.get("error").equals(SESSION_EXPIRED)) {
                        RefreshTokenListener refreshTokenListener = new RefreshTokenListener() {
                            @Override
                            public void onSuccessRefreshToken() {
                                // The retry passes the same arguments, so the status and dates are
                                // worked out again.
                                acceptDeclineShift(isJobOffer, reason, shift, shiftOfferType, dateList, listener);
                            }

                            @Override
                            public void onFailedRefreshToken(String failedMsg) {
                                listener.onFailedAcceptDeclineShift(failedMsg, "error");
                            }
                        };
                        refreshToken(null, refreshTokenListener);
                    } else {
                        listener.onFailedAcceptDeclineShift(map.get("message"), "error");
                    }
                }
            }

            @Override
            public void onFailure(Call<SuccessResponse> call, Throwable t) {
                listener.onFailedAcceptDeclineShift(t.getMessage(), "error");
            }
        });
    }


    /**
     * Same flow as getJobOffers, but every non-200 code, 503 included, goes to the error path. A
     * non-null body message is passed on even when it is empty.
     */
    public void getAssignedShift(LatLng deviceLatLng, AssignedShiftListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetAssignedShift(context.getString(R.string.no_internet_connection));
            return;
        }

        String lng = null;
        String lat = null;

        if (deviceLatLng != null) {
            lng = String.valueOf(deviceLatLng.longitude);
            lat = String.valueOf(deviceLatLng.latitude);
        }

        Call<AvailableShiftResponse> call = retrofitRequest.getApi().rapidDeploymentAssignedShift(lng, lat);
        call.enqueue(new Callback<AvailableShiftResponse>() {
            @Override
            public void onResponse(Call<AvailableShiftResponse> call, Response<AvailableShiftResponse> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        if (response.body().getSuccess()) {
                            AvailableShiftResponse assignedShiftResponse = response.body();
                            listener.onSuccessGetAssignedShift(assignedShiftResponse.getShiftList());
                        } else if (response.body().getMessage() != null) {
                            listener.onFailedGetAssignedShift(response.body().getMessage());
                        } else {
                            listener.onFailedGetAssignedShift(context.getString(R.string.something_went_wrong));
                        }
                    } else {
                        listener.onFailedGetAssignedShift(context.getString(R.string.something_went_wrong));
                    }
                } else {
                    HashMap<String, String> map = retrofitRequest.getErrorMsg(response.errorBody());
                    if (map.get("error").equals(SESSION_EXPIRED)) {
                        RefreshTokenListener refreshTokenListener = new RefreshTokenListener() {
                            @Override
                            public void onSuccessRefreshToken() {
                                getAssignedShift(deviceLatLng, listener);
                            }

                            @Override
                            public void onFailedRefreshToken(String failedMsg) {
                                listener.onFailedGetAssignedShift(failedMsg);
                            }
                        };
                        refreshToken(null, refreshTokenListener);
                    } else {
                        listener.onFailedGetAssignedShift(map.get("message"));
                    }
                }
            }

            @Override
            public void onFailure(Call<AvailableShiftResponse> call, Throwable t) {
                listener.onFailedGetAssignedShift(t.getMessage());
            }
        });
    }



    /**
     * preferenceUserId overrides the saved user id; every caller in this class passes null. The
     * renewal itself is not retried, and any failure goes straight to the listener.
     */
    public void refreshToken(String preferenceUserId, RefreshTokenListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedRefreshToken(context.getString(R.string.no_internet_connection));
            return;
        }

        String userId;
        if (preferenceUserId == null) {
            userId = PreferenceHelper.getInstance(context).getString("com.lanletia.dreamteam_staff_up_app_rapid_deployment_user_id");
        } else {
            userId = preferenceUserId;
        }

        Call<ReAuthTokenResponse> call = retrofitRequest.getApi().rapidDeploymentReauthToken(userId);
        call.enqueue(new Callback<ReAuthTokenResponse>() {
            @Override
            public void onResponse(Call<ReAuthTokenResponse> call, Response<ReAuthTokenResponse> response) {
                if (response.code() == 200) {
                    if (response.body() != null && response.body().getSuccess()) {
                        String token = response.body().getData().getToken();
                        // The token is saved before the client is rebuilt with it. Presenters
                        // constructed later read it from preferences, and the retry started by
                        // onSuccessRefreshToken runs with the new token.
                        PreferenceHelper.getInstance(context).save("com.lanletia.dreamteam_staff_up_app_rapid_deployment_token", token);
                        retrofitRequest.setRetrofitBuilderWithToken(baseUrl, token);
                        listener.onSuccessRefreshToken();
                    } else {
                        listener.onFailedRefreshToken(context.getString(R.string.something_went_wrong));
                    }
                } else {
                    HashMap<String, String> map = retrofitRequest.getErrorMsg(response.errorBody());
                    // A non-200 reply reports the message field parsed from the error body.
                    listener.onFailedRefreshToken(map.get("message"));
                }
            }

            @Override
            public void onFailure(Call<ReAuthTokenResponse> call, Throwable t) {
                listener.onFailedRefreshToken(t.getMessage());
            }
        });
    }

    /**
     * The request methods above use this interface to rerun themselves after a renewal, or to pass
     * the renewal's failure message to their own listener.
     */
    public interface RefreshTokenListener {
        void onSuccessRefreshToken();

        void onFailedRefreshToken(String failedMsg);
    }

    public interface AvailableShiftListener {
        void onSuccessGetAvailableShift(int totalShifts, int totalAssignedShift, List<Shift> shiftList);

        void onFailedGetAvailableShift(String failedMsg);
    }

    public interface JobOfferListener {
        void onSuccessGetJobOffer(List<Shift> shiftList);

        void onFailedGetJobOffer(String failedMsg);
    }

    /**
     * errorCode is the service's own code from the response body, no_internet when offline, or
     * error for the other failures.
     */
    public interface AcceptDeclineShiftListener {
        void onSuccessAcceptDeclineShift(String successMsg, int assignedShiftStatus);

        void onFailedAcceptDeclineShift(String failedMsg, String errorCode);
    }

    public interface AssignedShiftListener {
        void onSuccessGetAssignedShift(List<Shift> shiftList);

        void onFailedGetAssignedShift(String failedMsg);
    }
}
