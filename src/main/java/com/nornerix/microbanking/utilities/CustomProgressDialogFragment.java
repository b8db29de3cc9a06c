package com.nornerix.microbanking.utilities;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.nornerix.microbanking.R;

/**
 * A progress circle that the user can't cancel; the screen that showed it dismisses it.
 */
public class CustomProgressDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        Dialog dialog = new Dialog(requireActivity());
        dialog.setContentView(R.layout.dialog_custom_progress);
        return dialog;
    }
}
