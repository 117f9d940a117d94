/*
 * Screen where a manager draws a signature with a finger. onCreate reads the time card, time sheet
 * data and manager name from the intent and shows them. It places a SignatureView and wires back,
 * clear and submit. submit saves the drawing as a PNG in the cache directory, sends it through
 * TimeSheetPresenter with the type and manager id from the same intent, and finishes with the
 * result only when the server accepts it.
 */
package com.lanletia.timesheet.manager_selection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.TimeCard;
import com.lanletia.models.TimeSheetSubmissionData;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The manager signs the time card on this device. The signature is submitted with the time
 * sheet, with the signature type as its status, and the screen returns RESULT_OK with the type
 * and the manager's name.
 */
public class ManagerSignatureActivity extends AppCompatActivity {
    private SignatureView signatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_signature);

        Intent intent = getIntent();
        // Both extras are read without checks, and timeCard and timeSheetData are used right
        // below, so the caller must supply them.
        TimeCard timeCard = (TimeCard) intent.getSerializableExtra("time_card");
        GetTimeSheetData timeSheetData = (GetTimeSheetData) intent.getSerializableExtra(ManagerSelectionActivity.TIME_SHEET_DATA);
        ((TextView) findViewById(R.id.tv_time_card)).setText(getString(R.string.sign_time_card,
                intent.getStringExtra(ManagerSelectionActivity.MANAGER_NAME),
                Commons.millisToMMMDDYYYY(timeCard.getDate(), timeSheetData.getLocation().getTimeZone())));

        // The drawing surface is built in code and added to the fl_signature frame, which sets its
        // size.
        signatureView = new SignatureView(this);
        ((FrameLayout) findViewById(R.id.fl_signature)).addView(signatureView);
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        findViewById(R.id.btn_clear).setOnClickListener(view -> signatureView.clear());
        findViewById(R.id.btn_submit).setOnClickListener(view -> submit(intent, timeSheetData));
    }

    private void submit(Intent intent, GetTimeSheetData timeSheetData) {
        // isSigned turns true only after a touch event that is not ACTION_DOWN, so submitting with
        // no touch does nothing.
        if (!signatureView.isSigned) {
            return;
        }
        // The same file name is reused, so each submit overwrites the previous signature.
        File file = new File(getCacheDir(), "signature.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored by the compressor.
            signatureView.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // On a write error the dialog is shown and nothing is sent; the screen stays open.
            Commons.displayMaterialAlertDialog(this, "", e.getMessage(), true, () -> {});
            return;
        }

        String type = intent.getStringExtra(ManagerSelectionActivity.TYPE);
        // The manual entry has an empty id: the signature is then sent without a manager.
        String managerId = intent.getStringExtra("manager_id");
        // Hidden again in both callbacks.
        Commons.showProgressDialog(this, getString(R.string.please_wait));
        new TimeSheetPresenter(this).submitTimeSheetPresenter("", timeSheetData.getLocationId(), timeSheetData.getUserId(),
                timeSheetData.getId(), file.getPath(), type, managerId.isEmpty() ? null : managerId,
                new TimeSheetPresenter.OnSubmitTimeSheetListener() {
                    @Override
                    public void onSuccessSubmit(TimeSheetSubmissionData data) {
                        // A result that arrives after the screen started closing is dropped, so no
                        // dialog or result is set on a finishing activity.
                        if (isFinishing()) return;
                        Commons.hideProgressDialog();
                        Intent result = new Intent();
                        result.putExtra(ManagerSelectionActivity.TYPE, type);
                        result.putExtra(ManagerSelectionActivity.MANAGER_NAME, intent.getStringExtra(ManagerSelectionActivity.MANAGER_NAME));
                        // The type and manager name go back to the caller; the submission data
                        // itself is not passed on.
                        setResult(RESULT_OK, result);
                        finish();
                    }

                    @Override
                    public void onFailedSubmitTimeSheet(String errorMessage) {
                        if (isFinishing()) return;
                        Commons.hideProgressDialog();
                        Commons.displayMaterialAlertDialog(ManagerSignatureActivity.this, "", errorMessage, true, () -> {});
                    }
                });
    }

    /** Draws the finger's strokes in black on white. */
    static class SignatureView extends View {
        /**
         * One path holds every stroke; moveTo starts each new stroke without joining it to the
         * last.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boolean isSigned;

        SignatureView(Context context) {
            super(context);
            // STROKE draws lines only; the paint's default colour is black.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
        }

        void clear() {
            path.reset();
            isSigned = false;
            invalidate();
        }

        Bitmap toBitmap() {
            // Sized to the view's current layout, so the image matches what the user sees.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // onDraw paints only the strokes, so without this fill the PNG background would be
            // transparent.
            canvas.drawColor(Color.WHITE);
            draw(canvas);
            return bitmap;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every non-down action (move, up, cancel) extends the stroke. A plain tap gives DOWN
            // then UP at the same point, a zero-length line that still sets isSigned.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
                isSigned = true;
            }
            invalidate();
            // Returning true claims the gesture, so the later move and up events are delivered
            // here.
            return true;
        }
    }
}
