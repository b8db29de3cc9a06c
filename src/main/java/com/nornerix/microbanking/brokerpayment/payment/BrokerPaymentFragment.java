/*
 * Collects a broker payment and submits it through the presenter in stages. onCreate creates the
 * presenter, onCreateView asks it for accounts, and a broker is picked from BrokerListActivity
 * (request 123). Proceed validates the form, builds the request and opens
 * PaymentAuthenticationActivity (request 10001). An authenticated result adds the PIN and asks for
 * the charge, the charge opens a confirmation dialog, and confirming submits the payment, whose
 * response opens a result dialog and possibly the transaction details screen. The broker, the
 * request object and the ordered row map are shared across these stages.
 */
package com.nornerix.microbanking.brokerpayment.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.authPayment.PaymentAuthenticationActivity;
import com.nornerix.microbanking.base.BaseActivity;
import com.nornerix.microbanking.brokerpayment.brokerlist.BrokerListActivity;
import com.nornerix.microbanking.brokerpayment.brokerlist.model.Broker;
import com.nornerix.microbanking.brokerpayment.payment.model.param.BorkerPaymentRequestParam;
import com.nornerix.microbanking.brokerpayment.payment.mvp.BrokerPaymentPresenter;
import com.nornerix.microbanking.brokerpayment.payment.mvp.BrorkerPaymentInterface;
import com.nornerix.microbanking.connectIps.pojo.PaymentDetailsModel;
import com.nornerix.microbanking.databinding.FragmentBrokerPaymentBinding;
import com.nornerix.microbanking.message_dialogs.EnterPinDialogFragment;
import com.nornerix.microbanking.message_dialogs.InfoDialogFragment;
import com.nornerix.microbanking.message_dialogs.PaymentConfirmationFragment;
import com.nornerix.microbanking.model.AccountDetail;
import com.nornerix.microbanking.model.AccountMode;
import com.nornerix.microbanking.model.DaoSession;
import com.nornerix.microbanking.model.connectIps.BankTransferResponse;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.topupAll.selectAccount.CustomAccountSpinner;
import com.nornerix.microbanking.transactiondetails.TransactionDetailsActivity;
import com.nornerix.microbanking.utilities.Constant;
import com.nornerix.microbanking.utilities.DialogAuthenticationFragment;
import com.nornerix.microbanking.utilities.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BrokerPaymentFragment extends Fragment implements BrorkerPaymentInterface.View {
    public final String TAG = "BROKER_PAYMENT";
    FragmentBrokerPaymentBinding binding;
    DaoSession daoSession;
    TmkSharedPreferences tmkSharedPreferences;
    BrorkerPaymentInterface.Presenter presenter;
    MaterialDialog progressDialog;
    /**
     * Set only from the broker list result and null until then; isValid rejects null, and later
     * stages read its code and name.
     */
    Broker broker;
    /**
     * Built when Proceed is pressed, then filled in over later stages: the PIN after
     * authentication and the charge after the charge fetch. Those callbacks assume it already
     * exists.
     */
    BorkerPaymentRequestParam borkerPaymentRequestParam;
    /**
     * Insertion-ordered label-to-value rows, used for the confirmation dialog and then, with a
     * transaction identifier appended, for the details screen.
     */
    Map<String, String> stringStringMap = new LinkedHashMap<>();
    /**
     * Account number to account, for non-loan accounts only; its key order sets the spinner
     * entries.
     */
    Map<String, AccountDetail> accountDetailMap = new LinkedHashMap<>();
    /**
     * Changed by the custom spinner's listener and by each account fetch; the request takes its
     * account number from spinnerAccount, not from this field.
     */
    private AccountDetail selectedAccount = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAO session comes from the application object, so the app's Application must be
        // MoboScanApplication or this cast fails.
        daoSession = ((MoboScanApplication) getContext().getApplicationContext()).getDaoSession();
        tmkSharedPreferences = new TmkSharedPreferences(getContext());
        // The instance is not kept here; presenter is assigned only through setPresenter, and
        // onCreateView needs it set before it calls getAccounts.
        new BrokerPaymentPresenter(daoSession, tmkSharedPreferences, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_broker_payment, container, false);
        // Accounts are requested before the listeners are set; the result arrives in
        // onAccountFectchedSuccess, which fills both account widgets.
        presenter.getAccounts();
        binding.tvBrokerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.hideKeyboard(getActivity());
                // Request code 123 is matched in onActivityResult, which reads the chosen broker
                // from JSON.
                startActivityForResult(new Intent(getActivity(), BrokerListActivity.class), 123);
            }
        });
        binding.btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isValid fails when broker is null, so broker.getCode() below is reached only
                // after a broker has been picked.
                if (presenter.isValid()) {
                    // Values are read from the form now, before authentication, so later edits do
                    // not reach this request; remarks become an empty string when blank.
                    borkerPaymentRequestParam = new BorkerPaymentRequestParam(
                            Utility.getValueFromSpinner(binding.spinnerAccount),
                            binding.etAmounts.getText().toString(),
                            broker.getCode(),
                            binding.etClientName.getText().toString(),
                            binding.etClientId.getText().toString(),
                            binding.etMobileNumber.getText().toString(),
                            (!TextUtils.isEmpty(binding.etRemarks.getText().toString()) ? binding.etRemarks.getText().toString() : "")
                    );
                    // Request code 10001: only a result whose isAuthenticated extra is true
                    // continues to the charge step.
                    startActivityForResult(new Intent(getContext(), PaymentAuthenticationActivity.class), 10001);
                }
            }
        });
        return binding.getRoot();
    }

    private void showEnterPinDialog(BorkerPaymentRequestParam borkerPaymentRequestParam) {
        EnterPinDialogFragment enterPinDialogFragment = EnterPinDialogFragment.newInstance();
        enterPinDialogFragment.setOnPinEnterSuccessListener(new EnterPinDialogFragment.OnPinEnterSuccessListener() {
            @Override
            public void onPinFetched(String pin) {
                enterPinDialogFragment.dismissAllowingStateLoss();
                borkerPaymentRequestParam.setmPin(pin);
                presenter.getCharge(broker.getCode(), borkerPaymentRequestParam.getAmount());

            }

            @Override
            public void onCancelClicked() {
                enterPinDialogFragment.dismissAllowingStateLoss();
            }
        });

        enterPinDialogFragment.show(getChildFragmentManager(), "");

    }

    private void showFingerPrintAunthentication(BorkerPaymentRequestParam borkerPaymentRequestParam) {
        DialogAuthenticationFragment authenticationFragment = new DialogAuthenticationFragment();
        authenticationFragment.setOnFingerSelectionListener(new DialogAuthenticationFragment.OnFingerSelectionListener() {
            @Override
            public void onFingerAcceptSuccess(String pin) {
                authenticationFragment.dismissAllowingStateLoss();

                borkerPaymentRequestParam.setmPin(pin);
                presenter.getCharge(broker.getCode(), borkerPaymentRequestParam.getAmount());

            }

            @Override
            public void onFingerAcceptFailure(String errorMesage) {
                authenticationFragment.dismissAllowingStateLoss();
                showSnackBar(errorMesage);
            }
        });

        authenticationFragment.show(getChildFragmentManager(), "");

    }

    @Override
    public void setPresenter(BrorkerPaymentInterface.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProgress(String title, String msg) {
        // The dialog is created once and reused, so the title and message of later calls are not
        // applied.
        if (progressDialog == null) progressDialog = Utility.showProgressDialog(getActivity(), title, msg);
        else progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void showErrorMsg(String title, String errorMsg) {
        // Any exception while showing the dialog is printed and dropped.
        try {
            Utility.showInfoDialog(getActivity(), title, errorMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showSuccessSms(String msg) {

    }

    @Override
    public void clearFields() {

    }

    @Override
    public void accessTokenFailed(boolean expired) {
        // With true, the token is marked expired in preferences, and dismissing the info dialog
        // asks the hosting BaseActivity for its lock screen, tagged with this class's simple name;
        // false does nothing.
        if (expired) {
            new TmkSharedPreferences(getActivity()).setTokenExpired(true);
            Utility.showInfoDialog(getActivity(), "Session Expired", "Your session has expired. Please login again to continue.").setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The cast assumes a BaseActivity host; any exception here, including a
                    // missing activity, is printed and ignored.
                    try {
                        ((BaseActivity) getActivity()).showLockScreen(BrokerPaymentFragment.class.getSimpleName());
                        dialogInterface.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initToolbar() {
    }

    @Override
    public void onAccessTokenExpired(boolean expired) {

    }


    @Override
    public void onAccountFectchedSuccess(ArrayList<AccountDetail> accountDetails) {
        binding.customerSpinner.setSelectedAccount(false, accountDetails);
        // This listener keeps selectedAccount in step with the custom spinner's choice.
        binding.customerSpinner.onAccountSelectedListener(new CustomAccountSpinner.onAccountSelected() {
            @Override
            public void accountSelected(AccountDetail accountDetail) {
                selectedAccount = accountDetail;
            }
        });
        // Cleared first so a repeated fetch keeps no stale accounts. Loan accounts are left out,
        // and a repeated account number keeps its first position but takes the later detail.
        accountDetailMap.clear();
        for (AccountDetail details : accountDetails) {
            if (details.getAccountMode() != AccountMode.LOAN)
                accountDetailMap.put(details.getAccountNumber(), details);
        }
        // Entries follow the map order, so spinner position 0 is the first non-loan account
        // number.
        Utility.setValueToSpinner(getActivity(), binding.spinnerAccount, accountDetailMap.keySet().toArray(new String[accountDetailMap.size()]), "");
        // selectedAccount takes index 0 of the full list, which can be a loan account, while
        // spinner position 0 is the first non-loan number; an empty list leaves both unchanged.
        if (accountDetails.size() > 0) {
            selectedAccount = accountDetails.get(0);
            binding.spinnerAccount.setSelection(0);
        }
    }


    @Override
    public boolean isValid() {
        // Every check runs instead of stopping at the first failure, so each failing field
        // triggers its own snackbar, and the result is false if any check failed.
        boolean isValid = true;
        // A spinner value equal to "Select Account", ignoring case, counts as no account chosen.
        if (Utility.getValueFromSpinner(binding.spinnerAccount).equalsIgnoreCase("Select Account")) {
            isValid = false;
            showSnackBar("Please , Select Account");
        }
        if (broker == null) {
            isValid = false;
            showSnackBar("Please , Select Broker");
        }
        if (TextUtils.isEmpty(binding.etClientName.getText())) {
            isValid = false;
            showSnackBar("Client name is required");
        }
        if (TextUtils.isEmpty(binding.etClientId.getText())) {
            isValid = false;
            showSnackBar("Client Id is required");
        }
        if (TextUtils.isEmpty(binding.etMobileNumber.getText())) {
            isValid = false;
            showSnackBar("Mobile Number is required");
        }
        if (TextUtils.isEmpty(binding.etAmounts.getText())) {
            isValid = false;
            showSnackBar("Amount is fequired");
        }
        return isValid;
    }

    @Override
    public void onChargeFetchedSuccess(Double charge) {
        // The charge is stored on the same request object that the confirmation dialog shows and
        // that is later submitted.
        borkerPaymentRequestParam.setCharge(charge);
        showConfirmationDialog(borkerPaymentRequestParam);
    }

    @Override
    public void showOnPaymentSuccess(BankTransferResponse bankTransferResponse) {
        // The green result needs both detail and its status to be non-null; otherwise the red
        // failure dialog is shown, with fixed texts for any null message or details.
        if (bankTransferResponse.getDetail() != null && bankTransferResponse.getDetail().getTransactionStatus() != null) {
            InfoDialogFragment.Message message = new InfoDialogFragment.Message(
                    bankTransferResponse.getMessage() != null ? bankTransferResponse.getMessage() : "",
                    bankTransferResponse.getDetails(),
                    R.color.greenLight,
                    R.drawable.ic_action_check,
                    bankTransferResponse.getDetail().getTransactionStatus().toLowerCase() != null ? bankTransferResponse.getDetail().getTransactionStatus().toLowerCase() : "success");
            InfoDialogFragment infoDialogFragment = InfoDialogFragment.newInstance(message);
            infoDialogFragment.setOnClickListener(new InfoDialogFragment.OnClickListener() {
                @Override
                public void onProceedClick() {
                    infoDialogFragment.dismissAllowingStateLoss();
                    clearFields();
                    // The identifier is appended after the rows left by showConfirmationDialog, so
                    // the details screen shows those rows plus this one. An "ambiguous" status, in
                    // any case, ends at this dialog without opening the details screen.
                    stringStringMap.put("Transaction Identifier", bankTransferResponse.getDetail().getTransactionIdentifier());
                    if (!bankTransferResponse.getDetail().getTransactionStatus().equalsIgnoreCase("ambiguous")) {
                        makeTransition(stringStringMap, bankTransferResponse);
                    }
                }

                @Override
                public void onCancelClick() {
                    infoDialogFragment.dismissAllowingStateLoss();
                }
            });
            infoDialogFragment.show(getChildFragmentManager(), "");

        } else {
            // Fallback texts replace a null message or null details, and the status label is fixed
            // to "fail"; both buttons only close the dialog.
            InfoDialogFragment.Message message = new InfoDialogFragment.Message(
                    bankTransferResponse.getMessage() != null ? bankTransferResponse.getMessage() : "Transaction Failed!!",
                    bankTransferResponse.getDetails() != null ? bankTransferResponse.getDetails() : "Your Transaction has been failed . Please , try again Later.",
                    R.color.colorRed,
                    R.drawable.ic_action_remove,
                    "fail");
            InfoDialogFragment infoDialogFragment = InfoDialogFragment.newInstance(message);
            infoDialogFragment.setOnClickListener(new InfoDialogFragment.OnClickListener() {
                @Override
                public void onProceedClick() {
                    infoDialogFragment.dismissAllowingStateLoss();
                }

                @Override
                public void onCancelClick() {
                    infoDialogFragment.dismissAllowingStateLoss();
                }
            });
            infoDialogFragment.show(getChildFragmentManager(), "");
        }
    }

    private void makeTransition(Map<String, String> stringStringMap, BankTransferResponse bankTransferResponse) {
        Gson gson = new Gson();
        // The row map is wrapped in a PaymentDetailsModel and passed as JSON under the "broker"
        // extra.
        PaymentDetailsModel detailsModel = new PaymentDetailsModel("6887890800989789890980890", stringStringMap);
        startActivity(new Intent(getActivity(), TransactionDetailsActivity.class).putExtra("broker", gson.toJson(detailsModel)));

    }

    private void showConfirmationDialog(BorkerPaymentRequestParam borkerPaymentRequestParam) {

        // Keys are the row labels, and put order is display order. "Amount " with its trailing
        // space is its own key. Rows of an earlier payment are cleared first.
        stringStringMap.clear();
        stringStringMap.put("Broker Name", broker.getName());
        stringStringMap.put("Client Name", borkerPaymentRequestParam.getClientName());
        stringStringMap.put("Client Id", borkerPaymentRequestParam.getClientId());
        stringStringMap.put("Mobile Number", borkerPaymentRequestParam.getMobileNumber());
        stringStringMap.put("Account No", borkerPaymentRequestParam.getAccountNumber());
        stringStringMap.put("Amount ", borkerPaymentRequestParam.getAmount());
        // The charge must already be set, as onChargeFetchedSuccess does, or toString fails on
        // null.
        stringStringMap.put("Charge", borkerPaymentRequestParam.getCharge().toString());
        Gson gson = new Gson();
        // Gson writes the map in iteration order, so the dialog receives the rows in the order
        // they were put.
        String jsonString = gson.toJson(stringStringMap);

        PaymentConfirmationFragment paymentDialogeFragment = PaymentConfirmationFragment.newInstance(jsonString);
        paymentDialogeFragment.setOnPaymentCinfirmationDialogListener(new PaymentConfirmationFragment.OnPaymentCinfirmationDialogListener() {
            @Override
            public void onProceed() {
                paymentDialogeFragment.dismissAllowingStateLoss();
                // The same request object, now holding account, amount, client data, PIN and
                // charge, is submitted; cancelling submits nothing.
                presenter.proceedBrokerPayment(borkerPaymentRequestParam);
            }

            @Override
            public void onCancel() {
                paymentDialogeFragment.dismissAllowingStateLoss();
            }
        });
        paymentDialogeFragment.show(getChildFragmentManager(), "");
    }

    private void showSnackBar(String message) {
        // Anchored to the binding's rootLayout, so it needs onCreateView to have run.
        Snackbar.make(binding.rootLayout, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked broker arrives as JSON in the "broker" extra; a result without data or
        // without that extra leaves any earlier broker in place.
        if (requestCode == 123 && data != null && data.getStringExtra("broker")!=null ) {
            broker = new Gson().fromJson(data.getStringExtra("broker"), Broker.class);
            binding.tvBrokerName.setText(broker.getName());
        }

        // A result without data, or with isAuthenticated false, ends the flow silently. Otherwise
        // the PIN returned under Constant.MPIN goes into the request built on Proceed, and then
        // the charge for the broker and amount is requested.
        if (requestCode == 10001 && data!=null){
            boolean isAuthenticated = data.getBooleanExtra(Constant.isAuthenticated,false);
            String microPin = data.getStringExtra(Constant.MPIN);

            if (isAuthenticated){
                borkerPaymentRequestParam.setmPin(microPin);
                presenter.getCharge(broker.getCode(), borkerPaymentRequestParam.getAmount());
            }
        }

    }
}
