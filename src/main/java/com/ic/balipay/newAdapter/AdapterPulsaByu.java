/*
 * Binds a list of DataPulsaTelkomsel entries to rows that show an image, a description and a
 * rupiah price. Each bind rereads the session preferences and highlights the row whose SKU equals
 * the stored sku_code. Tapping an available row saves its SKU and price to the same preferences,
 * then opens uinew_MenuPulsaByu, so later binds highlight that SKU.
 */
package com.ic.balipay.newAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ic.balipay.R;
import com.ic.balipay.newData.DataPulsaTelkomsel;
import com.ic.balipay.newMenu.uinew_MenuPulsaByu;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class AdapterPulsaByu extends RecyclerView.Adapter<AdapterPulsaByu.ViewHolder> {
    private Context context;
    String url_gambar;
    final String 	LOG = AdapterPulsaByu.class.getSimpleName();
    String sku_code, nomor_telepon="";
    String tag_json_obj = "json_obj_req";
    SharedPreferences pref;
    /**
     * Shared by all rows: each bind replaces it, and a click handler uses the editor from the
     * latest bind, which still writes to the same session file.
     */
    SharedPreferences.Editor editor;
    String email, totalan;
    private List<DataPulsaTelkomsel> my_data;


    public AdapterPulsaByu(Context context, List<DataPulsaTelkomsel> my_data) {
        this.context = context;
        this.my_data = my_data;
    }

    @Override
    public AdapterPulsaByu.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_new_pulsa_byu, parent, false);
        return new ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Preferences are read on every bind rather than once, so a row rebound after a tap shows
        // the newly saved sku_code.
        pref = context.getSharedPreferences(context.getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        sku_code = pref.getString("sku_code", "");
        nomor_telepon = pref.getString("nomor_telepon","");
        Log.d(LOG, "sku_code : " + sku_code);
        Log.d(LOG, "nomor_telepon : " + nomor_telepon);

        // Both branches set a background because holders are recycled; without the else branch, a
        // reused row would keep an earlier highlight.
        if (my_data.get(position).getSku_code().equals(sku_code)) {
            holder.btn_detail.setBackgroundResource(R.drawable.gradasi_klik_pulsa);
        } else {
            holder.btn_detail.setBackgroundResource(R.drawable.bg_balipay);
        }

        Locale local = new Locale("id", "id");
        // character class stripping 'R', 'p' and whitespace from the formatted price
        String pola = String.format("[Rp\\s]", NumberFormat.getCurrencyInstance().getCurrency().getSymbol(local));

        NumberFormat nf = NumberFormat.getCurrencyInstance(local);
        // With zero fraction digits, a price of 15000.75 is rounded to whole rupiah (15.001);
        // setParseIntegerOnly affects only parsing, not this format call.
        nf.setMaximumFractionDigits(0);
        nf.setParseIntegerOnly(true);

        String getImage=my_data.get(position).getImage();
        Picasso.with(context)
                .load(getImage)
                .into(holder.image1);
        holder.description.setText(my_data.get(position).getDescription());

        // The price string must parse as a number; a non-numeric or null price throws and stops
        // the bind.
        String buat_udah = nf.format(Double.parseDouble(my_data.get(position).getPrice()));

        // Example: 10000 is formatted with Indonesian grouping, e.g. Rp10.000; removing R, p and
        // spaces leaves 10.000, which is shown as Rp 10.000 with a fixed prefix.
        holder.price.setText("Rp " + buat_udah.replaceAll(pola, ""));

        holder.btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact string "false" blocks the purchase; any other value, including
                // "False", goes ahead, and a null value throws.
                if (my_data.get(position).getAvailable().equals("false")) {
                    Log.d(LOG, "onClick false: ");
                    Toast.makeText(context, "Maaf, paket sedang tidak tersedia", Toast.LENGTH_SHORT).show();

                } else {
                    Log.d(LOG, "onClick true: ");
                    holder.btn_detail.setBackgroundResource(R.drawable.gradasi_klik_pulsa);
                    Intent go_menu = new Intent(context, uinew_MenuPulsaByu.class);

                    // The listener captured the position at bind time, so these reads use the
                    // entry shown when the row was bound.
                    editor.putString("sku_code", "" + my_data.get(position).getSku_code());
                    editor.putString("price", "" + my_data.get(position).getPrice());
                    editor.apply();

                    // NEW_TASK lets startActivity work when context is not an Activity; CLEAR_TOP
                    // removes activities above an existing instance of the target in its task.
                    go_menu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(go_menu);

                }
            }
        });

    }
    @Override
    public int getItemCount() {
        return my_data.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image1;
        public TextView description,price;
        public LinearLayout btn_detail;


        public ViewHolder(View itemView) {
            super(itemView);
            image1=(ImageView) itemView.findViewById(R.id.image1);
            description=(TextView)itemView.findViewById(R.id.description);
            price=(TextView)itemView.findViewById(R.id.price);
            btn_detail=(LinearLayout) itemView.findViewById(R.id.btn_detail);

        }
    }

}
