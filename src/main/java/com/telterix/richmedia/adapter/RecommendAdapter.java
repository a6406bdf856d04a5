/*
 * Shows one recommended cover image per row. getView reuses a RecommendViewHolder and shows an
 * extra text view on the last row. It then sets a fixed placeholder drawable and loads the item's
 * cover URL through ImageLoader, with a width matching the screen resolution.
 */
package com.telterix.richmedia.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.model.RecommendModel;
import com.telterix.richmedia.util.ImageLoader;

import java.util.ArrayList;

/**
 * 推荐杂志封面的适配器
 */

public class RecommendAdapter extends BaseAdapter {
    private ArrayList items;
    /**
     * Overwritten on every getView call, so it only holds the item bound most recently.
     */
    private RecommendModel currentItem;
    private Activity activity;

    public RecommendAdapter(Activity activity, ArrayList items) {
        this.activity = activity;
        setItems(items);
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must not be null, as its size is read without a check.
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        RecommendViewHolder holder;

        if (convertView == null) {
            holder = new RecommendViewHolder();
            convertView = LinearLayout.inflate(activity,
                    R.layout.recommend_item, null);
            holder.coverView = (ImageView) convertView
                    .findViewById(R.id.iv_recommend);
            holder.whTextView = (TextView) convertView
                    .findViewById(R.id.test_wh_tv);
            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag();
        }

        if (items == null || items.size() == 0) {
            return convertView;
        }
        // The text shows only on the last row of a list with at least two items; a single item
        // never shows it.
        if (position > 0 && position == items.size() - 1) {//判断是否为最后一行
            holder.whTextView.setVisibility(View.VISIBLE);
        } else {
            holder.whTextView.setVisibility(View.GONE);
        }

        currentItem = (RecommendModel) items.get(position);

        String url = currentItem.getCoverUrl();
        //将url的大小进行控制，设定大小，以app所在设备分辨率进行区分
        if (BaseApplication.getResolution().equals(
                "480x800")) {
            url = url + "?width=480";
        } else if (BaseApplication.getResolution()
                .equals("720x1280")) {
            url = url + "?width=720";
        } else if (BaseApplication.getResolution().equals("1080x1920")) {
            url = url + "?width=1080";
        }

        // The placeholder is set first, so a recycled row drops its previous cover before
        // ImageLoader is asked for the new one.
        holder.coverView.setImageResource(R.drawable.bg_tj);
        ImageLoader.displayImageWithPlaceholder(url, activity,
                holder.coverView, null, "RecommendFragment", 1, null);

        return convertView;
    }

}
