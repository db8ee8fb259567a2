package com.ic.cashless.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid of products: one cell per position with the photo from foto and the name from nama. The
 * three lists are parallel and are used as given, not copied, so cell i belongs to
 * idProdukBarang.get(i).
 */
public class GridViewProdukAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> idProdukBarang;
    private ArrayList<String> foto;
    private ArrayList<String> nama;

    public GridViewProdukAdapter(Context context, ArrayList<String> idProdukBarang, ArrayList<String> foto, ArrayList<String> nama) {
        this.context = context;
        this.idProdukBarang = idProdukBarang;
        this.foto = foto;
        this.nama = nama;
    }

    @Override
    public int getCount() {
        return idProdukBarang.size();
    }

    /**
     * The product id at this position.
     */
    @Override
    public Object getItem(int position) {
        return idProdukBarang.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each cell is built in code: a vertical LinearLayout holding the photo and the name below it.
     * An empty photo URL leaves the image blank.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            float density = context.getResources().getDisplayMetrics().density;
            int padding = (int) (8 * density);

            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(padding, padding, padding, padding);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            holder = new ViewHolder();
            holder.ivFoto = new ImageView(context);
            holder.ivFoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(holder.ivFoto, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (96 * density)));

            holder.tvNama = new TextView(context);
            holder.tvNama.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.addView(holder.tvNama, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String url = position < foto.size() ? foto.get(position) : null;
        if (url != null && !url.isEmpty()) {
            Picasso.with(context).load(url).into(holder.ivFoto);
        } else {
            // A recycled cell must not keep, or later receive, the previous product's photo.
            Picasso.with(context).cancelRequest(holder.ivFoto);
            holder.ivFoto.setImageDrawable(null);
        }
        holder.tvNama.setText(position < nama.size() ? nama.get(position) : "");

        return convertView;
    }

    static class ViewHolder {
        ImageView ivFoto;
        TextView tvNama;
    }
}
