/*
 * Shows the full statement of one account. The adapter and the RecyclerView are set up empty
 * first, and the statement is fetched asynchronously and added when it arrives. The account number
 * is read from the static Constant.Account_Number, so it must be set before this screen starts.
 * Token expiry marks the session expired and opens the lock screen, and other failures show a
 * dialog.
 */
package com.nornerix.microbanking.bankingTab.transactionhistory;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.base.BaseActivity;
import com.nornerix.microbanking.mbankdetails.adapter.StatementListDrawerAdapter;
import com.nornerix.microbanking.model.StatementList;
import com.nornerix.microbanking.network.NetworkService;
import com.nornerix.microbanking.network.NetworkUtil;
import com.nornerix.microbanking.network.ServerCallback;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.utilities.Constant;
import com.nornerix.microbanking.utilities.Utility;

import java.util.ArrayList;

/**
 * The full statement of the account in Constant.Account_Number, as the server records it.
 */
public class TransactionHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);
        setUpToolbar((Toolbar) findViewById(R.id.toolbar));
        // The adapter is created before the request so the success callback can add to it. It is
        // final so the anonymous callback can use it.
        final StatementListDrawerAdapter adapter = new StatementListDrawerAdapter(Constant.Account_Number);
        RecyclerView rvStatements = findViewById(R.id.rvStatements);
        rvStatements.setLayoutManager(new LinearLayoutManager(this));
        rvStatements.setAdapter(adapter);

        // Reads the first stored token row, and get(0) throws if no sign-in has stored one.
        String accessToken = Utility.getToken(((MoboScanApplication) getApplication()).getDaoSession()
                .getTokenResponseDao().loadAll().get(0));
        NetworkUtil.getInstance().getRetrofit().create(NetworkService.class).getFullStatement(accessToken, Constant.Account_Number)
                .enqueue(new ServerCallback<ArrayList<StatementList>>() {
                    @Override
                    protected void onSuccess(ArrayList<StatementList> statements) {
                        adapter.addStatements(statements);
                    }

                    // Setting the expired mark also makes BaseActivity.onResume send any other
                    // resumed screen to the lock screen.
                    @Override
                    protected void onTokenExpired() {
                        new TmkSharedPreferences(TransactionHistoryActivity.this).setTokenExpired(true);
                        // After sign-in the lock screen finishes and this screen shows again. The
                        // statement is not requested again, because the fetch runs only in
                        // onCreate.
                        showLockScreen(getClass().getSimpleName());
                    }

                    @Override
                    protected void onFailed(String message) {
                        Utility.showInfoDialog(TransactionHistoryActivity.this, getString(R.string.failed), message);
                    }
                });
    }
}
