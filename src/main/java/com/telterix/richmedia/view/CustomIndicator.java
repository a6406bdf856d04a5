/*
 * Draws a horizontal row of ImageViews, one per page, all showing the normal drawable except the
 * selected one. Sizes, spacing, count and drawables come either from constructor arguments or from
 * XML attributes. buildIndicators creates the views and selects the first one. resetCount removes
 * the old views before rebuilding. setCurrentPosition clamps the requested index into range.
 */
package com.telterix.richmedia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalratec.styles.ResourceStyleable;
import com.telterix.richmedia.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CustomIndicator extends LinearLayout {
	
	private int spacing;
	private int itemWidth;
	private int itemHeight;
	private int count = 0;
	private int currentPosition = 0;
	private Drawable normalDrawable;
	private Drawable selectedDrawable;
	private List indicators = new ArrayList();
	private Context context;

	public CustomIndicator(Context context, int spacing, int itemWidth,
			int itemHeight, int count, Drawable normalDrawable,
			Drawable selectedDrawable) {
		super(context);
		// Only this constructor resets the shared static ImageLoader.threadCount. The XML
		// constructor leaves it alone.
		ImageLoader.threadCount =0;

		this.context = context;
		this.spacing = spacing;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.count = count;
		this.normalDrawable = normalDrawable;
		this.selectedDrawable = selectedDrawable;
		buildIndicators();
	}

	public CustomIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = this.context.obtainStyledAttributes(attrs,
				ResourceStyleable.CustomIndicator);
		// Missing dimensions default to 0, which buildIndicators turns into WRAP_CONTENT. The
		// count defaults to 4.
		spacing = (int) a.getDimension(ResourceStyleable.CustomIndicator_margin, 0.0F);
		itemWidth = (int) a.getDimension(
				ResourceStyleable.CustomIndicator_width, 0.0F);
		itemHeight = (int) a.getDimension(
				ResourceStyleable.CustomIndicator_height, 0.0F);
		count = a.getInteger(ResourceStyleable.CustomIndicator_count, 4);
		normalDrawable = a
				.getDrawable(ResourceStyleable.CustomIndicator_normal_icon);
		selectedDrawable = a
				.getDrawable(ResourceStyleable.CustomIndicator_selected_icon);
		a.recycle();
		buildIndicators();

	}

	private void buildIndicators() {
		// Only the list is cleared here. Views already added stay in the layout, so callers must
		// remove them first, as resetCount does.
		indicators.clear();
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(context);
			indicators.add(imageView);
			// 0 maps to LayoutParams.WRAP_CONTENT.
			int itemWidth = this.itemWidth == 0 ? LayoutParams.WRAP_CONTENT : this.itemWidth;
			int itemHeight = this.itemHeight == 0 ? LayoutParams.WRAP_CONTENT : this.itemHeight;
			LayoutParams lp = new LayoutParams(itemWidth, itemHeight);

			// The last item gets no right margin, so spacing appears only between items. A count
			// of 3 gives two gaps.
			if (i != (count - 1))
				lp.rightMargin = this.spacing;
			imageView.setLayoutParams(lp);
			imageView.setBackgroundDrawable(normalDrawable);

			addView(imageView);
		}
		// Every rebuild resets the selection to the first indicator.
		setCurrentPosition(0);

	}

	/**
	 * The removal loop uses the old count before it is replaced. Assigning the new count first
	 * would remove the wrong number of views.
	 */
	public void resetCount(int count) {
		for (int i = 0; i < this.count; i++) {
			removeView((View) indicators.get(i));
		}
		this.count = count;
		buildIndicators();
	}

	/**
	 * Builds one view per page through resetCount, so setCurrentPosition finds a view for each.
	 */
	public void setCount(int count) {
		resetCount(count);
		currentPosition = 0;
	}

	/**
	 * Trace: with count 4, a position of 7 becomes 3 and -2 becomes 0. With count 0, the second
	 * clamp leaves -1, so the loop and the guard below both skip.
	 */
	public void setCurrentPosition(int position) {
		currentPosition = position;
		if (currentPosition < 0)
			currentPosition = 0;
		if (currentPosition > count - 1)
			currentPosition = count - 1;
		for (int i = 0; i < count; i++) {
			((ImageView) indicators.get(i))
					.setBackgroundDrawable(normalDrawable);

		}
		// with no indicators there is nothing to select
		if (currentPosition >= 0)
			((ImageView) indicators.get(currentPosition))
					.setBackgroundDrawable(selectedDrawable);

	}
}
