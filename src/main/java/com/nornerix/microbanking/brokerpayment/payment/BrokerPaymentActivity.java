/*
 * Hosts the broker payment screen. It sets the bound layout, uses the included toolbar as the
 * action bar with an up arrow and a fixed title, and places a BrokerPaymentFragment in the
 * container.
 */
package com.nornerix.microbanking.brokerpayment.payment;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.nornerix.microbanking.R;
import com.nornerix.microbanking.base.BaseActivity;
import com.nornerix.microbanking.databinding.ActivityBrokerPaymentBinding;

public class BrokerPaymentActivity extends BaseActivity {
    ActivityBrokerPaymentBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this,R.layout.activity_broker_payment);
        setSupportActionBar(binding.layoutToolbar.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Broker Payment");
        // Only on first creation: after a restore the fragment manager re-adds the existing
        // fragment, and replacing it again would discard that fragment's state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(binding.flContainer.getId(),new BrokerPaymentFragment()).commit();
        }

        // The navigation icon closes this activity directly.
        binding.layoutToolbar.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
