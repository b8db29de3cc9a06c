package com.nornerix.microbanking.brokerpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nornerix.microbanking.BankTest;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.brokerpayment.brokerlist.BrokerListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrokerPaymentTest extends BankTest {

    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void brokerListShowsBrokersAndATapReturnsOne() throws Exception {
        signIn("9841000001", "1234");
        BrokerListActivity list = Robolectric.buildActivity(BrokerListActivity.class).setup().get();
        ListView lvBrokers = list.findViewById(R.id.lvBrokers);
        waitFor(() -> lvBrokers.getAdapter() != null);
        lvBrokers.performItemClick(null, 1, 1);
        assertTrue(list.isFinishing());
        assertEquals("{\"code\":\"34\",\"name\":\"Sagarmatha Capital Markets\"}", shadowOf(list).getResultIntent().getStringExtra("broker"));
    }

    @Test
    public void aBrokerListErrorShowsItsMessage() throws Exception {
        signIn("9841000001", "1234");
        server.stop();
        BrokerListActivity list = Robolectric.buildActivity(BrokerListActivity.class).setup().get();
        waitFor(() -> latestDialog().getContentView().getText().toString().equals(list.getString(R.string.something_went_wrong)));
        assertEquals(list.getString(R.string.failed), latestDialog().getTitleView().getText().toString());
    }
}
