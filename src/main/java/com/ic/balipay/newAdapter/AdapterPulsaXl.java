/*
 * Lists purchasable items with an image, a description and a whole-rupiah price, and highlights
 * the one whose SKU equals the "sku_code" saved in the session preferences. The preferences are
 * read again on every bind. An available row that is tapped stores its SKU and price there before
 * uinew_MenuPulsaXl is started. A row whose availability is the string "false" only raises a
 * toast.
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
import com.ic.balipay.newMenu.uinew_MenuPulsaXl;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class AdapterPulsaXl extends RecyclerView.Adapter<AdapterPulsaXl.ViewHolder> {

    final String LOG = AdapterPulsaXl.class.getSimpleName();
    private Context context;
    private List<DataPulsaTelkomsel> my_data;
    /**
     * sku_code and nomor_telepon are refreshed from the preferences at every bind. nomor_telepon
     * is used only in a log line.
     */
    String url_gambar, email, totalan, sku_code, nomor_telepon = "";
    /**
     * Replaced on each bind. The click listeners share these fields, so a tap writes through the
     * editor made by the most recent bind.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    String tag_json_obj = "json_obj_req";

    /**
     * The list is stored by reference. Edits the caller makes afterwards appear only once a notify
     * method runs.
     */
    public AdapterPulsaXl(Context context, List<DataPulsaTelkomsel> data) {
        this.context = context;
        this.my_data = data;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView description, price;
        public LinearLayout btn_detail;
        public ImageView image1;

        public ViewHolder(View view) {
            super(view);
            image1 = (ImageView) view.findViewById(R.id.image1);
            description = (TextView) view.findViewById(R.id.description);
            price = (TextView) view.findViewById(R.id.price);
            btn_detail = (LinearLayout) view.findViewById(R.id.btn_detail);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_new_pulsa_xl, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Loaded per bind so a highlight follows the SKU written by the latest tap once rows are
        // rebound.
        pref = context.getSharedPreferences(context.getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        sku_code = pref.getString("sku_code", "");
        nomor_telepon = pref.getString("nomor_telepon", "");
        Log.d(LOG, "sku_code : "+sku_code);
        Log.d(LOG, "nomor_telepon : "+nomor_telepon);

        // Recycled rows force both branches to set a background, or a stale highlight could carry
        // over to another item. A null item SKU throws.
        if (my_data.get(position).getSku_code().equals(sku_code)){
            holder.btn_detail.setBackgroundResource(R.drawable.gradasi_klik_pulsa);
        }else {
            holder.btn_detail.setBackgroundResource(R.drawable.bg_balipay);
        }

        Locale localeID = new Locale( "id", "id" );
        String symbol = NumberFormat.getCurrencyInstance().getCurrency().getSymbol(localeID);
        // This yields the character class [Rp\s]: replaceAll below deletes each 'R', 'p' and
        // whitespace character.
        String formattedString = String.format("[Rp\\s]",symbol);

        NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(localeID);
        // Amounts are rounded half-even to whole units. For example, 7500.5 becomes 7.500 and
        // 7501.5 becomes 7.502.
        formatRupiah.setMaximumFractionDigits(0);
        formatRupiah.setParseIntegerOnly(true);

        String urlImage = my_data.get(position).getImage();
        Picasso.with(context).load(urlImage).into(holder.image1);
        holder.description.setText(my_data.get(position).getDescription());
        // A non-numeric price throws NumberFormatException. If formatting 25000 gives "Rp25.000",
        // stripping leaves "25.000", and "Rp 25.000" is displayed.
        holder.price.setText("Rp "+formatRupiah.format(Double.parseDouble(my_data.get(position).getPrice())).replaceAll(formattedString, ""));

        holder.btn_detail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Availability is an exact string match. Only "false" is refused, and values such
                // as "FALSE" or "" go through.
                if (my_data.get(position).getAvailable().equals("false")){
                    Log.d(LOG, "onClick false: ");
                    Toast.makeText(context, "Maaf, paket sedang tidak tersedia", Toast.LENGTH_SHORT).show();

                }else {
                    Log.d(LOG, "onClick true: ");

                    // Gives immediate feedback, since the adapter is not notified and the row
                    // would otherwise change only on rebind.
                    holder.btn_detail.setBackgroundResource(R.drawable.gradasi_klik_pulsa);
                    Intent intent = new Intent(context, uinew_MenuPulsaXl.class);
                    // apply makes the values visible in memory straight away, so uinew_MenuPulsaXl
                    // can read the chosen SKU and price when it starts.
                    editor.putString("sku_code", ""+my_data.get(position).getSku_code());
                    editor.putString("price", ""+my_data.get(position).getPrice());
                    editor.apply();
                    // NEW_TASK is required when the context is not an Activity. CLEAR_TOP removes
                    // screens stacked above an existing copy of the target.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);


                }
            }

        });

    }
    @Override
    public int getItemCount() {
        // Zero items give an empty list view; a null list throws.
        return my_data.size();
    }

}
