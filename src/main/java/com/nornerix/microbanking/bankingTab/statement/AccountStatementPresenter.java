/*
 * Presenter for the account statement screen. It registers itself with the view when constructed,
 * loads the accounts through TrafficPaymentModel and fetches the mini statement from the server.
 * isFormValid and initViews just forward to the view, so the validation rules live there.
 * getStatement checks connectivity, shows progress and then passes the reply to ServerCallback.
 */
package com.nornerix.microbanking.bankingTab.statement;

import android.content.Context;

import com.nornerix.microbanking.R;
import com.nornerix.microbanking.base.AccountsViewCallback;
import com.nornerix.microbanking.model.AccountDetail;
import com.nornerix.microbanking.model.DaoSession;
import com.nornerix.microbanking.model.MiniStatementDetail;
import com.nornerix.microbanking.network.NetworkService;
import com.nornerix.microbanking.network.NetworkUtil;
import com.nornerix.microbanking.network.ServerCallback;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.trafficPayment.mvp.TrafficPaymentModel;
import com.nornerix.microbanking.utilities.Utility;

import java.util.ArrayList;

/**
 * A refused reply shows the server's message; a rejected token ends in accessTokenFailed(true).
 */
public class AccountStatementPresenter implements AccountStatementContract.Presenter {

    private final AccountStatementContract.View view;
    private final DaoSession daoSession;
    private final Context context;
    private final NetworkService networkService;

    public AccountStatementPresenter(AccountStatementContract.View view, DaoSession daoSession, Context context) {
        this.view = view;
        this.daoSession = daoSession;
        this.context = context;
        networkService = NetworkUtil.getInstance().getRetrofit().create(NetworkService.class);
        // Registering here means the view holds this presenter as soon as the constructor returns.
        view.setPresenter(this);
    }

    @Override
    public boolean isFormValid() {
        return view.isFormValid();
    }

    @Override
    public void initViews() {
        view.initViews();
    }

    @Override
    public void getAccounts() {
        // A new model is made on each call. The accounts go to setUpAccounts, while failure and
        // token expiry are left to AccountsViewCallback.
        new TrafficPaymentModel(daoSession, new TmkSharedPreferences(context)).getAccounts(new AccountsViewCallback(view) {
            @Override
            public void accountsSuccess(ArrayList<AccountDetail> accountDetails) {
                view.setUpAccounts(accountDetails);
            }
        });
    }

    @Override
    public void getStatement(String accountNumber, String mPin) {
        // Checked before progress is shown, so an offline attempt never leaves a progress dialog
        // open.
        if (!Utility.isNetworkConnected()) {
            view.showErrorMsg(context.getString(R.string.failed), context.getString(R.string.no_internet_connection_msg));
            return;
        }
        view.showProgress(context.getString(R.string.please_wait), context.getString(R.string.fetching_statement));
        // Uses the first stored token row. The table must not be empty, or get(0) throws before
        // any request is made.
        String accessToken = Utility.getToken(daoSession.getTokenResponseDao().loadAll().get(0));
        // Only onSuccess is overridden here. The other outcomes are left to ServerCallback, which
        // is given the view.
        networkService.getMiniStatement(accessToken, accountNumber, mPin).enqueue(new ServerCallback<MiniStatementDetail>(view) {
            @Override
            protected void onSuccess(MiniStatementDetail miniStatementDetail) {
                view.showStatement(miniStatementDetail);
            }
        });
    }
}
