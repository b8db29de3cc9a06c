/*
 * Groups the broker payment screen's view and presenter contracts. The view receives its presenter
 * through setPresenter, and the presenter is asked for accounts, a charge and the payment. The
 * view has callbacks that take an account list, a charge as a Double and a BankTransferResponse.
 */
package com.nornerix.microbanking.brokerpayment.payment.mvp;

import com.nornerix.microbanking.base.BaseView;
import com.nornerix.microbanking.brokerpayment.payment.model.param.BorkerPaymentRequestParam;
import com.nornerix.microbanking.model.AccountDetail;
import com.nornerix.microbanking.model.connectIps.BankTransferResponse;

import java.util.ArrayList;

public interface BrorkerPaymentInterface {

    interface View extends BaseView {
        void setPresenter(Presenter presenter);

        void showSuccessSms(String msg);

        void clearFields();

        void initViews();

        void initToolbar();

        void onAccessTokenExpired(boolean expired);

        void onAccountFectchedSuccess(ArrayList<AccountDetail> accountDetails);

        boolean isValid();

        void onChargeFetchedSuccess(Double charge);

        void showOnPaymentSuccess(BankTransferResponse bankTransferResponse);
    }

    interface Presenter {
        void getAccounts();

        boolean isValid();

        /**
         * Both values arrive as Strings, so parsing the amount is left to the implementation.
         */
        void getCharge(String brokerCode, String amount);

        void proceedBrokerPayment(BorkerPaymentRequestParam borkerPaymentRequestParam);
    }
}
