/*
 * Runs a two-stage traffic chit payment. In the first stage, the user enters a chit number and
 * picks a fiscal year, a province and, for some provinces, a district; these are sent to the
 * presenter for a lookup. When the lookup succeeds, isPayment switches the same proceed button to
 * the second stage: the user chooses an account, checks a confirmation dialog and authenticates,
 * and the payment is submitted. The presenter answers through the View callbacks. Province,
 * district and authentication results come back through onActivityResult as request-coded intents.
 * The shared fields hold the chit response and the selections between these steps.
 */
package com.nornerix.microbanking.trafficPayment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nornerix.microbanking.ConfirmDialog.ConfirmDataDialog;
import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.authPayment.PaymentAuthenticationActivity;
import com.nornerix.microbanking.base.BaseActivity;
import com.nornerix.microbanking.databinding.ActivityTrafficPaymentFragmentBinding;
import com.nornerix.microbanking.government.pojo.FiscalYear;
import com.nornerix.microbanking.government.pojo.FiscalYearResponse;
import com.nornerix.microbanking.main.MainActivity;
import com.nornerix.microbanking.message_dialogs.EnterPinDialogFragment;
import com.nornerix.microbanking.message_dialogs.FingerPrintDialogFragment;
import com.nornerix.microbanking.model.AccountDetail;
import com.nornerix.microbanking.model.AccountMode;
import com.nornerix.microbanking.model.DaoSession;
import com.nornerix.microbanking.model.ServiceDetail;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.remittance.send_money.successactivity.RemittanceResponseActivity;
import com.nornerix.microbanking.response.pojo.CommonResponseDetails;
import com.nornerix.microbanking.topupAll.selectAccount.CustomAccountSpinner;
import com.nornerix.microbanking.trafficPayment.mvp.TrafficPaymentInteract;
import com.nornerix.microbanking.trafficPayment.mvp.TrafficPaymentPresenter;
import com.nornerix.microbanking.trafficPayment.pojo.ChitHashResponse;
import com.nornerix.microbanking.trafficPayment.pojo.ChitPaymentDetails;
import com.nornerix.microbanking.trafficPayment.pojo.ChitPaymentResponse;
import com.nornerix.microbanking.trafficPayment.pojo.districtModel.TrafficDistrictDetails;
import com.nornerix.microbanking.trafficPayment.pojo.districtModel.TrafficDistrictListResponse;
import com.nornerix.microbanking.trafficPayment.pojo.provinceModel.TrafficProvinceListDetails;
import com.nornerix.microbanking.trafficPayment.pojo.provinceModel.TrafficProvinceListResponse;
import com.nornerix.microbanking.utilities.Constant;
import com.nornerix.microbanking.utilities.CustomProgressDialogFragment;
import com.nornerix.microbanking.utilities.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

/**
 * Besides the View contract, the fragment is also the item-selected listener of the plain account
 * spinner, so onItemSelected below keeps selectedAccount in step with that spinner.
 */
public class TrafficPaymentFragment extends Fragment implements TrafficPaymentInteract.View, AdapterView.OnItemSelectedListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Argument key under which getInstance stores the Parceler-wrapped ServiceDetail and onCreate
     * reads it back.
     */
    private static final String SERVICE = "service";

    /**
     * JSON payload for the payment submission. It stays null until the confirm dialog's proceed
     * runs showUsePinOrFingerPrintDialog, and the authentication result then adds mPin to it
     * before submitting.
     */
    JsonObject object;
    ActivityTrafficPaymentFragmentBinding binding;
    TrafficPaymentInteract.Presenter presenter;
    ChitHashResponse chitHashResponse;
    ChitPaymentDetails chitPaymentDetails;
    ArrayList<AccountDetail> accountDetails;
    private ServiceDetail serviceDetail;

    TrafficProvinceListResponse trafficProvinceListResponse;
    TrafficDistrictListResponse trafficDistrictListResponse;
    TrafficProvinceListDetails provinceListDetails;
    TrafficDistrictDetails trafficDistrictDetails;
    /**
     * Amount plus charge, set only by onTrafficChitDetailResoponceSuccess. For example, amount
     * "500" and charge "25" give 525. It fills the Total Amount row of the confirmation dialog.
     */
    int totalAmount;
    String charge;
    /**
     * provinceId and districtId come from the picker results and are sent both with the lookup and
     * in the payment payload. districtId is reset on each province pick and remains null when the
     * province has no districts.
     */
    String chitNumber,districtId,provinceId;
    /**
     * Copied from the chosen province; decides whether the district row is shown and the district
     * list is fetched.
     */
    boolean isDistrict;
    /**
     * Display text of the selected fiscal year spinner item, captured when the lookup is sent and
     * reused in the payment payload.
     */
    String fiscalYear;
    int year;
    Calendar calendar;
    /**
     * Replaced by onFiscalYearFetched only when the response holds a non-empty list;
     * getFiscalYearValue searches it to turn a display string into its value.
     */
    List<FiscalYear> fiscalYearList = new ArrayList<>();
    /**
     * Value of the last fiscal year matched by getFiscalYearValue. It is kept across calls, so a
     * failed match returns the earlier result.
     */
    String fiscalYearValue = "";

    /**
     * Filled from Utility.getFhysicalYear when the view is built. The proceed handler and the
     * payment success callback declare local maps with the same name that shadow this field.
     */
    Map<String, String> stringStringMap = new LinkedHashMap<>();
    /**
     * False while the chit lookup is pending and set to true once chit details arrive. It picks
     * the branch of the proceed click and of isValid, and nothing in this class sets it back to
     * false.
     */
    private boolean isPayment = false;


    /**
     * accountMap and accountDetailMap are filled together with the same keys in the same insertion
     * order. That way, a spinner position maps to the same account in both, with the -1
     * placeholder always first.
     */
    Map<Long, String> accountMap = new LinkedHashMap<>();
    Map<Long, AccountDetail> accountDetailMap = new LinkedHashMap<>();

    /**
     * Set either by the custom account spinner callback or by onItemSelected; it is null until an
     * account is chosen and after the placeholder is picked.
     */
    AccountDetail selectedAccount;
    private String mParam1;
    private String mParam2;
    private TmkSharedPreferences tmkSharedPreferences;
    private DaoSession daoSession;
    CustomProgressDialogFragment customProgressDialogFragment;
    /**
     * Request codes that route the province and district picker results in onActivityResult. The
     * authentication screen uses the literal 10001 instead.
     */
    int trafficProvinceRequestCode = 400;
    int trafficDistrictRequestCode = 250;

    /**
     * Factory that wraps the ServiceDetail with Parceler into the arguments bundle, so onCreate
     * can restore it.
     */
    public static TrafficPaymentFragment getInstance(ServiceDetail serviceDetail) {
        TrafficPaymentFragment fragment = new TrafficPaymentFragment();
        Bundle args = new Bundle();
        args.putParcelable(SERVICE, Parcels.wrap(serviceDetail));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            serviceDetail = Parcels.unwrap(getArguments().getParcelable(SERVICE));
        }
        // The DAO session is taken from the application object, so the application context must be
        // a MoboScanApplication or the cast fails.
        daoSession = ((MoboScanApplication) getContext().getApplicationContext()).getDaoSession();
        tmkSharedPreferences = new TmkSharedPreferences(getContext());
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        accountDetails = new ArrayList<>();
        // The result is not kept here. The presenter field is assigned only through setPresenter,
        // and the calls that follow rely on it having been set by this point.
        new TrafficPaymentPresenter(getActivity(), daoSession, tmkSharedPreferences, this);
        // Fiscal years and provinces are requested up front. Until the province list arrives, the
        // province row click does nothing.
        presenter.getFiscalYear(serviceDetail.getUniqueIdentifier());
        presenter.getTrafficProvinceList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The details section starts hidden and is only revealed by a successful chit lookup.
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_traffic_payment_fragment, container, false);
        stringStringMap = Utility.getFhysicalYear();
        binding.detailsPart.setVisibility(View.GONE);
        // Opens the province list screen with the stored province details as an extra. The chosen
        // item comes back as JSON under trafficProvinceRequestCode.
        binding.provinceListItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(trafficProvinceListResponse!=null){
                    Intent intent = new Intent(getContext(),TrafficProvinceListActivity.class);
                    intent.putExtra("provinceItems", trafficProvinceListResponse.getDetails());
                    startActivityForResult(intent,trafficProvinceRequestCode);
                }
            }
        });
        // The district list exists only after a province flagged isDistrict was picked and its
        // district fetch returned; before that, this click does nothing.
        binding.districtNoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(trafficDistrictListResponse!=null){
                    Intent intent = new Intent(getContext(),DistrictListActivity.class);
                    intent.putExtra("districtItems", trafficDistrictListResponse.getDetails());
                    startActivityForResult(intent,trafficDistrictRequestCode);
                }
            }
        });
        // One button serves both stages: before a lookup it sends the chit query, and afterwards
        // it opens the confirmation dialog for payment.
        binding.asProceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation is delegated to the presenter, and this fragment's own isValid
                // applies stage-specific checks.
                if (presenter.isValid()) {
                    if (!isPayment) {
                        // The chit number and the fiscal year display text are stored in fields
                        // because the payment payload built later reads them again.
                        chitNumber = binding.etChitNumber.getText().toString();
                        fiscalYear = binding.spinnerPhysicalYear.getSelectedItem().toString();
                        String ficalYearValue = getFiscalYearValue();
                        Log.d("TrafficPaymentFragment", "ficalYearValue" + ficalYearValue);

                        // Sends the lookup with the fiscal year in both display and value form
                        // plus the province and district codes; districtId may be null here.
                        presenter.getChitDetails(serviceDetail.getUniqueIdentifier(), chitNumber, fiscalYear,ficalYearValue,provinceId,districtId);

                    }
                    else{
                        // Rows appear in the confirmation dialog in insertion order, and Total
                        // Amount comes from the amount and charge sum worked out when the traffic
                        // chit details arrived.
                        LinkedHashMap stringStringMap = new LinkedHashMap();
                        stringStringMap.put("Customer name", chitHashResponse.getCustomerName());
                            stringStringMap.put("Account number", selectedAccount.getAccountNumber());
                            stringStringMap.put("Amount", chitHashResponse.getAmount());
                            stringStringMap.put("Charge", chitHashResponse.getCharge());
                            stringStringMap.put("Total Amount", String.valueOf(totalAmount));
                        ConfirmDataDialog confirmDataDialog = new ConfirmDataDialog(stringStringMap, "mbank/serviceIcon/" + serviceDetail.getIcon());
                        confirmDataDialog.show(getChildFragmentManager(),"");
                        // Confirming in the dialog leads on to building the payload and starting
                        // authentication; cancelling leaves the fragment in the payment stage.
                        confirmDataDialog.setOnProceedListener(new ConfirmDataDialog.ProceedListener() {
                            @Override
                            public void onProceedClicked() {
                                showUsePinOrFingerPrintDialog();
                            }
                        });
                    }
                }
            }
        });
        binding.etChitNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the chit number error set by isValid as soon as the user edits the field.
                binding.chitNumbertET.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return binding.getRoot();
    }

    /**
     * Matches the spinner's display text against fiscalYearList ignoring case and stops at the
     * first match. If none matches, the value from an earlier call is returned.
     */
    private String getFiscalYearValue() {
        String selectedFiscalYear = binding.spinnerPhysicalYear.getSelectedItem().toString();
        for(FiscalYear fiscalYearItem : fiscalYearList){
            if(fiscalYearItem.getDisplay().equalsIgnoreCase(selectedFiscalYear)){
                fiscalYearValue = fiscalYearItem.getValue();
                break;
            }
        }
        return fiscalYearValue;
    }

    /**
     * Builds the payment payload from the chit response and the stored lookup inputs, then starts
     * PaymentAuthenticationActivity with request code 10001. The mPin property is added only when
     * that result comes back.
     */
    private void showUsePinOrFingerPrintDialog() {
        object = new JsonObject();
        object.addProperty("amount", chitHashResponse.getAmount());
        object.addProperty("charge", chitHashResponse.getCharge());
        object.addProperty("hashCharge", chitHashResponse.getHashCharge());
        object.addProperty("billerCode", chitHashResponse.getBillerCode());
        object.addProperty("fiscalYear",fiscalYear);
        object.addProperty("fiscalYearValue",fiscalYearValue);
        object.addProperty("province",provinceId);
        object.addProperty("district",districtId);
        object.addProperty("chitNumber",chitNumber);
        startActivityForResult(new Intent(getContext(), PaymentAuthenticationActivity.class), 10001);
    }

    /**
     * Fingerprint path: success submits the payment with the PIN supplied by the dialog, failure
     * shows a toast, and choosing mPin switches to the PIN entry dialog. On this path the payload
     * has no mPin property, so the PIN travels only as a separate argument.
     */
    private void showUsePinOrFingerprint() {
        final FingerPrintDialogFragment fingerPrintDialogFragment = FingerPrintDialogFragment.newInstance("");
        fingerPrintDialogFragment.setOnFingerPrintListener(new FingerPrintDialogFragment.OnFingerPrintListener() {
            @Override
            public void onPinAccessSuccess(String mPin) {
                fingerPrintDialogFragment.dismissAllowingStateLoss();
                if (serviceDetail != null) {
                    presenter.submitChitPayment(serviceDetail.getUniqueIdentifier(), chitHashResponse.getAmount(), selectedAccount.getAccountNumber(), mPin,object);
                }
            }

            @Override
            public void onPinAccessFaild(String message) {
                fingerPrintDialogFragment.dismissAllowingStateLoss();
                showToastMessage(message);
            }

            @Override
            public void onUsemPin() {
                fingerPrintDialogFragment.dismissAllowingStateLoss();
                showUsePinDialogue();
            }

        });
        fingerPrintDialogFragment.show(getChildFragmentManager(), "");
    }

    private void showToastMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * PIN entry dialog. A fetched PIN submits the payment with the same payload and arguments as
     * the fingerprint path, and cancel simply closes the dialog.
     */
    private void showUsePinDialogue() {
        final EnterPinDialogFragment enterPinDialogFragment = EnterPinDialogFragment.newInstance();
        enterPinDialogFragment.setOnPinEnterSuccessListener(new EnterPinDialogFragment.OnPinEnterSuccessListener() {
            @Override
            public void onPinFetched(String mPin) {
                enterPinDialogFragment.dismissAllowingStateLoss();
                if (serviceDetail != null) {
                    presenter.submitChitPayment(serviceDetail.getUniqueIdentifier(), chitHashResponse.getAmount(), selectedAccount.getAccountNumber(), mPin,object);
                }
            }

            @Override
            public void onCancelClicked() {
                enterPinDialogFragment.dismissAllowingStateLoss();
            }
        });
        enterPinDialogFragment.show(getChildFragmentManager(), "");
    }

    @Override
    public void setPresenter(TrafficPaymentInteract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProgress(String title, String message) {
        // The returned dialog is kept so that hideProgress can dismiss it; one shown before is dismissed first.
        hideProgress();
        customProgressDialogFragment = Utility.showCustomDialog((AppCompatActivity) getActivity());
    }

    /**
     * Dismisses the last progress dialog shown, if any; it is safe to call before any dialog was
     * shown.
     */
    @Override
    public void hideProgress() {
        if (customProgressDialogFragment != null) {
            customProgressDialogFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public void showErrorMsg(String title, String message) {
        Utility.showInfoDialog(getContext(), title, message);
    }

    /**
     * Marks the token as expired in preferences and shows a session-expired dialog. When it is
     * dismissed, the hosting BaseActivity is asked to show its lock screen, tagged with this
     * class's simple name. A failed cast or call there is caught and printed.
     */
    @Override
    public void accessTokenFailed(boolean isFailed) {
        if (isFailed) {
            TmkSharedPreferences tmkSharedPreferences = new TmkSharedPreferences(getContext());
            tmkSharedPreferences.setTokenExpired(true);
            Utility.showInfoDialog(getContext(), getString(R.string.sessionExpired), getString(R.string.sessionExpired_msg))
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    try {
                        dialogInterface.dismiss();
                        ((BaseActivity) getActivity()).showLockScreen(TrafficPaymentFragment.class.getSimpleName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Checks depend on the stage: during lookup only an empty chit number fails, and during
     * payment only a missing account fails. The two failures cannot occur together, and the
     * province is not checked in either stage.
     */
    @Override
    public boolean isValid() {
        boolean isValid = true;
        if (TextUtils.isEmpty(binding.etChitNumber.getText()) && !isPayment) {
            binding.chitNumbertET.setError("Please enter chit number");
            isValid = false;
        }

        if (isPayment) {
            if (selectedAccount == null) {
                Toast.makeText(getContext(), "Please select account", Toast.LENGTH_SHORT).show();
                isValid = false;
            }
        }
        return isValid;
    }

    @Override
    public void initToolbar() {

    }

    @Override
    public void clearFields() {

    }

    @Override
    public void initViews() {

    }

    /**
     * Routes three results: authentication (10001), province pick and district pick. The picker
     * branches require RESULT_OK, while the authentication branch relies only on data being
     * present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Submits only if the authentication screen reports success; otherwise the fragment stays
        // on the payment stage with no message.
        if (requestCode == 10001 && data != null) {
            if (data.getBooleanExtra(Constant.isAuthenticated, false)) {
                String mpin = data.getStringExtra(Constant.MPIN);
                if (serviceDetail != null) {
                    object.addProperty("mPin",mpin);
                    presenter.submitChitPayment(serviceDetail.getUniqueIdentifier(), chitHashResponse.getAmount(), selectedAccount.getAccountNumber(), mpin,object);
                }
            }
        }
        else if (requestCode == trafficProvinceRequestCode && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getStringExtra("provinceItem") != null) {
                provinceListDetails = new Gson().fromJson(data.getStringExtra("provinceItem"), TrafficProvinceListDetails.class);
                if (provinceListDetails != null) {
                    binding.provinceNoTV.setText(provinceListDetails.getName());
                    isDistrict = provinceListDetails.getIsDistrict();
                    provinceId = provinceListDetails.getCode();
                    // A district of the earlier province no longer applies.
                    districtId = null;
                    // Only provinces flagged isDistrict show the district picker and trigger a
                    // district list fetch. Otherwise the row is hidden.
                    if (isDistrict) {
                        binding.districtItemLayout.setVisibility(View.VISIBLE);
                        presenter.getTrafficDistrictList(provinceId);
                    } else {
                        binding.districtItemLayout.setVisibility(View.GONE);
                    }

                }
            }
        }
        else if (requestCode == trafficDistrictRequestCode && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getStringExtra("districtItem") != null) {
                trafficDistrictDetails = new Gson().fromJson(data.getStringExtra("districtItem"), TrafficDistrictDetails.class);
                if (trafficDistrictDetails != null) {
                    binding.districtNoTV.setText(trafficDistrictDetails.getDisplay());
                    districtId = trafficDistrictDetails.getValue();
                }
            }
        }
    }




    /**
     * Lookup callback that switches to the payment stage in the same way as the traffic variant.
     * It does not set totalAmount or charge, and it hides a different set of views.
     */
    @Override
    public void onChitDetailsSuccess(ChitHashResponse chitHashResponse) {
        if (chitHashResponse != null) {
            // Accounts are requested as soon as chit details arrive, and the list comes back
            // through setUpAccounts.
            presenter.getAccounts();
            this.chitHashResponse = chitHashResponse;
            isPayment = true;
            binding.detailsPart.setVisibility(View.VISIBLE);
            binding.lvChitnumber.setVisibility(View.GONE);
            binding.lvFiscalYear.setVisibility(View.GONE);

            binding.asProceedBtn.setText("Proceed Payment");
            binding.tvOfficeName.setVisibility(View.GONE);
            binding.tvCustomerName.setText(chitHashResponse.getCustomerName()!=null?chitHashResponse.getCustomerName():"N/A");
            binding.tvBankName.setVisibility(View.GONE);
            binding.tvAmount.setText(chitHashResponse.getAmount()!=null?chitHashResponse.getAmount():"N/A");
        }
    }

    /**
     * Feeds the accounts to two spinners. The custom spinner's callback sets selectedAccount
     * directly, while the plain spinner gets a list without loan accounts, led by a "Select
     * Account" placeholder under key -1. For example, accounts with ids 5, 7 (loan) and 9 show as
     * placeholder, account 5, account 9.
     */
    @Override
    public void setUpAccounts(ArrayList<AccountDetail> accountDetails) {
        binding.customerSpinner.setSelectedAccount(false, accountDetails);
        binding.customerSpinner.onAccountSelectedListener(new CustomAccountSpinner.onAccountSelected() {
            @Override
            public void accountSelected(AccountDetail accountDetail) {
                selectedAccount = accountDetail;
            }
        });
        // Both maps are cleared first, so a repeated account fetch rebuilds the list rather than
        // appending to it.
        accountDetailMap.clear();
        accountMap.clear();
        accountDetailMap.put(-1L, new AccountDetail());
        accountMap.put(-1L, "Select Account");
        for (AccountDetail accountDetail : accountDetails) {
            if (!accountDetail.getAccountMode().equals(AccountMode.LOAN)) {
                accountMap.put(accountDetail.getId(), accountDetail.getAccountNumber());
                accountDetailMap.put(accountDetail.getId(), accountDetail);
            }
        }

        // The array size comes from accountDetailMap, which equals accountMap's size because both
        // maps are filled in the same loop.
        Utility.setValueToSpinner(getActivity(), binding.spinnerAccount, accountMap.values().toArray(new String[accountDetailMap.size()]), "0");
        binding.spinnerAccount.setOnItemSelectedListener(this);
    }

    /**
     * Packs the payment outcome into CommonResponseDetails for the response screen. It holds a
     * message, status, amount, service ids and an ordered detail map, all serialized with Gson
     * under the "data" extra.
     */
    @Override
    public void onChitPaymentSuccess(ChitPaymentResponse chitPaymentResponse) {
        if(chitPaymentResponse!=null){
            chitPaymentDetails = chitPaymentResponse.getDetails();
            CommonResponseDetails commonResponseDetails = new CommonResponseDetails();
            // The success message combines the server message with the returned EPB number,
            // separated by blank lines.
            commonResponseDetails.setMessage(chitPaymentResponse.getMessage() + "\n \nEPB Number: "+chitPaymentResponse.getEbpnumber()+"\n\nPlease keep the EPB Number Safely");
            commonResponseDetails.setStatus("Successful");
            commonResponseDetails.setmAmount(chitHashResponse.getAmount());
            commonResponseDetails.setAssociatedId(serviceDetail.getId());
            commonResponseDetails.setServiceInfoType("SERVICE");
            commonResponseDetails.setServiceTo(chitNumber);
            commonResponseDetails.setTransactionIdentifier(chitPaymentDetails.getTransactionIdentifier());
            commonResponseDetails.setServiceName(serviceDetail.getService());

            // This local map shadows the field, and its insertion order sets the row order on the
            // response screen.
            Map stringStringMap = new LinkedHashMap();
            stringStringMap.put("Customer Name",chitHashResponse.getCustomerName());
            stringStringMap.put("Chit Number","" + chitNumber);
            stringStringMap.put("Status","" + chitPaymentResponse.getStatus());
            stringStringMap.put("Transaction Identifier", "" + chitPaymentDetails.getTransactionIdentifier());
            stringStringMap.put("Biller Code ", "" + chitHashResponse.getBillerCode());
            stringStringMap.put("Payment Amount ", "" + chitHashResponse.getAmount());
            commonResponseDetails.setDetailMap(stringStringMap);

            Intent intent = new Intent(getActivity(), RemittanceResponseActivity.class);
            intent.putExtra("data", new Gson().toJson(commonResponseDetails));
            startActivity(intent);
            // The hosting activity is finished right after the response screen starts, so back
            // navigation does not return to this form.
            getActivity().finish();
            String message = chitPaymentResponse.getMessage() + "\n \nEPB Number: "+chitPaymentResponse.getEbpnumber()+"\n\nPlease keep the EPB Number Safely";
            new MaterialDialog.Builder(getContext()).title("Payment Successful").content(message).negativeText(R.string.ok)
                    .cancelable(false)
                    .negativeColor(getResources().getColor(R.color.colorPrimary))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            startActivity(new Intent(getActivity(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                            getActivity().finish();
                        }
                    });


        }
    }

    /**
     * Fills the fiscal year spinner with the display strings in list order. A null or empty list
     * leaves both the earlier list and the spinner unchanged.
     */
    @Override
    public void onFiscalYearFetched(FiscalYearResponse fiscalYearResponse) {
        if(fiscalYearResponse.getFiscalYearList()!=null && !fiscalYearResponse.getFiscalYearList().isEmpty()){
            fiscalYearList = fiscalYearResponse.getFiscalYearList();
            String[] fiscalYear = new String[fiscalYearResponse.getFiscalYearList().size()];

            for(int i =0; i < fiscalYearList.size();i++){
                fiscalYear[i] = fiscalYearResponse.getFiscalYearList().get(i).getDisplay();
            }
            Utility.setValueToSpinner(getActivity(), binding.spinnerPhysicalYear,fiscalYear, "0");
        }
    }

    /**
     * Amount and charge must be integer strings: Integer.parseInt throws NumberFormatException for
     * anything else, including null. This happens before any state changes, so a bad value leaves
     * the fragment in the lookup stage.
     */
    @Override
    public void onTrafficChitDetailResoponceSuccess(ChitHashResponse trafficChitHashResponse) {


        if (trafficChitHashResponse != null) {
            totalAmount = Integer.parseInt(trafficChitHashResponse.getAmount()) + Integer.parseInt(trafficChitHashResponse.getCharge());
            presenter.getAccounts();
            this.chitHashResponse = trafficChitHashResponse;
            isPayment = true;
            charge = trafficChitHashResponse.getCharge();

            binding.detailsPart.setVisibility(View.VISIBLE);
            binding.lvChitnumber.setVisibility(View.GONE);
            binding.lvFiscalYear.setVisibility(View.GONE);
            // The province and district rows are hidden together with the chit inputs, so the
            // lookup parameters cannot change once the payment stage begins.
            binding.provinceListItemLayout.setVisibility(View.GONE);
            binding.districtItemLayout.setVisibility(View.GONE);

            binding.asProceedBtn.setText("Proceed Payment");
            binding.officeNameLayout.setVisibility(View.GONE);
            binding.bankNameLayout.setVisibility(View.GONE);
            binding.tvCustomerName.setText(trafficChitHashResponse.getCustomerName()!=null?trafficChitHashResponse.getCustomerName():"N/A");
            binding.tvBillerCode.setText(trafficChitHashResponse.getBillerCode()!=null?trafficChitHashResponse.getBillerCode():"N/A");
            binding.tvAmount.setText(trafficChitHashResponse.getAmount()!=null?trafficChitHashResponse.getAmount():"N/A");
            binding.tvCharge.setText(trafficChitHashResponse.getCharge()!=null?trafficChitHashResponse.getCharge():"N/A");
            binding.tvRemarks.setText(trafficChitHashResponse.getRemarks()!=null?trafficChitHashResponse.getRemarks():"N/A");
        }

    }

    /**
     * Only a non-null response replaces the stored province list, so a later empty callback keeps
     * the earlier list usable by the picker.
     */
    @Override
    public void onTrafficProviceListSuccess(TrafficProvinceListResponse trafficProvinceListResponse) {
        if (trafficProvinceListResponse != null) {
            this.trafficProvinceListResponse = trafficProvinceListResponse;
        }
    }

    /**
     * Stores the district list for the district picker; a null response keeps whatever list was
     * stored before.
     */
    @Override
    public void onTrafficDistrictListSuccess(TrafficDistrictListResponse trafficDistrictListResponse) {
        if (trafficDistrictListResponse != null) {
            this.trafficDistrictListResponse = trafficDistrictListResponse;
        }
    }

    /**
     * Writes the bitmap as a PNG named after chitNumber at the root of external storage; PNG is
     * lossless, so the quality value 100 has no effect.
     */
    public void saveBitmap(Bitmap bitmap) {
        // The file name comes from chitNumber, so a second save for the same chit overwrites the
        // first. Exceptions are only logged; the file is closed either way.
        File imagePath = new File(Environment.getExternalStorageDirectory() + "/Chit" + chitNumber + ".png");
        try (FileOutputStream fos = new FileOutputStream(imagePath)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }

    }

    /**
     * Turns on the drawing cache of the window's root view and returns that cached bitmap. The
     * cache stays enabled afterwards, and the bitmap belongs to the view.
     */
    public Bitmap takeScreenshot() {
        View rootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }

    @Override
    public void showSuccessSms(String msg) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the "Select Account" placeholder, so it clears the selection. Any other
        // position maps the shown account number back to its id through accountMap, then to the
        // AccountDetail.
        if (position > 0) {
            selectedAccount = accountDetailMap.get(Utility.getKey(accountMap, binding.spinnerAccount.getSelectedItem().toString()));
        } else {
            selectedAccount = null;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Token expiry from the presenter goes through the same handling as accessTokenFailed.
     */
    @Override
    public void onAccessTokenExpire(Boolean expired) {
        accessTokenFailed(expired);
    }
}
