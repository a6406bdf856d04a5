/*
 * Backs a list of city names. Each row is inflated from city_list_item once, keeps its TextView in
 * a CityViewHolder stored as the view's tag, and shows the string at its position. setItems swaps
 * the array without notifying the list, so the caller decides when the view refreshes.
 */
package com.telterix.richmedia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bookshelf.ui.R;

public class CityAdapter extends BaseAdapter {

    private Context context;

    private String[] cities;

    public CityAdapter(Context context, String[] cities) {
        this.context = context;
        this.cities = cities;
    }

    public void setItems(String[] cities) {
        this.cities = cities;
    }

    @Override
    public int getCount() {
        // cities must not be null once the adapter is attached, since its length is read here
        // without a check.
        return cities.length;
    }

    @Override
    public Object getItem(int position) {
        return cities[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CityViewHolder holder;

        // Only a freshly inflated row looks up its TextView; recycled rows take the holder back
        // from the tag.
        if (convertView == null) {
            holder = new CityViewHolder();
            convertView = LinearLayout.inflate(context,
                    R.layout.city_list_item, null);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_city_name);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }

        if (cities != null) {
            holder.nameView.setText(cities[position]);
        }

        return convertView;
    }

}
