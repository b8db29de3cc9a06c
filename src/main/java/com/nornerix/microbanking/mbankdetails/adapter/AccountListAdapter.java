/*
 * Lists bank accounts in a RecyclerView, one row per AccountDetail showing number, account type,
 * bank and branch. addAccountListData swaps in the caller's list and redraws every row. Binding
 * turns any missing value into an empty string, so a recycled row never keeps text from its
 * previous account.
 */
package com.nornerix.microbanking.mbankdetails.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornerix.microbanking.R;
import com.nornerix.microbanking.model.AccountDetail;

import java.util.ArrayList;

public class AccountListAdapter extends RecyclerView.Adapter<AccountListAdapter.AccountsViewHolder>{

    private ArrayList<AccountDetail> mDataArray  = new ArrayList<>();

    /**
     * The adapter keeps the given list itself, not a copy, so later changes by the caller show up
     * on the next bind. A null argument keeps the current list, yet the rows are still redrawn.
     */
    public void addAccountListData(ArrayList<AccountDetail> accountList) {
        if (accountList!=null)
            mDataArray = accountList;
        notifyDataSetChanged();
    }

    @Override
    public AccountsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_account,parent,false);

        return new AccountsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AccountsViewHolder holder, int position) {
        AccountDetail account = mDataArray.get(position);
        holder.textViewAccountNO.setText(account.getAccountNumber()!=null?account.getAccountNumber():"");
        // The type comes from the nested account mode value; it is blank when either the mode or
        // its value is null.
        holder.textViewAccountType.setText(account.getAccountMode()!=null && account.getAccountMode().getValue()!=null?account.getAccountMode().getValue():"");
        holder.textViewBankName.setText(account.getBank()!=null?account.getBank():"");
        holder.textViewBankBranch.setText(account.getBranch()!=null?account.getBranch():"");
    }

    @Override
    public int getItemCount() {
        return mDataArray.size();
    }


    protected class AccountsViewHolder extends RecyclerView.ViewHolder{

        TextView textViewBankName,textViewAccountNO,textViewAccountType,textViewBankBranch;

        public AccountsViewHolder(View itemView) {
            super(itemView);
            textViewBankName = itemView.findViewById(R.id.textViewBankName);
            textViewAccountNO = itemView.findViewById(R.id.textViewAccountNO);
            textViewBankBranch= itemView.findViewById(R.id.textViewBankBranch);
            textViewAccountType = itemView.findViewById(R.id.textViewAccountType);
        }
    }
}
