/*
 * Displays contacts as name, number and initial. Tapping a contact normalises its number, saves it
 * as "nomor_telepon" in the session preferences that the product adapters read, and starts
 * uinew_MenuPulsaIndosat. filterList exchanges the list for another, such as a search subset, and
 * rebinds everything.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ic.balipay.R;
import com.ic.balipay.newData.Contactmodel;
import com.ic.balipay.newMenu.uinew_MenuPulsaIndosat;

import java.util.ArrayList;

public class MainAdapterIndosat extends RecyclerView.Adapter<MainAdapterIndosat.ViewHolder> {

    /**
     * filterList replaces this reference, so the rows always reflect the last list given.
     */
    ArrayList<Contactmodel> arrayList;
    Activity activity;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public MainAdapterIndosat(Activity activity, ArrayList<Contactmodel> arrayList){
        this.activity = activity;
        this.arrayList = arrayList;
        // Runs before the adapter is attached to any RecyclerView, so no observer receives it.
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_pelanggan,parent,false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Contactmodel model = arrayList.get(position);

        // Obtained per bind; the click handler commits through this editor.
        pref = activity.getSharedPreferences(activity.getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();

        holder.txtnama.setText(model.getName());
        holder.txtTelepon.setText(model.getNumber());
        // Reads the name's first character, so an empty name throws
        // StringIndexOutOfBoundsException.
        holder.txt_inisial.setText(""+model.getName().charAt(0));

        holder.btn_nama_pelanngan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(activity, uinew_MenuPulsaIndosat.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                // Normalise the number: drop dashes, turn +62 into 0, drop spaces
                String hasil = model.getNumber();
                // For example, "+62 855-666-777" turns into "+62 855666777", then "0 855666777",
                // and ends as "0855666777".
                if (model.getNumber().contains("-")) {
                    hasil = model.getNumber().replaceAll("-","");
                }

                // Rewrites every "+62" occurrence. A '+' followed by other digits is left as it
                // is.
                if (hasil.contains("+")) {
                    hasil = hasil.replaceAll("\\+62","0");
                }

                // Strips the space character only; tabs and non-breaking spaces survive.
                if (hasil.contains(" ")) {
                    hasil = hasil.replaceAll(" ","");
                }

                // apply puts the value in memory at once, so the next screen reads the new number.
                editor.putString("nomor_telepon", ""+hasil);
                editor.apply();

                activity.startActivity(intent);



            }
        });

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtnama, txtTelepon, txt_inisial;
        LinearLayout btn_nama_pelanngan;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtnama = itemView.findViewById(R.id.txtnama);
            txtTelepon = itemView.findViewById(R.id.txtTelepon);
            txt_inisial = itemView.findViewById(R.id.txt_inisial);
            btn_nama_pelanngan = itemView.findViewById(R.id.btn_nama_pelanngan);
        }
    }

    /**
     * Changes the list reference and forces a full rebind, without change animations for single
     * items.
     */
    public void filterList(ArrayList<Contactmodel> filterList){
        arrayList = filterList;
        notifyDataSetChanged();
    }
}
