package com.lanletia.presenter;

import android.content.Context;

import com.lanletia.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback of a main API call: a 401 refreshes the app token and repeats the call, a 200 with a
 * body is handed on, anything else fails with something_went_wrong and a network failure with
 * its message.
 */
public abstract class MainApiCallback<T> implements Callback<T> {
    private final Context context;

    public MainApiCallback(Context context) {
        this.context = context;
    }

    protected abstract void onSuccess(T body);

    protected abstract void onFailed(String msg);

    @Override
    public void onResponse(Call<T> call, Response<T> res) {
        if (res.code() == 401) {
            new AppSettingsPresenter().getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                @Override
                public void onSuccessGetToken() {
                    call.clone().enqueue(MainApiCallback.this);
                }

                @Override
                public void onFailedGetToken(String errorMessage) {
                    onFailed(errorMessage);
                }
            });
        } else if (res.code() == 200 && res.body() != null) {
            onSuccess(res.body());
        } else {
            onFailed(context.getString(R.string.something_went_wrong));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFailed(t.getMessage());
    }
}
