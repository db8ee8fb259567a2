/*
 * Binds a list of DatapaketData to RecyclerView rows, each showing a description and a price in
 * rupiah. The selected package is tracked only through the session preferences key sku_code. Binds
 * read that key to choose each row's background. A tap on an available row overwrites it, along
 * with price, before opening uinew_MenuPaketData_Tri. A row whose available value is "false" is
 * not opened and shows a toast.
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
import com.ic.balipay.newMenu.uinew_MenuPaketData_Tri;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class AdapterPaketDataTri extends RecyclerView.Adapter<AdapterPaketDataTri.ViewHolder> {
    final String LOG = AdapterPaketDataTri.class.getSimpleName();
    SharedPreferences pref;
    /**
     * Replaced on every bind; the click listener reads this field when tapped, so it writes
     * through the editor made by the latest bind.
     */
    SharedPreferences.Editor editor;
    String url_gambar, sku_code, nomor_telepon="", totalan, email, tag_json_obj = "json_obj_req";

    private Context context;
    private List<DatapaketData> my_data;

    public AdapterPaketDataTri(final Context context, List<DatapaketData> my_data) {
        this.context = context;
        this.my_data = my_data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_new_paket_data_tri, parent, false);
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


        // The comparison runs on each bind, and both branches reset the background so recycled
        // views don't carry another row's state.
        if (my_data.get(position).getSku_code().equals(sku_code)) {
            holder.btn_detail.setBackgroundResource(R.drawable.gradasi_klik_pulsa);
        } else {
            holder.btn_detail.setBackgroundResource(R.drawable.bg_balipay);
        }

        Locale localeID = new Locale("id", "id");
        String rupiah = NumberFormat.getCurrencyInstance().getCurrency().getSymbol(localeID);
        // The pattern contains no specifier, so the result is always the regex [Rp\s], whatever
        // symbol was found above.
        String replace_rp = String.format("[Rp\\s]", rupiah);
        NumberFormat formatter = NumberFormat.getCurrencyInstance(localeID);
        formatter.setMaximumFractionDigits(0);
        formatter.setParseIntegerOnly(true);

        holder.txt_desription.setText(my_data.get(position).getDescription());
        // For price "2500" the formatter gives "Rp2.500" (grouping dot, no fraction digits);
        // stripping R, p and whitespace leaves "2.500", shown as "Rp 2.500".
        holder.txt_price.setText("Rp "+formatter.format(Double.parseDouble(my_data.get(position).getPrice())).replaceAll(replace_rp, ""));

        holder.btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than exactly "false" counts as available; a null value throws
                // here.
                if (my_data.get(position).getAvailable().equals("false")) {
                    Log.d(LOG, "onClick false: ");
                    Toast.makeText(context, "Maaf, paket sedang tidak tersedia", Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(LOG, "onClick true: ");
                    holder.btn_detail.setBackgroundResource(R.drawable.gradasi_klik_pulsa);
                    Intent i = new Intent(context,uinew_MenuPaketData_Tri.class);
                    editor.putString("sku_code", my_data.get(position).getSku_code()+"");
                    editor.putString("price", my_data.get(position).getPrice()+"");
                    // The edits take effect only through apply. The in-memory values change at
                    // once, and the disk write happens in the background.
                    editor.apply();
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
