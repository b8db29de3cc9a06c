package com.nornerix.microbanking.base;

import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.trafficPayment.mvp.TrafficPaymentModel;

/**
 * The accounts fetch as the payment screens end it: a failure shows its message, a refused token
 * ends in accessTokenFailed. The screen itself takes the accounts.
 */
public abstract class AccountsViewCallback implements TrafficPaymentModel.AccountsCallback {

    private final BaseView view;

    protected AccountsViewCallback(BaseView view) {
        this.view = view;
    }

    @Override
    public void accountsFailed(String message) {
        view.showErrorMsg(MoboScanApplication.get().getString(R.string.failed), message);
    }

    @Override
    public void onAccessTokenExpired(boolean isTokenExpired) {
        view.accessTokenFailed(isTokenExpired);
    }
}
