/*
 * Both requests follow the same steps: check the network, read the stored user from the local
 * database, send one request per call, and forward the outcome to a listener. getUserInfo sends
 * the user id, and emailVerificationChecker sends the email and the isVerify flag. MainApiCallback
 * decides on success by HTTP code alone, so the email check also tests the body's success flag
 * itself.
 */
package com.lanletia.presenter;

import android.content.Context;

import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.EmailVerified;
import com.lanletia.models.MemberItem;
import com.lanletia.models.User;
import com.lanletia.timesheet.presenter.response.EmailVerifiedResponse;

/**
 * Reads the stored user's member profile (groups, connected user) and the verification state of
 * their email from the server.
 */
public class ProfileInfoPresenter {

    /**
     * Used for the network check, the message strings, the Retrofit instance and each
     * MainApiCallback.
     */
    private final Context context;

    public interface OnGetProfileListener {
        void onSuccessGetProfile(MemberItem memberItem);

        void onFailedGetProfile(String msg);
    }

    public interface OnEmailVerificationCheckerListener {
        void onSuccessCheckingEmail(EmailVerified emailVerified);

        void onFailedCheckingEmail(String msg);
    }

    public ProfileInfoPresenter(Context context) {
        this.context = context;
    }

    public void getUserInfo(OnGetProfileListener listener) {
        // Offline, the listener fails at once and the database is not read.
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetProfile(context.getString(R.string.no_internet_connection));
            return;
        }
        // The user id is read from the local user table just before the request is enqueued.
        String userId = AppController.getInstance().getDBAccess().getUser().userID;
        RetrofitRequest.getInstance(context).getApi().getUserInfo(userId).enqueue(new MainApiCallback<MemberItem>(context) {
            @Override
            protected void onSuccess(MemberItem body) {
                listener.onSuccessGetProfile(body);
            }

            @Override
            protected void onFailed(String msg) {
                listener.onFailedGetProfile(msg);
            }
        });
    }

    /**
     * With isVerify false only the state is read; with true the server also sends the user a new
     * verification email.
     */
    public void emailVerificationChecker(boolean isVerify, OnEmailVerificationCheckerListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedCheckingEmail(context.getString(R.string.no_internet_connection));
            return;
        }
        User user = AppController.getInstance().getDBAccess().getUser();
        // The email is read from the same stored user, so the check always concerns the user saved
        // on the device.
        RetrofitRequest.getInstance(context).getApi().emailVerificationChecker(user.getEmail(), isVerify)
                .enqueue(new MainApiCallback<EmailVerifiedResponse>(context) {
                    @Override
                    protected void onSuccess(EmailVerifiedResponse body) {
                        // A 200 answer whose success flag is false counts as a failure with the
                        // generic message, because MainApiCallback has already accepted it on
                        // status code alone.
                        if (body.getSuccess()) {
                            listener.onSuccessCheckingEmail(body.getData());
                        } else {
                            listener.onFailedCheckingEmail(context.getString(R.string.something_went_wrong));
                        }
                    }

                    @Override
                    protected void onFailed(String msg) {
                        listener.onFailedCheckingEmail(msg);
                    }
                });
    }
}
