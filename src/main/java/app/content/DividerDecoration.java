/*
 * Reserves space after every row of a RecyclerView and paints a divider drawable into that space:
 * below each row in vertical orientation, to the right of each row otherwise. getItemOffsets grows
 * each item's trailing edge by dividerHeight, and onDraw fills exactly that strip. Both methods
 * read the same height and orientation fields, so change the height before layout if you want the
 * gap and the painted line to agree.
 */
package app.content;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider view layout decoration for separation of rows on the recycler view
 */
public final class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * dividerHeight is in pixels and serves both as the reserved gap and as the painted thickness;
     * any orientation value other than VERTICAL is handled as horizontal.
     */
    private int dividerHeight = com.solvavo.api.ui.Skin.dpToPx(1), mOrientation = LinearLayoutManager.VERTICAL;

    private Drawable dividerDrawable = new ColorDrawable(Color.GRAY);

    public DividerDecoration(int mOrientation) {
        this.mOrientation = mOrientation;
    }

    /**
     * Replaces the drawable rather than recoloring it; the new color shows on the next onDraw.
     */
    public final void setDividerColor(int color) {
        dividerDrawable = new ColorDrawable(color);
    }

    public final int getDividerHeight() {
        return this.dividerHeight;
    }

    public final  void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    @Override
    public final void getItemOffsets(Rect outRect, int itemPosition, @NonNull RecyclerView parent) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Only the trailing edge is offset, so the last row also gets a gap after it.
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }

    @Override
    public final void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent) {
        int left, right, top, bottom, size;
        RecyclerView.LayoutParams params;
        int childCount;
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            childCount = parent.getChildCount();
            if (childCount != 0) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    // Rows with zero height get no divider, so an empty row leaves no stray line.
                    if (child.getHeight() != 0) {
                        params = (RecyclerView.LayoutParams) child.getLayoutParams();
                        // The divider starts below the bottom margin; for example, bottom 120 with
                        // margin 4 and height 3 draws from 124 to 127.
                        top = child.getBottom() + params.bottomMargin;
                        bottom = top + dividerHeight;
                        dividerDrawable.setBounds(left, top, right, bottom);
                        dividerDrawable.draw(c);
                    }
                }
            }
        } else {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                params = (RecyclerView.LayoutParams) child.getLayoutParams();
                left = child.getRight() + params.rightMargin;
                right = left + dividerHeight;
                dividerDrawable.setBounds(left, top, right, bottom);
                dividerDrawable.draw(c);
            }
        }
    }
}
