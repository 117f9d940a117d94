/*
 * A screen titled by the career_resources string; TitledActivity supplies everything else.
 */
package com.lanletia.fragments;

import com.lanletia.R;
import com.lanletia.TitledActivity;

public class CareerResourcesActivity extends TitledActivity {

    public CareerResourcesActivity() {
        super(R.string.career_resources);
    }
}
