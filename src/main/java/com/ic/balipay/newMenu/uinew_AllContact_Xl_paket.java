/*
 * Binds the shared picker to MainAdapterXl_Paket. createAdapter runs once from the base onCreate,
 * and each filterList after it forwards the matching contacts to that instance.
 */
package com.ic.balipay.newMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.ic.balipay.newAdapter.MainAdapterXl_Paket;
import com.ic.balipay.newData.Contactmodel;

import java.util.ArrayList;

/** Contact picker of uinew_MenuPaketData_Xl, through MainAdapterXl_Paket. */
public class uinew_AllContact_Xl_paket extends ContactPickerActivity {

    /**
     * Assigned by createAdapter in onCreate; filterList relies on it.
     */
    MainAdapterXl_Paket adapter;

    @Override
    RecyclerView.Adapter<?> createAdapter(ArrayList<Contactmodel> list) {
        adapter = new MainAdapterXl_Paket(this, list);
        return adapter;
    }

    @Override
    void filterList(ArrayList<Contactmodel> filteredList) {
        adapter.filterList(filteredList);
    }
}
