package com.lanletia.timesheet.manager_selection.presenter;

import android.content.Context;

import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.SuccessResponse;
import com.lanletia.presenter.AppSettingsPresenter;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Asks the server to have a manager sign a time card. */
public class ManagerSelectionPresenter {

    private final Context context;

    public ManagerSelectionPresenter(Context context) {
        this.context = context;
    }

    /** map: manager_id, timecard_id, timesheet_id, signature_type, member_id. */
    public void selectManager(HashMap<String, Object> map, SelectManagerListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedSelectManager(context.getString(R.string.no_internet_connection));
            return;
        }

        RetrofitRequest.getInstance(context).getApi().selectManager(map).enqueue(new Callback<SuccessResponse>() {
            @Override
            public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> res) {
                if (res.code() == 401) {
                    new AppSettingsPresenter().getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                        @Override
                        public void onSuccessGetToken() {
                            selectManager(map, listener);
                        }

                        @Override
                        public void onFailedGetToken(String errorMessage) {
                            listener.onFailedSelectManager(errorMessage);
                        }
                    });
                } else if (res.code() == 200 && res.body() != null && res.body().isSuccess()) {
                    listener.onSuccessSelectManager(res.body().getMessage());
                } else {
                    listener.onFailedSelectManager(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<SuccessResponse> call, Throwable t) {
                listener.onFailedSelectManager(context.getString(R.string.something_went_wrong));
            }
        });
    }

    public interface SelectManagerListener {
        void onSuccessSelectManager(String msg);
        void onFailedSelectManager(String msg);
    }
}
