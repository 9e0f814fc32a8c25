/*
 * Makes each item's view in createItemView as a single-line black 18 sp label that ends in an
 * ellipsis. When the display type is TYPE_SCALED, a ScaledTextView is used instead. It shrinks its
 * text size during measure until the whole line fits.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * WidgetFactory's label widget: each item is a one-line label, cut short with an ellipsis when
 * it is too long; with the display type WidgetFactory.TYPE_SCALED its text shrinks to fit instead.
 */
public class LabelWidget extends BasicWidget {
    /**
     * Read each time createItemView makes a label, so a change affects only labels made
     * afterwards.
     */
    private int displayType = WidgetFactory.TYPE_BASIC;

    public LabelWidget(Context context) {
        super(context);
    }

    public void setDisplayType(int type) {
        displayType = type;
        // Calls refresh after the change.
        refresh();
    }

    @Override
    protected View createItemView(String item) {
        TextView label = displayType == WidgetFactory.TYPE_SCALED ? new ScaledTextView(context) : new TextView(context);
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTextColor(Color.BLACK);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        label.setText(item);
        return label;
    }

    /** A label whose text size shrinks until its text fits its width. */
    static final class ScaledTextView extends TextView {
        /** The text size asked for, in pixels. */
        private float size;

        ScaledTextView(Context context) {
            super(context);
        }

        @Override
        public void setTextSize(int unit, float size) {
            super.setTextSize(unit, size);
            // Records the requested size in pixels. onMeasure calls super.setTextSize directly, so
            // its shrinking never overwrites this value.
            this.size = getTextSize();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            TextPaint paint = new TextPaint(getPaint());
            // Measures at the requested size on a copy of the paint, so every measure starts fresh
            // and is not stuck at a size shrunk for a narrower width.
            paint.setTextSize(size);
            float textWidth = paint.measureText(getText().toString());
            boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0;
            // Scales down in proportion to the overflow. For example, 36 px text that is 300 px
            // wide in a 200 px space becomes 24 px. With no width limit, or a width of 0 or less,
            // the requested size is kept.
            float fitted = bounded && textWidth > width ? size * width / textWidth : size;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitted);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The line's layout may measure the text a little wider than the paint: shrink on
            // until the text is not cut.
            while (getLayout() != null && getLayout().getEllipsisCount(0) > 0 && fitted > 1) {
                // Each step takes off 2 percent, and the loop stops at 1 px even if the text is
                // still cut.
                fitted *= 0.98f;
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitted);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
