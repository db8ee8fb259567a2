package com.ic.balipay.newMenu;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ic.balipay.R;
import com.ic.balipay.newAdapter.MainAdaptertri;
import com.ic.balipay.newData.Contactmodel;

import java.util.ArrayList;

/**
 * Contact picker of uinew_MenuPulsaTri. Lists the phone's contacts sorted by name; tapping one is
 * handled by MainAdaptertri, which saves the number as nomor_telepon and opens uinew_MenuPulsaTri.
 */
public class uinew_AllContact_Tri extends AppCompatActivity {

    final String LOG = uinew_AllContact_Tri.class.getSimpleName();
    static final int CONTACTS_PERMISSION = 1;

    Toolbar toolbar;
    RecyclerView recycler_contact;
    ArrayList<Contactmodel> arrayList = new ArrayList<>();
    MainAdaptertri adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_all_contact);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.component_2_8));

        recycler_contact = findViewById(R.id.recycler_contact);
        recycler_contact.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MainAdaptertri(this, arrayList);
        recycler_contact.setAdapter(adapter);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                    CONTACTS_PERMISSION);
        } else {
            getContactList();
        }
    }

    private void getContactList() {
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        arrayList.clear();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (number == null || number.trim().isEmpty()) {
                    continue;
                }
                // the adapter shows the first letter of the name
                if (name == null || name.trim().isEmpty()) {
                    name = number;
                }
                arrayList.add(new Contactmodel(name, number));
            }
            cursor.close();
        }
        Log.d(LOG, "contacts : " + arrayList.size());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CONTACTS_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContactList();
            } else {
                Toast.makeText(this, "Please grant contacts permission to pick a number", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
