/*
 * Shows rows of magazine covers, where each row is a list of PageConfig entries. The first two
 * entries fill fixed slots, a third fills a slot marked by a plus icon, and a four-entry row fills
 * a second group of two. Cover URLs get a width query chosen once in the constructor from the
 * screen resolution, and each title comes from getType. Child views are looked up once per
 * inflated row and reused through a PackagesGalleryViewHolder.
 */
package com.telterix.richmedia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.model.PageConfig;
import com.telterix.richmedia.util.ImageLoader;

import java.util.ArrayList;

/**
 * PackagesGalleryAdapter
 *
 */

public class PackagesGalleryAdapter extends BaseAdapter {

    private Context context;

    /**
     * Each entry is itself an ArrayList of PageConfig, one list per row.
     */
    private ArrayList items;

    /**
     * Width value for the image query, set only for the three resolutions listed in the
     * constructor: 84, 130 and 195.
     */
    private String imageWidth;

    public PackagesGalleryAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        //将url的大小进行控制，设定大小，以app所在设备分辨率进行区分
        if (BaseApplication.getResolution().equals(
                "480x800")) {
            imageWidth = "84";
        } else if (BaseApplication.getResolution().equals(
                "720x1280")) {
            imageWidth = "130";
        } else if (BaseApplication.getResolution().equals("1080x1920")) {
            imageWidth = "195";
        }
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // With no items nothing is bound, and convertView is returned as given.
        if (items == null || items.isEmpty()) {
            return convertView;
        }

        ArrayList item = (ArrayList) this.items.get(position);

        PackagesGalleryViewHolder holder;

        if (convertView == null) {
            holder = new PackagesGalleryViewHolder();
            convertView = LinearLayout.inflate(context,
                    R.layout.packages_gallery_item, null);
            holder.cover1 = (ImageView) convertView.findViewById(R.id.iv_cover_1);
            holder.cover2 = (ImageView) convertView.findViewById(R.id.iv_cover_2);
            holder.cover3 = (ImageView) convertView.findViewById(R.id.iv_cover_3);
            holder.cover4 = (ImageView) convertView.findViewById(R.id.iv_cover_4);
            holder.cover5 = (ImageView) convertView.findViewById(R.id.iv_cover_5);

            holder.plusIcon = (ImageView) convertView.findViewById(R.id.iv_plus_1);

            holder.title1 = (TextView) convertView.findViewById(R.id.tv_name_1);
            holder.title2 = (TextView) convertView.findViewById(R.id.tv_name_2);
            holder.title3 = (TextView) convertView.findViewById(R.id.tv_name_3);
            holder.title4 = (TextView) convertView.findViewById(R.id.tv_name_4);
            holder.title5 = (TextView) convertView.findViewById(R.id.tv_name_5);

            holder.layout3 = (RelativeLayout) convertView.findViewById(R.id.rl_layout_3);
            holder.layout2 = (LinearLayout) convertView.findViewById(R.id.ll_layout_2);

            convertView.setTag(holder);
        } else {
            holder = (PackagesGalleryViewHolder) convertView.getTag();
        }

        // Once a row list is non-empty, get(1) is read without a size check, so every row must
        // hold at least two entries.
        if (item != null && !item.isEmpty()) {
            // A null first or second entry leaves its slot as it was.
            if (item.get(0) != null) {//判断数据不为空时
                String url0 = ((PageConfig) item.get(0)).getDetailUrl();
                if (url0 != null && !url0.isEmpty()) {
                    // URLs are trimmed before the width query is appended; a null or empty URL
                    // leaves the cover unchanged.
                    ImageLoader.displayImage(url0.trim() + "?width=" + imageWidth, context, holder.cover1);
                }
                String str = ((PageConfig) item.get(0)).getType();
                if (str != null && !str.isEmpty()) {
                    // Titles are set only when non-empty; otherwise the TextView keeps whatever
                    // text it had.
                    holder.title1.setText(str.trim());
                }
            }

            if (item.get(1) != null) {
                String url1 = ((PageConfig) item.get(1)).getDetailUrl();
                if (url1 != null && !url1.isEmpty()) {
                    ImageLoader.displayImage(url1.trim() + "?width=" + imageWidth, context, holder.cover2);
                }
                String str = ((PageConfig) item.get(1)).getType();
                if (str != null && !str.isEmpty()) {
                    holder.title2.setText(str.trim());
                }
            }

            // With exactly three entries, the third goes to cover3 and both the plus icon and
            // layout3 are shown; any other size hides them.
            if (item.size() == 3) {
                holder.plusIcon.setVisibility(View.VISIBLE);
                holder.layout3.setVisibility(View.VISIBLE);
                String url2 = ((PageConfig) item.get(2)).getDetailUrl();
                if (url2 != null && !url2.isEmpty()) {
                    ImageLoader.displayImage(url2.trim() + "?width=" + imageWidth, context, holder.cover3);
                }
                String str = ((PageConfig) item.get(2)).getType();
                if (str != null && !str.isEmpty()) {
                    holder.title3.setText(str.trim());
                }
            } else {
                holder.plusIcon.setVisibility(View.GONE);
                holder.layout3.setVisibility(View.GONE);
            }

            // With exactly four entries, entries 2 and 3 fill cover4 and cover5 inside layout2,
            // and layout3 stays hidden because the size is not 3. Sizes 2 and 5 or more hide both
            // extra groups.
            if (item.size() == 4) {
                holder.layout2.setVisibility(View.VISIBLE);
                String url2 = ((PageConfig) item.get(2)).getDetailUrl();
                if (url2 != null && !url2.isEmpty()) {
                    ImageLoader.displayImage(url2.trim() + "?width=" + imageWidth, context, holder.cover4);
                }
                String str = ((PageConfig) item.get(2)).getType();
                if (str != null && !str.isEmpty()) {
                    holder.title4.setText(str.trim());
                }

                String url3 = ((PageConfig) item.get(3)).getDetailUrl();
                if (url3 != null && !url3.isEmpty()) {
                    ImageLoader.displayImage(url3.trim() + "?width=" + imageWidth, context, holder.cover5);
                }
                str = ((PageConfig) item.get(3)).getType();
                if (str != null && !str.isEmpty()) {
                    holder.title5.setText(str.trim());
                }
            } else {
                holder.layout2.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

}
