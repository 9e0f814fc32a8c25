/*
 * Lets a gallery read its configured height and width.
 */
package app.content;

/**
 * Gives the size that the app's settings set for a gallery.
 */
public interface SizeProvider {
    long getGalleryHeight();

    long getGalleryWidth();
}
