/*
 * Ties the shared picker to MainAdapterTelkomsel_Paket. createAdapter is called once by the base
 * onCreate, and every filterList after that gives the matching contacts to that same instance.
 */
package com.ic.balipay.newMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.ic.balipay.newAdapter.MainAdapterTelkomsel_Paket;
import com.ic.balipay.newData.Contactmodel;

import java.util.ArrayList;

/** Contact picker of uinew_MenuPaketData_Telkomsel, through MainAdapterTelkomsel_Paket. */
public class uinew_AllContact_Telkomsel_paket extends ContactPickerActivity {

    /**
     * Set by createAdapter in onCreate; filterList relies on it.
     */
    MainAdapterTelkomsel_Paket adapter;

    @Override
    RecyclerView.Adapter<?> createAdapter(ArrayList<Contactmodel> list) {
        adapter = new MainAdapterTelkomsel_Paket(this, list);
        return adapter;
    }

    @Override
    void filterList(ArrayList<Contactmodel> filteredList) {
        adapter.filterList(filteredList);
    }
}
