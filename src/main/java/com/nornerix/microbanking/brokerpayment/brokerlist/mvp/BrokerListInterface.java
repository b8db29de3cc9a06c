/*
 * Contract of the broker list screen. The View receives progress, errors and the fetched list, and
 * the Presenter drives it. OnBrokerListFetchedCallback carries the fetch result back from
 * BrokerListInteractor.
 */
package com.nornerix.microbanking.brokerpayment.brokerlist.mvp;

import com.nornerix.microbanking.brokerpayment.brokerlist.model.Broker;

import java.util.List;

public interface BrokerListInterface {

    interface View {
        void setPresenter(Presenter presenter);

        void showProgress(String title, String msg);

        void hideProgress();

        void showErrorMsg(String title, String errorMsg);

        /**
         * Receives the brokers in the order the server sent them.
         */
        void onListFetchedSuccess(List<Broker> brokers);
    }

    interface Presenter {
        void getBrokerList();

        void initToolbar();

        void initViews();

        void onDestroy();
    }

    /**
     * For one request, exactly one of these methods is called.
     */
    interface OnBrokerListFetchedCallback {
        void onFetchedFailed(String title, String errorMsg);

        void onAccessTokenExpired(boolean expired);

        void onListFechedSuccess(List<Broker> brokers);
    }
}
