/*
 * Pre-fills the email field from the locally stored user. On a tap it shows a progress dialog and
 * asks the shift service to create an account for the trimmed address. On success it stores the
 * returned profile on the host activity through its static instance and navigates to the
 * dashboard. On failure it shows the message through the host. When a result arrives after the
 * fragment has left its activity, the fragment only hides the progress dialog.
 */
package com.lanletia.fragments.rapid_deployment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.fragments.rapid_deployment.ShiftHostActivity;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.fragments.rapid_deployment.profile.presenter.ProfilePresenter;
import com.lanletia.helpers.Commons;
import com.lanletia.models.User;

/**
 * Sign-up for on-demand shifts: the user's email gets an account on the shift service, then the
 * shift dashboard opens.
 */
public class EmailVerificationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_email_verification, container, false);
        EditText etEmail = view.findViewById(R.id.et_email);
        User user = AppController.getInstance().getDBAccess().getUser();
        if (user != null) {
            etEmail.setText(user.getEmail());
        }
        // Surrounding spaces are trimmed, but an empty field is still sent.
        view.findViewById(R.id.btn_sign_up).setOnClickListener(v -> signUp(etEmail.getText().toString().trim()));
        return view;
    }

    private void signUp(String email) {
        Commons.showProgressDialog(requireContext(), getString(R.string.please_wait));
        new ProfilePresenter(requireContext()).createAccount(email, new ProfilePresenter.OnGetAccountInfoListener() {
            @Override
            public void onSuccessGetAccountInfo(Profile profile) {
                Commons.hideProgressDialog();
                if (isAdded()) {
                    // Stored on the host, whose saved instance state keeps it across recreation.
                    ShiftHostActivity.instance.profile = profile;
                    Navigation.findNavController(requireView()).navigate(R.id.action_email_verification_to_dashboard);
                }
            }

            @Override
            public void onFailedGetAccountInfo(String msg) {
                Commons.hideProgressDialog();
                if (isAdded()) ShiftHostActivity.instance.showMsgDialog(msg);
            }

            @Override
            public void onSessionExpired() {
                // An expired session during sign-up is not retried. It is reported as a generic
                // failure, which also hides the progress dialog.
                onFailedGetAccountInfo(getString(R.string.something_went_wrong));
            }
        });
    }
}
