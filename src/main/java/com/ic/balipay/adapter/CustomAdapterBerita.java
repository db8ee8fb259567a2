/*
 * Feeds a RecyclerView with DataBerita items, one layout_berita card each. Each card shows the
 * date, the title, the body rendered from HTML and the first slide image loaded by Picasso.
 * Tapping a card's detail area starts BeritaDetailActivity, with the item's text fields and four
 * slide URLs passed as string extras. The adapter keeps the list it was given and reads it on each
 * bind and count.
 */
package com.ic.balipay.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ic.balipay.BeritaDetailActivity;
import com.ic.balipay.R;
import com.ic.balipay.data.DataBerita;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CustomAdapterBerita extends RecyclerView.Adapter<CustomAdapterBerita.ViewHolder> {
    String email;
    SharedPreferences pref;
    final String LOG = "CustomAdapter";
    private Context context;
    private List<DataBerita> my_data;

    public CustomAdapterBerita(Context context,List<DataBerita> my_data) {
        this.context = context;
        this.my_data = my_data;
    }


    /**
     * The holder looks up its views once when created, and every bind reuses those references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTanggal,tvDetail, tvJudul;
        public LinearLayout btnDetail;
        public ImageView ivFotoBerita;


        public ViewHolder(View itemView) {
            super(itemView);
            tvTanggal = (TextView) itemView.findViewById(R.id.tvTanggal);
            tvJudul = (TextView) itemView.findViewById(R.id.tvJudul);
            tvDetail = (TextView) itemView.findViewById(R.id.tvDetail);
            ivFotoBerita = (ImageView) itemView.findViewById(R.id.ivFotoBerita);
            btnDetail = (LinearLayout) itemView.findViewById(R.id.btnDetail);
        }
    }

    @Override
    public CustomAdapterBerita.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the card the RecyclerView's
        // layout parameters and leaves attaching to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_berita, parent, false);
        CustomAdapterBerita.ViewHolder vh = new CustomAdapterBerita.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(CustomAdapterBerita.ViewHolder holder, final int position) {
        // Each field read here is converted with toString(), so every one of them must be non-null
        // when the card is bound.
        holder.tvTanggal.setText(my_data.get(position).getTgl().toString());
        holder.tvJudul.setText(my_data.get(position).getJudul_berita().toString());
        // Html.fromHtml renders the body's markup as styled text instead of showing raw tags.
        holder.tvDetail.setText(Html.fromHtml(my_data.get(position).getIsi_berita_html().toString()));

        // Picasso loads the first slide URL asynchronously and sets the image into the view once
        // it is ready.
        Picasso.with(context).load(my_data.get(position).getSlide_poto1()).into(holder.ivFotoBerita);

        // The listener keeps the position from this bind and reads my_data at that index when
        // clicked.
        holder.btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, BeritaDetailActivity.class);

                // Each value is added as a String under its own key, eight extras in all, and
                // every field must be non-null here too.
                intent.putExtra("judul_berita",""+my_data.get(position).getJudul_berita().toString());
                intent.putExtra("isi_berita_html",""+my_data.get(position).getIsi_berita_html().toString());
                intent.putExtra("waktu_publish",""+my_data.get(position).getWaktu_publish().toString());
                intent.putExtra("slide_poto1",""+my_data.get(position).getSlide_poto1().toString());
                intent.putExtra("slide_poto2",""+my_data.get(position).getSlide_poto2().toString());
                intent.putExtra("slide_poto3",""+my_data.get(position).getSlide_poto3().toString());
                intent.putExtra("slide_poto4",""+my_data.get(position).getSlide_poto4().toString());
                intent.putExtra("tgl",""+my_data.get(position).getTgl().toString());
                // The new activity is started from the context passed to the constructor.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return my_data.size();
    }
}
