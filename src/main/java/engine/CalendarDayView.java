/*
 * A custom View that draws one day number in the middle of its bounds, with its colour and a
 * filled circle chosen from its selected, enabled and in-month state. setDate triggers a redraw,
 * and a click reports this view to the listener.
 */
package engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Calendar;

/**
 * A day of a month calendar: its number, grey when the day is outside the month shown, white on a
 * solid circle when it is selected. A disabled day is not selectable.
 */
public class CalendarDayView extends View {
    /** Hears the clicks on a day. */
    public interface OnDayClickListener {
        void onDayClicked(CalendarDayView day);
    }

    private Calendar date = Calendar.getInstance();
    private boolean inCurrentMonth = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarDayView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        // 16 scaled pixels, for example 32 px at a scaledDensity of 2, so the text follows the
        // user's font scale.
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        // Replaces any click listener set before.
        setOnClickListener(view -> listener.onDayClicked(this));
    }

    /** Shows the day; inCurrentMonth is whether it belongs to the month shown. */
    public void setDate(Calendar date, boolean inCurrentMonth) {
        this.date = date;
        this.inCurrentMonth = inCurrentMonth;
        invalidate();
    }

    public Calendar getDate() {
        return date;
    }

    public boolean isInCurrentMonth() {
        return inCurrentMonth;
    }

    public boolean isSelectable() {
        return isEnabled();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        if (isSelected()) {
            paint.setColor(Color.rgb(30, 136, 229));
            // The radius is 90% of the smaller half-side, so 40 by 30 px gives 13.5. The circle is
            // drawn before the colour changes for the text.
            canvas.drawCircle(x, y, Math.min(x, y) * 0.9f, paint);
        }
        paint.setColor(isSelected() ? Color.WHITE : inCurrentMonth && isEnabled() ? Color.BLACK : Color.GRAY);
        // ascent is negative, so subtracting the mean of ascent and descent centres the glyphs
        // vertically; ascent -12 and descent 4 put the baseline 4 px below the centre.
        canvas.drawText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)), x, y - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
