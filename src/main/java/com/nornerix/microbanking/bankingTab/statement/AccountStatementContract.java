/*
 * Declares the two sides of the statement screen. The view draws the fields, the accounts and the
 * statement, and it also carries BaseView's progress and error calls. The presenter fetches the
 * accounts and the statement, and it passes form checks and view setup back to the view.
 */
package com.nornerix.microbanking.bankingTab.statement;

import com.nornerix.microbanking.base.BaseView;
import com.nornerix.microbanking.model.AccountDetail;
import com.nornerix.microbanking.model.MiniStatementDetail;

import java.util.ArrayList;

public interface AccountStatementContract {

    interface View extends BaseView {
        void initToolbar();

        void setPresenter(Presenter presenter);

        void showSuccessSms(String msg);

        /**
         * Null when the server has no statement for the account.
         */
        void showStatement(MiniStatementDetail miniStatementDetail);

        void initViews();

        boolean isFormValid();

        void setUpAccounts(ArrayList<AccountDetail> accountDetails);

        void clearFields();
    }

    interface Presenter {
        boolean isFormValid();

        void getStatement(String accountNumber, String mPin);

        void getAccounts();

        void initViews();
    }
}
