package com.nornerix.microbanking.bankingTab.transactionhistory;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.base.BaseActivity;
import com.nornerix.microbanking.mbankdetails.adapter.StatementListDrawerAdapter;
import com.nornerix.microbanking.model.ErrorResponse;
import com.nornerix.microbanking.model.OauthError;
import com.nornerix.microbanking.model.StatementList;
import com.nornerix.microbanking.network.NetworkService;
import com.nornerix.microbanking.network.NetworkUtil;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.utilities.Constant;
import com.nornerix.microbanking.utilities.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The full statement of the account in Constant.Account_Number, as the server records it.
 */
public class TransactionHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final StatementListDrawerAdapter adapter = new StatementListDrawerAdapter(Constant.Account_Number);
        RecyclerView rvStatements = findViewById(R.id.rvStatements);
        rvStatements.setLayoutManager(new LinearLayoutManager(this));
        rvStatements.setAdapter(adapter);

        final Retrofit retrofit = NetworkUtil.getInstance().getRetrofit();
        String accessToken = Utility.getToken(((MoboScanApplication) getApplication()).getDaoSession()
                .getTokenResponseDao().loadAll().get(0));
        retrofit.create(NetworkService.class).getFullStatement(accessToken, Constant.Account_Number)
                .enqueue(new Callback<ArrayList<StatementList>>() {
                    @Override
                    public void onResponse(Call<ArrayList<StatementList>> call, Response<ArrayList<StatementList>> response) {
                        if (response.isSuccessful()) {
                            adapter.addStatements(response.body());
                            return;
                        }
                        Object errorObject = Utility.getErrorObjectFromResponse(response, retrofit);
                        if (errorObject instanceof OauthError) {
                            new TmkSharedPreferences(TransactionHistoryActivity.this).setTokenExpired(true);
                            showLockScreen(getClass().getSimpleName());
                        } else {
                            Utility.showInfoDialog(TransactionHistoryActivity.this, getString(R.string.failed),
                                    errorObject instanceof ErrorResponse ? ((ErrorResponse) errorObject).getMessage()
                                            : getString(R.string.something_went_wrong));
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<StatementList>> call, Throwable t) {
                        Utility.showInfoDialog(TransactionHistoryActivity.this, getString(R.string.failed),
                                getString(R.string.something_went_wrong));
                    }
                });
    }
}
