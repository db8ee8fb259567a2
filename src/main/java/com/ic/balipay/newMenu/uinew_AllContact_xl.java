/*
 * Binds the shared picker to MainAdapterxl. The base class calls createAdapter once, and each
 * later filterList hands the matching contacts to that same adapter.
 */
package com.ic.balipay.newMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.ic.balipay.newAdapter.MainAdapterxl;
import com.ic.balipay.newData.Contactmodel;

import java.util.ArrayList;

/** Contact picker of uinew_MenuPulsaXl, through MainAdapterxl. */
public class uinew_AllContact_xl extends ContactPickerActivity {

    /**
     * Assigned by createAdapter during onCreate; filterList relies on it.
     */
    MainAdapterxl adapter;

    @Override
    RecyclerView.Adapter<?> createAdapter(ArrayList<Contactmodel> list) {
        adapter = new MainAdapterxl(this, list);
        return adapter;
    }

    @Override
    void filterList(ArrayList<Contactmodel> filteredList) {
        adapter.filterList(filteredList);
    }
}
