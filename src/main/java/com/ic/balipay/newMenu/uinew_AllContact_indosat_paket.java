/*
 * Binds the shared picker to MainAdapterIndosat_Paket. The base onCreate calls createAdapter once,
 * and every later filterList hands the matching contacts to that same instance.
 */
package com.ic.balipay.newMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.ic.balipay.newAdapter.MainAdapterIndosat_Paket;
import com.ic.balipay.newData.Contactmodel;

import java.util.ArrayList;

/** Contact picker of uinew_MenuPaketData_Indosat, through MainAdapterIndosat_Paket. */
public class uinew_AllContact_indosat_paket extends ContactPickerActivity {

    /**
     * Assigned by createAdapter during onCreate; filterList depends on it being set.
     */
    MainAdapterIndosat_Paket adapter;

    @Override
    RecyclerView.Adapter<?> createAdapter(ArrayList<Contactmodel> list) {
        adapter = new MainAdapterIndosat_Paket(this, list);
        return adapter;
    }

    @Override
    void filterList(ArrayList<Contactmodel> filteredList) {
        adapter.filterList(filteredList);
    }
}
