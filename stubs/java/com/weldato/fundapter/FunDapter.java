// A small stand-in for the FunDapter library (com.weldato.fundapter), written for this project
// because no registry serves that library. It holds only what the app's code uses.
package com.weldato.fundapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A list adapter that shows each item of dataItems in a row inflated from layoutResourceId and
 * fills the row's views as the BindDictionary says. The list is used as given, not copied, so
 * position i is dataItems.get(i).
 */
public class FunDapter<T> extends BaseAdapter {
    private final Context context;
    private final ArrayList<T> dataItems;
    private final int layoutResourceId;
    private final BindDictionary<T> dictionary;

    public FunDapter(Context context, ArrayList<T> dataItems, int layoutResourceId, BindDictionary<T> dictionary) {
        this.context = context;
        this.dataItems = dataItems;
        this.layoutResourceId = layoutResourceId;
        this.dictionary = dictionary;
    }

    @Override
    public int getCount() {
        return dataItems == null ? 0 : dataItems.size();
    }

    @Override
    public T getItem(int position) {
        return dataItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when there is one. A field whose view id is not in the row, or is not of
     * the expected type, is skipped.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
        }
        T item = getItem(position);

        for (BindDictionary.StringField<T> field : dictionary.getStringFields()) {
            View view = row.findViewById(field.viewId);
            if (view instanceof TextView) {
                ((TextView) view).setText(field.extractor.getStringValue(item, position));
            }
        }
        for (BindDictionary.ImageField<T> field : dictionary.getImageFields()) {
            View view = row.findViewById(field.viewId);
            if (view instanceof ImageView) {
                field.loader.loadImage(field.urlExtractor.getStringValue(item, position), (ImageView) view);
            }
        }
        return row;
    }
}
