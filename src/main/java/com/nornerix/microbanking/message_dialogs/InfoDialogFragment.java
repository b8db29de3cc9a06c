/*
 * newInstance stores the Message and setOnClickListener stores the listener, and both must be in
 * place before onCreateDialog runs. onCreateDialog inflates dialog_message, fills it from the
 * Message and wires each button to one listener method.
 */
package com.nornerix.microbanking.message_dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.nornerix.microbanking.R;

/**
 * Shows the outcome of a payment: icon, title in the outcome's colour, status and details, with
 * Proceed and Cancel.
 */
public class InfoDialogFragment extends DialogFragment {

    private Message message;
    /**
     * Both buttons call the listener without a null check, so it has to be set before either
     * button is pressed.
     */
    private OnClickListener listener;

    public static InfoDialogFragment newInstance(Message message) {
        InfoDialogFragment fragment = new InfoDialogFragment();
        fragment.message = message;
        return fragment;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null parent is passed because the AlertDialog supplies the container through setView.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_message, null);
        ((ImageView) view.findViewById(R.id.ivIcon)).setImageResource(message.drawableRes);
        TextView title = view.findViewById(R.id.tvTitle);
        title.setText(message.title);
        // colorRes is a resource id that ContextCompat turns into a colour value; passing a colour
        // value in its place makes the lookup fail with Resources.NotFoundException.
        title.setTextColor(ContextCompat.getColor(requireContext(), message.colorRes));
        ((TextView) view.findViewById(R.id.tvStatus)).setText(message.status);
        ((TextView) view.findViewById(R.id.tvDetails)).setText(message.details);
        // The dialog stays cancelable, so back or an outside tap closes it without calling either
        // listener method; each button closes the dialog after its call.
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onProceedClick();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancelClick();
                    }
                })
                .create();
    }

    public static class Message {
        private final String title;
        private final String details;
        private final int colorRes;
        private final int drawableRes;
        private final String status;

        /**
         * Arguments come in the order title, details, colour, icon, status, which is not the order
         * in which the layout shows them.
         */
        public Message(String title, String details, int colorRes, int drawableRes, String status) {
            this.title = title;
            this.details = details;
            this.colorRes = colorRes;
            this.drawableRes = drawableRes;
            this.status = status;
        }
    }

    public interface OnClickListener {
        void onProceedClick();

        void onCancelClick();
    }
}
