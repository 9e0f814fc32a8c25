/*
 * Holds the view, title, subtitle, image skin and enabled flag kept for a single row.
 */
package app.content;

import android.view.View;

/**
 * State kept for a row
 */
final class RowState {
    public View rowView;

    public String rowTitle = null;

    public String rowSubtitle = null;

    public com.solvavo.api.ui.Skin rowImage;

    public boolean rowEnabled;

}
