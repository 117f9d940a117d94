/*
 * An activity whose only code passes R.string.application_status to the TitledActivity superclass
 * constructor.
 */
package com.lanletia.fragments.application_status;

import com.lanletia.R;
import com.lanletia.TitledActivity;

public class ApplicationStatusActivity extends TitledActivity {

    public ApplicationStatusActivity() {
        super(R.string.application_status);
    }
}
