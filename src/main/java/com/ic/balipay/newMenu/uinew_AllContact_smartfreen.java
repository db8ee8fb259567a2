/*
 * Connects the shared picker to MainAdapterSmartfreen. createAdapter is called once by the base
 * onCreate, and each filterList then forwards the matching contacts to that adapter.
 */
package com.ic.balipay.newMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.ic.balipay.newAdapter.MainAdapterSmartfreen;
import com.ic.balipay.newData.Contactmodel;

import java.util.ArrayList;

/** Contact picker of uinew_MenuPulsaSmartFreen, through MainAdapterSmartfreen. */
public class uinew_AllContact_smartfreen extends ContactPickerActivity {

    /**
     * Set in createAdapter during onCreate; filterList relies on it.
     */
    MainAdapterSmartfreen adapter;

    @Override
    RecyclerView.Adapter<?> createAdapter(ArrayList<Contactmodel> list) {
        adapter = new MainAdapterSmartfreen(this, list);
        return adapter;
    }

    @Override
    void filterList(ArrayList<Contactmodel> filteredList) {
        adapter.filterList(filteredList);
    }
}
