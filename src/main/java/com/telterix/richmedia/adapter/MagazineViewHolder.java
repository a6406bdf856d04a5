/*
 * Groups six row views (two images, two texts and two relative layouts) so a row binds without
 * repeated lookups.
 */
package com.telterix.richmedia.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Cached row views for MagazineAdapter, kept in the row's tag.
 */
class MagazineViewHolder {
    ImageView coverView;
    TextView titleView;
    TextView noteView;
    ImageView coverBgView;
    RelativeLayout wordBgRl;
    RelativeLayout magazineInRl;

}
