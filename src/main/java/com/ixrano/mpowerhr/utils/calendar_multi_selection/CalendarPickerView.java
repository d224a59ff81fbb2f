package com.ixrano.mpowerhr.utils.calendar_multi_selection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Month grids from a first to a last day (both included), stacked one under the other, where
 * days are picked by tapping. A tap on an unselected day selects it, a tap on a selected day
 * unselects it. Disabled days and days outside the range cannot be selected; highlighted days are
 * drawn in another colour but behave like any day. Every change of a day's selection, by a tap or
 * by selectDate, is reported to the OnDateSelectedListener.
 */
public class CalendarPickerView extends View {

    public enum SelectionMode {
        /** Selecting a day unselects the one selected before. */
        SINGLE,
        /** Any number of days can be selected. */
        MULTIPLE
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    private static final float HEADER_ROWS = 1.6f;

    private Date minDate, maxDate;
    private final List<Calendar> months = new ArrayList<>();
    private final Set<Date> selected = new HashSet<>();
    private final Set<Date> highlighted = new HashSet<>();
    private final Set<Date> disabled = new HashSet<>();
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private OnDateSelectedListener listener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarPickerView(Context context) {
        this(context, null);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Shows the months from minDate to maxDate and clears every selection.
     */
    public CalendarPickerView init(Date minDate, Date maxDate) {
        this.minDate = dayOf(minDate);
        this.maxDate = dayOf(maxDate);
        selected.clear();
        months.clear();
        Calendar month = Calendar.getInstance();
        month.setTime(this.minDate);
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (!month.getTime().after(this.maxDate)) {
            months.add((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }
        requestLayout();
        invalidate();
        return this;
    }

    public CalendarPickerView inMode(SelectionMode mode) {
        this.selectionMode = mode;
        return this;
    }

    public void highlightDates(Collection<Date> dates) {
        for (Date date : dates) {
            highlighted.add(dayOf(date));
        }
        invalidate();
    }

    public void disableDates(Collection<Date> dates) {
        for (Date date : dates) {
            disabled.add(dayOf(date));
        }
        invalidate();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects (select true) or unselects the day of date. Returns false, changing nothing, for a
     * day outside the range or, when selecting, a disabled day.
     */
    public boolean selectDate(Date date, boolean select) {
        Date day = dayOf(date);
        if (minDate == null || day.before(minDate) || day.after(maxDate)) {
            return false;
        }
        if (select) {
            if (disabled.contains(day)) {
                return false;
            }
            if (selectionMode == SelectionMode.SINGLE) {
                for (Date other : new ArrayList<>(selected)) {
                    if (!other.equals(day)) {
                        selectDate(other, false);
                    }
                }
            }
            if (selected.add(day)) {
                invalidate();
                if (listener != null) {
                    listener.onDateSelected(day);
                }
            }
        } else if (selected.remove(day)) {
            invalidate();
            if (listener != null) {
                listener.onDateUnselected(day);
            }
        }
        return true;
    }

    private static Date dayOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    // Layout: each month is a title row, a weekday row and six rows of seven square cells.

    private float cellSize() {
        return getWidth() / 7f;
    }

    private float monthHeight(float cell) {
        return cell * (HEADER_ROWS + 6);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (months.size() * monthHeight(width / 7f));
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize();
        SimpleDateFormat title = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
        String[] weekdays = {"S", "M", "T", "W", "T", "F", "S"};
        for (int m = 0; m < months.size(); m++) {
            Calendar month = months.get(m);
            float top = m * monthHeight(cell);
            textPaint.setColor(Color.BLACK);
            canvas.drawText(title.format(month.getTime()), getWidth() / 2f, top + cell * 0.7f, textPaint);
            textPaint.setColor(Color.GRAY);
            for (int d = 0; d < 7; d++) {
                canvas.drawText(weekdays[d], cell * (d + 0.5f), top + cell * 1.4f, textPaint);
            }
            Calendar day = (Calendar) month.clone();
            int firstColumn = day.get(Calendar.DAY_OF_WEEK) - 1;
            int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int n = 0; n < days; n++) {
                day.set(Calendar.DAY_OF_MONTH, n + 1);
                Date date = day.getTime();
                int index = firstColumn + n;
                float cx = cell * (index % 7 + 0.5f);
                float cy = top + cell * (HEADER_ROWS + index / 7 + 0.5f);
                boolean inRange = !date.before(minDate) && !date.after(maxDate);
                if (selected.contains(date)) {
                    fillPaint.setColor(Color.rgb(33, 150, 243));
                    canvas.drawCircle(cx, cy, cell * 0.42f, fillPaint);
                } else if (highlighted.contains(date)) {
                    fillPaint.setColor(Color.rgb(255, 224, 178));
                    canvas.drawCircle(cx, cy, cell * 0.42f, fillPaint);
                }
                textPaint.setColor(selected.contains(date) ? Color.WHITE
                        : (!inRange || disabled.contains(date)) ? Color.LTGRAY : Color.BLACK);
                canvas.drawText(String.valueOf(n + 1), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Date date = dateAt(event.getX(), event.getY());
            if (date != null) {
                selectDate(date, !selected.contains(date));
                performClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The day drawn at x, y, or null for a title, a weekday or an empty cell.
     */
    private Date dateAt(float x, float y) {
        float cell = cellSize();
        if (cell <= 0) {
            return null;
        }
        int m = (int) (y / monthHeight(cell));
        if (m < 0 || m >= months.size()) {
            return null;
        }
        float rowY = y - m * monthHeight(cell) - cell * HEADER_ROWS;
        if (rowY < 0) {
            return null;
        }
        Calendar day = (Calendar) months.get(m).clone();
        int n = (int) (rowY / cell) * 7 + (int) (x / cell) - (day.get(Calendar.DAY_OF_WEEK) - 1);
        if (n < 0 || n >= day.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        day.set(Calendar.DAY_OF_MONTH, n + 1);
        return day.getTime();
    }
}
