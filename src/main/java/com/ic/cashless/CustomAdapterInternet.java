/*
 * Shows internet data packages as cards with operator, name and a price grouped by thousands.
 * Tapping a card saves that item's code, operator, name and price in the session preferences under
 * "beliinternet..." keys, then opens IsiUlangInternetInquiryActivity. Each bind reopens the
 * session preferences and replaces the editor field, and the click handler uses whichever editor
 * that field holds when it runs. The email and saved phone number are read on every bind, but
 * nothing here uses them.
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

public class CustomAdapterInternet extends RecyclerView.Adapter<CustomAdapterInternet.ViewHolder> {
    final String LOG = "CustomAdapterBerita";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    String email;
    String beliinternetnomorponsel;
    /**
     * The adapter keeps the list reference it is given. getItemCount and every bind read from it,
     * so positions only line up while the list's contents match what the RecyclerView was last
     * told.
     */
    private List<DataInternet> my_data;
    private Context context;

    public CustomAdapterInternet(Context context, List<DataInternet> my_data){
        this.context = context;
        this.my_data = my_data;
    }

    @Override
    public CustomAdapterInternet.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_internet,viewGroup,false);
        CustomAdapterInternet.ViewHolder vh = new CustomAdapterInternet.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(CustomAdapterInternet.ViewHolder viewHolder, final int i) {
        // cek session login
        pref = context.getSharedPreferences(context.getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        Log.d(LOG,pref.getString("email", ""));

        email = pref.getString("email", "");
        beliinternetnomorponsel = pref.getString("beliinternetnomorponsel","");

        // NumberFormat.getInstance follows the device locale. The pattern "#,###" drops decimals
        // and groups thousands, so a harga of "15000" parses to 15000.0 and shows as "15,000" or
        // "15.000" depending on the locale's separator.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###");

        viewHolder.tvOperator.setText(""+my_data.get(i).getoperator().toString());
        viewHolder.tvNama.setText(""+my_data.get(i).getnama().toString());
        // The harga string must parse as a double. Otherwise Double.parseDouble throws
        // NumberFormatException while the card is being bound.
        viewHolder.tvHarga.setText("Harga Rp. "+formatter.format(Double.parseDouble(my_data.get(i).getharga().toString())));

        // The listener captures the final position i from this bind, so the click saves the item
        // at that index of my_data when the tap happens.
        viewHolder.rlKlik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("beliinternetkodebarang", ""+my_data.get(i).getkodebarang().toString());
                editor.putString("beliinternetoperator", ""+my_data.get(i).getoperator().toString());
                editor.putString("beliinternetnama", ""+my_data.get(i).getnama().toString());
                editor.putString("beliinternetharga", ""+my_data.get(i).getharga().toString());

                // apply() writes to disk in the background, but the new values are already in
                // memory for any reader of the same preferences file. The inquiry screen started
                // next therefore sees them.
                editor.apply();
                Intent intent = new Intent(context, IsiUlangInternetInquiryActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return my_data.size();
    }

    /**
     * Looks up the card_internet views once for each inflated card, so later binds only set text
     * and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvNama;
        public TextView tvHarga;
        public TextView tvOperator;
        public RelativeLayout rlKlik;

        public ViewHolder(View v) {
            super(v);
            tvNama = (TextView) v.findViewById(R.id.tvNama);
            tvHarga = (TextView) v.findViewById(R.id.tvHarga);
            tvOperator = (TextView) v.findViewById(R.id.tvOperator);
            rlKlik = (RelativeLayout) v.findViewById(R.id.rlKlik);
        }
    }
}
