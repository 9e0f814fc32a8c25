/*
 * Builds one image view per item for BasicWidget's list. Each view is set up from the widget's
 * current placeholder, alt text and scale mode before it starts loading its item.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;

/**
 * WidgetFactory's photo widget: each item is the URL or file of an image (CachedImageView), 100dp
 * high unless setItemHeight says otherwise; setImageSource names the image shown until it is read.
 */
public class PhotoWidget extends BasicWidget {
    private String imageSource;
    private String altText;
    private int scaleMode;

    public PhotoWidget(Context context) {
        super(context);
        // The default item height, in place until setItemHeight is called.
        setItemHeight(100);
    }

    @Override
    protected View createItemView(String item) {
        CachedImageView image = new CachedImageView(context);
        image.setImageSource(imageSource);
        image.setImageAltText(altText);
        // The settings go on before loadImage, so the placeholder and alt text are in place while
        // the item's image is read.
        image.applyImageSettings();
        // A mode other than fill or crop leaves the view's own scaling.
        if (scaleMode == ImageListWidget.SCALE_MODE_FILL) {
            image.scaleToFill();
        } else if (scaleMode == ImageListWidget.SCALE_MODE_CROP) {
            image.scaleToCrop();
        }
        image.loadImage(item);
        return image;
    }

    @Override
    public void setImageSource(String path) {
        imageSource = path;
        // The value is read in createItemView for each item, and refresh is called so the change
        // reaches the widget now, not only items added later.
        refresh();
    }

    @Override
    public void setImageAltText(String altText) {
        this.altText = altText;
        refresh();
    }

    /** ImageListWidget's modes: SCALE_MODE_FILL, SCALE_MODE_CROP, or any other to fit. */
    @Override
    public void setScaleMode(int mode) {
        scaleMode = mode;
        refresh();
    }
}
