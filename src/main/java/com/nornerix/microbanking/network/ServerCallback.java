package com.nornerix.microbanking.network;

import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.base.BaseView;
import com.nornerix.microbanking.model.ErrorResponse;
import com.nornerix.microbanking.model.OauthError;
import com.nornerix.microbanking.utilities.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sorts a reply of the bank server into exactly one of: success, a refused token (401), or a
 * failure message (the server's ErrorResponse message, else the generic one). Given a view, it
 * first hides the view's progress, and by default a refused token ends in accessTokenFailed(true)
 * and a failure in showErrorMsg; without one, the caller handles both.
 */
public abstract class ServerCallback<T> implements Callback<T> {

    private final BaseView view;

    protected ServerCallback() {
        this(null);
    }

    protected ServerCallback(BaseView view) {
        this.view = view;
    }

    protected abstract void onSuccess(T body);

    protected void onTokenExpired() {
        view.accessTokenFailed(true);
    }

    protected void onFailed(String message) {
        view.showErrorMsg(string(R.string.failed), message);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (view != null) {
            view.hideProgress();
        }
        if (response.isSuccessful()) {
            onSuccess(response.body());
            return;
        }
        Object errorObject = Utility.getErrorObjectFromResponse(response, NetworkUtil.getInstance().getRetrofit());
        if (errorObject instanceof OauthError) {
            onTokenExpired();
        } else {
            onFailed(errorObject instanceof ErrorResponse ? ((ErrorResponse) errorObject).getMessage()
                    : string(R.string.something_went_wrong));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (view != null) {
            view.hideProgress();
        }
        onFailed(string(R.string.something_went_wrong));
    }

    private static String string(int id) {
        return MoboScanApplication.get().getString(id);
    }
}
