/*
 * Hosts a single service screen. onCreate unwraps the service and uses its name as the toolbar
 * title. fragmentFor then picks the fragment by the service's unique identifier, which goes into
 * the container only on first creation.
 */
package com.nornerix.microbanking.main;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.nornerix.microbanking.R;
import com.nornerix.microbanking.bankingTab.statement.AccountStatementFragment;
import com.nornerix.microbanking.base.BaseActivity;
import com.nornerix.microbanking.datapack.DataPackPaymentFragment;
import com.nornerix.microbanking.main.ui.main.MbankMainFragment;
import com.nornerix.microbanking.model.ServiceDetail;
import com.nornerix.microbanking.trafficPayment.TrafficPaymentFragment;

import org.parceler.Parcels;

/**
 * Shows the screen of the service it is given (extra SERVICE, wrapped with Parceler), or the home
 * when given none.
 */
public class MainActivity extends BaseActivity {

    public static final String SERVICE = "service";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setUpToolbar((Toolbar) findViewById(R.id.toolbar));
        // serviceDetail can be null here; both the title step and fragmentFor check for that.
        ServiceDetail serviceDetail = Parcels.unwrap(getIntent().getParcelableExtra(SERVICE));
        if (serviceDetail != null) {
            getSupportActionBar().setTitle(serviceDetail.getService());
        }
        // After recreation the fragment manager restores the fragment it already holds; replacing
        // it again would drop that fragment's state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragmentFor(serviceDetail))
                    .commit();
        }
    }

    private Fragment fragmentFor(ServiceDetail serviceDetail) {
        // A null service maps to the empty string, which no case matches, so it and any unknown
        // identifier get the home fragment. "ncell_data_pack" and "ntc_data_pack" share one data
        // pack screen.
        switch (serviceDetail == null ? "" : serviceDetail.getUniqueIdentifier()) {
            case "statement":
                return new AccountStatementFragment();
            case "traffic_chit":
                return TrafficPaymentFragment.getInstance(serviceDetail);
            case "ncell_data_pack":
            case "ntc_data_pack":
                return DataPackPaymentFragment.newInstance(serviceDetail);
            default:
                return MbankMainFragment.newInstance();
        }
    }
}
