/*
 * Lists bids in a RecyclerView, each row showing what the bid is on, its type, share value,
 * quantity and total amount. Bids only accumulate through addBids, and nothing in this adapter
 * removes them. The total is not stored but computed on each bind.
 */
package com.nornerix.microbanking.mbankdetails.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornerix.microbanking.R;
import com.nornerix.microbanking.model.Bid;

import java.util.ArrayList;
import java.util.List;

public class MyBidsAdapter extends RecyclerView.Adapter<MyBidsAdapter.MyBidsViewHolder> {

    private ArrayList<Bid> mDataSet = new ArrayList<>();
    /**
     * Appends the given bids after those already shown and redraws every row; the entries are
     * copied into the adapter's list.
     */
    public void addBids(List<Bid> myBidList) {
        mDataSet.addAll(myBidList);
        notifyDataSetChanged();
    }

    @Override
    public MyBidsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_bid,parent, false);
        return new MyBidsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyBidsViewHolder holder, int position) {
        Bid bid = mDataSet.get(position);
        holder.textViewBidOn.setText(bid.getBidOn());
        holder.textViewOpeningType.setText(bid.getBidType());
        // String.valueOf turns the numbers into text before they reach setText.
        holder.textViewShareValue.setText(String.valueOf(bid.getShareValue()));
        holder.textViewBidQuantity.setText(String.valueOf(bid.getBidQuantity()));
        // The amount is quantity times share value, so 10 shares at 100 give a product of 1000.
        holder.textTextBidAmount.setText(String.valueOf(bid.getBidQuantity()*bid.getShareValue()));
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    protected class MyBidsViewHolder extends RecyclerView.ViewHolder{

        TextView textViewBidOn,textViewOpeningType,textViewShareValue,textViewBidQuantity,textTextBidAmount;

        public MyBidsViewHolder(View itemView) {
            super(itemView);

            textViewBidOn = itemView.findViewById(R.id.textViewBidOn);
            textViewOpeningType = itemView.findViewById(R.id.textViewOpeningType);
            textViewShareValue = itemView.findViewById(R.id.textViewShareValue);
            textViewBidQuantity = itemView.findViewById(R.id.textViewBidQuantity);
            textTextBidAmount = itemView.findViewById(R.id.textTextBidAmount);
        }
    }
}
