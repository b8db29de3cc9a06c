/*
 * Declares both sides of the traffic chit payment screen in the model-view-presenter pattern. The
 * presenter takes the user's input, asks for provinces, districts, fiscal years, accounts and
 * chits, and submits the payment. The view receives each kind of result through its own callback.
 * Only the signatures are fixed here, so a change to one side means changing every class that
 * implements it.
 */
package com.nornerix.microbanking.trafficPayment.mvp;

import com.google.gson.JsonObject;
import com.nornerix.microbanking.base.BaseView;
import com.nornerix.microbanking.government.pojo.FiscalYearResponse;
import com.nornerix.microbanking.model.AccountDetail;
import com.nornerix.microbanking.trafficPayment.pojo.ChitHashResponse;
import com.nornerix.microbanking.trafficPayment.pojo.ChitPaymentResponse;
import com.nornerix.microbanking.trafficPayment.pojo.districtModel.TrafficDistrictListResponse;
import com.nornerix.microbanking.trafficPayment.pojo.provinceModel.TrafficProvinceListResponse;

import java.util.ArrayList;

/**
 * Contract of the traffic chit payment screen.
 */
public interface TrafficPaymentInteract {

    /**
     * Extends BaseView, so a ServerCallback built with this view can hide its progress, show
     * failures through showErrorMsg and report a refused token through accessTokenFailed.
     */
    interface View extends BaseView {
        void setPresenter(Presenter presenter);

        boolean isValid();

        void initToolbar();

        void clearFields();

        void initViews();

        void onChitDetailsSuccess(ChitHashResponse chitHashResponse);

        void setUpAccounts(ArrayList<AccountDetail> accountDetails);

        void onChitPaymentSuccess(ChitPaymentResponse chitPaymentResponse);

        void onFiscalYearFetched(FiscalYearResponse fiscalYearResponse);

        void onTrafficChitDetailResoponceSuccess(ChitHashResponse trafficChitHashResponse);

        void onTrafficProviceListSuccess(TrafficProvinceListResponse trafficProvinceListResponse);

        void onTrafficDistrictListSuccess(TrafficDistrictListResponse trafficDistrictListResponse);

        void showSuccessSms(String msg);

        void onAccessTokenExpire(Boolean expired);
    }

    interface Presenter {
        void initToolbar();

        void initViews();

        boolean isValid();

        /**
         * Every lookup field goes as a string. The View's two methods that take a ChitHashResponse
         * are where a found chit can arrive.
         */
        void getChitDetails(String type, String info, String fiscalYear, String category, String chasiNumber, String name);

        void getAccounts();

        void getFiscalYear(String transportOfficeCode);

        /**
         * chargedAmount goes as text, and jsonObject carries the rest of the request as Gson's
         * tree type.
         */
        void submitChitPayment(String type, String info, String chassisNumber, String chargedAmount, JsonObject jsonObject);

        void getTrafficProvinceList();

        void getTrafficDistrictList(String provinceCode);

        void onDestroy();
    }
}
