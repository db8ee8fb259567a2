/*
 * Shows a scrolling list of contacts, one row per Contactmodel with its name, its number and the
 * first letter of the name. Tapping a row turns the contact's number into plain digits, with a
 * leading 0 in place of +62. It saves that number to the session SharedPreferences under
 * "nomor_telepon" and then opens uinew_MenuPulsaXl. filterList swaps in another list, such as
 * search results, and redraws every row.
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
import com.ic.balipay.newMenu.uinew_MenuPulsaXl;

import java.util.ArrayList;

public class MainAdapterxl extends RecyclerView.Adapter<MainAdapterxl.ViewHolder> {

    Activity activity;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtnama,txtTelepon,txt_inisial;
        LinearLayout btn_nama_pelanngan;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtnama = (TextView) itemView.findViewById(R.id.txtnama);
            txtTelepon = (TextView) itemView.findViewById(R.id.txtTelepon);
            txt_inisial = (TextView) itemView.findViewById(R.id.txt_inisial);
            btn_nama_pelanngan = (LinearLayout) itemView.findViewById(R.id.btn_nama_pelanngan);
        }
    }
    /**
     * The list is held by reference and not copied: both the constructor and filterList keep the
     * caller's own list, so changes the caller makes to it reach the adapter directly.
     */
    ArrayList<Contactmodel> arrayList;

    public MainAdapterxl(Activity activity, ArrayList<Contactmodel> arrayList) {
        this.activity = activity;
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.layout_search_pelanggan,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,int position) {
        final Contactmodel model = arrayList.get(position);
        // Runs on every bind, so pref and editor are reassigned each time, always to the same
        // session file; the click listener below writes through the editor field.
        pref = activity.getSharedPreferences(activity.getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();

        holder.txtnama.setText(model.getName());
        holder.txtTelepon.setText(model.getNumber());
        // Shows the first character of the name; an empty name makes charAt(0) throw
        // StringIndexOutOfBoundsException, and a null name throws NullPointerException.
        holder.txt_inisial.setText(""+model.getName().charAt(0));

        holder.btn_nama_pelanngan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(activity, uinew_MenuPulsaXl.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                String nomor = null,nomorHP = null;

                // normalise the phone number: strip dashes, +62 prefix and spaces
                if (model.getNumber().contains("-")) {
                    nomor = model.getNumber().replaceAll("-", "");
                }else {
                    nomor = model.getNumber();
                }
                // Worked case: "+62 812-3456-7890" loses its dashes to become "+62 81234567890",
                // the +62 turns into "0" to give "0 81234567890", and the space step below yields
                // "081234567890". A "+" that is not followed by 62 stays in place.
                if (nomor.contains("+")){
                    nomorHP = nomor.replaceAll("\\+62", "0");
                }else {
                    nomorHP = nomor;
                }
                String num;
                if (nomorHP.contains(" ")){
                    num = nomorHP.replaceAll(" ","");
                }else {
                    num = nomorHP;
                }

                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the activity started next can already read the number.
                editor.putString("nomor_telepon",""+num);
                editor.apply();
                activity.startActivity(intent);


            }
        });

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
    /**
     * Replaces the whole data set and calls notifyDataSetChanged, so every visible row is bound
     * again rather than updated item by item.
     */
    public void filterList(ArrayList<Contactmodel> filteredList){
        arrayList = filteredList;
        notifyDataSetChanged();

    }
}
