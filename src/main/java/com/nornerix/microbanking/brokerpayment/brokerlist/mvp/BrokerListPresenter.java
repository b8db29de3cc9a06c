/*
 * Drives the broker list screen. The constructor builds an interactor from the DAO session and the
 * preferences, then registers itself with the view. getBrokerList shows a progress dialog and asks
 * the interactor to fetch, passing this presenter as the callback. Each callback first hides the
 * progress. Success then hands the brokers to the view, and failure shows the given title and
 * message; the expired-token callback only hides the progress.
 */
package com.nornerix.microbanking.brokerpayment.brokerlist.mvp;

import com.nornerix.microbanking.brokerpayment.brokerlist.model.Broker;
import com.nornerix.microbanking.model.DaoSession;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;

import java.util.List;

public class BrokerListPresenter implements
        BrokerListInterface.Presenter,
        BrokerListInterface.OnBrokerListFetchedCallback {

    private final DaoSession daoSession;
    private final TmkSharedPreferences tmkSharedPreferences;
    private final BrokerListInterface.View view;
    private final BrokerListInteractor brokerListInteractor;

    public BrokerListPresenter(DaoSession daoSession, TmkSharedPreferences tmkSharedPreferences, BrokerListInterface.View view) {

        this.daoSession = daoSession;
        this.tmkSharedPreferences = tmkSharedPreferences;
        this.view = view;
        this.brokerListInteractor = new BrokerListInteractor(daoSession, tmkSharedPreferences);
        // Registering here sets the view's presenter reference as soon as construction ends, so a
        // caller can create the presenter without keeping the instance.
        view.setPresenter(this);
    }

    @Override
    public void getBrokerList() {
        view.showProgress("Please , Wait", "Fetching list...");
        // Completion is reported back to this presenter through one of the three callback methods
        // below.
        brokerListInteractor.getBrokerList(this);
    }

    @Override
    public void initToolbar() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onFetchedFailed(String title, String errorMsg) {
        view.hideProgress();
        view.showErrorMsg(title,errorMsg);
    }

    @Override
    public void onAccessTokenExpired(boolean expired) {
        view.hideProgress();
    }

    @Override
    public void onListFechedSuccess(List<Broker> brokers) {
        view.hideProgress();
        view.onListFetchedSuccess(brokers);
    }
}
