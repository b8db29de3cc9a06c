/*
 * Sits between the traffic-payment view and TrafficPaymentModel. Each request method shows the
 * view's progress indicator and then starts a model call. Every outcome hides the indicator before
 * passing a result, an error dialog or a token-expiry signal to the view. Fiscal year, chit
 * lookup, province and district requests use anonymous callbacks, while account and payment
 * results come back through methods the presenter implements itself.
 */
package com.nornerix.microbanking.trafficPayment.mvp;

import android.content.Context;

import com.google.gson.JsonObject;
import com.nornerix.microbanking.government.pojo.FiscalYearResponse;
import com.nornerix.microbanking.model.AccountDetail;
import com.nornerix.microbanking.model.DaoSession;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.trafficPayment.pojo.ChitHashResponse;
import com.nornerix.microbanking.trafficPayment.pojo.ChitPaymentResponse;
import com.nornerix.microbanking.trafficPayment.pojo.districtModel.TrafficDistrictListResponse;
import com.nornerix.microbanking.trafficPayment.pojo.provinceModel.TrafficProvinceListResponse;

import java.util.ArrayList;

/**
 * Implementing the model callbacks lets getAccounts and submitChitPayment pass this. One
 * onAccessTokenExpired method serves every implemented interface because they all declare the same
 * signature.
 */
public class TrafficPaymentPresenter implements TrafficPaymentInteract.Presenter,
        TrafficPaymentModel.ChitCallBack, TrafficPaymentModel.AccountsCallback, TrafficPaymentModel.ChitPaymentCallBack {

    Context context;
    TrafficPaymentInteract.View view;
    TrafficPaymentModel trafficModel;

    public TrafficPaymentPresenter(Context context, DaoSession session, TmkSharedPreferences tmkSharedPreferences, TrafficPaymentInteract.View view) {
        this.context = context;
        this.view = view;
        // Registration happens before trafficModel is assigned, so the view must not start a
        // request from inside setPresenter, or it would meet a null model.
        view.setPresenter(this);
        trafficModel = new TrafficPaymentModel(session,tmkSharedPreferences);
    }

    @Override
    public void initToolbar() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public boolean isValid() {
        // Validation is left entirely to the view.
        return view.isValid();
    }

    @Override
    public void getChitDetails(String type, String info, String fiscalYear, String category, String chasiNumber, String name) {
      // Each of the three callbacks below hides this indicator, so it does not stay up after any
      // outcome, including the synchronous offline failure.
      view.showProgress("","");
      trafficModel.getChitDetails(info, type, fiscalYear, category, chasiNumber, name, new TrafficPaymentModel.ChitCallBack() {
          @Override
          public void onChitResponseSuccess(ChitHashResponse chitResponse) {
            view.hideProgress();
            // On success the view receives the nested hash response that the model extracted from
            // the chit reply.
            view.onTrafficChitDetailResoponceSuccess(chitResponse);
          }

          @Override
          public void onChitRespomseFailed(String message) {
            view.hideProgress();
            view.showErrorMsg("Failed",message);
          }

          @Override
          public void onAccessTokenExpired(boolean isTokenExpired) {
            view.hideProgress();
            view.onAccessTokenExpire(isTokenExpired);
          }
      });
    }

    @Override
    public void getAccounts() {
      // The dialog is shown even when the model answers from its cache synchronously; in that case
      // accountsSuccess hides it again before this method returns.
      view.showProgress("Please wait","Loading...");
      trafficModel.getAccounts(TrafficPaymentPresenter.this);
    }

    @Override
    public void getFiscalYear(String transportOfficeCode) {
       view.showProgress("","");
       trafficModel.getFiscalYear(transportOfficeCode, new TrafficPaymentModel.FiscalYearCallback() {
           @Override
           public void getFiscalYearSuccess(FiscalYearResponse fiscalYearResponse) {
           view.hideProgress();
           view.onFiscalYearFetched(fiscalYearResponse);
           }

           @Override
           public void getFiscalYearFailed(String message) {
             view.hideProgress();
             view.showErrorMsg("Failed",message);
           }

           @Override
           public void onAccessTokenExpired(boolean isTokenExpired) {
             view.hideProgress();
             view.onAccessTokenExpire(isTokenExpired);
           }
       });
    }

    @Override
    public void submitChitPayment(String type, String info, String chassisNumber, String chargedAmount, JsonObject jsonObject) {
        view.showProgress("","");
        // Passes this, so the result arrives in onChitPaymentSuccess, onChitPaymentFailed or
        // onAccessTokenExpired below.
        trafficModel.payTrafficChit(info,type,chassisNumber,chargedAmount,jsonObject,TrafficPaymentPresenter.this);

    }

    @Override
    public void getTrafficProvinceList() {
        view.showProgress("","");
        trafficModel.getTrafficProvinceList(new TrafficPaymentModel.TrafficProvinceCallBack() {
            @Override
            public void getTrafficProvinceListSucces(TrafficProvinceListResponse trafficProvinceListResponse) {
              view.hideProgress();
              view.onTrafficProviceListSuccess(trafficProvinceListResponse);
            }

            @Override
            public void getTrafficProvinceFailed(String message) {
                view.hideProgress();
                view.showErrorMsg("Failed",message);
            }

            @Override
            public void onAccessTokenExpired(boolean isTokenExpired) {
                view.hideProgress();
                view.onAccessTokenExpire(isTokenExpired);

            }
        });
    }

    @Override
    public void getTrafficDistrictList(String provinceCode) {
        view.showProgress("","");
        trafficModel.getTrafficDistrictList(provinceCode, new TrafficPaymentModel.TrafficDistrictCallBack() {
            @Override
            public void getTrafficDistrictListSuccess(TrafficDistrictListResponse trafficDistrictListResponse) {
                view.hideProgress();
                view.onTrafficDistrictListSuccess(trafficDistrictListResponse);
            }

            @Override
            public void getTrafficDistrictListFailed(String message) {
                view.hideProgress();
                view.showErrorMsg("Failed",message);
            }

            @Override
            public void onAccessTokenExpired(boolean isTokenExpired) {
                view.hideProgress();
                view.onAccessTokenExpire(isTokenExpired);

            }
        });
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onChitResponseSuccess(ChitHashResponse chitResponse) {
        view.hideProgress();
        view.onChitDetailsSuccess(chitResponse);
    }

    @Override
    public void onChitRespomseFailed(String message) {
        view.hideProgress();
        view.showErrorMsg("Failed",message);

    }

    @Override
    public void accountsSuccess(ArrayList<AccountDetail> accountDetails) {
        view.hideProgress();
        view.setUpAccounts(accountDetails);
    }

    @Override
    public void accountsFailed(String message) {
        view.hideProgress();
        // Account failures use the title "Error", while every other failure path here uses
        // "Failed".
        view.showErrorMsg("Error",message);
    }

    @Override
    public void onChitPaymentSuccess(ChitPaymentResponse paymentResponse) {
        view.hideProgress();
        view.onChitPaymentSuccess(paymentResponse);
    }

    @Override
    public void onChitPaymentFailed(String failMessage) {
        view.hideProgress();
        view.showErrorMsg("Failed",failMessage);

    }

    /**
     * Shared by the accounts and payment flows. It always calls accessTokenFailed(true), whatever
     * flag arrives, whereas the anonymous callbacks forward their flag to onAccessTokenExpire.
     */
    @Override
    public void onAccessTokenExpired(boolean isTokenExpired) {
        view.hideProgress();
        view.accessTokenFailed(true);
    }
}
