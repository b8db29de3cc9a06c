package com.nornerix.microbanking.bankingTab.statement;

import android.content.Context;

import com.nornerix.microbanking.R;
import com.nornerix.microbanking.model.AccountDetail;
import com.nornerix.microbanking.model.DaoSession;
import com.nornerix.microbanking.model.ErrorResponse;
import com.nornerix.microbanking.model.MiniStatementDetail;
import com.nornerix.microbanking.model.OauthError;
import com.nornerix.microbanking.network.NetworkService;
import com.nornerix.microbanking.network.NetworkUtil;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.trafficPayment.mvp.TrafficPaymentModel;
import com.nornerix.microbanking.utilities.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * A refused reply shows the server's message; a rejected token ends in accessTokenFailed(true).
 */
public class AccountStatementPresenter implements AccountStatementContract.Presenter {

    private final AccountStatementContract.View view;
    private final DaoSession daoSession;
    private final Context context;
    private final Retrofit retrofit;
    private final NetworkService networkService;

    public AccountStatementPresenter(AccountStatementContract.View view, DaoSession daoSession, Context context) {
        this.view = view;
        this.daoSession = daoSession;
        this.context = context;
        retrofit = NetworkUtil.getInstance().getRetrofit();
        networkService = retrofit.create(NetworkService.class);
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
        new TrafficPaymentModel(daoSession, new TmkSharedPreferences(context)).getAccounts(new TrafficPaymentModel.AccountsCallback() {
            @Override
            public void accountsSuccess(ArrayList<AccountDetail> accountDetails) {
                view.setUpAccounts(accountDetails);
            }

            @Override
            public void accountsFailed(String message) {
                view.showErrorMsg(context.getString(R.string.failed), message);
            }

            @Override
            public void onAccessTokenExpired(boolean isTokenExpired) {
                view.accessTokenFailed(isTokenExpired);
            }
        });
    }

    @Override
    public void getStatement(String accountNumber, String mPin) {
        if (!Utility.isNetworkConnected()) {
            view.showErrorMsg(context.getString(R.string.failed), context.getString(R.string.no_internet_connection_msg));
            return;
        }
        view.showProgress(context.getString(R.string.please_wait), context.getString(R.string.fetching_statement));
        networkService.getMiniStatement(accessToken(), accountNumber, mPin).enqueue(new Callback<MiniStatementDetail>() {
            @Override
            public void onResponse(Call<MiniStatementDetail> call, Response<MiniStatementDetail> response) {
                view.hideProgress();
                if (response.isSuccessful()) {
                    view.showStatement(response.body());
                } else {
                    onError(response);
                }
            }

            @Override
            public void onFailure(Call<MiniStatementDetail> call, Throwable t) {
                view.hideProgress();
                view.showErrorMsg(context.getString(R.string.failed), context.getString(R.string.something_went_wrong));
            }
        });
    }

    private String accessToken() {
        return Utility.getToken(daoSession.getTokenResponseDao().loadAll().get(0));
    }

    private void onError(Response<?> response) {
        Object errorObject = Utility.getErrorObjectFromResponse(response, retrofit);
        if (errorObject instanceof OauthError) {
            view.accessTokenFailed(true);
        } else {
            view.showErrorMsg(context.getString(R.string.failed), errorObject instanceof ErrorResponse
                    ? ((ErrorResponse) errorObject).getMessage() : context.getString(R.string.something_went_wrong));
        }
    }
}
