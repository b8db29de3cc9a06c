/*
 * Wraps the broker request for the presenter. It reads the stored token, calls the brokers
 * endpoint and maps ServerCallback's three outcomes onto OnBrokerListFetchedCallback. Failures get
 * the app's "failed" string as their title.
 */
package com.nornerix.microbanking.brokerpayment.brokerlist.mvp;

import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.brokerpayment.brokerlist.model.Broker;
import com.nornerix.microbanking.model.DaoSession;
import com.nornerix.microbanking.network.NetworkService;
import com.nornerix.microbanking.network.NetworkUtil;
import com.nornerix.microbanking.network.ServerCallback;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.utilities.Utility;

import java.util.List;

/**
 * Fetches the brokers from the server with the stored token.
 */
public class BrokerListInteractor {

    private final DaoSession daoSession;

    public BrokerListInteractor(DaoSession daoSession, TmkSharedPreferences tmkSharedPreferences) {
        this.daoSession = daoSession;
    }

    /**
     * Ends in exactly one callback: the list, a failure message, or token expiry.
     */
    public void getBrokerList(final BrokerListInterface.OnBrokerListFetchedCallback callback) {
        // Needs at least one stored token row. get(0) throws on an empty table before the request
        // starts, and then no callback is called.
        String accessToken = Utility.getToken(daoSession.getTokenResponseDao().loadAll().get(0));
        NetworkUtil.getInstance().getRetrofit().create(NetworkService.class).getBrokers(accessToken)
                .enqueue(new ServerCallback<List<Broker>>() {
                    @Override
                    protected void onSuccess(List<Broker> brokers) {
                        callback.onListFechedSuccess(brokers);
                    }

                    @Override
                    protected void onTokenExpired() {
                        // Always passes true.
                        callback.onAccessTokenExpired(true);
                    }

                    @Override
                    protected void onFailed(String message) {
                        // The title comes from the application's resources, so no Context is
                        // needed here.
                        callback.onFetchedFailed(MoboScanApplication.get().getString(R.string.failed), message);
                    }
                });
    }
}
