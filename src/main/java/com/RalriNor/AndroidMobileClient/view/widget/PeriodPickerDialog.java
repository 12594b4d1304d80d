package com.RalriNor.AndroidMobileClient.view.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.RalriNor.AndroidMobileClient.R;

/**
 * Picks a period such as "3 months": a count and a unit from period_date_types (days, weeks,
 * months, years). The arguments "frequency_date" and "frequency_date_type" give the starting
 * choice as 0-based indexes (count - 1, unit - 1). OK hands the 1-based choice to the host
 * activity, which implements {@link OnClickListener}.
 */
public class PeriodPickerDialog extends DialogFragment {

    private static final int MAX_COUNT = 99;

    public interface OnClickListener {
        void onClick(ResponseFromPeriodPickerDialog item);
    }

    public static class ResponseFromPeriodPickerDialog {
        private final int count;
        private final int periodDateType;

        public ResponseFromPeriodPickerDialog(int count, int periodDateType) {
            this.count = count;
            this.periodDateType = periodDateType;
        }

        /**
         * 1-based: 3 for "3 months".
         */
        public int getCount() {
            return count;
        }

        /**
         * 1 days, 2 weeks, 3 months, 4 years.
         */
        public int getPeriodDateType() {
            return periodDateType;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] types = getResources().getStringArray(R.array.period_date_types);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        final NumberPicker countPicker = new NumberPicker(getActivity());
        countPicker.setMinValue(1);
        countPicker.setMaxValue(MAX_COUNT);
        countPicker.setValue(Math.max(1, Math.min(MAX_COUNT, args.getInt("frequency_date", 0) + 1)));

        final NumberPicker typePicker = new NumberPicker(getActivity());
        typePicker.setMinValue(0);
        typePicker.setMaxValue(types.length - 1);
        typePicker.setDisplayedValues(types);
        typePicker.setValue(Math.max(0, Math.min(types.length - 1, args.getInt("frequency_date_type", 0))));

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(countPicker);
        layout.addView(typePicker);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.period)
                .setView(layout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof OnClickListener) {
                            ((OnClickListener) getActivity()).onClick(
                                    new ResponseFromPeriodPickerDialog(countPicker.getValue(), typePicker.getValue() + 1));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
