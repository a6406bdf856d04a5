/*
 * Caches the grid and the last-row text view of one packages row.
 */
package com.telterix.richmedia.adapter;

import android.widget.GridView;
import android.widget.TextView;

class PackagesViewHolder {
    GridView gridView;
    TextView whTextView;
}
