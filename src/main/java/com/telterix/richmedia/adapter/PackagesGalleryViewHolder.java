/*
 * Holds the five covers, five titles, plus icon and two optional layouts of one gallery row,
 * looked up once per inflated view.
 */
package com.telterix.richmedia.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class PackagesGalleryViewHolder {
    ImageView cover1;
    ImageView cover2;
    ImageView cover3;
    ImageView cover4;
    ImageView cover5;
    ImageView plusIcon;
    TextView title1;
    TextView title2;
    TextView title3;
    TextView title4;
    TextView title5;
    RelativeLayout layout3;
    LinearLayout layout2;
}
