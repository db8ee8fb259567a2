/*
 * Shows a contact list and, when an entry is tapped, writes the entry's normalised phone number to
 * the session preferences and opens the XL data-package screen. The initial list comes from the
 * constructor, and filterList can later replace it and redraw all rows. The tap handler deletes
 * dashes, maps "+62" to "0", and strips spaces. It then stores the number under "nomor_telepon"
 * and starts the activity.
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
import com.ic.balipay.newMenu.uinew_MenuPaketData_Xl;

import java.util.ArrayList;

public class MainAdapterXl_Paket extends RecyclerView.Adapter<MainAdapterXl_Paket.ViewHolder> {
    Activity activity;
    /**
     * The source of rows, read by position; filterList replaces the reference instead of copying
     * the list.
     */
    ArrayList<Contactmodel> arrayList;

    /**
     * Both are taken from the R.string.session preferences file each time a row binds; a tap uses
     * the latest editor.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public MainAdapterXl_Paket(Activity activity, ArrayList<Contactmodel> arrayList){
        this.activity = activity;
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public MainAdapterXl_Paket.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_pelanggan, parent, false);
        return new MainAdapterXl_Paket.ViewHolder(v);
    }

    /**
     * Because a new listener is attached each bind, a reused row view always refers to its current
     * contact.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Contactmodel model;
        model = arrayList.get(position);
        pref = activity.getSharedPreferences(activity.getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        holder.txtnama.setText(model.getName());
        holder.txtTelepon.setText(model.getNumber());
        // The first letter of the name fills the initial view, so an empty name would make
        // charAt(0) throw.
        holder.txt_inisial.setText(""+model.getName().charAt(0));

        holder.btn_nama_pelanngan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(activity, uinew_MenuPaketData_Xl.class);
                // CLEAR_TOP means that an instance of the target already in the task has the
                // activities above it closed, so no second copy is stacked.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                String nomorTelepon = model.getNumber();
                String number1xx = null;
                // Traced: "+62 817-1111" becomes "+62 8171111", then "0 8171111", then "08171111".
                if (nomorTelepon.contains("-")){
                    number1xx = nomorTelepon.replaceAll("-", "");
                }
                else {
                    number1xx = nomorTelepon;
                }

                String number1x = null;
                // The pattern matches "+62" exactly, so a plus with a different country code is
                // kept.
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

                // apply updates the in-memory preferences immediately, so the number is set when
                // startActivity runs.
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
     * Adopts the given list as the data, sharing it rather than copying it, and redraws every row.
     */
    public void filterList(ArrayList<Contactmodel> filterllist){
        arrayList = filterllist;
        notifyDataSetChanged();
    }
}
