/*
 * Feeds a ListView with Data items. Each row is inflated from list_pulsa_reguler and filled with
 * the item's operator, nominal and harga texts. The inflater is fetched once from the activity,
 * and a recycled row is reused when the ListView passes one in.
 */
package com.ic.balipay.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ic.balipay.R;
import com.ic.balipay.data.Data;

import java.util.List;

public class Adapter extends BaseAdapter {
    private Activity activity;
    private List<Data> item;
    private LayoutInflater inflater;

    public Adapter(Activity a, List<Data> d) {
        activity = a;
        item = d;
    }

    @Override
    public int getCount() {
        // The adapter reads the caller's list directly, so its size at call time is the row count.
        return item.size();
    }

    @Override
    public Object getItem(int position) {
        return item.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids follow positions rather than items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched on first use and kept for every later row.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only a missing row is inflated; a recycled convertView keeps its views and just gets new
        // text.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_pulsa_reguler, null);

        TextView operator = (TextView) convertView.findViewById(R.id.operator);
        TextView nominal = (TextView) convertView.findViewById(R.id.nominal);
        TextView harga = (TextView) convertView.findViewById(R.id.harga);

        // The item is taken by position on every bind, so a reused row always shows the data for
        // its current position.
        Data d = item.get(position);

        operator.setText(d.getOperator());
        nominal.setText(d.getNominal());
        harga.setText(d.getHarga());

        return convertView;
    }
}
