/*
 * Renders several list adapters inside a bare AppCompatActivity and checks their rows' texts,
 * visibilities and background colours, and also the filtering of CustomAccountSpinner. show builds
 * a new RecyclerView, makes it the content view and lays it out by hand so view holders are bound.
 * row and text then read the holders of the list shown last. Test data is lenient JSON that Gson
 * parses into the model types.
 */
package com.nornerix.microbanking.mbankdetails.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.main.home.popularServicesList.PopularListModel;
import com.nornerix.microbanking.main.home.popularServicesList.PopularServicesAdapter;
import com.nornerix.microbanking.model.AccountDetail;
import com.nornerix.microbanking.model.Bid;
import com.nornerix.microbanking.model.NeaPayment;
import com.nornerix.microbanking.model.StatementList;
import com.nornerix.microbanking.topupAll.selectAccount.CustomAccountSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/** The adapters that no screen of the app hosts, each in a plain RecyclerView, and the account spinner. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets a fresh activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private RecyclerView list;

    private void show(RecyclerView.Adapter<?> adapter) {
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Without an explicit measure and layout, no holder is bound and
        // findViewHolderForAdapterPosition returns null. A 1000 by 4000 area is tall enough to
        // bind the four rows the tests read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
    }

    private View row(int position) {
        // Throws a NullPointerException if the position was not laid out by the last show.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of the row's views, joined by spaces. */
    private String text(int position, int... ids) {
        // Each text is prefixed with a space, and substring(1) drops the first one. For example,
        // "001" and "Saving" give "001 Saving". Passing no ids would make substring(1) throw on
        // the empty builder.
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            texts.append(' ').append(((TextView) row(position).findViewById(id)).getText());
        }
        return texts.substring(1);
    }

    private void assertBackground(int colourId, View view) {
        // The background must be a ColorDrawable; its colour is compared with the resolved colour
        // resource.
        assertEquals(activity.getColor(colourId), ((ColorDrawable) view.getBackground()).getColor());
    }

    private static <T> ArrayList<T> parse(Class<T> type, String json) {
        // T is erased at runtime, so the ArrayList type is built with TypeToken.getParameterized
        // for Gson.
        return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    @Test
    public void accountForexAndBidRows() {
        AccountListAdapter accounts = new AccountListAdapter();
        // The account mode "SAVING" is shown as "Saving".
        accounts.addAccountListData(parse(AccountDetail.class, "[{accountNumber:'001',accountMode:'SAVING',bank:'NB',branch:'Patan'}]"));
        show(accounts);
        assertEquals("001 Saving NB Patan",
                text(0, R.id.textViewAccountNO, R.id.textViewAccountType, R.id.textViewBankName, R.id.textViewBankBranch));

        ForexAdapter forex = new ForexAdapter();
        forex.addForexData(parse(ForexData.class, "[{currencyName:'USD',unit:1,buyingRate:133.50,sellingRate:0.123456}]"));
        show(forex);
        // 133.50 shows as 133.5, and 0.123456 shows as 0.1235, rounded to four decimals.
        assertEquals("USD 1 133.5 0.1235",
                text(0, R.id.textViewCurrency, R.id.textViewUnits, R.id.textViewBuyingRate, R.id.textViewSellingRate));

        MyBidsAdapter bids = new MyBidsAdapter();
        bids.addBids(parse(Bid.class, "[{bidOn:'Hydro',bidType:'IPO',shareValue:100,bidQuantity:15}]"));
        show(bids);
        // The bid amount is the share value times the quantity: 100 times 15 gives 1500.0.
        assertEquals("Hydro IPO 100.0 15 1500.0", text(0, R.id.textViewBidOn, R.id.textViewOpeningType,
                R.id.textViewShareValue, R.id.textViewBidQuantity, R.id.textTextBidAmount));
    }

    @Test
    public void neaRowsShowHundredthsStripPenaltyAndHighlightLeadingRows() {
        ArrayList<NeaPayment> payments = parse(NeaPayment.class, "[{billDate:'2024-01-15',amount:'12345',description:'Jan',status:'Penalty - Due'},"
                + "{amount:'500',status:'Due'},{amount:'80',status:'Paid'}]");
        NeaPaymentAdapter adapter = new NeaPaymentAdapter(payments);
        show(adapter);
        // An amount of "12345" shows as 123.45, that is the value divided by 100, and "Penalty -
        // Due" shows as "Due".
        assertEquals("2024-01-15 Jan 123.45 Due", text(0, R.id.tvDate, R.id.tvDescription, R.id.tvAmount, R.id.tvStatus));
        assertBackground(R.color.colorWhite, row(1));

        // Marks rows 0 and 1 as selected in the model list. show is called again so the rows
        // rebind: row 1 gets colorGreyDark, and row 2 stays unselected with colorGrey.
        adapter.highlightViewsToPosition(1);
        show(adapter);
        assertTrue(payments.get(0).isSelected() && payments.get(1).isSelected() && !payments.get(2).isSelected());
        assertBackground(R.color.colorGreyDark, row(1));
        assertBackground(R.color.colorGrey, row(2));
    }

    @Test
    public void productDetailShowsAsHtmlOrAsText() {
        ProductNservicesAdapter adapter = new ProductNservicesAdapter(activity);
        // A detail starting with <HTML> is loaded into the WebView and the text card is hidden.
        // Plain text goes to the text card and the WebView is hidden.
        adapter.addProductsNServices(parse(ProductNService.class, "[{productDetail:'<HTML>4%</HTML>'},"
                + "{productDetail:'Low rate'}]"));
        show(adapter);
        WebView page = row(0).findViewById(R.id.webview);
        assertEquals("<HTML>4%</HTML>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, row(0).findViewById(R.id.cardDetail).getVisibility());
        assertEquals("Low rate", text(1, R.id.cardDetail));
        assertEquals(View.GONE, row(1).findViewById(R.id.webview).getVisibility());
    }

    @Test
    public void statementRowsShowPrefixMonthDayAndStatusColour() {
        // The adapter is built with account "001". Rows leaving it get "Dr.", rows entering it get
        // "Cr.", and other rows get no prefix. Dates show as month/day without leading zeros, so
        // "2024-03-05" shows as 3/5.
        StatementListDrawerAdapter adapter = new StatementListDrawerAdapter("001");
        adapter.addStatements(parse(StatementList.class, "[{amount:1500,transactionId:'T1',fromAccount:'001',toAccount:'2',date:'2024-03-05 10:15:00',transactionStatus:'Complete'},"
                + "{amount:20.5,fromAccount:'3',toAccount:'001',date:'2024-11-28 23:59:59',transactionStatus:'Pending'},"
                + "{amount:7,fromAccount:'2',toAccount:'3',date:'2024-06-01 08:00:00',transactionStatus:'Cancel'},"
                + "{amount:9,fromAccount:'001',toAccount:'3',date:'2024-01-01 00:00:00',transactionStatus:'complete'}]"));
        show(adapter);
        assertEquals("3/5 T1 Dr.1500.0", text(0, R.id.txnDateTV, R.id.transactionIDTv, R.id.amountTv));
        assertEquals("11/28 Cr.20.5", text(1, R.id.txnDateTV, R.id.amountTv));
        assertEquals("7.0", text(2, R.id.amountTv));
        // Complete, Pending and Cancel map to the success, pending and failure colours, while
        // lowercase "complete" falls to white.
        int[] colours = {R.color.colorSuccessTxn, R.color.colorPendingTxn, R.color.colorFailureTxn, R.color.colorWhite};
        for (int i = 0; i < colours.length; i++) {
            assertBackground(colours[i], row(i).findViewById(R.id.statementListCell));
        }
    }

    @Test
    public void popularTileAndBannerShowTheirImages() {
        show(new PopularServicesAdapter(activity, Collections.singletonList(new PopularListModel(R.drawable.ic_popular_nea, "NEA"))));
        assertEquals("NEA", text(0, R.id.popularItemsName));
        ImageView icon = row(0).findViewById(R.id.popularServiceIcons);
        // getCreatedFromResId proves the icon was set from the given drawable resource.
        assertEquals(R.drawable.ic_popular_nea, shadowOf(icon.getDrawable()).getCreatedFromResId());

        View banner = activity.getLayoutInflater().inflate(R.layout.row_banner, null);
        // The holder's simpleDraweeView is the inflated root view itself.
        assertEquals(banner, new BannerViewHolder(banner).simpleDraweeView);
    }

    @Test
    public void accountSpinnerKeepsLoanOrOtherAccountsAndReportsTheOneAtTheFilteredPosition() {
        ArrayList<AccountDetail> all = parse(AccountDetail.class, "[{accountNumber:'01',accountMode:'SAVING'},"
                + "{accountNumber:'03',accountMode:'LOAN'},{accountNumber:'02',accountMode:'CURRENT'}]");
        final ArrayList<AccountDetail> reported = new ArrayList<>();
        CustomAccountSpinner customSpinner = new CustomAccountSpinner(activity);
        Spinner spinner = customSpinner.findViewById(R.id.spinnerAccount);
        activity.setContentView(customSpinner);
        customSpinner.onAccountSelectedListener(new CustomAccountSpinner.onAccountSelected() {
            @Override
            public void accountSelected(AccountDetail account) {
                // Inserting at index 0 keeps the latest reported account at reported.get(0).
                reported.add(0, account);
            }
        });
        // Without the loan flag, the spinner keeps the two non-loan accounts, 01 and 02, and
        // position 1 reports 02. With it, only 03 remains and position 0 reports 03.
        for (boolean isLoan : new boolean[] {false, true}) {
            customSpinner.setSelectedAccount(isLoan, all);
            spinner.setSelection(isLoan ? 0 : 1);
            // Runs the selection callback that the spinner posts to the main looper before reading
            // reported.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(isLoan ? 1 : 2, spinner.getCount());
            assertEquals(isLoan ? "03" : "02", reported.get(0).getAccountNumber());
        }
    }
}
