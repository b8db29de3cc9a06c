/*
 * Reads the "broker" extra with Gson and shows its detail rows in one text view.
 * PaymentConfirmationFragment.rows formats them, so this screen and that dialog list the rows the
 * same way.
 */
package com.nornerix.microbanking.transactiondetails;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.connectIps.pojo.PaymentDetailsModel;
import com.nornerix.microbanking.message_dialogs.PaymentConfirmationFragment;

/**
 * Shows the rows of a finished payment, given as PaymentDetailsModel JSON under "broker".
 */
public class TransactionDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);
        // The toolbar comes from the layout set on the line above, and setSupportActionBar makes
        // it this activity's action bar.
        setSupportActionBar(findViewById(R.id.toolbar));
        PaymentDetailsModel detailsModel = new Gson().fromJson(getIntent().getStringExtra("broker"), PaymentDetailsModel.class);
        ((TextView) findViewById(R.id.tvDetails)).setText(PaymentConfirmationFragment.rows(detailsModel.getDetails()));
    }
}
