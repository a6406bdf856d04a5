/*
 * Caches the cover image and last-row text view of one recommendation row.
 */
package com.telterix.richmedia.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class RecommendViewHolder {
	ImageView coverView;
	TextView whTextView;
}
