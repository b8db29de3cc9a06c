package com.nornerix.microbanking.transactiondetails;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.connectIps.pojo.PaymentDetailsModel;

import java.util.Map;

/**
 * Shows the rows of a finished payment, given as PaymentDetailsModel JSON under "broker".
 */
public class TransactionDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);
        setSupportActionBar(findViewById(R.id.toolbar));
        PaymentDetailsModel detailsModel = new Gson().fromJson(getIntent().getStringExtra("broker"), PaymentDetailsModel.class);
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<String, String> row : detailsModel.getDetails().entrySet()) {
            rows.append(row.getKey()).append(": ").append(row.getValue()).append('\n');
        }
        ((TextView) findViewById(R.id.tvDetails)).setText(rows.toString().trim());
    }
}
