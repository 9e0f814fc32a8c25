/*
 * Handles selection changes the same way as a tap. It stores the position, reports it as a Double,
 * takes focus and highlights the cell, but calls no click listener; clearing the selection does
 * nothing.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ItemSelectedHandler implements AdapterView.OnItemSelectedListener {
	private ImageGallery gallery;
	ItemSelectedHandler(ImageGallery gallery) {
		this.gallery = gallery;
	}
	@Override
	public final void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		this.gallery.selectedIndex = position;
		if(this.gallery.stateListener != null) {
			this.gallery.stateListener.updateState(EventCodes.SELECTED_INDEX, new Double(this.gallery.selectedIndex));
		}
		this.gallery.requestFocusFromTouch();
		this.gallery.updateSelectionBackground(0);
	}
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
