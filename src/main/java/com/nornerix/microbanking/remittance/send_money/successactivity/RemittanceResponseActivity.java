/*
 * Rebuilds the result from the "data" extra with Gson and fills the response_details layout
 * through ResponsesFragment.bind, the same filling the result dialog uses, so both show a result
 * the same way.
 */
package com.nornerix.microbanking.remittance.send_money.successactivity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.response.ResponsesFragment;
import com.nornerix.microbanking.response.pojo.CommonResponseDetails;

/**
 * Shows a payment's result, given as the Gson JSON of a CommonResponseDetails under "data".
 */
public class RemittanceResponseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.response_details);
        // bind searches for its views under the content root, so the layout set just above must
        // hold every id that bind fills.
        ResponsesFragment.bind(findViewById(android.R.id.content),
                new Gson().fromJson(getIntent().getStringExtra("data"), CommonResponseDetails.class));
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
