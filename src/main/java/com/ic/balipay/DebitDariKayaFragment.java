/*
 * Builds a portrait-locked screen with an amount field, a description field and a continue button.
 * While the view is created it warns when there is no network, reads the session email from shared
 * preferences and records the current time as text. The button runs validateJumlah, which shows
 * inline errors on the amount's TextInputLayout and reports whether the amount passed.
 */
package com.ic.balipay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.ic.ConnectivityHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DebitDariKayaFragment extends Fragment {

    /**
     * Tag passed to every Log.d call in this fragment.
     */
    final String LOG = "TransferD";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    String email;
    TextView textViewSaldo, textViewSaldo2;
    String today;
    EditText et_Jumlah, et_Keterangan;
    Button btn_Lanjut;
    private TextInputLayout input_layout_jumlah;

    public DebitDariKayaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_debit_dari_kaya, container, false);
        // Portrait is requested again each time the view is created, not once per activity.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The dialog cannot be cancelled, so its button, which starts LoginActivity, is the only
        // way to close it; the view setup below still runs whether or not the dialog appears.
        if(!ConnectivityHelper.isConnectedToNetwork(getContext())){
            //show dialog
            final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setTitle("ERROR");
            dialog.setMessage("Check your internet connection and try again ?");
            dialog.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(getContext(),LoginActivity.class);
                    startActivity(i);
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }

        // The session file name comes from a string resource; a missing "email" key yields an
        // empty string rather than null.
        pref = getActivity().getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("email",""));
        email = pref.getString("email","");
        input_layout_jumlah = (TextInputLayout) v.findViewById(R.id.input_layout_jumlah);
        btn_Lanjut = (Button) v.findViewById(R.id.btnLanjut);
        textViewSaldo = (TextView) v.findViewById(R.id.textViewSaldo);
        textViewSaldo2 = (TextView) v.findViewById(R.id.textViewSaldo2);
        et_Jumlah = (EditText) v.findViewById(R.id.etJumlah);
        et_Keterangan = (EditText) v.findViewById(R.id.etKeterangan);
        Date date = new Date();
        // Day/month/year with a 24-hour clock, in the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        today = sdf.format(date).toString();
        btn_Lanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!validateJumlah()){

                }
            }
        });
        return v;
    }

    /**
     * Checks the trimmed text first, so input of only spaces gets the blank error: "0.5" gets the
     * minimum error, "1" passes. Text that is not a number makes parseDouble throw
     * NumberFormatException, which is not caught here.
     */
    private boolean validateJumlah() {
        if (et_Jumlah.getText().toString().trim().isEmpty()) {
            input_layout_jumlah.setError("Blank Transfer Amount");
            return false;
        } else if (Double.parseDouble(et_Jumlah.getText().toString()) < 1) {
            input_layout_jumlah.setError("Minimum transfer Rp.1");
            return false;
        } else {
            // Turning the error off clears any earlier message, so a corrected entry drops the old
            // error.
            input_layout_jumlah.setErrorEnabled(false);
        }
        return true;
    }
}
