/*
 * A TitledActivity whose constructor supplies the profile title. When created, it fills the
 * layout's text view from the stored user.
 */
package com.lanletia;

import android.os.Bundle;
import android.widget.TextView;

import com.lanletia.models.User;

/**
 * The profile page: the stored user's name, email and phone.
 */
public class ProfileActivity extends TitledActivity {

    public ProfileActivity() {
        super(R.string.profile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to run first: TitledActivity's onCreate sets the layout that contains tv_content,
        // and findViewById would find nothing before that.
        super.onCreate(savedInstanceState);
        User user = AppController.getInstance().getDBAccess().getUser();
        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(getString(R.string.profile_details, user.getFirstName(), user.getLastName(),
                user.getEmail(), user.getPhone()));
    }
}
