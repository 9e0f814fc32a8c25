/*
 * Declares what a list-showing widget offers: item content (add, insert, replace, remove, reload)
 * and look (sizes, margins, padding, corners, borders, style and theme). It also covers behaviour
 * flags (read-only, pressable, selectable) and its life on screen (attach, focus, cleanup). Image
 * items are shaped by setImageSource, setImageAltText and setScaleMode, as PhotoWidget shows, and
 * state changes go to the listener from StateHolder.
 */
package com.solvavo.api.ui;

import android.view.View;

/**
 * A widget that shows a list of items (texts, or images by their URLs) in its container view
 * (getContainerView): WidgetFactory's widgets and the image strip.
 */
public interface Widget extends StateHolder {
    void setHint(String hint);

    void setCornerRadius(int radius);

    void setBorderWidth(int width);

    void setItemClickListener(View.OnClickListener listener);

    void setImageAltText(String altText);

    void setImageSource(String path);

    void setMarginValues(int[] margins);

    void setContainerVisibility(int visibility);

    void setItemPadding(int[] padding);

    void setItemWidth(int width);

    void setItemHeight(int height);

    void setSelectedIndex(int index);

    void setReadOnly(boolean readOnly);

    void setPressable(boolean pressable);

    void setSelectable(boolean selectable);

    void refresh();

    void addItem(String item, String tag);

    void insertItem(String item, int index, String tag);

    void setItemAt(String item, int index);

    void removeAll();

    void removeAt(int index);

    void applyStyle(ImageSource style);

    void applyTheme(ImageSource style);

    void cleanup();

    void setFocus();

    void attachToContainer();

    View getContainerView();

    void setHeight(int height);

    void setWidth(int width);

    void setWeight(float weight);

    void setSpacing(int spacing);

    void reloadItems();

    void setScaleMode(int mode);
}
