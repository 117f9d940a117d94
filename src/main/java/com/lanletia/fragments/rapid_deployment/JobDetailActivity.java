/*
 * Binds a Shift taken from the intent to the shift detail layout. It hides the distance card, the
 * map and every action button group, so the screen only displays the shift. The back arrow closes
 * the screen.
 */
package com.lanletia.fragments.rapid_deployment;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.lanletia.R;
import com.lanletia.databinding.ActivityShiftDetailBinding;
import com.lanletia.fragments.rapid_deployment.model.Shift;

/**
 * Shows a past shift ("shift" extra) read-only, in the shift detail layout without its actions.
 */
public class JobDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityShiftDetailBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_shift_detail);
        // The extra is required, because the shift is used without a check on the next lines.
        Shift shift = (Shift) getIntent().getSerializableExtra("shift");
        binding.setShift(shift);
        // Shows each interest date on its own line, or the shift's date range when there are none.
        binding.tvDate.setText(shift.getListOfInterestDates());
        binding.ivBack.setOnClickListener(view -> finish());
        for (View view : new View[]{binding.cardDistance, binding.mapOfficeLoc, binding.llButtons, binding.btnImInterested, binding.llShiftOfferButtons}) {
            view.setVisibility(View.GONE);
        }
    }
}
