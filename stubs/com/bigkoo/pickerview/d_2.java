package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the date picker library the profile screen was built with (no registry serves
 * it): the same calls, on the platform's date picker. Only the range, the start date and the
 * listener matter; the looks are the platform's.
 */
public class d_2 {
    public interface b_2 {
        void a(Date date, View v);
    }

    public static class a_2 {
        private final Context context;
        private final b_2 listener;
        private Calendar start;
        private Calendar end;
        private Calendar initial = Calendar.getInstance();

        public a_2(Context context, b_2 listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Cancel on touch outside; the platform picker decides. */
        public a_2 V(boolean cancelable) {
            return this;
        }

        /** Which of year, month, day, hour, minute, second show; the platform picker shows dates. */
        public a_2 y0(boolean[] fields) {
            return this;
        }

        public a_2 Z(int color) {
            return this;
        }

        public a_2 u0(int color) {
            return this;
        }

        public a_2 l0(boolean flag) {
            return this;
        }

        public a_2 p0(int color) {
            return this;
        }

        public a_2 a0(int color) {
            return this;
        }

        public a_2 r0(int color) {
            return this;
        }

        public a_2 c0(int textSize) {
            return this;
        }

        public a_2 m0(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public a_2 d0(Calendar date) {
            initial = (Calendar) date.clone();
            return this;
        }

        public a_2 j0(float lineSpacing) {
            return this;
        }

        public d_2 T() {
            return new d_2(this);
        }
    }

    private final a_2 options;
    private Calendar date;

    private d_2(a_2 options) {
        this.options = options;
        date = (Calendar) options.initial.clone();
    }

    /** Sets the date shown when the picker opens. */
    public void D(Calendar date) {
        this.date = (Calendar) date.clone();
    }

    /** Shows the picker; a chosen date goes to the listener. */
    public void v() {
        DatePickerDialog dialog = new DatePickerDialog(options.context, (picker, year, month, day) -> {
            Calendar chosen = Calendar.getInstance();
            chosen.set(year, month, day);
            date = chosen;
            options.listener.a(chosen.getTime(), null);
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
