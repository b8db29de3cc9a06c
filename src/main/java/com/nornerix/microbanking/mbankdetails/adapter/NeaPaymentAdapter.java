/*
 * Lists NeaPayment entries in a RecyclerView with date, amount, description and status, striping
 * rows grey and white. highlightViewsToPosition marks each payment up to a given index as selected
 * and the rest as not. The bind step then paints selected rows a darker grey over the stripe. The
 * adapter works on the list handed to its constructor, so it shares that list and its selection
 * flags with the caller.
 */
package com.nornerix.microbanking.mbankdetails.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nornerix.microbanking.R;
import com.nornerix.microbanking.model.NeaPayment;

import java.util.ArrayList;

public class NeaPaymentAdapter extends RecyclerView.Adapter<NeaPaymentAdapter.NeaPaymentViewHolder> {

    private ArrayList<NeaPayment> payments = new ArrayList<>();

    public NeaPaymentAdapter(ArrayList<NeaPayment> neaPayments) {
        this.payments = neaPayments;
    }

    @Override
    public NeaPaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_nea_payment, parent, false);
        return new NeaPaymentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NeaPaymentViewHolder holder, int position) {
        int pos = holder.getAdapterPosition();
        NeaPayment payment = payments.get(pos);
        holder.tvDate.setText(payment.getBillDate());
        // The stored amount is divided by 100 for display, so 12550 shows as 125.5.
        double amount = Double.valueOf(payment.getAmount()) / 100;
        holder.tvAmount.setText(String.valueOf(amount));
        holder.tvDescription.setText(payment.getDescription());
        // Removes every occurrence of the penalty prefix, so "Penalty - Due" shows as Due; the
        // status must not be null.
        String status = payment.getStatus().replaceAll("Penalty - ", "");
        holder.tvStatus.setText(status);
        // Stripes follow the bound position, with even rows grey and odd rows white. The selected
        // check below runs last, so it overrides the stripe.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.tvAmount.getContext(), R.color.colorGrey));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.tvAmount.getContext(), R.color.colorWhite));
        }
        if (payment.isSelected()) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.tvAmount.getContext(), R.color.colorGreyDark));
        }
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

    public void highlightViewsToPosition(int pos) {
        for (NeaPayment payment : payments) {
            // Selection runs from index 0 through pos, so pos 2 selects the first three payments
            // and a negative pos clears all. indexOf finds each payment's index by equality.
            if (payments.indexOf(payment) <= pos) payment.setSelected(true);
            else payment.setSelected(false);

        }
        notifyDataSetChanged();
    }

    class NeaPaymentViewHolder extends RecyclerView.ViewHolder {

        TextView tvDate, tvAmount, tvDescription, tvStatus;

        public NeaPaymentViewHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvDescription = itemView.findViewById(R.id.tvDescription);
        }
    }
}
