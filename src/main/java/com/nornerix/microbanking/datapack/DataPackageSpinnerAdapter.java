/*
 * Adapts a list of DataPackPackage to a spinner or list view on the platform's simple row layouts,
 * sending both the closed row and the dropdown rows through showPackage so they read alike.
 */
package com.nornerix.microbanking.datapack;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nornerix.microbanking.datapack.pojo.DataPackPackage;

import java.util.ArrayList;

/**
 * Shows each pack by its name and price; position i is the list's item i.
 */
public class DataPackageSpinnerAdapter extends ArrayAdapter<DataPackPackage> {

    public DataPackageSpinnerAdapter(ArrayList<DataPackPackage> dataPackPackages, Context context) {
        // The root of simple_list_item_1 is a single TextView and the dropdown layout's root is a
        // TextView subclass, which is what lets showPackage cast the row directly.
        super(context, android.R.layout.simple_list_item_1, dataPackPackages);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showPackage(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showPackage(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * amount is shown as the server's string, so a pack named "1GB" with amount "100" reads "1GB -
     * NPR 100".
     */
    private View showPackage(View view, int position) {
        ((TextView) view).setText(getItem(position).getName() + " - NPR " + getItem(position).getAmount());
        return view;
    }
}
