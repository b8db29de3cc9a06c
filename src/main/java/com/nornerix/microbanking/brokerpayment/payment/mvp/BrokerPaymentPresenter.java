/*
 * Presenter for the broker payment form. The accounts come through TrafficPaymentModel and
 * AccountsViewCallback. getCharge and proceedBrokerPayment each show progress, read the first
 * stored token and send one Retrofit request. Handling of a non-success reply goes to
 * ServerCallback together with the view. isValid only asks the view.
 */
package com.nornerix.microbanking.brokerpayment.payment.mvp;

import com.google.gson.JsonObject;
import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.base.AccountsViewCallback;
import com.nornerix.microbanking.brokerpayment.payment.model.param.BorkerPaymentRequestParam;
import com.nornerix.microbanking.model.AccountDetail;
import com.nornerix.microbanking.model.DaoSession;
import com.nornerix.microbanking.model.connectIps.BankTransferResponse;
import com.nornerix.microbanking.network.NetworkService;
import com.nornerix.microbanking.network.NetworkUtil;
import com.nornerix.microbanking.network.ServerCallback;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.trafficPayment.mvp.TrafficPaymentModel;
import com.nornerix.microbanking.utilities.Utility;

import java.util.ArrayList;

/**
 * Runs the broker payment's server calls for the form: the accounts (through the traffic payment's
 * model, which caches them), the charge and the payment. A rejected token goes to
 * accessTokenFailed(true); a refused charge shows the server's message.
 */
public class BrokerPaymentPresenter implements BrorkerPaymentInterface.Presenter {

    private final DaoSession daoSession;
    private final TrafficPaymentModel accountsModel;
    private final BrorkerPaymentInterface.View view;
    private final NetworkService networkService;

    public BrokerPaymentPresenter(DaoSession daoSession, TmkSharedPreferences tmkSharedPreferences, BrorkerPaymentInterface.View view) {
        this.daoSession = daoSession;
        // Created once per presenter and reused by every getAccounts call.
        accountsModel = new TrafficPaymentModel(daoSession, tmkSharedPreferences);
        this.view = view;
        networkService = NetworkUtil.getInstance().getRetrofit().create(NetworkService.class);
        // Registers with the view at the end of construction, after the service exists, so the
        // view can call back at once.
        view.setPresenter(this);
    }

    @Override
    public void getAccounts() {
        accountsModel.getAccounts(new AccountsViewCallback(view) {
            @Override
            public void accountsSuccess(ArrayList<AccountDetail> accountDetails) {
                view.onAccountFectchedSuccess(accountDetails);
            }
        });
    }

    @Override
    public boolean isValid() {
        return view.isValid();
    }

    @Override
    public void getCharge(String brokerCode, String amount) {
        // The progress message here is literal text, not a string resource.
        view.showProgress(string(R.string.please_wait), "Fetching charge...");
        networkService.getBrokerCharge(accessToken(), brokerCode, amount).enqueue(new ServerCallback<JsonObject>(view) {
            @Override
            protected void onSuccess(JsonObject body) {
                // Reads the "charge" member as a number. For a body such as {"charge": 12.5}, the
                // view gets 12.5.
                view.onChargeFetchedSuccess(body.get("charge").getAsDouble());
            }
        });
    }

    /**
     * A refused payment reaches the view as a payment without transaction detail, with the
     * server's message.
     */
    @Override
    public void proceedBrokerPayment(BorkerPaymentRequestParam borkerPaymentRequestParam) {
        view.showProgress(string(R.string.please_wait), "Processing payment...");
        // The param object is sent as the body, so its mPin and charge must be set before this
        // call.
        networkService.payBroker(accessToken(), borkerPaymentRequestParam).enqueue(new ServerCallback<BankTransferResponse>(view) {
            @Override
            protected void onSuccess(BankTransferResponse bankTransferResponse) {
                view.showOnPaymentSuccess(bankTransferResponse);
            }

            @Override
            protected void onFailed(String message) {
                // Both outcomes reach showOnPaymentSuccess. The failure case gets a response built
                // from the message alone, so the view tells the two apart by the response
                // contents.
                view.showOnPaymentSuccess(new BankTransferResponse(message));
            }
        });
    }

    /**
     * Used by both requests. It requires at least one token row, because get(0) throws on an empty
     * table.
     */
    private String accessToken() {
        return Utility.getToken(daoSession.getTokenResponseDao().loadAll().get(0));
    }

    /**
     * Reads resources from the application instance, so the presenter keeps no Context.
     */
    private static String string(int id) {
        return MoboScanApplication.get().getString(id);
    }
}
