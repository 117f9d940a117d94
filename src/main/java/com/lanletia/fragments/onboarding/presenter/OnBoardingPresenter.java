/*
 * Asks the server API for the onboarding status of the user stored in the local database and
 * forwards the reply to a listener the caller supplies. When the device is offline, the failure
 * method is called at once and no request is made. Otherwise the enqueued call reports back
 * through MainApiCallback's success or failure hook.
 */
package com.lanletia.fragments.onboarding.presenter;

import android.content.Context;

import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.presenter.MainApiCallback;

/** Reads the stored user's onboarding packet from the server. */
public class OnBoardingPresenter {

    private final Context context;

    public interface GetOnBoardingListener {
        void onSuccessGetOnBoarding(OnBoardingResponse onBoardingResponse);

        void onFailedGetOnBoarding(String errorMsg);
    }

    public OnBoardingPresenter(Context context) {
        this.context = context;
    }

    public void getOnBoarding(GetOnBoardingListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetOnBoarding(context.getString(R.string.no_internet_connection));
            return;
        }
        // The stored user is read at call time, and the request is keyed by that user's id.
        String userId = AppController.getInstance().getDBAccess().getUser().userID;
        // enqueue runs the call asynchronously, so getOnBoarding returns before the listener hears
        // back.
        RetrofitRequest.getInstance(context).getApi().getOnBoarding(userId).enqueue(new MainApiCallback<OnBoardingResponse>(context) {
            @Override
            protected void onSuccess(OnBoardingResponse body) {
                listener.onSuccessGetOnBoarding(body);
            }

            @Override
            protected void onFailed(String msg) {
                listener.onFailedGetOnBoarding(msg);
            }
        });
    }
}
