/*
 * Caches the city-name TextView of one inflated row so CityAdapter can reuse it.
 */
package com.telterix.richmedia.adapter;

import android.widget.TextView;

class CityViewHolder {
    TextView nameView;
}
