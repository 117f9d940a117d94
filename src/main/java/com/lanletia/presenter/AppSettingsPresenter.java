/*
 * Fetches the app token and three company settings from the main API, and either saves them to
 * preferences or the local database, or hands them to the caller. Each public method builds a
 * Retrofit call and passes it to send with two lambdas: one that parses the JSON body and one that
 * forwards an error message to the caller's listener. send checks the network, enqueues the call,
 * and routes each answer to one of the lambdas. On a 401, send first gets a new token through
 * getToken and then repeats the call. getToken sends its own call with that refresh turned off.
 */
package com.lanletia.presenter;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.network.Consts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The app token of the main API and the app's settings from the server. */
public class AppSettingsPresenter {

    /**
     * Tag for the path and status-code log line written for every answer in send.
     */
    private static final String TAG = "AppSettingsPresenter";
    /**
     * The application-wide context, used for network checks, string resources and the Retrofit
     * instance.
     */
    private final Context context = AppController.getInstance();
    private final PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);

    public interface GetTokenListener {
        void onSuccessGetToken();

        void onFailedGetToken(String errorMessage);
    }

    public interface MessageConfigListener {
        void onSuccessGetMessageConfig();

        void onFailedGetMessageConfig(String msg);
    }

    public interface TwilioNumberListener {
        void onSuccessGetTwilioNumber(String twilioNumber);

        void onFailedGetTwilioNumber(String msg);
    }

    public interface ApplyNowReferAFriendConfigListener {
        void onSuccessGetApplyNowReferAFriendConfig();

        void onFailedGetApplyNowReferAFriendConfig(String msg);
    }

    /**
     * Private functional interfaces let each public method pass its own parsing as a lambda and
     * its listener's failure method as a method reference.
     */
    private interface OnSuccess {
        void onSuccess(JsonObject body);
    }

    private interface OnFailed {
        void onFailed(String errorMessage);
    }

    /** Gets a new app token for the stored user and stores it for RetrofitRequest. */
    public void getToken(String userId, boolean isRefresh, GetTokenListener listener) {
        HashMap<String, String> body = new HashMap<>();
        body.put("company_id", Consts.COMPANY_ID);
        // The user id comes from preferences under a key that ends with the company id, so each
        // company keeps its own stored user.
        body.put("user_id", preferenceHelper.getString("com.lanletia.helpers.USER_ID." + Consts.COMPANY_ID));
        // isRefreshOn401 is false here, so a 401 on the token request goes to the error-body
        // branch of send instead of asking for yet another token.
        send(RetrofitRequest.getInstance(context).getApi().getToken(body), false, res -> {
            // The token is saved before the listener is called, so a listener that reads APP_TOKEN
            // sees the new value.
            preferenceHelper.save(RetrofitRequest.APP_TOKEN, res.get("token").getAsString());
            listener.onSuccessGetToken();
        }, listener::onFailedGetToken);
    }

    /** Stores the apply-now message texts in the local table. */
    public void getMessageConfig(MessageConfigListener listener) {
        // Each element of the data array becomes one row with four keys. For example,
        // {"title":"Hi","type":"a"} gives title "Hi", message_1 null, message_2 null, type "a".
        // All rows go to storeMessageConfig in one call, and the listener hears success only after
        // that.
        send(RetrofitRequest.getInstance(context).getApi().getMessageConfig(Consts.COMPANY_ID), true, res -> {
            List<ContentValues> rows = new ArrayList<>();
            for (JsonElement item : res.getAsJsonArray("data")) {
                ContentValues row = new ContentValues();
                for (String key : new String[]{"title", "message_1", "message_2", "type"}) {
                    row.put(key, text(item.getAsJsonObject(), key));
                }
                rows.add(row);
            }
            AppController.getInstance().getDBAccess().storeMessageConfig(rows);
            listener.onSuccessGetMessageConfig();
        }, listener::onFailedGetMessageConfig);
    }

    /**
     * Success is reported even when twilio_number is missing or null; in that case text passes
     * null to the listener.
     */
    public void getTwilioNumber(TwilioNumberListener listener) {
        send(RetrofitRequest.getInstance(context).getApi().getTwilioNumber(Consts.COMPANY_ID), true,
                res -> listener.onSuccessGetTwilioNumber(text(res, "twilio_number")), listener::onFailedGetTwilioNumber);
    }

    /** Stores the refer-a-friend settings the dashboard reads. */
    public void getApplyNowReferAFriendConfig(ApplyNowReferAFriendConfigListener listener) {
        send(RetrofitRequest.getInstance(context).getApi().getApplyNowReferAFriendConfig(Consts.COMPANY_ID), true, res -> {
            // A missing key saves false, so a true saved from an earlier answer is overwritten.
            preferenceHelper.save("allow_staffing_referral_url", res.has("allow_staffing_referral_url")
                    && res.get("allow_staffing_referral_url").getAsBoolean());
            for (String key : new String[]{"staffing_referral_url", "refer_us_menu"}) {
                // A missing or null value skips the save, so the value saved from an earlier
                // answer stays in preferences.
                if (text(res, key) != null) {
                    preferenceHelper.save(key, text(res, key));
                }
            }
            listener.onSuccessGetApplyNowReferAFriendConfig();
        }, listener::onFailedGetApplyNowReferAFriendConfig);
    }

    /**
     * Gives the value as a string, or null when the key is absent or holds JSON null. A JSON
     * number comes back as its text, for example 12 gives "12".
     */
    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    /**
     * Sends a call; success needs HTTP 200 with "success": true. With isRefreshOn401, a 401 gets a
     * new token and repeats the call.
     */
    private void send(Call<JsonObject> call, boolean isRefreshOn401, OnSuccess onSuccess, OnFailed onFailed) {
        // Offline, the failure is reported at once on the caller's thread and no request is made.
        if (!BasicUtils.isNetworkAvailable(context)) {
            onFailed.onFailed(context.getString(R.string.no_internet_connection));
            return;
        }
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> c, Response<JsonObject> res) {
                // Logs the encoded path and HTTP code of every answer before any branching.
                Log.d(TAG, c.request().url().encodedPath() + " res code: " + res.code());
                JsonObject body = res.body();
                // getToken passes null and true, and the refreshed call keeps isRefreshOn401 true,
                // so a later 401 again asks for a token first.
                if (res.code() == 401 && isRefreshOn401) {
                    getToken(null, true, new GetTokenListener() {
                        @Override
                        public void onSuccessGetToken() {
                            // A Retrofit Call can be executed only once, so a clone with the same
                            // request is sent.
                            send(call.clone(), true, onSuccess, onFailed);
                        }

                        @Override
                        public void onFailedGetToken(String errorMessage) {
                            onFailed.onFailed(errorMessage);
                        }
                    });
                } else if (res.code() == 200 && body != null && body.has("success") && body.get("success").getAsBoolean()) {
                    onSuccess.onSuccess(body);
                } else if (res.code() == 200) {
                    onFailed.onFailed(context.getString(R.string.something_went_wrong));
                } else {
                    // Any other code, including a 401 when refresh is off, fails with the
                    // "message" value that RetrofitRequest reads from the error body.
                    onFailed.onFailed(RetrofitRequest.getInstance(context).getErrorMsg(res.errorBody()).get("message"));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> c, Throwable t) {
                // Transport failures such as a timeout report the throwable's own message.
                onFailed.onFailed(t.getMessage());
            }
        });
    }
}
