/*
 * Shows an image in a view: a remote URL is read on a new thread, and a file path or file: URI is
 * read from disk. Bitmaps go into one LRU cache that all instances share, keyed by the URL string.
 * loadImage shows a cached bitmap at once. Otherwise it shows the default image and starts a
 * reader thread, which caches the result and posts it back to the view. The url field links the
 * two: a result is shown only if the view still wants that URL. onDraw adds an optional caption
 * band over the bottom of the image.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.LruCache;
import android.widget.ImageView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An image view that shows the image of a URL (http, https) or of a file (a path or a file: URI).
 * The image is read on a thread of its own and kept in a cache that all views share; until it is
 * there, or when it can't be read, the default image shows. A caption is drawn along the bottom.
 */
public class CachedImageView extends ImageView {
    /**
     * The cache is static, so every view shares it. Without an overridden sizeOf, LruCache counts
     * entries: it holds at most 64 bitmaps, whatever their size, and evicts the least recently
     * used one.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<>(64);
    private String url;
    private Drawable defaultImage;
    private String caption;
    private String imageSource;
    private String altText;
    private final Paint captionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CachedImageView(Context context) {
        super(context);
        // toPixels turns 12 dp into screen pixels, so the caption keeps the same physical size on
        // any density.
        captionPaint.setTextSize(ImageSource.toPixels(12));
        captionPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDefaultImage(Drawable image) {
        defaultImage = image;
        // The new default replaces what is shown only when no cached bitmap exists for the current
        // URL, so a loaded image is never covered by the default.
        if (url == null || cache.get(url) == null) {
            setImageDrawable(image);
        }
    }

    public void setCaption(String caption) {
        this.caption = caption;
        invalidate();
    }

    public void scaleToFill() {
        setScaleType(ScaleType.FIT_XY);
    }

    public void scaleToCenter() {
        setScaleType(ScaleType.CENTER);
    }

    public void scaleToCrop() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** The file of the default image that applyImageSettings sets. */
    public void setImageSource(String path) {
        imageSource = path;
    }

    public void setImageAltText(String altText) {
        this.altText = altText;
    }

    /** Sets the default image of setImageSource and the alternative text of setImageAltText. */
    public void applyImageSettings() {
        if (imageSource != null) {
            setDefaultImage(ImageSource.loadDrawable(imageSource));
        }
        setContentDescription(altText);
    }

    public void setImageUrl(String url) {
        loadImage(url);
    }

    /** Shows the image of the URL or file: at once when it is cached, else once it is read. */
    public void loadImage(String url) {
        // Recording the URL first lets a reader thread that is still running tell whether its
        // result is still wanted.
        this.url = url;
        Bitmap cached = url == null ? null : cache.get(url);
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        // The default shows while the image loads, and stays if the load fails. With a null URL
        // nothing more happens.
        setImageDrawable(defaultImage);
        if (url == null) {
            return;
        }
        // Each uncached call starts its own thread. Two views asking for the same URL before
        // either finishes both read it, and the later put replaces the earlier bitmap.
        new Thread(() -> {
            Bitmap bitmap = read(url);
            if (bitmap != null) {
                cache.put(url, bitmap);
                KonyMain.post(() -> {
                    // The lambda checks the field, not its own copy of the URL. After cleanup or a
                    // newer loadImage the result is dropped, though it stays in the cache for next
                    // time.
                    if (url.equals(this.url)) {
                        setImageBitmap(bitmap);
                    }
                });
            }
        }, "CachedImageView").start();
    }

    private static Bitmap read(String url) {
        // A case-insensitive http: or https: prefix opens a network stream. A file: URI is turned
        // into its path, and any other string is opened as a file path.
        try (InputStream in = url.matches("(?i)https?:.*") ? new URL(url).openStream()
                : new FileInputStream(url.startsWith("file:") ? Uri.parse(url).getPath() : url)) {
            // decodeStream gives null for data it can't decode. Nothing is then cached, and the
            // default image stays.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            KonyApplication.getLogger().log(0, "CachedImageView", "Can't read the image " + url + ": " + e);
            return null;
        }
    }

    /** Lets the image go; an image still being read is not shown. */
    public void cleanup() {
        url = null;
        setImageDrawable(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (caption != null) {
            // The band is 1.5 times the text size. For example, at 24 px text the band is 36 px
            // tall and the baseline sits 9.6 px above the bottom edge.
            float height = captionPaint.getTextSize() * 1.5f;
            captionPaint.setColor(Color.argb(160, 0, 0, 0));
            canvas.drawRect(0, getHeight() - height, getWidth(), getHeight(), captionPaint);
            captionPaint.setColor(Color.WHITE);
            canvas.drawText(caption, getWidth() / 2f, getHeight() - captionPaint.getTextSize() * 0.4f, captionPaint);
        }
    }
}
