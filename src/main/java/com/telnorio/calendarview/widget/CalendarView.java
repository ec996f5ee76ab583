package com.telnorio.calendarview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.DayDecorator;

/**
 * Month calendar: a title row with back and next buttons, a week-day row and six weeks of
 * DayView cells. Tapping a day of the shown month (or an overflow day, when visible) reports it to
 * the OnDateClickListener.
 */
public class CalendarView extends LinearLayout {

    public interface OnDateClickListener {
        void onDateClick(@NonNull Date date);
    }

    private int firstDayOfWeek = Calendar.SUNDAY;
    private boolean overflowDateVisible = true;
    private Date currentDay = new Date();
    private Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
    private OnDateClickListener onDateClickListener;
    private final List<DayDecorator> decorators = new ArrayList<DayDecorator>();

    private TextView backButton;
    private TextView nextButton;
    private TextView titleView;
    private LinearLayout weekRow;
    private final List<DayView> dayViews = new ArrayList<DayView>();

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        initViews(context);
    }

    private void initViews(Context context) {
        LinearLayout header = new LinearLayout(context);
        backButton = new TextView(context);
        backButton.setText("<");
        backButton.setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        nextButton = new TextView(context);
        nextButton.setText(">");
        nextButton.setGravity(Gravity.CENTER);
        header.addView(backButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(nextButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentCalendar.add(Calendar.MONTH, -1);
                refreshCalendar(currentCalendar);
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentCalendar.add(Calendar.MONTH, 1);
                refreshCalendar(currentCalendar);
            }
        });

        weekRow = new LinearLayout(context);
        addView(weekRow);
        for (int w = 0; w < 6; w++) {
            LinearLayout row = new LinearLayout(context);
            for (int d = 0; d < 7; d++) {
                final DayView dayView = new DayView(context);
                dayView.setGravity(Gravity.CENTER);
                dayView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onDateClickListener != null && dayView.getDate() != null) {
                            onDateClickListener.onDateClick(dayView.getDate());
                        }
                    }
                });
                row.addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                dayViews.add(dayView);
            }
            addView(row);
        }
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    public void setIsOverflowDateVisible(boolean visible) {
        this.overflowDateVisible = visible;
    }

    public void setCurrentDay(Date currentDay) {
        this.currentDay = currentDay;
    }

    /** colorRes: a colour resource id */
    public void setBackButtonColor(int colorRes) {
        backButton.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /** colorRes: a colour resource id */
    public void setNextButtonColor(int colorRes) {
        nextButton.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setDecorators(List<DayDecorator> decorators) {
        this.decorators.clear();
        if (decorators != null) {
            this.decorators.addAll(decorators);
        }
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.onDateClickListener = listener;
    }

    /**
     * Shows the month of the given calendar: the title, the week-day names from firstDayOfWeek,
     * and the six weeks that hold that month.
     */
    public void refreshCalendar(Calendar calendar) {
        currentCalendar = (Calendar) calendar.clone();
        titleView.setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(currentCalendar.getTime()));

        weekRow.removeAllViews();
        SimpleDateFormat weekFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        Calendar week = Calendar.getInstance(Locale.getDefault());
        week.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
        for (int d = 0; d < 7; d++) {
            TextView name = new TextView(getContext());
            name.setGravity(Gravity.CENTER);
            name.setText(weekFormat.format(week.getTime()));
            weekRow.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            week.add(Calendar.DAY_OF_MONTH, 1);
        }

        Calendar day = (Calendar) currentCalendar.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        int month = day.get(Calendar.MONTH);
        int offset = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        day.add(Calendar.DAY_OF_MONTH, -offset);
        for (DayView dayView : dayViews) {
            dayView.bindDate(day.getTime(), decorators);
            boolean inMonth = day.get(Calendar.MONTH) == month;
            dayView.setVisibility(inMonth || overflowDateVisible ? View.VISIBLE : View.INVISIBLE);
            dayView.setEnabled(inMonth || overflowDateVisible);
            dayView.setSelected(isSameDay(day.getTime(), currentDay));
            dayView.notifyListeners();
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /** The cell showing the given day, or null when that day is not in the shown weeks. */
    public DayView getDayView(Date date) {
        for (DayView dayView : dayViews) {
            if (dayView.getDate() != null && isSameDay(dayView.getDate(), date)) {
                return dayView;
            }
        }
        return null;
    }

    private static boolean isSameDay(Date a, Date b) {
        if (a == null || b == null) {
            return false;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return f.format(a).equals(f.format(b));
    }
}
