package com.nornerix.microbanking.brokerpayment.brokerlist.mvp;

import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.brokerpayment.brokerlist.model.Broker;
import com.nornerix.microbanking.model.DaoSession;
import com.nornerix.microbanking.model.ErrorResponse;
import com.nornerix.microbanking.model.OauthError;
import com.nornerix.microbanking.network.NetworkService;
import com.nornerix.microbanking.network.NetworkUtil;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.utilities.Utility;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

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
        final Retrofit retrofit = NetworkUtil.getInstance().getRetrofit();
        final String failed = MoboScanApplication.get().getString(R.string.failed);
        final String somethingWentWrong = MoboScanApplication.get().getString(R.string.something_went_wrong);
        String accessToken = Utility.getToken(daoSession.getTokenResponseDao().loadAll().get(0));
        retrofit.create(NetworkService.class).getBrokers(accessToken).enqueue(new Callback<List<Broker>>() {
            @Override
            public void onResponse(Call<List<Broker>> call, Response<List<Broker>> response) {
                if (response.isSuccessful()) {
                    callback.onListFechedSuccess(response.body());
                    return;
                }
                Object errorObject = Utility.getErrorObjectFromResponse(response, retrofit);
                if (errorObject instanceof OauthError) {
                    callback.onAccessTokenExpired(true);
                } else {
                    callback.onFetchedFailed(failed, errorObject instanceof ErrorResponse
                            ? ((ErrorResponse) errorObject).getMessage() : somethingWentWrong);
                }
            }

            @Override
            public void onFailure(Call<List<Broker>> call, Throwable t) {
                callback.onFetchedFailed(failed, somethingWentWrong);
            }
        });
    }
}
