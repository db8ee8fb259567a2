/*
 * Connects the shared picker to MainAdaptertri. The base class calls createAdapter once, and each
 * later filterList forwards the matching contacts to that same adapter.
 */
package com.ic.balipay.newMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.ic.balipay.newAdapter.MainAdaptertri;
import com.ic.balipay.newData.Contactmodel;

import java.util.ArrayList;

/** Contact picker of uinew_MenuPulsaTri, through MainAdaptertri. */
public class uinew_AllContact_Tri extends ContactPickerActivity {

    /**
     * Assigned by createAdapter during onCreate; filterList depends on it.
     */
    MainAdaptertri adapter;

    @Override
    RecyclerView.Adapter<?> createAdapter(ArrayList<Contactmodel> list) {
        adapter = new MainAdaptertri(this, list);
        return adapter;
    }

    @Override
    void filterList(ArrayList<Contactmodel> filteredList) {
        adapter.filterList(filteredList);
    }
}
