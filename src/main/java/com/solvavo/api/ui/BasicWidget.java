/*
 * Draws its items in a vertical LinearLayout, and that container is the widget's own view. Every
 * change to the items, sizes, padding or spacing rebuilds all item views through refresh, which
 * then applies the selection highlight again.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * WidgetFactory's plain widget: its items shown from top to bottom in its container, each as the
 * view that createItemView makes of it (here its text). A tap on an item selects it: the state
 * listener hears SELECTED_INDEX, then the item click listener gets the item's view. A change of
 * the items shows at once.
 */
public class BasicWidget implements Widget {
    protected final Context context;
    protected final LinearLayout container;
    protected final List<String> items = new ArrayList<>();
    /**
     * -1 means no item is selected.
     */
    public int selectedIndex = -1;
    private View.OnClickListener clickListener;
    private StateListener stateListener;
    /**
     * Items fill the width and wrap their content until setItemWidth or setItemHeight changes
     * this.
     */
    private int itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Null means item views keep their default padding.
     */
    private int[] itemPadding;
    private int spacing;

    public BasicWidget(Context context) {
        this.context = context;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
    }

    /** The view of an item. */
    protected View createItemView(String item) {
        TextView text = new TextView(context);
        text.setText(item);
        text.setTextColor(Color.BLACK);
        return text;
    }

    /** Shows the items again. */
    @Override
    public void refresh() {
        // All views are rebuilt rather than updated, so each change costs one view per item.
        container.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            View view = createItemView(items.get(i));
            if (itemPadding != null) {
                view.setPadding(itemPadding[0], itemPadding[1], itemPadding[2], itemPadding[3]);
            }
            // A per-item copy of the loop index, needed because the lambda can only capture an
            // effectively final value.
            int index = i;
            view.setOnClickListener(v -> {
                setSelectedIndex(index);
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            // Spacing goes above every item except the first: three items with spacing 8 get top
            // margins 0, 8 and 8.
            params.topMargin = i > 0 ? spacing : 0;
            container.addView(view, params);
        }
        // The new views have no highlight yet, so the selection is applied again here.
        showSelection();
    }

    private void showSelection() {
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setSelected(i == selectedIndex);
            // The selected item gets a light blue background, and all others are transparent.
            container.getChildAt(i).setBackgroundColor(i == selectedIndex ? Color.rgb(187, 222, 251) : Color.TRANSPARENT);
        }
    }

    /** Selects the item at index (none when out of range) and tells the state listener. */
    @Override
    public void setSelectedIndex(int index) {
        // Out-of-range indexes clear the selection. For example, index 5 with three items gives
        // -1, and the listener is told -1.0.
        selectedIndex = index >= 0 && index < items.size() ? index : -1;
        showSelection();
        if (stateListener != null) {
            // The index is sent as a double value, so -1 arrives as -1.0.
            stateListener.updateState(EventCodes.SELECTED_INDEX, (double) selectedIndex);
        }
    }

    @Override
    public void setItemClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    @Override
    public void addItem(String item, String tag) {
        // The tag is not used by this widget.
        items.add(item);
        refresh();
    }

    @Override
    public void insertItem(String item, int index, String tag) {
        // An index outside 0..size throws IndexOutOfBoundsException before anything is redrawn.
        items.add(index, item);
        refresh();
    }

    @Override
    public void setItemAt(String item, int index) {
        items.set(index, item);
        refresh();
    }

    @Override
    public void removeAll() {
        items.clear();
        selectedIndex = -1;
        refresh();
    }

    @Override
    public void removeAt(int index) {
        items.remove(index);
        // The selection follows its item. With item 3 selected, removing 1 gives 2, removing 3
        // gives -1, and removing 5 leaves 3.
        selectedIndex = selectedIndex == index ? -1 : selectedIndex > index ? selectedIndex - 1 : selectedIndex;
        refresh();
    }

    @Override
    public void reloadItems() {
        refresh();
    }

    /** Sizes of the items in dp. */
    @Override
    public void setItemWidth(int width) {
        // The dp value is converted once, here, and the pixel result is what refresh uses.
        itemWidth = ImageSource.toPixels(width);
        refresh();
    }

    @Override
    public void setItemHeight(int height) {
        itemHeight = ImageSource.toPixels(height);
        refresh();
    }

    /** Left, top, right and bottom padding of each item, in pixels. */
    @Override
    public void setItemPadding(int[] padding) {
        // The array must hold at least four values, and it is stored as given.
        itemPadding = padding;
        refresh();
    }

    /** Pixels between the items. */
    @Override
    public void setSpacing(int spacing) {
        this.spacing = spacing;
        refresh();
    }

    @Override
    public void setContainerVisibility(int visibility) {
        container.setVisibility(visibility);
    }

    @Override
    public View getContainerView() {
        return container;
    }

    /** The container is the widget's view: there is nothing to attach. */
    @Override
    public void attachToContainer() {
    }

    @Override
    public void applyStyle(ImageSource style) {
        container.setBackground(style.getDrawable());
    }

    @Override
    public void applyTheme(ImageSource style) {
        // Themes are applied exactly like styles.
        applyStyle(style);
    }

    @Override
    public void cleanup() {
        // The listeners and size settings are kept, so adding items afterwards shows them with the
        // same settings.
        items.clear();
        container.removeAllViews();
    }

    @Override
    public void setHint(String hint) {
    }

    @Override
    public void setCornerRadius(int radius) {
    }

    @Override
    public void setBorderWidth(int width) {
    }

    @Override
    public void setImageAltText(String altText) {
    }

    @Override
    public void setImageSource(String path) {
    }

    @Override
    public void setMarginValues(int[] margins) {
    }

    @Override
    public void setReadOnly(boolean readOnly) {
    }

    @Override
    public void setPressable(boolean pressable) {
    }

    @Override
    public void setSelectable(boolean selectable) {
    }

    @Override
    public void setFocus() {
    }

    @Override
    public void setHeight(int height) {
    }

    @Override
    public void setWidth(int width) {
    }

    @Override
    public void setWeight(float weight) {
    }

    @Override
    public void setScaleMode(int mode) {
    }
}
