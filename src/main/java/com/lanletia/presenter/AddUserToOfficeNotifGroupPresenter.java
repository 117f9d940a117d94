/*
 * Registers the current user with the server's office notification group and mirrors the groups
 * the server returns as Firebase Cloud Messaging topic subscriptions. The user id comes from the
 * stored user unless setUserId supplied one first. A 401 refreshes the token and then repeats the
 * whole call. A successful body starts a background task that subscribes to the office group
 * topic, subscribes to each listed group and unsubscribes from each removed one. Every other
 * outcome is only logged, and nothing is reported back to the caller.
 */
package com.lanletia.presenter;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lanletia.AppController;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.RetrofitRequest;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddUserToOfficeNotifGroupPresenter {

    private static final String TAG = "AddUserToOfficeNotifGro";


    /**
     * Optional override for the id sent to the server; while it is null the stored user's id is
     * used. It stays set across calls, so retries after a token refresh send the same id.
     */
    String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }


    /**
     * Returns nothing and has no listener; its only lasting effects are topic subscriptions and
     * one saved preference flag. On a 401 it calls itself again after the refresh, and nothing in
     * this method caps how many times that can repeat.
     */
    public void addUserToNotificationOfficeGroup(Context context) {
        Log.d(TAG, "addUserToNotificationOfficeGroup()");

        // The stored user is read even when an override is set, because the override check comes
        // afterwards.
        String userID = AppController.getInstance().getDBAccess().getUser().userID;

        // an explicitly set user id takes precedence over the stored user
        if(userId != null){
           userID =  userId;
        }

        RetrofitRequest.getInstance(context).getApi()
                .addUserToOfficeNotificationGroup(userID)
                .enqueue(new Callback<GroupOfficeNotificationResponse>() {

                    @Override
                    public void onResponse(Call<GroupOfficeNotificationResponse> call, Response<GroupOfficeNotificationResponse> res) {

                        Log.d(TAG, "AddUserToOfficeNotifGroupPresenter res code: " + res.code());

                        // 401 is treated as an expired token: a refresh is requested and, if it
                        // succeeds, the request is sent again from the start.
                        if (res.code() == 401) {
                            //refresh token
                            new AppSettingsPresenter(
                            ).getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                                @Override
                                public void onSuccessGetToken() {
                                    Log.d(TAG, "Success refresh addUserToNotificationOfficeGroup token");
                                    // The retry re-reads the stored user and the override, so it
                                    // uses whatever id is current at that moment.
                                    addUserToNotificationOfficeGroup(context);
                                }

                                @Override
                                public void onFailedGetToken(String errorMessage) {
                                    Log.d(TAG, "addUserToNotificationOfficeGroup onFailedGetToken: " + errorMessage);
                                }
                            });
                        } else if (res.code() == 200 && res.body() != null) {
                            if (res.body().isSuccess()) {
                                // A new single-thread executor is created for each successful
                                // response so that the topic calls run off the callback thread.
                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                executor.execute(() -> {
                                    // topic format: dreamteam-<group id>-android
                                    String topic = "dreamteam-" + res.body().getNotificationGroupId() + "-android";
                                    FirebaseMessaging.getInstance().subscribeToTopic(topic)
                                            .addOnCompleteListener(task -> {
                                                Log.d(TAG, "Successfully subscribed to " + topic);
                                                // The complete listener also runs when the
                                                // subscription fails, so the log line is printed
                                                // after any completion and the flag saved on success.
                                                if (task.isSuccessful()) {
                                                    // Only the office group subscription records a flag;
                                                    // the extra group subscriptions below save nothing.
                                                    PreferenceHelper.getInstance(context).save("added_user_to_office_notification_group", true);
                                                }
                                            });

                                    // Null or empty lists are skipped. Each team id becomes its
                                    // own topic, so the ids 7 and 9 give dreamteam-7-android and
                                    // dreamteam-9-android.
                                    List<String> subscribeGroupIdList = res.body().getSubscribeGroupId();
                                    if (subscribeGroupIdList != null && subscribeGroupIdList.size() > 0) {
                                        for (String teamId : subscribeGroupIdList) {
                                            String topic_to_subscribe = "dreamteam-" + teamId + "-android";
                                            FirebaseMessaging.getInstance().subscribeToTopic(topic_to_subscribe)
                                                    .addOnCompleteListener(task -> {
                                                        Log.d(TAG, "Successfully subscribed to " + topic_to_subscribe);
                                                    });
                                        }
                                    }
                                    // Unsubscribe requests are issued after all subscribe
                                    // requests, but both kinds are asynchronous tasks that
                                    // complete independently.
                                    List<String> unSubscribeGroupId = res.body().getUnSubscribeGroupId();
                                    if (unSubscribeGroupId != null && unSubscribeGroupId.size() > 0) {
                                        for (String teamId : unSubscribeGroupId) {
                                            String topic_to_unsubscribe = "dreamteam-" + teamId + "-android";
                                            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic_to_unsubscribe)
                                                    .addOnCompleteListener(task -> Log.d(TAG, "Successfully un-subscribed to " + topic_to_unsubscribe));
                                        }

                                    }
                                }); //of executor
                                // the worker thread ends once the task has run
                                executor.shutdown();
                            } else {
                                // With success false, the server message is logged when one is
                                // present, and a fixed text is logged otherwise.
                                if (res.body().getMessage() != null) {
                                    Log.d(TAG, "success:false =" + res.body().getMessage());
                                } else {
                                    Log.d(TAG, "success:false AddUserToOfficeNotifGroupResponse");
                                }
                            }
                        } else {
                            Log.d(TAG, "Code: " + res.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<GroupOfficeNotificationResponse> call, Throwable t) {
                        // Transport failures are logged and not retried.
                        Log.d(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }

}
