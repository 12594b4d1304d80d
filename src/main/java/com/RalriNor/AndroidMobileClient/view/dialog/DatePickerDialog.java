/*
 * Shows a title-less date picker preset to the given day, month and year, with the same values as
 * header text, and hands the picked date to a callback when the footer text is tapped. The
 * constructors only store values; onCreate inflates the layout and applies them, and can cap the
 * picker at a maximum date.
 */
package com.RalriNor.AndroidMobileClient.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.RalriNor.AndroidMobileClient.R;

public class DatePickerDialog extends Dialog implements View.OnClickListener {

    private OnDateSetListener mListener;

    private DatePicker mDatePicker;
    private TextView mHeaderTextView;
    private TextView mFooterTextView;

    private int mDay;
    private int mMonth;
    private int mYear;
    /**
     * Maximum date in milliseconds; it stays 0 when the shorter constructor is used, which
     * onCreate reads as no limit.
     */
    private long mMaxDate;

    public DatePickerDialog(Context context, int day, int month, int year, OnDateSetListener listener){
        super(context);

        mDay = day;
        mMonth = month;
        mYear = year;
        mListener = listener;
    }

    public DatePickerDialog(Context context, int day, int month, int year, long maxDate, OnDateSetListener listener){
        super(context);

        mDay = day;
        mMonth = month;
        mYear = year;
        mListener = listener;
        mMaxDate = maxDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.datepicker_dialog);

        mDatePicker = findViewById(R.id.datepicker);
        mDatePicker.updateDate(mYear, mMonth, mDay);

        mHeaderTextView = findViewById(R.id.title_text);
        mHeaderTextView.setText(mDay + "." + mMonth + "." + mYear);

        mFooterTextView = findViewById(R.id.footer_text);
        mFooterTextView.setOnClickListener(this);

        if (mMaxDate != 0){
            try {
                // Any exception from setMaxDate is swallowed, leaving the picker without a
                // maximum.
                mDatePicker.setMaxDate(mMaxDate);
            }
            catch (Exception e){
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.footer_text:
                // Reports the picker's current values rather than the ones passed in, so the
                // user's changes reach the listener; the listener must be non-null or this throws.
                mListener.onDateSet(mDatePicker, mDatePicker.getYear(),
                        mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                dismiss();
                break;
        }
    }

    public interface OnDateSetListener{

        void onDateSet(@NonNull DatePicker view, int selectedYear, int selectedMonth, int selectedDay);
    }
}
