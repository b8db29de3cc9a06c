/*
 * Shows exchange rates in a RecyclerView, one row per ForexData with currency name, unit, buying
 * rate and selling rate. addForexData copies the given entries into the adapter's own list.
 * onBindViewHolder formats each row from that list.
 */
package com.nornerix.microbanking.mbankdetails.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornerix.microbanking.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ForexAdapter extends RecyclerView.Adapter<ForexAdapter.ForexViewHolder> {

    private ArrayList<ForexData> mDataArray = new ArrayList<>();

    /**
     * Replaces the previous rows entirely. The entries are copied, so later changes to the
     * argument do not affect the adapter, and the argument must not be null because addAll throws
     * on null.
     */
    public void addForexData(ArrayList<ForexData> forexData) {
        mDataArray.clear();
        mDataArray.addAll(forexData);
        notifyDataSetChanged();
    }

    @Override
    public ForexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_forex, parent, false);
        return new ForexViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ForexViewHolder holder, int position) {
        ForexData forexData = mDataArray.get(position);
        holder.textViewCurrency.setText(forexData.getCurrencyName());
        holder.textViewUnits.setText("" + forexData.getUnit());
        // The pattern prints at most four decimals, drops trailing zeros and rounds half-even: 1.5
        // shows 1.5, 2.0 shows 2 and 0.123456 shows 0.1235.
        holder.textViewBuyingRate.setText("" + new DecimalFormat("#.####").format(forexData.getBuyingRate()));
        holder.textViewSellingRate.setText("" + new DecimalFormat("#.####").format(forexData.getSellingRate()));
    }

    @Override
    public int getItemCount() {
        return mDataArray.size();
    }

    protected class ForexViewHolder extends RecyclerView.ViewHolder {
        TextView textViewCurrency, textViewUnits, textViewBuyingRate, textViewSellingRate;
        public ForexViewHolder(View itemView) {
            super(itemView);
            textViewCurrency = itemView.findViewById(R.id.textViewCurrency);
            textViewUnits = itemView.findViewById(R.id.textViewUnits);
            textViewBuyingRate = itemView.findViewById(R.id.textViewBuyingRate);
            textViewSellingRate = itemView.findViewById(R.id.textViewSellingRate);
        }
    }
}
