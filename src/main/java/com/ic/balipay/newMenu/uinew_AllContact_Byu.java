/*
 * Connects the shared picker to MainAdapterByu. createAdapter runs once from the base onCreate,
 * and every later filterList passes the matching contacts to that one instance.
 */
package com.ic.balipay.newMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.ic.balipay.newAdapter.MainAdapterByu;
import com.ic.balipay.newData.Contactmodel;

import java.util.ArrayList;

/** Contact picker of uinew_MenuPulsaByu, through MainAdapterByu. */
public class uinew_AllContact_Byu extends ContactPickerActivity {

    /**
     * Assigned in createAdapter during onCreate; filterList relies on it.
     */
    MainAdapterByu adapter;

    @Override
    RecyclerView.Adapter<?> createAdapter(ArrayList<Contactmodel> list) {
        adapter = new MainAdapterByu(this, list);
        return adapter;
    }

    @Override
    void filterList(ArrayList<Contactmodel> filteredList) {
        adapter.filterList(filteredList);
    }
}
