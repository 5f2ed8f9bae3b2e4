package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * Stand-in for the date picker library the profile screen was built with: its builder. Only the
 * range, the start date and the listener matter; the looks are the platform's.
 */
public class TimePickerBuilder {
    public final Context context;
    public final OnTimeSelectListener listener;
    public Calendar start;
    public Calendar end;
    public Calendar initial = Calendar.getInstance();

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Cancel on touch outside; the platform picker decides. */
    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        // These setters return without storing their argument, while the library's builder applies
        // each one to the picker it builds.
        return this;
    }

    /** Which of year, month, day, hour, minute, second show; the platform picker shows dates. */
    public TimePickerBuilder setType(boolean[] fields) {
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        return this;
    }

    public TimePickerBuilder isCenterLabel(boolean centerOnly) {
        return this;
    }

    public TimePickerBuilder setTitleColor(int color) {
        return this;
    }

    public TimePickerBuilder setTextColorOut(int color) {
        return this;
    }

    public TimePickerBuilder setTextColorCenter(int color) {
        return this;
    }

    public TimePickerBuilder setContentTextSize(int textSize) {
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar start, Calendar end) {
        this.start = start;
        this.end = end;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        initial = (Calendar) date.clone();
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float lineSpacing) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
