/*
 * Loads the client dashboard for an email under Consts.COMPANY_ID and reports the result through a
 * three-way listener. When offline it calls onNoInternetConnection instead of the failure
 * callback. A 401 refreshes the token through the shared AppSettingsPresenter and repeats the
 * request with the same arguments. A 200 whose body reports success delivers the dashboard, and
 * every other response becomes a generic failure message.
 */
package com.lanletia.presenter;

import android.content.Context;
import android.util.Log;

import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.ClientDashboard;
import com.lanletia.models.ClientDashboardResponse;
import com.lanletia.network.Consts;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClientDashboardPresenter {

    private static final String TAG = "ClientDashboardPresente";

    /**
     * Created with the presenter and reused for every token refresh it triggers.
     */
    private AppSettingsPresenter appSettingsPresenter = new AppSettingsPresenter();

    public interface OnGetClientDashboardListener {
        void onNoInternetConnection();

        void onSuccessGetClientDashboard(ClientDashboard client);

        void onFailedGetClientDashboard(String errorMessage);

    }

    /**
     * Each call ends in exactly one listener callback. After a 401, that callback comes from the
     * retry or from a failed refresh.
     */
    public void getClientDashboard(Context context, String email, OnGetClientDashboardListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onNoInternetConnection();
            return;
        }

        Log.d(TAG, "getClientDashboard()");

        RetrofitRequest.getInstance(context).getApi().clientDashboard(Consts.COMPANY_ID, email).enqueue(new Callback<ClientDashboardResponse>() {
            @Override
            public void onResponse(Call<ClientDashboardResponse> call, Response<ClientDashboardResponse> res) {
                Log.d(TAG, "res code: " + res.code());

                if (res.code() == 401) {
                    //refresh token
                    appSettingsPresenter.getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                        @Override
                        public void onSuccessGetToken() {
                            Log.d(TAG, "Success refreshing token");
                            getClientDashboard(context, email, listener);
                        }

                        @Override
                        public void onFailedGetToken(String errorMessage) {
                            listener.onFailedGetClientDashboard(errorMessage);
                        }
                    });
                } else if (res.code() == 200 && res.body() != null && res.body().getSuccess()) {
                    ClientDashboard client = res.body().getClientDashboard();
                    listener.onSuccessGetClientDashboard(client);
                } else {
                    listener.onFailedGetClientDashboard(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<ClientDashboardResponse> call, Throwable t) {
                // A timeout changes only the log line; the listener gets the throwable's message
                // either way, and Throwable.getMessage can be null.
                if (t instanceof SocketTimeoutException) {
                    Log.d(TAG, "onFailure: socket time out exception");
                } else {
                    Log.d(TAG, "onFailure: " + t.getMessage());
                }

                listener.onFailedGetClientDashboard(t.getMessage());
            }
        });


    }
}
