/*
 * Ties the shared picker to MainAdapterTelkomsel. The base onCreate calls createAdapter once, and
 * each filterList afterwards hands the matching contacts to that same adapter.
 */
package com.ic.balipay.newMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.ic.balipay.newAdapter.MainAdapterTelkomsel;
import com.ic.balipay.newData.Contactmodel;

import java.util.ArrayList;

/** Contact picker of uinew_MenuPulsaTelkomsel, through MainAdapterTelkomsel. */
public class uinew_AllContact_Telkomsel extends ContactPickerActivity {

    /**
     * Filled by createAdapter during onCreate, before any filterList call uses it.
     */
    MainAdapterTelkomsel adapter;

    @Override
    RecyclerView.Adapter<?> createAdapter(ArrayList<Contactmodel> list) {
        adapter = new MainAdapterTelkomsel(this, list);
        return adapter;
    }

    @Override
    void filterList(ArrayList<Contactmodel> filteredList) {
        adapter.filterList(filteredList);
    }
}
