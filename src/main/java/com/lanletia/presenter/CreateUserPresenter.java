/*
 * Creates a blank user profile on the server as soon as the presenter is constructed. The request
 * carries the stored Firebase token and Consts.COMPANY_ID. On success the returned user_id is
 * saved to preferences, a user_already_created marker is set, and the locally stored user is
 * replaced by a blank User holding that id before the listener is told. Being offline, a non-200
 * response, success false, a parse error or a transport failure each reach onFailedCreateUser with
 * a message.
 */
package com.lanletia.presenter;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.User;
import com.lanletia.network.Consts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateUserPresenter {

    private static final String TAG = "CreateUserPresenter";

    public interface OnCreateUserListener {
        void onSuccessCreateUser();

        void onFailedCreateUser(String errorMessage);

    }


    /**
     * All of the work happens in the constructor and no state is kept, so each new instance sends
     * another create request.
     */
    public CreateUserPresenter(Context context, OnCreateUserListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedCreateUser(context.getString(R.string.no_internet_connection));
            return;
        }


        // The preference key is per company; with the current id it is
        // com.lanletia.helpers.FIREBASE_TOKEN.dreamteam.
        String fbToken = PreferenceHelper.getInstance(context).getString("com.lanletia.helpers.FIREBASE_TOKEN." + Consts.COMPANY_ID);
        Log.d(TAG, "CreateUserPresenter()");
        // Only whether the token exists is logged, not its value.
        Log.d(TAG, "fb token present = " + (fbToken != null));
        // create an empty user profile
        HashMap<String, String> postData = new HashMap<>();
        postData.put("first_name", "");
        postData.put("last_name", "");
        postData.put("emailIntent", "");
        postData.put("password", "");
        postData.put("resume", "");

        postData.put("keywords", "");
        postData.put("platform", "android");
        // HashMap accepts a null value, so the map is still built when no token has been stored.
        postData.put("firebase_token", fbToken);
        postData.put("location_id", "");
        postData.put("company_id", Consts.COMPANY_ID);

        RetrofitRequest.getInstance(context).getApi()
                .createUser(postData)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response res) {

                        // A 200 with a null body takes the last branch and gets the fixed error
                        // text.
                        if (res.code() == 200 && res.body() != null) {
                            // The callback is raw, so the body is serialized again to read its
                            // fields by name.
                            String jsondatastr = new Gson().toJson(res.body());

                            try {
                                JSONObject obj = new JSONObject(jsondatastr);

                                boolean success = obj.optBoolean("success");

                                if (success) {
                                    // getString throws when user_id is missing, which jumps to the
                                    // catch before anything has been saved.
                                    String user_id = obj.getString("user_id");

                                    // Saved through the application instance rather than the
                                    // passed context; the key becomes
                                    // com.lanletia.helpers.USER_ID.dreamteam. The marker on the
                                    // next line is stored as the string "true", not as a boolean.
                                    PreferenceHelper.getInstance(AppController.getInstance()).save("com.lanletia.helpers.USER_ID." + Consts.COMPANY_ID, user_id);
                                    PreferenceHelper.getInstance(AppController.getInstance()).save("user_already_created", "true");
                                    User user = new User();
                                    user.setFirstName("");
                                    user.setLastName("");
                                    user.setEmail("");
                                    user.setPhone("");
                                    user.setUserID(user_id);
                                    Log.d(TAG, "Saving user id: " + user.userID);
                                    // The stored user is cleared first so that the new blank user
                                    // with the server id replaces whatever user was there before.
                                    AppController.getInstance().getDBAccess().clearUser();
                                    AppController.getInstance().getDBAccess().storeUser(user);

                                    // The listener is called only after both preferences and the
                                    // database have been updated.
                                    listener.onSuccessCreateUser();
                                } else {
                                    listener.onFailedCreateUser("Creating user = " + context.getString(R.string.something_went_wrong));
                                }

                            } catch (final JSONException e) {
                                listener.onFailedCreateUser("Creating user = " + e.getMessage());
                                e.printStackTrace();
                            }
                        } else {
                            // Unlike the other failure paths, this message is a fixed English
                            // string rather than a string resource.
                            listener.onFailedCreateUser("Something went wrong while creating the user profile");
                        }


                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // Transport failures are reported once and not retried.
                        listener.onFailedCreateUser("Creating user = " + t.getMessage());
                    }
                });
    }
}
