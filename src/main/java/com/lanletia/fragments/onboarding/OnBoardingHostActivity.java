/*
 * Passes the onboarding title to TitledActivity, which supplies everything else.
 */
package com.lanletia.fragments.onboarding;

import com.lanletia.R;
import com.lanletia.TitledActivity;

public class OnBoardingHostActivity extends TitledActivity {

    public OnBoardingHostActivity() {
        super(R.string.onboarding);
    }
}
