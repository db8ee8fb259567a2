/*
 * Subclasses supply only the adapter. onCreate calls createAdapter once with arrayList, and
 * filterList then receives a fresh filtered list after every load and every search edit. arrayList
 * is the one store of loaded contacts; filter never changes it and builds a new list from it each
 * time. Contacts load at once when READ_CONTACTS is already held, otherwise after the user grants
 * it in onRequestPermissionsResult. The adapter is set before the search listener and the load, so
 * filterList always finds it in place.
 */
package com.ic.balipay.newMenu;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ic.balipay.R;
import com.ic.balipay.newData.Contactmodel;

import java.util.ArrayList;

/**
 * The contact pickers of the operator screens (uinew_AllContact*). Lists the phone's contacts
 * sorted by name, filtered by the search field; tapping one is handled by the operator's
 * MainAdapter*, which saves the number as nomor_telepon and opens the operator screen.
 */
public abstract class ContactPickerActivity extends AppCompatActivity {

    /**
     * Uses getClass(), so the tag is the concrete picker's name, such as uinew_AllContact_Tri.
     */
    final String LOG = getClass().getSimpleName();
    /**
     * Request code matched in onRequestPermissionsResult to recognise this request.
     */
    static final int CONTACTS_PERMISSION = 1;

    Toolbar toolbar;
    RecyclerView recycler_contact;
    EditText etSearch;
    /**
     * Full, unfiltered contacts; cleared and refilled by getContactList.
     */
    ArrayList<Contactmodel> arrayList = new ArrayList<>();

    /** The operator's adapter over the list. */
    abstract RecyclerView.Adapter<?> createAdapter(ArrayList<Contactmodel> list);

    /** Hands the adapter the contacts that match the search. */
    abstract void filterList(ArrayList<Contactmodel> filteredList);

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
        recycler_contact.setAdapter(createAdapter(arrayList));

        etSearch = findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });

        // Until permission is granted the list stays empty, and searching just hands the adapter
        // empty lists.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                    CONTACTS_PERMISSION);
        } else {
            getContactList();
        }
    }

    private void getContactList() {
        // The projection order fixes the column indexes read below: 0 is the display name, 1 the
        // number. Rows are phone entries, so a contact with two numbers is listed twice.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        // Clearing first keeps a repeated load from duplicating entries.
        arrayList.clear();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                // Rows without a number are dropped.
                if (number == null || number.trim().isEmpty()) {
                    continue;
                }
                // the adapter shows the first letter of the name
                if (name == null || name.trim().isEmpty()) {
                    // A blank name falls back to the number, so the name is never empty.
                    name = number;
                }
                arrayList.add(new Contactmodel(name, number));
            }
            cursor.close();
        }
        Log.d(LOG, "contacts : " + arrayList.size());
        // Reapplies whatever is already typed, so a query entered before permission was granted
        // still filters the fresh list.
        filter(etSearch.getText().toString());
    }

    private void filter(String text) {
        ArrayList<Contactmodel> filteredList = new ArrayList<>();
        for (Contactmodel item : arrayList) {
            // Names match case-insensitively, while numbers match the raw text exactly. So "0812"
            // finds "0812-3456" but "08123" does not. Empty text matches every contact.
            if (item.getName().toLowerCase().contains(text.toLowerCase()) || item.getNumber().contains(text)) {
                filteredList.add(item);
            }
        }
        filterList(filteredList);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CONTACTS_PERMISSION) {
            // Only one permission was requested, so only the first result is checked; an empty
            // result array counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContactList();
            } else {
                Toast.makeText(this, "Please grant contacts permission to pick a number", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back key.
        onBackPressed();
        return true;
    }
}
