package com.nornerix.microbanking.brokerpayment.payment.mvp;

import com.google.gson.JsonObject;
import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.brokerpayment.payment.model.param.BorkerPaymentRequestParam;
import com.nornerix.microbanking.model.AccountDetail;
import com.nornerix.microbanking.model.DaoSession;
import com.nornerix.microbanking.model.ErrorResponse;
import com.nornerix.microbanking.model.OauthError;
import com.nornerix.microbanking.model.connectIps.BankTransferResponse;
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
 * Runs the broker payment's server calls for the form: the accounts (through the traffic payment's
 * model, which caches them), the charge and the payment. A rejected token goes to
 * accessTokenFailed(true); a refused charge shows the server's message, a refused payment reaches
 * the view as a payment without transaction detail.
 */
public class BrokerPaymentPresenter implements BrorkerPaymentInterface.Presenter {

    private final DaoSession daoSession;
    private final TrafficPaymentModel accountsModel;
    private final BrorkerPaymentInterface.View view;
    private final Retrofit retrofit;
    private final NetworkService networkService;

    public BrokerPaymentPresenter(DaoSession daoSession, TmkSharedPreferences tmkSharedPreferences, BrorkerPaymentInterface.View view) {
        this.daoSession = daoSession;
        accountsModel = new TrafficPaymentModel(daoSession, tmkSharedPreferences);
        this.view = view;
        retrofit = NetworkUtil.getInstance().getRetrofit();
        networkService = retrofit.create(NetworkService.class);
        view.setPresenter(this);
    }

    @Override
    public void getAccounts() {
        accountsModel.getAccounts(new TrafficPaymentModel.AccountsCallback() {
            @Override
            public void accountsSuccess(ArrayList<AccountDetail> accountDetails) {
                view.onAccountFectchedSuccess(accountDetails);
            }

            @Override
            public void accountsFailed(String message) {
                view.showErrorMsg(string(R.string.failed), message);
            }

            @Override
            public void onAccessTokenExpired(boolean isTokenExpired) {
                view.accessTokenFailed(true);
            }
        });
    }

    @Override
    public boolean isValid() {
        return view.isValid();
    }

    @Override
    public void getCharge(String brokerCode, String amount) {
        view.showProgress(string(R.string.please_wait), "Fetching charge...");
        networkService.getBrokerCharge(accessToken(), brokerCode, amount).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                view.hideProgress();
                if (response.isSuccessful()) {
                    view.onChargeFetchedSuccess(response.body().get("charge").getAsDouble());
                } else {
                    onRefused(response, false);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                view.hideProgress();
                view.showErrorMsg(string(R.string.failed), string(R.string.something_went_wrong));
            }
        });
    }

    @Override
    public void proceedBrokerPayment(BorkerPaymentRequestParam borkerPaymentRequestParam) {
        view.showProgress(string(R.string.please_wait), "Processing payment...");
        networkService.payBroker(accessToken(), borkerPaymentRequestParam).enqueue(new Callback<BankTransferResponse>() {
            @Override
            public void onResponse(Call<BankTransferResponse> call, Response<BankTransferResponse> response) {
                view.hideProgress();
                if (response.isSuccessful()) {
                    view.showOnPaymentSuccess(response.body());
                } else {
                    onRefused(response, true);
                }
            }

            @Override
            public void onFailure(Call<BankTransferResponse> call, Throwable t) {
                view.hideProgress();
                view.showErrorMsg(string(R.string.failed), string(R.string.something_went_wrong));
            }
        });
    }

    private void onRefused(Response<?> response, boolean payment) {
        Object errorObject = Utility.getErrorObjectFromResponse(response, retrofit);
        if (errorObject instanceof OauthError) {
            view.accessTokenFailed(true);
        } else if (!(errorObject instanceof ErrorResponse)) {
            view.showErrorMsg(string(R.string.failed), string(R.string.something_went_wrong));
        } else if (payment) {
            view.showOnPaymentSuccess(new BankTransferResponse(((ErrorResponse) errorObject).getMessage()));
        } else {
            view.showErrorMsg(string(R.string.failed), ((ErrorResponse) errorObject).getMessage());
        }
    }

    private String accessToken() {
        return Utility.getToken(daoSession.getTokenResponseDao().loadAll().get(0));
    }

    private static String string(int id) {
        return MoboScanApplication.get().getString(id);
    }
}
