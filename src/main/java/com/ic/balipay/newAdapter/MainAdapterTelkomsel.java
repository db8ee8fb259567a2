/*
 * Binds contacts to list rows and, when one is tapped, writes its cleaned phone number to the
 * session preferences and opens the Telkomsel pulsa screen. The full list is given to the
 * constructor, and filterList can later replace it with a filtered one and refresh all rows. On a
 * tap the number loses its dashes, a "+62" prefix becomes "0", and spaces are removed. The number
 * is saved as "nomor_telepon" before the activity starts.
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
import com.ic.balipay.newMenu.uinew_MenuPulsaTelkomsel;

import java.util.ArrayList;

public class MainAdapterTelkomsel extends RecyclerView.Adapter<com.ic.balipay.newAdapter.MainAdapterTelkomsel.ViewHolder> {
    Activity activity;
    /**
     * The adapter reads rows by position from this reference; filterList replaces it rather than
     * copying, so the caller's list is shared.
     */
    ArrayList<Contactmodel> arrayList;

    /**
     * Both are reobtained from the R.string.session preferences file on each bind, and the click
     * handler reads the field when the tap occurs.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public MainAdapterTelkomsel(Activity activity, ArrayList<Contactmodel> arrayList){
        this.activity = activity;
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public com.ic.balipay.newAdapter.MainAdapterTelkomsel.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_pelanggan, parent, false);
        return new com.ic.balipay.newAdapter.MainAdapterTelkomsel.ViewHolder(v);
    }

    /**
     * Each bind attaches a fresh click listener that captures this position's contact, so recycled
     * rows never keep an earlier contact.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Contactmodel model;
        model = arrayList.get(position);
        pref = activity.getSharedPreferences(activity.getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        holder.txtnama.setText(model.getName());
        holder.txtTelepon.setText(model.getNumber());
        // The name supplies the initial through charAt(0), so an empty name would throw here.
        holder.txt_inisial.setText(""+model.getName().charAt(0));

        holder.btn_nama_pelanngan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(activity, uinew_MenuPulsaTelkomsel.class);
                // With CLEAR_TOP, an instance of the target already in the task is brought forward
                // and the activities above it are closed.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                String nomorTelepon = model.getNumber();
                String number1xx = null;
                // Traced: "+62 811 222-333" becomes "+62 811 222333", then "0 811 222333", and
                // then "0811222333" after spaces are removed.
                if (nomorTelepon.contains("-")){
                    number1xx = nomorTelepon.replaceAll("-", "");
                }
                else {
                    number1xx = nomorTelepon;
                }

                String number1x = null;
                // A plus that is not followed by "62" is left untouched, because the pattern
                // matches only the whole "+62".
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

                // The value is committed to the in-memory preferences before startActivity below;
                // apply does the disk write in the background.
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
     * Installs the given list as the data source, without a copy, and redraws every row.
     */
    public void filterList(ArrayList<Contactmodel> filterllist){
        arrayList = filterllist;
        notifyDataSetChanged();
    }
}
