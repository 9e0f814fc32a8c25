/*
 * Builds a month grid of 42 day views under a header whose buttons page the displayed month back
 * and forth. A label below the grid shows the selected date. The displayed and selected year,
 * month and day are kept as separate public fields. Paging changes only the displayed pair, then
 * updateDisplay redraws every cell and marks the one that matches the selected fields. Clicks on
 * days go to one shared CalendarDateListener, which works on these fields and on clearSelection
 * and onDateChanged.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import engine.CalendarDayView;

/**
 * A month calendar: a header with the month shown and buttons that page to the month before and
 * after, six weeks of days (the first and the last filled with days of the months around), and
 * the selected date. A click on a day selects it (CalendarDateListener); dateListener hears it.
 */
public class CalendarWidget extends LinearLayout {
    /** Hears the clicks on days; selectable is whether the day could be selected. */
    public interface DateListener {
        void onDateSelected(boolean selectable);
    }

    /** Whether only the days of the month shown can be clicked. */
    public boolean restrictToCurrentMonth;
    /**
     * This Calendar feeds only the selection label. updateDisplay compares against selectedYear,
     * selectedMonth and selectedDay, so both must be kept in step.
     */
    public final Calendar selectedDate = Calendar.getInstance();
    public int selectedYear;
    public int selectedMonth;
    public int selectedDay;
    public int displayedYear;
    public int displayedMonth;
    public DateListener dateListener;
    private final TextView title;
    private final TextView selection;
    /**
     * Holds six rows of seven cells: enough for any month plus the days around it.
     */
    private final CalendarDayView[] days = new CalendarDayView[42];

    public CalendarWidget(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        selectedYear = displayedYear = selectedDate.get(Calendar.YEAR);
        selectedMonth = displayedMonth = selectedDate.get(Calendar.MONTH);
        selectedDay = selectedDate.get(Calendar.DAY_OF_MONTH);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("Prev");
        Button next = new Button(context);
        next.setText("Next");
        previous.setOnClickListener(new PreviousMonthClickListener(this));
        next.setOnClickListener(new NextMonthClickListener(this));
        title = text(context);
        header.addView(previous);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        addView(header);
        CalendarDateListener listener = new CalendarDateListener(this);
        // The 40 dp row height is turned into pixels by the screen density, for example 80 px at
        // density 2.
        int height = Math.round(40 * context.getResources().getDisplayMetrics().density);
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int day = 0; day < 7; day++) {
                days[week * 7 + day] = new CalendarDayView(context);
                days[week * 7 + day].setOnDayClickListener(listener);
                row.addView(days[week * 7 + day], new LayoutParams(0, height, 1));
            }
            addView(row);
        }
        selection = text(context);
        addView(selection);
        // Both calls need title and selection, so they run only after those views exist.
        onDateChanged();
        updateDisplay();
    }

    private static TextView text(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.BLACK);
        text.setTextSize(18);
        return text;
    }

    void clearSelection() {
        for (CalendarDayView day : days) {
            day.setSelected(false);
        }
    }

    /** Shows the selected date. */
    void onDateChanged() {
        selection.setText(DateFormat.getDateInstance(DateFormat.LONG).format(selectedDate.getTime()));
    }

    public void showNextMonth() {
        page(1);
    }

    public void showPreviousMonth() {
        page(-1);
    }

    private void page(int months) {
        // Starting from day 1 means adding months can never overflow the day, and Calendar carries
        // the year. For example, month 11 plus 1 gives month 0 of the next year.
        Calendar month = new GregorianCalendar(displayedYear, displayedMonth, 1);
        month.add(Calendar.MONTH, months);
        displayedYear = month.get(Calendar.YEAR);
        displayedMonth = month.get(Calendar.MONTH);
        updateDisplay();
    }

    /** Shows the weeks of the month displayed, with the selected day marked. */
    void updateDisplay() {
        Calendar date = new GregorianCalendar(displayedYear, displayedMonth, 1);
        // The month title uses the default locale's month names.
        title.setText(new SimpleDateFormat("MMMM yyyy").format(date.getTime()));
        // Steps back to the first day of the week. For example, with Sunday first (1) and the 1st
        // falling on a Wednesday (4), (4 − 1 + 7) % 7 = 3 days back. A month starting on the first
        // weekday goes back 0, and the 42 days then run well into the next month.
        date.add(Calendar.DAY_OF_MONTH, -((date.get(Calendar.DAY_OF_WEEK) - date.getFirstDayOfWeek() + 7) % 7));
        for (CalendarDayView day : days) {
            // A clone is passed because the loop keeps moving date. The flag tells the cell
            // whether it lies in the displayed month.
            day.setDate((Calendar) date.clone(), date.get(Calendar.MONTH) == displayedMonth);
            day.setSelected(date.get(Calendar.YEAR) == selectedYear && date.get(Calendar.MONTH) == selectedMonth
                    && date.get(Calendar.DAY_OF_MONTH) == selectedDay);
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
