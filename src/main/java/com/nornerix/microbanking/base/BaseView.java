package com.nornerix.microbanking.base;

/**
 * What every payment screen's view shows around a server call.
 */
public interface BaseView {

    void showProgress(String title, String message);

    void hideProgress();

    void showErrorMsg(String title, String message);

    void accessTokenFailed(boolean expired);
}
