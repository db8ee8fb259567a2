/*
 * Connects the shared picker to MainAdapter2. The base class calls createAdapter once, and each
 * later filterList forwards the matching contacts to that same adapter.
 */
package com.ic.balipay.newMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.ic.balipay.newAdapter.MainAdapter2;
import com.ic.balipay.newData.Contactmodel;

import java.util.ArrayList;

/** Contact picker of uinew_MenuPulsaAxis, through MainAdapter2. */
public class uinew_AllContact extends ContactPickerActivity {

    /**
     * Set by createAdapter during onCreate; filterList relies on it.
     */
    MainAdapter2 adapter;

    @Override
    RecyclerView.Adapter<?> createAdapter(ArrayList<Contactmodel> list) {
        adapter = new MainAdapter2(this, list);
        return adapter;
    }

    @Override
    void filterList(ArrayList<Contactmodel> filteredList) {
        adapter.filterList(filteredList);
    }
}
