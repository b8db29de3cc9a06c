/*
 * Runs the data pack screen's requests. Every request on the network service goes through enqueue,
 * which checks connectivity, shows progress and queues the call with a ServerCallback bound to the
 * view; its onSuccess passes the body to the matching view method. Requests carry the token from
 * the first stored token row, and accounts come from TrafficPaymentModel rather than the network
 * service.
 */
package com.nornerix.microbanking.datapack.mvp;

import android.content.Context;

import com.google.gson.JsonObject;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.base.AccountsViewCallback;
import com.nornerix.microbanking.datapack.pojo.DataPackPackageDetails;
import com.nornerix.microbanking.datapack.pojo.DataPackPayResponse;
import com.nornerix.microbanking.model.AccountDetail;
import com.nornerix.microbanking.model.DaoSession;
import com.nornerix.microbanking.model.ServiceDetail;
import com.nornerix.microbanking.network.NetworkService;
import com.nornerix.microbanking.network.NetworkUtil;
import com.nornerix.microbanking.network.ServerCallback;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.trafficPayment.mvp.TrafficPaymentModel;
import com.nornerix.microbanking.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * The data pack screen's server calls. Each ends on the view: its result, a failure message, or
 * accessTokenFailed(true) when the server no longer knows the token.
 */
public class DataPackPresenter implements DataPackContract.Presenter {

    private final DataPackContract.View view;
    private final DaoSession daoSession;
    private final TmkSharedPreferences preferences;
    private final Context context;
    private final NetworkService networkService;

    public DataPackPresenter(DataPackContract.View view, DaoSession daoSession, TmkSharedPreferences preferences, Context context) {
        this.view = view;
        this.daoSession = daoSession;
        this.preferences = preferences;
        this.context = context;
        networkService = NetworkUtil.getInstance().getRetrofit().create(NetworkService.class);
        // The presenter registers itself with the view inside the constructor, so the view has its
        // presenter as soon as this object exists.
        view.setPresenter(this);
    }

    @Override
    public boolean isValid() {
        return view.isValid();
    }

    @Override
    public void initViews() {
        view.initViews();
    }

    @Override
    public void getAccounts() {
        // Only the success case is overridden here; AccountsViewCallback is given the view for the
        // rest.
        new TrafficPaymentModel(daoSession, preferences).getAccounts(new AccountsViewCallback(view) {
            @Override
            public void accountsSuccess(ArrayList<AccountDetail> accountDetails) {
                view.setUpAccounts(accountDetails);
            }
        });
    }

    @Override
    public void getPackages(String uniqueIdentifier) {
        enqueue(networkService.getDataPackPackages(token(), uniqueIdentifier), new ServerCallback<DataPackPackageDetails>(view) {
            @Override
            protected void onSuccess(DataPackPackageDetails body) {
                view.setUpPackages(body);
            }
        });
    }

    /**
     * The server gets back its hash values (with the chosen pack's "code") beside the payment.
     */
    @Override
    public void dataPackPay(ServiceDetail serviceDetail, AccountDetail accountDetail, String mobileNumber, String amount,
                            String mPin, HashMap<String, String> hashResponse) {
        // The hash values go in first, so a key that matches a field set below is overwritten: a
        // hashResponse "amount" of "50" is replaced by the amount the user entered.
        JsonObject body = new JsonObject();
        for (Map.Entry<String, String> entry : hashResponse.entrySet()) {
            body.addProperty(entry.getKey(), entry.getValue());
        }
        body.addProperty("service", serviceDetail.getUniqueIdentifier());
        body.addProperty("accountNumber", accountDetail.getAccountNumber());
        body.addProperty("mobileNumber", mobileNumber);
        body.addProperty("amount", amount);
        body.addProperty("mPin", mPin);
        enqueue(networkService.payDataPack(token(), body), new ServerCallback<DataPackPayResponse>(view) {
            @Override
            protected void onSuccess(DataPackPayResponse body) {
                view.showSuccess(body);
            }
        });
    }

    @Override
    public void setFavourite(ServiceDetail serviceDetail, boolean isFavourite) {
        // No view method is called here on success.
        enqueue(networkService.setFavourite(token(), serviceDetail.getId(), isFavourite), new ServerCallback<Void>(view) {
            @Override
            protected void onSuccess(Void body) {
            }
        });
    }

    /**
     * Reads the first stored token row, and get(0) throws IndexOutOfBoundsException when none is
     * stored, so these calls need a saved session. Because it is evaluated as an argument before
     * enqueue runs, the token is read even when there is no network.
     */
    private String token() {
        return Utility.getToken(daoSession.getTokenResponseDao().loadAll().get(0));
    }

    private <T> void enqueue(Call<T> call, ServerCallback<T> callback) {
        // Offline, the call is never queued: the view gets the no-connection message and no
        // progress is shown.
        if (!Utility.isNetworkConnected()) {
            view.showErrorMsg(context.getString(R.string.failed), context.getString(R.string.no_internet_connection_msg));
            return;
        }
        // Progress goes up before the call is queued. Nothing here takes it down, so that falls to
        // the callback.
        view.showProgress(context.getString(R.string.please_wait), "");
        call.enqueue(callback);
    }
}
