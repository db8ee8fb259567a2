/*
 * Renders data packages from a DatapaketData list as tappable RecyclerView rows with a description
 * and a rupiah price. The session preferences connect the pieces. Each bind reads sku_code to
 * highlight the matching row. Tapping an available row saves its sku_code and price before
 * uinew_MenuPaketData_Xl is started. Rows whose available value is "false" only raise a toast.
 */
package com.ic.balipay.newAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ic.balipay.R;
import com.ic.balipay.newData.DatapaketData;
import com.ic.balipay.newMenu.uinew_MenuPaketData_Xl;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class AdapterPaketDataxl extends RecyclerView.Adapter<AdapterPaketDataxl.ViewHolder> {
    final String LOG = AdapterPaketDataxl.class.getSimpleName();
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    String url_gambar, sku_code, nomor_telepon="", totalan, email, tag_json_obj = "json_obj_req";

    private Context context;
    private List<DatapaketData> my_data;

    /**
     * The list passed in is stored as is; its size drives getItemCount and each position indexes
     * it directly.
     */
    public AdapterPaketDataxl(final Context context, List<DatapaketData> my_data) {
        this.context = context;
        this.my_data = my_data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_new_paket_data_xl, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        pref = context.getSharedPreferences(context.getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        sku_code =pref.getString("sku_code","");
        nomor_telepon=pref.getString("nomor_telepon","");

        Log.d(LOG, "sku_code : "+sku_code);
        Log.d(LOG, "nomor_telepon : "+nomor_telepon);


        // Both branches set the background because views are recycled; a null sku_code on the item
        // throws here.
        if (my_data.get(position).getSku_code().equals(sku_code)) {
            holder.btn_detail.setBackgroundResource(R.drawable.gradasi_klik_pulsa);
        } else {
            holder.btn_detail.setBackgroundResource(R.drawable.bg_balipay);
        }

        Locale localeID = new Locale("id", "id");
        String rupiah = NumberFormat.getCurrencyInstance().getCurrency().getSymbol(localeID);
        // Because the pattern has no specifiers, this is the constant regex [Rp\s], which removes
        // each R, p and whitespace character.
        String replace_rp = String.format("[Rp\\s]", rupiah);
        NumberFormat formatter = NumberFormat.getCurrencyInstance(localeID);
        // Zero fraction digits means a price of 12500.75 is shown as 12.501, rounded half-even.
        formatter.setMaximumFractionDigits(0);
        formatter.setParseIntegerOnly(true);

        holder.txt_desription.setText(my_data.get(position).getDescription());
        // For price "100000" the text goes "Rp100.000" to "100.000" to "Rp 100.000". A non-numeric
        // price throws NumberFormatException.
        holder.txt_price.setText("Rp "+formatter.format(Double.parseDouble(my_data.get(position).getPrice())).replaceAll(replace_rp, ""));

        holder.btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The available value is compared as text, so only exactly "false" shows the
                // toast.
                if (my_data.get(position).getAvailable().equals("false")) {
                    Log.d(LOG, "onClick false: ");
                    Toast.makeText(context, "Maaf, paket sedang tidak tersedia", Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(LOG, "onClick true: ");
                    holder.btn_detail.setBackgroundResource(R.drawable.gradasi_klik_pulsa);
                    // The editor is filled and applied before startActivity, so the new sku_code
                    // and price are already in memory when the activity starts.
                    Intent i = new Intent(context,uinew_MenuPaketData_Xl.class);
                    editor.putString("sku_code", my_data.get(position).getSku_code()+"");
                    editor.putString("price", my_data.get(position).getPrice()+"");
                    editor.apply();
                    // NEW_TASK allows starting from a non-Activity context; CLEAR_TOP closes the
                    // activities above an existing instance of the target.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                }

            }
        });
    }
    @Override
    public int getItemCount() {
        return my_data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_desription,txt_price;
        public LinearLayout btn_detail;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_desription= (TextView) itemView.findViewById(R.id.txt_desription);
            txt_price= (TextView) itemView.findViewById(R.id.txt_price);
            btn_detail= (LinearLayout) itemView.findViewById(R.id.btn_detail);
        }
    }
}
