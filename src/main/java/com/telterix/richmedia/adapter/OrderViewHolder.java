/*
 * Caches the name and time TextViews of one order row for reuse.
 */
package com.telterix.richmedia.adapter;

import android.widget.TextView;

class OrderViewHolder {	
    TextView nameView;
    TextView timeView;
}
