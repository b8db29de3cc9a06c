/*
 * Shows a payment result either as a dialog or, through the static bind, inside any screen whose
 * layout is response_details. getInstance keeps the details in a plain field, and onCreateDialog
 * inflates the layout, lets bind fill it and makes OK dismiss the dialog. bind sets each text view
 * from one getter, joins the detail rows into one text and loads the service icon with Glide.
 */
package com.nornerix.microbanking.response;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.response.pojo.CommonResponseDetails;

import java.util.Map;

/**
 * Shows the result of a payment: status, service, amount, message, transaction identifier and
 * the detail rows.
 */
public class ResponsesFragment extends DialogFragment {

    /**
     * Set only through getInstance and kept in this field alone, not in the fragment's arguments.
     */
    private CommonResponseDetails responseDetails;

    public static ResponsesFragment getInstance(CommonResponseDetails responseDetails) {
        ResponsesFragment fragment = new ResponsesFragment();
        fragment.responseDetails = responseDetails;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog supplies the container when setView
        // attaches the view.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.response_details, null);
        bind(view, responseDetails);
        view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return new AlertDialog.Builder(requireActivity()).setView(view).create();
    }

    /**
     * Fills a response_details layout, for this dialog and for the screens that show a result in
     * full.
     */
    public static void bind(View view, CommonResponseDetails responseDetails) {
        ((TextView) view.findViewById(R.id.tvStatus)).setText(responseDetails.getStatus());
        ((TextView) view.findViewById(R.id.tvServiceName)).setText(responseDetails.getServiceName());
        ((TextView) view.findViewById(R.id.tvAmount)).setText("NPR " + responseDetails.getmAmount());
        ((TextView) view.findViewById(R.id.tvMessage)).setText(responseDetails.getMessage());
        ((TextView) view.findViewById(R.id.tvTransactionIdentifier)).setText(responseDetails.getTransactionIdentifier());
        // Each entry becomes "key: value" on its own line, in the map's iteration order, and a
        // null map leaves the text empty. For entries Fee→10 and Ref→A1 the builder holds "Fee:
        // 10\nRef: A1\n", and trim drops the final newline.
        StringBuilder rows = new StringBuilder();
        if (responseDetails.getDetailMap() != null) {
            for (Map.Entry<String, String> row : responseDetails.getDetailMap().entrySet()) {
                rows.append(row.getKey()).append(": ").append(row.getValue()).append('\n');
            }
        }
        ((TextView) view.findViewById(R.id.tvDetails)).setText(rows.toString().trim());
        // The logo shows while the icon loads and also replaces it when loading fails.
        Glide.with(view.getContext()).load(responseDetails.getServiceIcon())
                .placeholder(R.drawable.mbank_logo).error(R.drawable.mbank_logo)
                .into((ImageView) view.findViewById(R.id.ivServiceIcon));
    }
}
