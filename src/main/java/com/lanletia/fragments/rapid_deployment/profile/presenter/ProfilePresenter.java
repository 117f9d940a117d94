/*
 * Loads and creates the worker's shift-service account. The constructor points the RetrofitRequest
 * at the shift base, using the saved token when one exists. getAccountInfo fetches the account and
 * caches it in Room. createAccount signs an email up, saves the returned user id and token,
 * switches the client to that token and then runs getAccountInfo. Every outcome reaches the caller
 * through one OnGetAccountInfoListener.
 */
package com.lanletia.fragments.rapid_deployment.profile.presenter;

import android.content.Context;

import com.lanletia.R;
import com.lanletia.database.room_db.RoomDb;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.fragments.rapid_deployment.model.ReAuthTokenResponse;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.UserProfile;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's account on the shift service: loads it, or creates it for an email (sign-up).
 */
public class ProfilePresenter {
    /**
     * Saved at sign-up and copied into the Room row by storeProfile.
     */
    private static final String USER_ID_KEY = "com.lanletia.dreamteam_staff_up_app_rapid_deployment_user_id";
    public static final String TOKEN_KEY = "com.lanletia.dreamteam_staff_up_app_rapid_deployment_token";
    private final Context context;
    private final RetrofitRequest retrofitRequest;
    private final String baseUrl = "https://shift-service.example";

    public ProfilePresenter(Context context) {
        this.context = context;
        retrofitRequest = RetrofitRequest.getInstance(context);
        // A token saved by an earlier createAccount stays in preferences, so the account can be
        // loaded without signing up again.
        String token = PreferenceHelper.getInstance(context).getString(TOKEN_KEY);
        if (token != null) {
            retrofitRequest.setRetrofitBuilderWithToken(baseUrl, token);
        } else {
            // Without a token only the base is set; createAccount switches to the token client
            // before it loads the account.
            retrofitRequest.setCustomBaseUrl(baseUrl);
        }
    }

    public void getAccountInfo(OnGetAccountInfoListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetAccountInfo(context.getString(R.string.no_internet_connection));
            return;
        }
        retrofitRequest.getApi().rapidDeploymentAccount().enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {
                if (response.code() == 200 && response.body() != null) {
                    // The profile is cached before the listener runs, but the Room insert finishes
                    // later on the write executor.
                    storeProfile(response.body());
                    listener.onSuccessGetAccountInfo(response.body());
                } else {
                    HashMap<String, String> map = retrofitRequest.getErrorMsg(response.errorBody());
                    // The constant-first equals lets a missing error entry fall through to the
                    // plain failure, which carries the server's message.
                    if ("session_expired".equals(map.get("error"))) {
                        listener.onSessionExpired();
                    } else {
                        listener.onFailedGetAccountInfo(map.get("message"));
                    }
                }
            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
                // Covers transport and conversion failures; the throwable's message may be null.
                listener.onFailedGetAccountInfo(t.getMessage());
            }
        });
    }

    /** Keeps the account as the worker's stored profile (Room's user_profile), replacing the one before. */
    private void storeProfile(Profile account) {
        // Only id, first name, email and image URL are filled; other UserProfile fields keep their
        // defaults.
        UserProfile userProfile = new UserProfile();
        userProfile.userId = PreferenceHelper.getInstance(context).getString(USER_ID_KEY);
        userProfile.firstName = account.getName();
        userProfile.email = account.getEmail();
        userProfile.profileImageUrl = account.getProfileImageUrl();
        // Retrofit delivers callbacks on the main thread on Android, and Room rejects main-thread
        // writes by default, so the insert runs on the write executor.
        RoomDb.databaseWriteExecutor.execute(() -> RoomDb.getDatabase(context).profileDao().insert(userProfile));
    }

    /**
     * Gets the shift-service account of this email, stores its user id and token, then loads it.
     */
    public void createAccount(String email, OnGetAccountInfoListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetAccountInfo(context.getString(R.string.no_internet_connection));
            return;
        }
        retrofitRequest.getApi().rapidDeploymentSignUp(email).enqueue(new Callback<ReAuthTokenResponse>() {
            @Override
            public void onResponse(Call<ReAuthTokenResponse> call, Response<ReAuthTokenResponse> response) {
                // A 200 whose body reports success false also takes the error branch.
                if (response.code() == 200 && response.body() != null && response.body().getSuccess()) {
                    ReAuthTokenResponse.Data data = response.body().getData();
                    PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
                    // Order matters: the token is saved and the client rebuilt with it before
                    // getAccountInfo, whose getApi() call must already carry that token.
                    preferenceHelper.save(USER_ID_KEY, data.getUserId());
                    preferenceHelper.save(TOKEN_KEY, data.getToken());
                    retrofitRequest.setRetrofitBuilderWithToken(baseUrl, data.getToken());
                    getAccountInfo(listener);
                } else {
                    listener.onFailedGetAccountInfo(retrofitRequest.getErrorMsg(response.errorBody()).get("message"));
                }
            }

            @Override
            public void onFailure(Call<ReAuthTokenResponse> call, Throwable t) {
                listener.onFailedGetAccountInfo(t.getMessage());
            }
        });
    }

    /**
     * onSessionExpired only comes from the account load, including the one run after a successful
     * sign-up; sign-up errors use the failure callback.
     */
    public interface OnGetAccountInfoListener {
        void onSuccessGetAccountInfo(Profile profile);

        void onFailedGetAccountInfo(String msg);

        void onSessionExpired();
    }
}
