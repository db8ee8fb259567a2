/*
 * Lists contacts and, when a row is tapped, saves that contact's cleaned phone number in the
 * session preferences, then opens the Indosat data-package screen. The host activity passes the
 * full list to the constructor and can later swap in a narrowed list through filterList, which
 * redraws every row. Cleaning takes three steps: it removes dashes, turns "+62" into "0", and
 * drops spaces. The result is stored under "nomor_telepon" before the next screen starts.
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
import com.ic.balipay.newMenu.uinew_MenuPaketData_Indosat;

import java.util.ArrayList;

public class MainAdapterIndosat_Paket extends RecyclerView.Adapter<MainAdapterIndosat_Paket.ViewHolder> {
    Activity activity;
    /**
     * Rows are read from this list by position; filterList replaces the reference, so the adapter
     * uses whichever list it was given last, not a copy.
     */
    ArrayList<Contactmodel> arrayList;

    /**
     * Both are reassigned on every bind from the preferences file named by R.string.session, and
     * the click handler uses the editor held when the tap happens.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public MainAdapterIndosat_Paket(Activity activity, ArrayList<Contactmodel> arrayList){
        this.activity = activity;
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public MainAdapterIndosat_Paket.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_pelanggan, parent, false);
        return new MainAdapterIndosat_Paket.ViewHolder(v);
    }

    /**
     * A new click listener is attached on every bind, so a recycled row always acts on the contact
     * now shown in it.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Contactmodel model;
        model = arrayList.get(position);
        pref = activity.getSharedPreferences(activity.getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        holder.txtnama.setText(model.getName());
        holder.txtTelepon.setText(model.getNumber());
        // The initial is the name's first character, so the name must not be empty, because
        // charAt(0) throws on an empty string.
        holder.txt_inisial.setText(""+model.getName().charAt(0));

        holder.btn_nama_pelanngan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(activity, uinew_MenuPaketData_Indosat.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                String nomorTelepon = model.getNumber();
                String number1xx = null;
                // Worked example: "+62 812-3456" becomes "+62 8123456" here, then "0 8123456",
                // then "08123456" once the spaces are removed.
                if (nomorTelepon.contains("-")){
                    number1xx = nomorTelepon.replaceAll("-", "");
                }
                else {
                    number1xx = nomorTelepon;
                }

                String number1x = null;
                // Only the exact sequence "+62" is rewritten; "+1 555" keeps its plus sign because
                // the pattern does not match.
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

                // apply updates the in-memory preferences at once and writes to disk later, so the
                // value is already set when the activity below starts.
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
     * Takes the caller's list as is and redraws all rows; an empty list leaves the view blank.
     */
    public void filterList(ArrayList<Contactmodel> filterllist){
        arrayList = filterllist;
        notifyDataSetChanged();
    }
}
