/*
 * Shows one calendar day as a text view. bindDate stores a date and its decorators and sets the
 * day-of-month text. notifyListeners later passes this view to each decorator in list order, so
 * bindDate must come first.
 */
package com.telnorio.calendarview.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.DayDecorator;

public class DayView extends TextView {

    private List<DayDecorator> listeners;
    private Date date;

    public DayView(Context context) {
        this(context, null);
    }

    public DayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE && isInEditMode()) return;
    }

    public void bindDate(Date date, List<DayDecorator> listeners) {
        // The list is stored by reference, so later changes to it affect notifyListeners.
        this.listeners = listeners;
        this.date = date;
        // Pattern d gives the day of month without padding, so the seventh shows as 7. Parsing and
        // reformatting keep that plain number.
        SimpleDateFormat df = new SimpleDateFormat("d", Locale.getDefault());
        String ds = df.format(date);
        int currentDayOfMonth = Integer.parseInt(ds);
        setText(String.valueOf(currentDayOfMonth));

    }

    public void notifyListeners() {
        if (listeners != null) {
            for (DayDecorator listener : listeners) {
                listener.decorate(this);
            }
        }
    }

    public Date getDate() {
        return date;
    }
}
