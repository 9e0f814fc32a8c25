/*
 * A GridView that shows image URLs in auto-fit columns. The inner adapter builds one
 * CachedImageView per item the first time that cell is shown and keeps it on the ImageItem, so
 * later getView calls return that same view. Callers add items, set backgrounds, padding, caption
 * and placeholder, and call initLayout before display; setItemUrl, insertItem, removeAt and
 * removeAll notify the adapter. The click and selection handlers write selectedIndex, report it to
 * the state listener and repaint through updateSelectionBackground, which uses the same normal and
 * selected drawables as getView. When measured with an unbounded height, the grid reports enough
 * height for every row.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import app.content.ConfigStore;
import app.content.SizeProvider;

import java.util.Vector;

public final class ImageGallery extends GridView implements StateHolder, SizeProvider {
    /**
     * State value that applyBackground maps to the normal background; state 0 maps to the selected
     * one.
     */
    private static int STATE_NORMAL = 1;
    public static int DEFAULT_MODE;

    public static int SCALE_FILL = 1;
    public static int SCALE_ASPECT = 2;
    public static int SCALE_CENTER = 3;

    /**
     * Sizes are in pixels after ImageSource.scaleSize; the 85 by 85 cell size is replaced by
     * getView once an image size is known.
     */
    private static int DEFAULT_ITEM_WIDTH = ImageSource.scaleSize(85);
    private static int DEFAULT_ITEM_HEIGHT = ImageSource.scaleSize(85);
    private static int DEFAULT_VERTICAL_SPACING = ImageSource.scaleSize(10);
    /**
     * Public and static, so a change affects every gallery; the constructor and onMeasure both
     * read it.
     */
    public static int horizontalSpacing = ImageSource.scaleSize(10);
    /**
     * Besides setting the grid's column width, onMeasure divides by this to count columns.
     */
    private static int DEFAULT_COLUMN_WIDTH = ImageSource.scaleSize(90);

    /**
     * One entry per cell in display order; the adapter's count and positions index straight into
     * it.
     */
    private Vector<ImageItem> items = new Vector<ImageItem>();
    StateListener stateListener;
    private ImageSource normalBackgroundSource = null;
    private ImageSource selectedBackgroundSource = null;
    private int itemWidth = DEFAULT_ITEM_WIDTH;
    private int itemHeight = DEFAULT_ITEM_HEIGHT;
    /**
     * -1 means nothing selected; written by selectItem and by both item handlers.
     */
    int selectedIndex = -1;
    private String caption = null;
    private String placeholderImagePath = null;
    View.OnClickListener clickListener;
    GalleryAdapter adapter;
    private AdapterView.OnItemClickListener itemClickHandler = new ItemClickHandler(this);
    private AdapterView.OnItemSelectedListener itemSelectedHandler = new ItemSelectedHandler(this);
    /**
     * Makes initLayout act only on its first call.
     */
    private boolean layoutApplied = false;
    private Drawable selectedBackground = null;
    private Drawable normalBackground = null;
    /**
     * Padding handed to each view built in getView; stays 0 until applyPadding finds a background
     * source with padding.
     */
    private int itemPadding = 0;
    /**
     * 0 or less means unset, so getView falls back to the placeholder image's intrinsic size.
     */
    private int itemImageWidth = 0;
    private int itemImageHeight = 0;
    private int mScaleMode = SCALE_ASPECT;
    /**
     * One params object shared by setMargins, setHeight, setWidth, setWeight and initLayout; each
     * edits it and reapplies it.
     */
    private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    public ImageGallery(Context context) {
        super(context);
        setNumColumns(GridView.AUTO_FIT);
        setGravity(Gravity.CENTER);
        setVerticalSpacing(DEFAULT_VERTICAL_SPACING);
        setHorizontalSpacing(horizontalSpacing);
        setColumnWidth(DEFAULT_COLUMN_WIDTH);

        this.adapter = new GalleryAdapter(context);
        this.setAdapter(this.adapter);

        this.setOnItemClickListener(itemClickHandler);
        this.setOnItemSelectedListener(itemSelectedHandler);
        this.setScrollContainer(false);
    }

    /**
     * A null item or an item whose view is not yet built is skipped. State values other than 0 and
     * STATE_NORMAL change nothing.
     */
    private void applyBackground(ImageItem imageItem, int state) {
        if (imageItem == null || imageItem.view == null) {
            return;
        }

        // State 0 means selected.
        if (state == 0) {
            imageItem.view.setBackgroundDrawable(selectedBackground);
        } else if (state == STATE_NORMAL) {
            imageItem.view.setBackgroundDrawable(normalBackground);
        }
    }

    /**
     * Returns the padding of the only background source that is set, the larger padding when both
     * are set, or -1 when neither is set, which callers treat as "leave padding alone". Example:
     * normal 4 and selected 6 give 6.
     */
    private int computePadding() {
        int padding = -1;
        ImageSource pSource;
        if (normalBackgroundSource == null || selectedBackgroundSource == null) {
            if (normalBackgroundSource == null) {
                if (selectedBackgroundSource == null) {
                    return padding;
                } else {
                    pSource = selectedBackgroundSource;
                }
            } else {
                pSource = normalBackgroundSource;
            }
        } else {
            // On a tie the selected source is picked, which yields the same value.
            pSource = normalBackgroundSource.getPadding() <= selectedBackgroundSource.getPadding() ? selectedBackgroundSource
                    : normalBackgroundSource;
        }
        padding = pSource.getPadding();
        return padding;
    }

    @Override
    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public void applyVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * The index must be in range, or elementAt throws. The built view is cleaned up and dropped so
     * that getView builds a new one for the new URL.
     */
    public void setItemUrl(String url, int index) {
        if (url == null || items == null)
            return;
        ImageItem imageItem = items.elementAt(index);
        if (imageItem.view != null) {
            imageItem.view.cleanup();
            imageItem.view = null;
        }
        imageItem.url = url;
        this.adapter.notifyDataSetChanged();
    }

    /**
     * The array needs at least four entries, in left, top, right, bottom order.
     */
    public void setMargins(int[] pixelLeftTopRightBottomMargins) {
        this.layoutParams.setMargins(pixelLeftTopRightBottomMargins[0],
                pixelLeftTopRightBottomMargins[1],
                pixelLeftTopRightBottomMargins[2],
                pixelLeftTopRightBottomMargins[3]);
        this.setLayoutParams(layoutParams);
    }

    /**
     * Every unselected item is reset to normal; only state 0 with a selection paints the selected
     * item. Example: three items, selectedIndex 1, state 0 gives items 0 and 2 normal and item 1
     * selected. With any other state, the selected item keeps whatever background it had.
     */
    public void updateSelectionBackground(int state) {
        int size = items.size();
        for (int index = 0; index < size; index++) {
            if (index != selectedIndex) {
                applyBackground(items.elementAt(index), STATE_NORMAL);
            }
        }

        if (state == 0 && selectedIndex != -1) {
            applyBackground(items.elementAt(selectedIndex), 0);
        }
    }

    /**
     * Sets selectedIndex directly; this method itself does not repaint backgrounds or notify the
     * state listener.
     */
    public void selectItem(int index) {
        this.setFocusableInTouchMode(true);
        this.setSelection(index);
        selectedIndex = index;
    }

    /**
     * Scaled like the default sizes; read only when getView builds a view, so existing views keep
     * their size.
     */
    public void setItemImageWidth(int width) {
        itemImageWidth = ImageSource.scaleSize(width);
    }

    public void setItemImageHeight(int height) {
        itemImageHeight = ImageSource.scaleSize(height);
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setPlaceholderImagePath(String placeholderImagePath) {
        this.placeholderImagePath = placeholderImagePath;
    }

    public void addItem(String url) {
        items.add(new ImageItem(url));
    }

    /**
     * The drawable is resolved once here and the same instance is given to every item view.
     */
    public void setNormalBackground(ImageSource background) {
        normalBackgroundSource = background;
        normalBackground = (background != null) ? background.getDrawable() : null;
    }

    public void setSelectedBackground(ImageSource background) {
        selectedBackgroundSource = background;
        selectedBackground = (background != null) ? background.getDrawable() : null;
    }

    public void refreshPadding() {
        applyPadding();
    }

    /**
     * Later calls are ignored; use refreshPadding to reapply padding after the backgrounds change.
     */
    public void initLayout() {
        if (layoutApplied) {
            return;
        }
        applyPadding();
        setLayoutParams(layoutParams);
        layoutApplied = true;
    }

    /**
     * A negative index or one at or past the last position appends. Example: with 3 items, index 3
     * or 5 appends, while index 2 inserts before the current last item.
     */
    public void insertItem(String url, int index) {
        if (url == null || items == null)
            return;

        ImageItem item = new ImageItem(url);
        if (index < 0 || index > (items.size() - 1)) {
            items.add(item);
        } else {
            items.add(index, item);
        }

        this.adapter.notifyDataSetChanged();
    }

    /**
     * Both sizes come from ConfigStore keys, not from this view's measured size.
     */
    @Override
    public long getGalleryHeight() {
        return ConfigStore.getLong("ImageGalleryHeight");
    }

    @Override
    public long getGalleryWidth() {
        return ConfigStore.getLong("ImageGalleryWidth");
    }

    /**
     * Pads the grid itself and records the value for views that getView builds later; -1 changes
     * nothing.
     */
    public void applyPadding() {
        int p = computePadding();
        if (p != -1) {
            itemPadding = p;
            this.setPadding(p, p, p, p);
        }
    }
    
    /**
     * Pushes the computed padding to views already built, but leaves itemPadding unchanged.
     */
    public void applyItemPadding() {
        int p = computePadding();
        if (p != -1) {
            int size = items != null ? items.size() : 0;
            for(int i = 0; i < size; i++)
            {
                // An item whose view is not built yet gets the applyPadding value in getView.
                if (items.elementAt(i).view != null)
                    items.elementAt(i).view.setPadding(p, p, p, p);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With an unbounded height, grow to show every row of items.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            int heightSize = getPaddingTop() + getPaddingBottom();
            // Same column count as GridView auto-fit: (content width + spacing) / (column width +
            // spacing). Example: content width 400, spacing 10 and column width 90 give 410 / 100
            // = 4 columns.
            int numOfColunms = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() + horizontalSpacing)
                    / (DEFAULT_COLUMN_WIDTH + horizontalSpacing);
            if (numOfColunms <= 0)
                numOfColunms = 1;
            // With 9 items and 4 columns, the loop counts 4, 8 and 12, giving 3 rows with 2 gaps:
            // 3 × itemHeight + 2 × spacing, plus top and bottom padding.
            int size = items.size();
            // Same scaled value as the constructor's vertical spacing. itemHeight here is whatever
            // getView last stored.
            int verticalSpacing = ImageSource.scaleSize(10);
            int count = 0;
            while (count < size) {
                heightSize += itemHeight;
                count += numOfColunms;
                if (count < size) {
                    heightSize += verticalSpacing;
                }
            }
            setMeasuredDimension(getMeasuredWidth(), heightSize);
        }
    }

    /**
     * Built views are cleaned up before the list is cleared, so that none are left holding image
     * state.
     */
    public void removeAll() {
        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i).view != null){
                items.elementAt(i).view.cleanup();
                items.elementAt(i).view = null;
            }
        }
        items.clear();
        this.adapter.notifyDataSetChanged();
    }

    /**
     * The index must be valid, or elementAt throws.
     */
    public void removeAt(int index){
        if (items.elementAt(index).view != null)
            items.elementAt(index).view.cleanup();
        items.removeElementAt(index);
        this.adapter.notifyDataSetChanged();
    }

    public void setHeight(int height){
        layoutParams.height = height;
        this.setLayoutParams(layoutParams);
    }

    public void setScaleMode(int scaleMode){
        mScaleMode = scaleMode;
    }

    /**
     * Width 0 lets the weight decide the width inside a horizontal LinearLayout. Only a layout
     * pass is requested, so the change shows once this params object has been set on the view.
     */
    public void setWeight(float weight){
        layoutParams.width = 0;
        layoutParams.weight = weight;
        requestLayout();
    }

    public void setWidth(int width){
        layoutParams.width = width;
        this.setLayoutParams(layoutParams);
    }
    
    
    /**
     * view stays null until getView first builds it; setItemUrl resets it to null to force a
     * rebuild.
     */
    final class ImageItem {
        String url;
        CachedImageView view;

        ImageItem(String url) {
            this.url = url;
        }
    }

    public final class GalleryAdapter extends BaseAdapter {

        private Context mContext;
        private ImageGallery gallery;

        public GalleryAdapter(Context context) {
            gallery = ImageGallery.this;
            mContext = context;
        }

        @Override
        public final int getCount() {
            return gallery.items.size();
        }

        @Override
        public final Object getItem(int position) {
            // Returns the position itself; the URL stays in items.
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored: each item owns its view, built at most once. Caption,
            // placeholder, scale mode and padding therefore only reach views built after they are
            // set.
            ImageItem imageItem = gallery.items.elementAt(position);
            if (imageItem.view == null) {
                CachedImageView view = new CachedImageView(mContext);
                imageItem.view = view;

                int imageWidth = gallery.itemImageWidth;
                int imageHeight = gallery.itemImageHeight;

                if (gallery.placeholderImagePath != null) {
                    Drawable drawable = ImageSource.loadDrawable(gallery.placeholderImagePath);

                    if (drawable instanceof BitmapDrawable) {
                        final BitmapDrawable bDrawable = (BitmapDrawable) drawable;
                        bDrawable.setAntiAlias(true);
                    }

                    view.setDefaultImage(drawable);

                    if (imageWidth <= 0) {
                        imageWidth = drawable.getIntrinsicWidth();
                    }

                    if (imageHeight <= 0) {
                        imageHeight = drawable.getIntrinsicHeight();
                    }
                }

                if (gallery.caption != null) {
                    view.setCaption(gallery.caption);
                }

                // If width and height set. Use that in preference of the one
                // derived from placeholder image.
                if (imageWidth > 0) {
                    // These writes change the gallery-wide size, so later cells and onMeasure use
                    // the last image size found.
                    gallery.itemWidth = imageWidth;
                }

                if (imageHeight > 0) {
                    gallery.itemHeight = imageHeight;
                }

                view.setLayoutParams(new AbsListView.LayoutParams(gallery.itemWidth, gallery.itemHeight));
                // SCALE_ASPECT, the default, makes no call and leaves the view's own scaling.
                if (gallery.mScaleMode == SCALE_FILL) {
                    view.scaleToFill();
                } else if (gallery.mScaleMode == SCALE_CENTER) {
                    view.scaleToCenter();
                }

                view.setPadding(gallery.itemPadding, gallery.itemPadding, gallery.itemPadding, gallery.itemPadding);
                // New cells start with the normal background; updateSelectionBackground applies
                // the selected one later.
                view.setBackgroundDrawable(gallery.normalBackground);

                // set the URL of the image next.
                view.setImageUrl(imageItem.url);
            }
            return imageItem.view;
        }
    }
}
