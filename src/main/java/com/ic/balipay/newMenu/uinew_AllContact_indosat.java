/*
 * Connects the shared picker to MainAdapterIndosat. The base class calls createAdapter once, and
 * each later filterList passes the matching contacts to that same adapter.
 */
package com.ic.balipay.newMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.ic.balipay.newAdapter.MainAdapterIndosat;
import com.ic.balipay.newData.Contactmodel;

import java.util.ArrayList;

/** Contact picker of uinew_MenuPulsaIndosat, through MainAdapterIndosat. */
public class uinew_AllContact_indosat extends ContactPickerActivity {

    /**
     * Set by createAdapter during onCreate, before filterList can use it.
     */
    MainAdapterIndosat adapter;

    @Override
    RecyclerView.Adapter<?> createAdapter(ArrayList<Contactmodel> list) {
        adapter = new MainAdapterIndosat(this, list);
        return adapter;
    }

    @Override
    void filterList(ArrayList<Contactmodel> filteredList) {
        adapter.filterList(filteredList);
    }
}
