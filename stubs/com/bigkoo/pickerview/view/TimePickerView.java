package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

/**
 * Stand-in for the date picker library the profile screen was built with (no registry serves
 * it): the same calls, on the platform's date picker.
 */
public class TimePickerView {
    private final TimePickerBuilder options;
    private Calendar date;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        date = (Calendar) options.initial.clone();
    }

    /** Sets the date shown when the picker opens. */
    public void setDate(Calendar date) {
        this.date = (Calendar) date.clone();
    }

    /** Shows the picker; a chosen date goes to the listener. */
    public void show() {
        DatePickerDialog dialog = new DatePickerDialog(options.context, (picker, year, month, day) -> {
            Calendar chosen = Calendar.getInstance();
            // Only the date is set, so the time of day stays the current clock's. The library's
            // wheels, unlike this, set every field shown.
            chosen.set(year, month, day);
            date = chosen;
            options.listener.onTimeSelect(chosen.getTime(), null);
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (options.start != null) {
            dialog.getDatePicker().setMinDate(options.start.getTimeInMillis());
        }
        if (options.end != null) {
            dialog.getDatePicker().setMaxDate(options.end.getTimeInMillis());
        }
        dialog.show();
    }
}
