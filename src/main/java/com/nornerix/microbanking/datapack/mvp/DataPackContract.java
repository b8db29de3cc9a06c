/*
 * Declares what the data pack screen and its presenter call on each other. The presenter loads
 * accounts and packages, pays and sets a favourite, and the view receives the accounts, the
 * package details and the payment response.
 */
package com.nornerix.microbanking.datapack.mvp;

import com.nornerix.microbanking.base.BaseView;
import com.nornerix.microbanking.datapack.pojo.DataPackPackageDetails;
import com.nornerix.microbanking.datapack.pojo.DataPackPayResponse;
import com.nornerix.microbanking.model.AccountDetail;
import com.nornerix.microbanking.model.ServiceDetail;

import java.util.ArrayList;
import java.util.HashMap;

public interface DataPackContract {

    interface View extends BaseView {
        void setUpAccounts(ArrayList<AccountDetail> accounts);

        void setUpPackages(DataPackPackageDetails dataPackPackageDetails);

        void showSuccess(DataPackPayResponse dataPackPayResponse);

        boolean isValid();

        void setPresenter(Presenter presenter);

        void showSuccessSms(String message);

        void clearFields();

        void initToolbar();

        void initViews();
    }

    interface Presenter {
        boolean isValid();

        void setFavourite(ServiceDetail serviceDetail, boolean isFavourite);

        /**
         * DataPackPresenter copies every hashResponse entry into the request body before the
         * payment fields, so this map carries what the package lookup returned.
         */
        void dataPackPay(ServiceDetail serviceDetail, AccountDetail accountDetail, String mobileNumber, String amount,
                         String mPin, HashMap<String, String> hashResponse);

        void initViews();

        void getAccounts();

        void getPackages(String uniqueIdentifier);
    }
}
