/*
 * Builds the payment confirmation as an AlertDialog around the shared message layout. The title is
 * fixed, the status line is hidden, the details text is made from the rows and the icon is loaded
 * from the server. The rows and the icon path come in through the constructor. The listener has to
 * be set with setOnProceedListener before the user can press Proceed, because the positive button
 * calls it directly.
 */
package com.nornerix.microbanking.ConfirmDialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.message_dialogs.PaymentConfirmationFragment;
import com.nornerix.microbanking.network.NetworkUtil;

import java.util.Map;

/**
 * Shows the rows of a payment in the order given, under the service's icon (a path on the bank's
 * server); Proceed closes it and tells the listener.
 */
public class ConfirmDataDialog extends DialogFragment {

    /**
     * Passed whole to PaymentConfirmationFragment.rows, which builds the details text.
     */
    private final Map<String, String> rows;
    private final String imagePath;
    private ProceedListener listener;

    public ConfirmDataDialog(Map<String, String> rows, String imagePath) {
        this.rows = rows;
        this.imagePath = imagePath;
    }

    public void setOnProceedListener(ProceedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because AlertDialog.Builder.setView attaches it to the
        // dialog's own layout.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_message, null);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.confirm_payment);
        view.findViewById(R.id.tvStatus).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tvDetails)).setText(PaymentConfirmationFragment.rows(rows));
        // The URL is a plain concatenation of NetworkUtil.BASE_URL and imagePath. The bank logo
        // shows both while the image loads and if the load fails.
        Glide.with(this).load(NetworkUtil.BASE_URL + imagePath)
                .placeholder(R.drawable.mbank_logo).error(R.drawable.mbank_logo)
                .into((ImageView) view.findViewById(R.id.ivIcon));
        // Cancel has a null listener, so it only dismisses the dialog and the proceed listener
        // hears nothing.
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onProceedClicked();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public interface ProceedListener {
        void onProceedClicked();
    }
}
