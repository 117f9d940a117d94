/*
 * Fetches the apply-link settings for Consts.COMPANY_ID and passes three flags to a listener. It
 * first checks connectivity and reports failure immediately when offline. A 401 refreshes the
 * token through the presenter's shared AppSettingsPresenter and repeats the call. A 200 body is
 * serialized again with Gson and read by key with JSONObject; other codes and transport failures
 * go to the failure callback.
 */
package com.lanletia.presenter;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.network.Consts;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApplyLinkConfigSettingsPresenter {

    private static final String TAG = "ApplyLinkConfigSettings";
    private Context context;
    /**
     * One instance is created in the constructor and reused for every token refresh this presenter
     * makes.
     */
    private AppSettingsPresenter appSettingsPresenter;

    public ApplyLinkConfigSettingsPresenter(Context context) {
        this.context = context;
        appSettingsPresenter = new AppSettingsPresenter();
    }

    public interface OnApplyLinkConfigSettingsListener {
        void onSuccessGetApplyLinkConfigSettings(boolean isUseApplyLink, boolean isRequiredResume, boolean isDisplayResumeReminder);

        void onFailedGetApplyLinkConfigSettings(String errorMessage);
    }


    /**
     * Each attempt ends in one listener call, except a 401, which defers the result to the retry,
     * and a JSON parse error, where the exception is printed and neither callback runs.
     */
    public void callApplyLinkConfig(OnApplyLinkConfigSettingsListener listener) {

        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetApplyLinkConfigSettings(context.getString(R.string.no_internet_connection));
            return;
        }

        RetrofitRequest.getInstance(context).getApi()
                .getApplyLinkConfigSettings(Consts.COMPANY_ID)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response res) {
                        Log.d(TAG, "res code: " + res.code());

                        if (res.code() == 401) {
                            //refresh token
                            appSettingsPresenter.getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                                @Override
                                public void onSuccessGetToken() {
                                    Log.d(TAG, "Success refreshing token");
                                    callApplyLinkConfig(listener);
                                }

                                @Override
                                public void onFailedGetToken(String errorMessage) {
                                    listener.onFailedGetApplyLinkConfigSettings(errorMessage);
                                }
                            });
                        } else if (res.code() == 200 && res.body() != null) {
                            // Serializing the body back to a JSON string lets the flags be read by
                            // key name whatever concrete type Retrofit produced.
                            String jsonStringData = new Gson().toJson(res.body());
                            try {

                                JSONObject jsonObject = new JSONObject(jsonStringData);
                                // optBoolean yields false when a key is missing or unusable, so a
                                // body of {"use_apply_link":true} gives use-link true,
                                // required-resume false and reminder false.
                                boolean isRequiredResume = jsonObject.optBoolean("required_resume");
                                boolean isDisplayResumeReminder = jsonObject.optBoolean("display_resume_reminder");
                                boolean isUseApplyLink = jsonObject.optBoolean("use_apply_link");


                                Log.d(TAG, "isRequiredResume: " + isRequiredResume);
                                Log.d(TAG, "isDisplayResumeReminder: " + isDisplayResumeReminder);
                                Log.d(TAG, "isUseApplyLink: " + isUseApplyLink);

                                // The argument order follows the interface (use-link,
                                // required-resume, reminder), not the order in which the flags
                                // were read.
                                listener.onSuccessGetApplyLinkConfigSettings(isUseApplyLink, isRequiredResume, isDisplayResumeReminder);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // This also covers a 200 whose body is null.
                            listener.onFailedGetApplyLinkConfigSettings(context.getString(R.string.something_went_wrong));
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        listener.onFailedGetApplyLinkConfigSettings(t.getMessage());
                    }
                });

    }
}
