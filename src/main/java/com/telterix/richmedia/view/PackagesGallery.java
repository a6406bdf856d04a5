/*
 * A Gallery that adds no behaviour; its three constructors pass straight to Gallery's, so it can
 * be built in code or inflated from a layout, with or without a default style.
 */
package com.telterix.richmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The gallery of the packets dialog; a plain Gallery under its own name for the layout.
 */
public class PackagesGallery extends Gallery {

	public PackagesGallery(Context context) {
		super(context);
	}

	public PackagesGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PackagesGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
