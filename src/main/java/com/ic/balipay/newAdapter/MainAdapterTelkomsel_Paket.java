/*
 * Displays contacts and, when one is chosen, saves its cleaned phone number to the session
 * preferences and then opens the Telkomsel data-package screen. The constructor receives the
 * starting list, and filterList can later substitute a filtered list and refresh every row. Before
 * launching, the tap handler strips dashes, converts "+62" to "0", and removes spaces. It stores
 * the result under "nomor_telepon".
 */
package com.ic.balipay.newAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ic.balipay.R;
import com.ic.balipay.newData.Contactmodel;
import com.ic.balipay.newMenu.uinew_MenuPaketData_Telkomsel;

import java.util.ArrayList;

public class MainAdapterTelkomsel_Paket extends RecyclerView.Adapter<MainAdapterTelkomsel_Paket.ViewHolder> {
    Activity activity;
    /**
     * Indexed by adapter position; filterList swaps the reference, so this always points at the
     * list most recently supplied.
     */
    ArrayList<Contactmodel> arrayList;

    /**
     * Both are reassigned from the R.string.session preferences file whenever a row binds; a tap
     * uses the editor current at that moment.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public MainAdapterTelkomsel_Paket(Activity activity, ArrayList<Contactmodel> arrayList){
        this.activity = activity;
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public MainAdapterTelkomsel_Paket.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_pelanggan, parent, false);
        return new MainAdapterTelkomsel_Paket.ViewHolder(v);
    }

    /**
     * A fresh listener is set on each bind, so a reused row view responds with the contact it now
     * displays.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Contactmodel model;
        model = arrayList.get(position);
        pref = activity.getSharedPreferences(activity.getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        holder.txtnama.setText(model.getName());
        holder.txtTelepon.setText(model.getNumber());
        // This shows the name's first character as an initial, so the name must hold at least one
        // character or charAt(0) throws.
        holder.txt_inisial.setText(""+model.getName().charAt(0));

        holder.btn_nama_pelanngan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(activity, uinew_MenuPaketData_Telkomsel.class);
                // If the package screen is already in the task, CLEAR_TOP closes whatever sits
                // above it rather than stacking a new copy.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                String nomorTelepon = model.getNumber();
                String number1xx = null;
                // For "+62 813-9999" the steps give "+62 8139999", then "0 8139999", and finally
                // "08139999".
                if (nomorTelepon.contains("-")){
                    number1xx = nomorTelepon.replaceAll("-", "");
                }
                else {
                    number1xx = nomorTelepon;
                }

                String number1x = null;
                // The replacement matches only "+62"; a "+" with any other country code stays in
                // the stored number.
                if (number1xx.contains("+")){
                    number1x = number1xx.replaceAll("\\+62", "0");
                }
                else {
                    number1x = number1xx;
                }

                String number1 = null;
                if (number1x.contains(" ")){
                    number1 = number1x.replaceAll(" ","");
                }
                else {
                    number1 = number1x;
                }

                // apply puts the value into the in-memory preferences at once, so it is set when
                // startActivity below runs.
                editor.putString("nomor_telepon", ""+number1);
                editor.apply();

                activity.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_inisial,txtnama, txtTelepon;

        LinearLayout btn_nama_pelanngan;

        public ViewHolder(View itemView){
            super(itemView);
            txtnama = itemView.findViewById(R.id.txtnama);
            txtTelepon = itemView.findViewById(R.id.txtTelepon);
            txt_inisial = itemView.findViewById(R.id.txt_inisial);

            btn_nama_pelanngan = itemView.findViewById(R.id.btn_nama_pelanngan);

        }
    }

    /**
     * Uses the caller's list directly as the new data and redraws every row; an empty list shows
     * no rows.
     */
    public void filterList(ArrayList<Contactmodel> filterllist){
        arrayList = filterllist;
        notifyDataSetChanged();
    }
}
