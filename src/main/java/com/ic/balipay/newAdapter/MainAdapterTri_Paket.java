/*
 * Lists contacts and, on a tap, puts the contact's cleaned number into the session preferences and
 * opens the Tri data-package screen. The starting list comes through the constructor, and
 * filterList can later swap in a search result and redraw all rows. The number is cleaned by
 * removing dashes, replacing "+62" with "0", and removing spaces. It is stored as "nomor_telepon"
 * before the screen is started.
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
import com.ic.balipay.newMenu.uinew_MenuPaketData_Tri;

import java.util.ArrayList;

public class MainAdapterTri_Paket extends RecyclerView.Adapter<MainAdapterTri_Paket.ViewHolder> {
    Activity activity;
    /**
     * Rows come from this list by position; because filterList assigns the reference, later edits
     * by the caller to that list affect this adapter.
     */
    ArrayList<Contactmodel> arrayList;

    /**
     * Both are reloaded from the R.string.session preferences file on each bind; the click handler
     * uses the editor stored most recently.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public MainAdapterTri_Paket(Activity activity, ArrayList<Contactmodel> arrayList){
        this.activity = activity;
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public MainAdapterTri_Paket.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_pelanggan, parent, false);
        return new MainAdapterTri_Paket.ViewHolder(v);
    }

    /**
     * The listener is set again on every bind, so a recycled row always acts on the contact now
     * bound to it.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Contactmodel model;
        model = arrayList.get(position);
        pref = activity.getSharedPreferences(activity.getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        holder.txtnama.setText(model.getName());
        holder.txtTelepon.setText(model.getNumber());
        // charAt(0) supplies the initial and throws if the name is an empty string.
        holder.txt_inisial.setText(""+model.getName().charAt(0));

        holder.btn_nama_pelanngan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(activity, uinew_MenuPaketData_Tri.class);
                // CLEAR_TOP removes any activities above an existing copy of the target screen in
                // the task instead of pushing a duplicate.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                String nomorTelepon = model.getNumber();
                String number1xx = null;
                // Example: "+62 896-777" becomes "+62 896777", then "0 896777", then "0896777".
                if (nomorTelepon.contains("-")){
                    number1xx = nomorTelepon.replaceAll("-", "");
                }
                else {
                    number1xx = nomorTelepon;
                }

                String number1x = null;
                // Only the literal "+62" is replaced; other numbers that start with "+" keep their
                // plus sign.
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

                // apply sets the value in memory right away and writes to disk later, so it is
                // already in place when the activity is launched below.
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
     * Points the adapter at the given list, without copying it, and refreshes every row.
     */
    public void filterList(ArrayList<Contactmodel> filterllist){
        arrayList = filterllist;
        notifyDataSetChanged();
    }
}
