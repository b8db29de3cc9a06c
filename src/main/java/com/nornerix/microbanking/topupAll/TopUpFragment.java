package com.nornerix.microbanking.topupAll;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nornerix.microbanking.model.AccountDetail;

import java.util.List;

/**
 * Only its account adapter is part of this app: the screens that pick an account share it.
 */
public class TopUpFragment {

    /**
     * Shows each account by its number; position i is the list's item i.
     */
    public static class AccountSpinnerAdapter extends ArrayAdapter<AccountDetail> {

        public AccountSpinnerAdapter(Context context, List<AccountDetail> accountDetails) {
            super(context, android.R.layout.simple_spinner_item, accountDetails);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return showAccountNumber(super.getView(position, convertView, parent), position);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return showAccountNumber(super.getDropDownView(position, convertView, parent), position);
        }

        private View showAccountNumber(View view, int position) {
            ((TextView) view).setText(getItem(position).getAccountNumber());
            return view;
        }
    }
}
