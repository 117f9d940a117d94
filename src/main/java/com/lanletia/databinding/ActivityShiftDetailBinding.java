/*
 * Binding for the shift detail screen. bind runs the private constructor, which finds every view
 * by id under the given root once. setShift copies one Shift's texts into the title, office, city
 * and state, time, rate, location, address, time sheet location and notes views. The date,
 * distance, map, phone and button views are only exposed: the code using the binding fills them or
 * attaches listeners itself, and setShift leaves them untouched.
 */
package com.lanletia.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.lanletia.R;
import com.lanletia.fragments.rapid_deployment.model.Shift;

/**
 * Binding of activity_shift_detail; setShift shows the shift's texts.
 */
public class ActivityShiftDetailBinding extends ViewDataBinding {
    public final CardView cardToolbar;
    public final ImageView ivBack;
    public final TextView tvTitle;
    public final TextView tvOfficeLocation;
    public final TextView tvCityState;
    public final CardView cardShiftDateTime;
    public final TextView tvDate;
    public final TextView tvTime;
    public final TextView tvShiftRate;
    public final CardView cardDistance;
    public final TextView tvDistance;
    public final TextView tvLocation;
    public final View mapOfficeLoc;
    public final TextView tvAddress;
    public final TextView tvTimesheetLocation;
    public final TextView tvShiftNotesLabel;
    public final TextView tvShiftNotes;
    public final CardView cardCall;
    public final ImageView ivPhone;
    public final LinearLayout llButtons;
    public final Button btnDirection;
    public final Button btnTimeSheet;
    public final Button btnImInterested;
    public final LinearLayout llShiftOfferButtons;
    public final Button btnDecline;
    public final Button btnAccept;

    /**
     * Lookups use findViewById with no check, so an id the layout lacks leaves its field null
     * rather than failing here. The first later use of that field then throws.
     */
    private ActivityShiftDetailBinding(View root) {
        super(root);
        cardToolbar = root.findViewById(R.id.card_toolbar);
        ivBack = root.findViewById(R.id.iv_back);
        tvTitle = root.findViewById(R.id.tv_title);
        tvOfficeLocation = root.findViewById(R.id.tv_office_location);
        tvCityState = root.findViewById(R.id.tv_city_state);
        cardShiftDateTime = root.findViewById(R.id.card_shift_date_time);
        tvDate = root.findViewById(R.id.tv_date);
        tvTime = root.findViewById(R.id.tv_time);
        tvShiftRate = root.findViewById(R.id.tv_shift_rate);
        cardDistance = root.findViewById(R.id.card_distance);
        tvDistance = root.findViewById(R.id.tv_distance);
        tvLocation = root.findViewById(R.id.tv_location);
        mapOfficeLoc = root.findViewById(R.id.map_office_loc);
        tvAddress = root.findViewById(R.id.tv_address);
        tvTimesheetLocation = root.findViewById(R.id.tv_timesheet_location);
        tvShiftNotesLabel = root.findViewById(R.id.tv_shift_notes_label);
        tvShiftNotes = root.findViewById(R.id.tv_shift_notes);
        cardCall = root.findViewById(R.id.card_call);
        ivPhone = root.findViewById(R.id.iv_phone);
        llButtons = root.findViewById(R.id.ll_buttons);
        btnDirection = root.findViewById(R.id.btn_direction);
        btnTimeSheet = root.findViewById(R.id.btn_time_sheet);
        btnImInterested = root.findViewById(R.id.btn_im_interested);
        llShiftOfferButtons = root.findViewById(R.id.ll_shift_offer_buttons);
        btnDecline = root.findViewById(R.id.btn_decline);
        btnAccept = root.findViewById(R.id.btn_accept);
    }

    /**
     * Does not inflate anything; it only searches an already inflated hierarchy, which should be
     * the activity_shift_detail root.
     */
    public static ActivityShiftDetailBinding bind(View view) {
        return new ActivityShiftDetailBinding(view);
    }

    /**
     * Each call overwrites the nine texts from the given shift, which must not be null. tvDate,
     * tvDistance and the other views keep whatever was set on them before.
     */
    public void setShift(Shift shift) {
        tvTitle.setText(shift.getTitle());
        tvOfficeLocation.setText(shift.getOffice());
        tvCityState.setText(shift.getCityState());
        tvTime.setText(shift.time());
        tvShiftRate.setText(shift.rate());
        tvLocation.setText(shift.getLocationAddress());
        tvAddress.setText(shift.getAddress());
        tvTimesheetLocation.setText(shift.getTimeSheetLocationName());
        tvShiftNotes.setText(shift.getShiftNote());
    }
}
