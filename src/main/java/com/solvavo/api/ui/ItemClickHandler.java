/*
 * Handles taps on gallery cells. It stores the tapped position as selectedIndex, reports it to the
 * state listener as a Double, takes focus and highlights that cell, then forwards the tapped view
 * to the gallery's click listener.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickHandler implements AdapterView.OnItemClickListener {
	private ImageGallery gallery;
	ItemClickHandler(ImageGallery gallery) {
		this.gallery = gallery;
	}
	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		this.gallery.selectedIndex = position;
		if(this.gallery.stateListener != null) {
			this.gallery.stateListener.updateState(EventCodes.SELECTED_INDEX, new Double(this.gallery.selectedIndex));
		}
		this.gallery.requestFocusFromTouch();
		this.gallery.updateSelectionBackground(0);
		if(this.gallery.clickListener != null) {
			this.gallery.clickListener.onClick(v);
		}
	}
}
