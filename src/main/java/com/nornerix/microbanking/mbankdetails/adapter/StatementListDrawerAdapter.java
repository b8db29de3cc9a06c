/*
 * Lists account statement entries, each row showing a short date, transaction id and an amount
 * marked debit or credit from the side of the account number given at construction. addStatements
 * appends entries and clearStatements empties the list, and both redraw every row. Binding derives
 * the debit or credit mark, reformats the timestamp and colours the row by transaction status.
 */
package com.nornerix.microbanking.mbankdetails.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nornerix.microbanking.R;
import com.nornerix.microbanking.model.StatementList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatementListDrawerAdapter extends RecyclerView.Adapter<StatementListDrawerAdapter.ViewHolder> {
    private static final String DEFAULT_CURRENCY = "Rs.";
    private static final String TXN_STATUS_SUCCESS = "Complete";
    private static final String TXN_STATUS_PENDING = "Pending";
    private static final String TXN_STATUS_FAILURE = "Cancel";
    private static final String TAG = StatementListDrawerAdapter.class.getName();

    private List<StatementList> statementLists = new ArrayList<>();

    /**
     * Account whose side of each transfer decides the mark; the constructor replaces the initial
     * "0".
     */
    private String accountNo = "0";

    public StatementListDrawerAdapter(String accountNo) {
        this.accountNo = accountNo;
    }

    /**
     * Appends to the existing rows rather than replacing them.
     */
    public void addStatements(List<StatementList> statementLists) {
        this.statementLists.addAll(statementLists);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_statement_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        StatementList statementList = statementLists.get(position);
        Double amount = statementList.getAmount();
        String transactionID = statementList.getTransactionId();
        String fromAccount = statementList.getFromAccount();
        String toAccount = statementList.getToAccount();
        // A matching sending account gives "Dr." and a matching receiving account "Cr.". When both
        // match, the Cr. check runs second and wins, and when neither matches no mark is shown.
        // Both account fields must be non-null, since equals is called on them.
        String amountTV = fromAccount.equals(accountNo) ? "Dr." : "";
        if (toAccount.equals(accountNo)) {
            amountTV = "Cr.";
        }

        String statementDate = statementList.getDate();
        Date date = null;

        // Parsed in the device's default time zone. A timestamp not in this shape leaves date
        // null, and the raw text is shown instead.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = sdf.parse(statementDate);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.txnDateTv.setText(statementDate);
        }

        String transactionStatus = statementList.getTransactionStatus();
        // Matching is exact and case-sensitive, so "complete" falls to the white default. A null
        // status throws, since a switch on a String dereferences it.
        switch (transactionStatus) {
            case TXN_STATUS_SUCCESS:
                holder.statementCell.setBackgroundColor(ResourcesCompat
                        .getColor(holder.statementCell.getResources(), R.color.colorSuccessTxn, null));
                break;
            case TXN_STATUS_PENDING:
                holder.statementCell.setBackgroundColor(ResourcesCompat
                        .getColor(holder.statementCell.getResources(), R.color.colorPendingTxn, null));
                break;
            case TXN_STATUS_FAILURE:
                holder.statementCell.setBackgroundColor(ResourcesCompat
                        .getColor(holder.statementCell.getResources(), R.color.colorFailureTxn, null));
                break;

            default:
                holder.statementCell.setBackgroundColor(ResourcesCompat
                        .getColor(holder.statementCell.getResources(), R.color.colorWhite, null));
                break;
        }

        // The text is month and day joined by a slash, with no zero padding, year or time.
        if (date != null) {
            // Month is zero-based; getDate() gives the day of the month
            holder.txnDateTv.setText((date.getMonth() + 1) + "/" + date.getDate());
        }
        holder.txnIDTv.setText(transactionID);
        // Double.toString keeps at least one decimal, so 1500 shows as Dr.1500.0, with no space
        // after the mark.
        holder.amountTv.setText(amountTV + amount.toString());
    }

    @Override
    public int getItemCount() {
        return statementLists.size();
    }

    public void clearStatements() {
        statementLists.clear();
        notifyDataSetChanged();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        protected AppCompatTextView txnDateTv;
        protected AppCompatTextView amountTv;
        protected AppCompatTextView txnIDTv;

        protected View statementCell;

        public ViewHolder(View itemView) {
            super(itemView);

            txnDateTv = itemView.findViewById(R.id.txnDateTV);
            amountTv = itemView.findViewById(R.id.amountTv);
            txnIDTv = itemView.findViewById(R.id.transactionIDTv);
            statementCell = itemView.findViewById(R.id.statementListCell);
        }
    }
}
