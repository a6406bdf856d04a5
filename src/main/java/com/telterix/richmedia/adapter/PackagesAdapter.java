/*
 * Shows one row per HomeListModel, and each row holds a GridView of that model's publications
 * through its own GridAdapter. getView reuses a PackagesViewHolder and hands binding to bindRow.
 * bindRow also shows an extra text view on the last row and switches on the shared
 * ImageLoader.isScaleEnabled flag once the last row is bound.
 */
package com.telterix.richmedia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.model.HomeListModel;
import com.telterix.richmedia.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * PackagesAdapter
 * 每一行显示一个杂志网格的适配器
 */
public class PackagesAdapter extends BaseAdapter {

    /**
     * Entries must be HomeListModel, because bindRow casts each one.
     */
    private List items = new ArrayList();

    private Context context;

    public PackagesAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List items) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        PackagesViewHolder holder;

        if (convertView == null) {
            holder = new PackagesViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.new_list_item, null);
            holder.gridView = (GridView) convertView
                    .findViewById(R.id.listview_item_gridview);
            holder.whTextView = (TextView) convertView
                    .findViewById(R.id.test_wh_tv);
            convertView.setTag(holder);
        } else {
            holder = (PackagesViewHolder) convertView.getTag();
        }

        bindRow(holder, position);

        return convertView;
    }

    private void bindRow(final PackagesViewHolder viewHolder, final int position) {
        ArrayList imageList = ((HomeListModel) items
                .get(position)).getPublications();
        // The text shows only on the last row of a list longer than two items: with 3 items
        // position 2 shows it, and with 2 items no row does.
        if (position > 0 && position == items.size() - 1 && items.size() > 2) {//判断position是否为最后一行（当item的数目大于2时）
            viewHolder.whTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.whTextView.setVisibility(View.GONE);
        }
        // The grid gets a new GridAdapter only when the row has publications; a recycled row
        // without any drops the grid of the row it showed before.
        if (imageList != null && imageList.size() > 0) {
            // The row position is passed to GridAdapter along with that row's publications.
            GridAdapter gridAdapter = new GridAdapter(context, imageList,
                    position);
            viewHolder.gridView.setAdapter(gridAdapter);
        } else {
            viewHolder.gridView.setAdapter(null);
        }
        // Binding the last row sets the static isScaleEnabled flag to true; nothing here sets it
        // back to false.
        if (position == items.size() - 1) {
            if (!ImageLoader.isScaleEnabled) {
                ImageLoader.isScaleEnabled = true;
            }
        }
    }

}
