/*
 * Lists orders. Each ItemInfo fills an OrderViewHolder row inflated from myorder_item, with the
 * name taken from getImageUrl and a second line built from getUrl and getId. The list passed in is
 * shown as is, and setItems replaces it without refreshing the view.
 */
package com.telterix.richmedia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.model.ItemInfo;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {

    private Context context;

    private ArrayList items;

    public OrderAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must not be null, since its size is read without a check.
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

        OrderViewHolder holder;

        if (convertView == null) {
            holder = new OrderViewHolder();
            convertView = LinearLayout.inflate(context,
                    R.layout.myorder_item, null);

            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.tv_time);

            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        // Every entry must be an ItemInfo; any other type fails on this cast.
        ItemInfo item = (ItemInfo) items.get(position);

        holder.nameView.setText(item.getImageUrl());
        // getUrl and getId are joined by one fixed character. A null part appears as the text
        // "null", because string concatenation converts it.
        holder.timeView.setText(item.getUrl() + "\u5230" + item.getId());
        return convertView;
    }

}
