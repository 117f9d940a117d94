/*
 * Sends a request to the server to have a chosen manager sign a time card. The request uses the
 * given field map. The outcome comes back through SelectManagerListener: one success call with the
 * server's message, or one failure call with a text.
 */
package com.lanletia.timesheet.manager_selection.presenter;

import android.content.Context;

import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.SuccessResponse;
import com.lanletia.presenter.MainApiCallback;

import java.util.HashMap;

import retrofit2.Call;

/** Asks the server to have a manager sign a time card. */
public class ManagerSelectionPresenter {

    private final Context context;

    public ManagerSelectionPresenter(Context context) {
        this.context = context;
    }

    /** map: manager_id, timecard_id, timesheet_id, signature_type, member_id. */
    public void selectManager(HashMap<String, Object> map, SelectManagerListener listener) {
        // Offline, the failure is reported at once and no request is made.
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedSelectManager(context.getString(R.string.no_internet_connection));
            return;
        }

        // Retrofit's enqueue runs the call in the background, and on Android it delivers the
        // callbacks on the main thread.
        RetrofitRequest.getInstance(context).getApi().selectManager(map).enqueue(new MainApiCallback<SuccessResponse>(context) {
            @Override
            protected void onSuccess(SuccessResponse body) {
                // A response with success false gives the generic error, not the server's message.
                if (body.isSuccess()) {
                    listener.onSuccessSelectManager(body.getMessage());
                } else {
                    onFailed(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            protected void onFailed(String msg) {
                listener.onFailedSelectManager(msg);
            }

            @Override
            public void onFailure(Call<SuccessResponse> call, Throwable t) {
                onFailed(context.getString(R.string.something_went_wrong));
            }
        });
    }

    public interface SelectManagerListener {
        void onSuccessSelectManager(String msg);
        void onFailedSelectManager(String msg);
    }
}
