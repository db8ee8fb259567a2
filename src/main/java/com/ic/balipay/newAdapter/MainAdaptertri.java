/*
 * Presents contacts in a list and, when one is tapped, saves the cleaned phone number to the
 * session preferences and opens the Tri pulsa screen. The constructor takes the full list, and
 * filterList can later install a narrowed list and redraw everything. The tap handler removes
 * dashes, swaps "+62" for "0", and deletes spaces. It stores the result as "nomor_telepon" before
 * the activity starts.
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
import com.ic.balipay.newMenu.uinew_MenuPulsaTri;

import java.util.ArrayList;

public class MainAdaptertri extends RecyclerView.Adapter<MainAdaptertri.ViewHolder> {
    Activity activity;
    /**
     * Read by position for each row; filterList assigns a new reference, so the adapter shares the
     * list it was last given.
     */
    ArrayList<Contactmodel> arrayList;

    /**
     * Both are obtained again from the R.string.session preferences file on every bind; the click
     * handler reads the field when tapped.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public MainAdaptertri(Activity activity, ArrayList<Contactmodel> arrayList){
        this.activity = activity;
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public MainAdaptertri.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_pelanggan, parent, false);
        return new MainAdaptertri.ViewHolder(v);
    }

    /**
     * A fresh listener is set on each bind, keeping a recycled row tied to the contact it
     * currently shows.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Contactmodel model;
        model = arrayList.get(position);
        pref = activity.getSharedPreferences(activity.getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        holder.txtnama.setText(model.getName());
        holder.txtTelepon.setText(model.getNumber());
        // The initial is the name's first character; charAt(0) throws on an empty name.
        holder.txt_inisial.setText(""+model.getName().charAt(0));

        holder.btn_nama_pelanngan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(activity, uinew_MenuPulsaTri.class);
                // When the Tri screen is already in the task, CLEAR_TOP closes the activities
                // above it instead of adding a new instance on top.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                String nomorTelepon = model.getNumber();
                String number1xx = null;
                // Example: "+62 895-4321" becomes "+62 8954321", then "0 8954321", then
                // "08954321".
                if (nomorTelepon.contains("-")){
                    number1xx = nomorTelepon.replaceAll("-", "");
                }
                else {
                    number1xx = nomorTelepon;
                }

                String number1x = null;
                // Only the exact "+62" is rewritten, so other plus-prefixed numbers keep the "+".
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

                // apply makes the value readable in memory immediately, before the activity below
                // is started.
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
     * Uses the caller's list as the new data, without copying it, and redraws every row.
     */
    public void filterList(ArrayList<Contactmodel> filterllist){
        arrayList = filterllist;
        notifyDataSetChanged();
    }
}
