/*
 * Shows contacts in a list and, on a tap, stores the contact's normalised number in the session
 * preferences, then starts the Smartfren pulsa screen. The constructor takes the full list, and
 * filterList can later replace it with a search result and redraw everything. The tap handler
 * removes dashes, rewrites a "+62" prefix as "0", and drops spaces. It saves the number under
 * "nomor_telepon" before launching the activity.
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
import com.ic.balipay.newMenu.uinew_MenuPulsaSmartFreen;

import java.util.ArrayList;

public class MainAdapterSmartfreen extends RecyclerView.Adapter<MainAdapterSmartfreen.ViewHolder> {
    Activity activity;
    /**
     * Row positions index into this list; filterList swaps the reference itself, so changes the
     * caller makes to the passed list show up here.
     */
    ArrayList<Contactmodel> arrayList;

    /**
     * Both are refreshed from the R.string.session preferences file on each bind; a tap uses
     * whichever editor was stored most recently.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public MainAdapterSmartfreen(Activity activity, ArrayList<Contactmodel> arrayList){
        this.activity = activity;
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public MainAdapterSmartfreen.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_pelanggan, parent, false);
        return new MainAdapterSmartfreen.ViewHolder(v);
    }

    /**
     * The listener is replaced on every bind, which keeps a reused row tied to the contact
     * currently bound at that position.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Contactmodel model;
        model = arrayList.get(position);
        pref = activity.getSharedPreferences(activity.getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        holder.txtnama.setText(model.getName());
        holder.txtTelepon.setText(model.getNumber());
        // The first character of the name serves as the avatar initial; an empty name would make
        // charAt(0) throw.
        holder.txt_inisial.setText(""+model.getName().charAt(0));

        holder.btn_nama_pelanngan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(activity, uinew_MenuPulsaSmartFreen.class);
                // CLEAR_TOP finishes any activities above an existing instance of the target
                // screen instead of adding another on top.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                String nomorTelepon = model.getNumber();
                String number1xx = null;
                // Example: "+62 857-1234" becomes "+62 8571234", then "0 8571234", and finally
                // "08571234".
                if (nomorTelepon.contains("-")){
                    number1xx = nomorTelepon.replaceAll("-", "");
                }
                else {
                    number1xx = nomorTelepon;
                }

                String number1x = null;
                // The "+" check gates the rewrite, but only the literal "+62" is replaced, so any
                // other international prefix keeps its plus.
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

                // apply makes the new value visible in memory immediately, before startActivity
                // runs; the disk write happens afterwards.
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
     * Replaces the data with the caller's list without copying it and redraws every row.
     */
    public void filterList(ArrayList<Contactmodel> filterllist){
        arrayList = filterllist;
        notifyDataSetChanged();
    }
}
