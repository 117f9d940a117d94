/*
 * Fetches the location of the company named by Consts.COMPANY_ID and reports it to a listener.
 * Offline, it fails at once with the no-internet text; otherwise MainApiCallback handles the
 * answer and passes on either the parsed Company or an error message.
 */
package com.lanletia.presenter;

import android.content.Context;

import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.Company;
import com.lanletia.network.Consts;

/** Reads the company's location from the server. */
public class LocationPresenter {

    public interface LocationPresenterListener {
        void onSuccessGetLocation(Company location);

        void onFailedGetLocation(String errorMessage);
    }

    public void getLocation(LocationPresenterListener listener) {
        Context context = AppController.getInstance();
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetLocation(context.getString(R.string.no_internet_connection));
            return;
        }
        // Inside MainApiCallback, a 401 is retried after a token refresh, so the listener hears
        // only the final outcome.
        RetrofitRequest.getInstance(context).getApi().getLocation(Consts.COMPANY_ID).enqueue(new MainApiCallback<Company>(context) {
            @Override
            protected void onSuccess(Company body) {
                listener.onSuccessGetLocation(body);
            }

            @Override
            protected void onFailed(String msg) {
                listener.onFailedGetLocation(msg);
            }
        });
    }
}
