/*
 * Shows phone credit products as cards with operator, name, price and nominal value, formatting
 * both numbers with thousands grouping. Tapping a card saves the item's code, operator, name,
 * nominal and price under "belipulsa..." keys in the session preferences, then opens
 * IsiUlangGsmInquiryActivity to continue the purchase. The preferences and the editor field are
 * refreshed on every bind, and the click handler uses the editor field as it stands when the tap
 * arrives. The email and saved phone number read here are not used further in this adapter.
 */
package com.ic.cashless;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ic.balipay.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class CustomAdapterPulsa extends RecyclerView.Adapter<CustomAdapterPulsa.ViewHolder> {
    final String LOG = "CustomAdapterBerita";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    String email;
    String belipulsanomorponsel;
    /**
     * The list passed to the constructor is held by reference. Size and binding both come from it,
     * so it must not change without the RecyclerView being notified.
     */
    private List<DataPulsa> my_data;
    private Context context;

    public CustomAdapterPulsa(Context context, List<DataPulsa> my_data){
        this.context = context;
        this.my_data = my_data;
    }

    @Override
    public CustomAdapterPulsa.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_pulsa,viewGroup,false);
        CustomAdapterPulsa.ViewHolder vh = new CustomAdapterPulsa.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(CustomAdapterPulsa.ViewHolder viewHolder, final int i) {
        // cek session login
        pref = context.getSharedPreferences(context.getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        Log.d(LOG,pref.getString("email", ""));

        email = pref.getString("email", "");
        belipulsanomorponsel = pref.getString("belipulsanomorponsel","");

        // The formatter is built per bind from the default locale. With "#,###", a denom of
        // "10000" shows as "Nominal 10,000", or "10.000" where the locale groups with dots;
        // fractions are dropped.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###");

        viewHolder.tvOperator.setText(""+my_data.get(i).getoperator().toString());
        viewHolder.tvNama.setText(""+my_data.get(i).getnama().toString());
        // Both harga and denom must be numeric strings. A value Double.parseDouble cannot read
        // throws NumberFormatException during this bind.
        viewHolder.tvHarga.setText("Harga Rp. "+formatter.format(Double.parseDouble(my_data.get(i).getharga().toString())));
        viewHolder.tvNominal.setText("Nominal "+formatter.format(Double.parseDouble(my_data.get(i).getdenom().toString())));

        // The click reads my_data at the position captured from this bind, so it saves the values
        // of the item that was at that index when the tap happens.
        viewHolder.rlKlik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("belipulsakodebarang", ""+my_data.get(i).getkodebarang().toString());
                editor.putString("belipulsaoperator", ""+my_data.get(i).getoperator().toString());
                editor.putString("belipulsanama", ""+my_data.get(i).getnama().toString());
                editor.putString("belipulsanominal", ""+my_data.get(i).getdenom().toString());
                editor.putString("belipulsaharga", ""+my_data.get(i).getharga().toString());

                // apply() updates the in-memory preferences at once and saves to disk later.
                // IsiUlangGsmInquiryActivity, started right after, can read these keys straight
                // away.
                editor.apply();
                Intent intent = new Intent(context, IsiUlangGsmInquiryActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return my_data.size();
    }

    /**
     * Caches the five card_pulsa views found once for each inflated card, so a rebind only sets
     * text and the click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvNama;
        public TextView tvNominal;
        public TextView tvHarga;
        public TextView tvOperator;
        public RelativeLayout rlKlik;

        public ViewHolder(View v) {
            super(v);
            tvNama = (TextView) v.findViewById(R.id.tvNama);
            tvNominal = (TextView) v.findViewById(R.id.tvNominal);
            tvHarga = (TextView) v.findViewById(R.id.tvHarga);
            tvOperator = (TextView) v.findViewById(R.id.tvOperator);
            rlKlik = (RelativeLayout) v.findViewById(R.id.rlKlik);
        }
    }
}
