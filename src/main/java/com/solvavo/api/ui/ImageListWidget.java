/*
 * Horizontal image gallery widget. The inner adapter loads each string in items into its own
 * CachedImageView cell, sized by itemWidth and itemHeight. The gallery is placed inside a
 * LinearLayout container once attachToContainer runs. The item methods only edit the list, so
 * refresh or reloadItems must follow for the gallery to show the change. Clicks and selections
 * reach the inner ItemSelectionListener, which records selectedIndex and forwards it to the click
 * and state listeners. Many Widget setters have no effect here.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public final class ImageListWidget extends HorizontalGallery
		implements Widget {
	private ArrayList<String> items;
	private ImageListAdapter adapter;
	private LinearLayout container;
	private StateListener stateListener;
	public int selectedIndex;
	private View.OnClickListener mOnClickListener;
	/**
	 * Sizes are in pixels; 0 means use the image's intrinsic size from setImageSource, or
	 * WRAP_CONTENT in getView if the value is still 0.
	 */
	private int itemHeight = ImageSource.toPixels(100);
	private int itemWidth = ImageSource.toPixels(100);
	private boolean attached;
	private Rect padding;
	public String imageSource;
	/**
	 * FILL and CROP switch cells to scaleToFill or scaleToCrop; DEFAULT keeps the FIT_CENTER that
	 * getView sets.
	 */
	public static int SCALE_MODE_FILL = 1;
	private static int SCALE_MODE_DEFAULT = 2;
	public static int SCALE_MODE_CROP = 3;
	private int mScaleMode = SCALE_MODE_DEFAULT;
	/**
	 * True only inside reloadItems; while it is set, getView discards any reused cell instead of
	 * rebinding it.
	 */
	private boolean isRefreshing = false;
	public String imageAltText;

	@Override
	public final void setHint(String hint) {
	}

	@Override
	public final void setCornerRadius(int radius) {
	}

	@Override
	public final void setBorderWidth(int width) {
	}

	@Override
	public final void setItemClickListener(View.OnClickListener listener) {
		this.mOnClickListener = listener;
	}

	@Override
	public final void setStateListener(StateListener stateListener) {
		this.stateListener = stateListener;
	}

	@Override
	public final void setImageAltText(String altText) {
		this.imageAltText = altText;

	}

	public ImageListWidget(Context context) {
		super(context);
		items = new ArrayList<>();
		container = new LinearLayout(context);
		adapter = new ImageListAdapter(context);
		this.setAdapter(adapter);
		super.setSelectionListener(new ItemSelectionListener());
	}

	@Override
	public final void setImageSource(String value) {
		this.imageSource = value;
		// The drawable is loaded only when a dimension is still 0, and only the zero dimension is
		// filled from its intrinsic size.
		if ((this.imageSource != null)
				&& ((this.itemWidth == 0) || (this.itemHeight == 0))) {
			Drawable image = ImageSource.loadDrawable(value);
			if (this.itemWidth == 0)
				this.itemWidth = image.getIntrinsicWidth();

			if (this.itemHeight == 0)
				this.itemHeight = image.getIntrinsicHeight();
		}
	}

	@Override
	public final void setMarginValues(int[] margins) {
	}

	@Override
	public final void setContainerVisibility(int visibility) {
		this.container.setVisibility(visibility);
	}

	@Override
	public final void setItemPadding(int[] itemPadding) {
		// Expects at least four values in left, top, right, bottom order; they pad the container
		// when attachToContainer runs, so set them before that call.
		this.padding = new Rect(itemPadding[0], itemPadding[1], itemPadding[2],
				itemPadding[3]);
	}

	@Override
	public final void setItemWidth(int width) {
		this.itemWidth = ImageSource.toPixels(width);
	}

	@Override
	public final void setItemHeight(int height) {
		this.itemHeight = ImageSource.toPixels(height);
	}

	@Override
	public final void setSelectedIndex(int i) {
		// The stored index changes only when 0 <= i < item count; the gallery selection is
		// requested with i in either case.
		if ((i >= 0) && (i < this.adapter.getCount()))
			this.selectedIndex = i;
		this.setSelection(i, true);
	}

	@Override
	public final void setReadOnly(boolean readOnly) {
	}

	@Override
	public final void setPressable(boolean pressable) {
	}

	@Override
	public final void setSelectable(boolean selectable) {
	}

	@Override
	public final void refresh() {
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public final void addItem(String item, String tag) {
		this.items.add(item);
	}

	@Override
	public final void insertItem(String item, int index, String tag) {
		if (item == null || items == null) {
			return;
		}
		this.items.add(index, item);
	}

	@Override
	public final void setItemAt(String item, int i) {
		this.items.set(i, item);
	}

	@Override
	public final void removeAll() {
		this.items.clear();
	}

	@Override
	public final void removeAt(int i) {
		this.items.remove(i);
	}

	@Override
	public final void applyStyle(ImageSource style) {
	}

	@Override
	public final void applyTheme(ImageSource style) {
	}

	@Override
	public final void cleanup() {
		// Afterwards items is null, so this must be the last call on the widget.
		this.setAdapter(null);
		this.items = null;
	}

	@Override
	public final void setFocus() {
	}

	@Override
	public final void attachToContainer() {
		// The flag makes attachment happen only once, because the gallery view can have only one
		// parent.
		if (this.attached) {
			return;
		}
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (this.padding != null)
			LayoutUtils.applyPadding(new int[] { this.padding.left, this.padding.top,
					this.padding.right, this.padding.bottom }, this.container,
					containerParams);
		this.container.setLayoutParams(containerParams);
		// The gallery fills the container's width and wraps its height.
		this.container.addView(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		this.attached = true;
	}

	@Override
	public final View getContainerView() {
		return this.container;
	}

	@Override
	public final void setHeight(int height) {
	}

	@Override
	public final void setWidth(int width) {
	}

	@Override
	public final void setWeight(float weight) {
	}

	@Override
	public final void setSpacing(int pixel) {
		this.applySpacing(pixel, true);
	}

	@Override
	public final void reloadItems() {
		this.isRefreshing = true;
		this.adapter.notifyDataSetChanged();
		this.isRefreshing = false;
		this.container.requestLayout();
	}

	@Override
	public final void setScaleMode(int mode) {
		this.mScaleMode = mode;
	}

	final class ImageListAdapter extends BaseAdapter {
		private Context mContext;
		private ImageListWidget owner;

		public ImageListAdapter(Context context) {
			this.owner = ImageListWidget.this;
			this.mContext = context;
		}

		@Override
		public final int getCount() {
			return this.owner.items.size();
		}

		@Override
		public final Object getItem(int i) {
			// These return null and 0; getView reads items by position directly.
			return null;
		}

		@Override
		public final long getItemId(int i) {
			return 0;
		}

		@Override
		public final View getView(int i, View view, ViewGroup viewgroup) {
			// During a reload, a reused cell is released through its cleanup and rebuilt;
			// otherwise it is kept and only given a new image below.
			if ((view != null) && (ImageListWidget.this.isRefreshing)) {
				((CachedImageView) view).cleanup();
				view = null;
			}
			if (view == null) {
				ImageView image = new CachedImageView(this.mContext);
				view = image;
				if (ImageListWidget.this.imageSource != null) {

					((CachedImageView) image)
							.setImageSource(ImageListWidget.this.imageSource);

				}
				if (ImageListWidget.this.imageAltText != null) {
					((CachedImageView) image)
							.setImageAltText(ImageListWidget.this.imageAltText);
				}
				// A width or height of 0 is turned into WRAP_CONTENT and stored back on the
				// widget, so later cells reuse that value.
				if (ImageListWidget.this.itemHeight == 0)
					ImageListWidget.this.itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

				if (ImageListWidget.this.itemWidth == 0)
					ImageListWidget.this.itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

				((CachedImageView) view).applyImageSettings();

				// FIT_CENTER is the fallback scaling; the mode checks below may replace it.
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setLayoutParams(new LinearLayout.LayoutParams(
						ImageListWidget.this.itemWidth,
						ImageListWidget.this.itemHeight));
				if (ImageListWidget.this.mScaleMode == ImageListWidget.SCALE_MODE_FILL) {
					((CachedImageView) view).scaleToFill();
				} else if (ImageListWidget.this.mScaleMode == ImageListWidget.SCALE_MODE_CROP) {
					((CachedImageView) view).scaleToCrop();
				}
			}

			((CachedImageView) view).loadImage(ImageListWidget.this.items
					.get(i));

			return view;
		}
	}

	final class ItemSelectionListener implements HorizontalGallery.SelectionListener {
		private ImageListWidget owner;

		@Override
		public final void onNothingSelectedHandler() {

		}

		@Override
		public final void onItemClicked(int position) {
			// A click sets the index, calls the click listener with the widget itself, then
			// reports the index to the state listener as a Double.
			this.owner.selectedIndex = position;
			if (this.owner.mOnClickListener != null) {
				this.owner.mOnClickListener.onClick(this.owner);
			}
			if (this.owner.stateListener != null) {
				this.owner.stateListener.updateState(EventCodes.SELECTED_INDEX,
						new Double(this.owner.selectedIndex));
			}
		}

		@Override
		public final void onItemSelected(int position) {
			// A selection without a click updates the index and the state listener but does not
			// call the click listener.
			this.owner.selectedIndex = position;
			if (this.owner.stateListener != null) {
				this.owner.stateListener.updateState(EventCodes.SELECTED_INDEX,
						new Double(this.owner.selectedIndex));
			}
		}

		private ItemSelectionListener() {
			this.owner = ImageListWidget.this;
		}
	}
}
