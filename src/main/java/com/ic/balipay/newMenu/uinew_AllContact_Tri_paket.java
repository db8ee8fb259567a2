/*
 * Binds the shared picker to MainAdapterTri_Paket. The base onCreate calls createAdapter once, and
 * every later filterList hands the matching contacts to that one adapter.
 */
package com.ic.balipay.newMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.ic.balipay.newAdapter.MainAdapterTri_Paket;
import com.ic.balipay.newData.Contactmodel;

import java.util.ArrayList;

/** Contact picker of uinew_MenuPaketData_Tri, through MainAdapterTri_Paket. */
public class uinew_AllContact_Tri_paket extends ContactPickerActivity {

    /**
     * Set in createAdapter during onCreate; filterList relies on it being set.
     */
    MainAdapterTri_Paket adapter;

    @Override
    RecyclerView.Adapter<?> createAdapter(ArrayList<Contactmodel> list) {
        adapter = new MainAdapterTri_Paket(this, list);
        return adapter;
    }

    @Override
    void filterList(ArrayList<Contactmodel> filteredList) {
        adapter.filterList(filteredList);
    }
}
