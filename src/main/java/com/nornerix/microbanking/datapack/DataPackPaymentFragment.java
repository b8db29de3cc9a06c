/*
 * Lets the user pay for a mobile data package: it collects a funding account, a mobile number
 * (typed, chosen from contact suggestions or picked from the contacts app) and a package (from a
 * spinner or a separate picker activity), then asks the presenter to pay. Data enters through
 * presenter callbacks (setUpAccounts, setUpPackages) and user events, and is kept in shared fields
 * (selectedAccount, dataPackPackage, hashResponse) that the payment calls read later. The proceed
 * button runs isValid, shows a confirmation dialog, then starts an authentication activity whose
 * result, under request code 10001, triggers presenter.dataPackPay. Contact access goes through a
 * runtime permission check first, and onActivityResult routes the returned results by request
 * code. showSuccess turns the payment response into a shared result dialog.
 */
package com.nornerix.microbanking.datapack;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.nornerix.microbanking.ConfirmDialog.ConfirmDataDialog;
import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.authPayment.PaymentAuthenticationActivity;
import com.nornerix.microbanking.base.BaseActivity;
import com.nornerix.microbanking.databinding.FragmentDatapackPaymentBinding;
import com.nornerix.microbanking.datapack.mvp.DataPackContract;
import com.nornerix.microbanking.datapack.mvp.DataPackPresenter;
import com.nornerix.microbanking.datapack.pojo.DataPackPackage;
import com.nornerix.microbanking.datapack.pojo.DataPackPackageDetails;
import com.nornerix.microbanking.datapack.pojo.DataPackPayResponse;
import com.nornerix.microbanking.message_dialogs.EnterPinDialogFragment;
import com.nornerix.microbanking.message_dialogs.FingerPrintDialogFragment;
import com.nornerix.microbanking.model.AccountDetail;
import com.nornerix.microbanking.model.AccountMode;
import com.nornerix.microbanking.model.DaoSession;
import com.nornerix.microbanking.model.ServiceDetail;
import com.nornerix.microbanking.network.NetworkUtil;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.response.ResponsesFragment;
import com.nornerix.microbanking.response.pojo.CommonResponseDetails;
import com.nornerix.microbanking.topupAll.TopUpFragment;
import com.nornerix.microbanking.utilities.Constant;
import com.nornerix.microbanking.utilities.CustomProgressDialogFragment;
import com.nornerix.microbanking.utilities.Patterns;
import com.nornerix.microbanking.utilities.Utility;
import com.nornerix.microbanking.utilities.manager.PermissionManager;
import com.nornerix.microbanking.utilities.manager.interfaces.PermissionAskListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.parceler.Parcels;

/**
 * Acts as the MVP view for the data pack contract and as the item-selected listener for the
 * account spinner, which is why onItemSelected checks the parent id.
 */
public class DataPackPaymentFragment extends Fragment implements DataPackContract.View, AdapterView.OnItemSelectedListener {
    /**
     * Created in onCreateView; every view access goes through it, so no method that touches views
     * may run before onCreateView.
     */
    FragmentDatapackPaymentBinding binding;
    private static final String SERVICE_DETAIL = "service_detail";
    /**
     * Request code for SelectDatapackActivity; onActivityResult matches it to read the chosen
     * package from the returned bundle.
     */
    private static final int DATA_PICKER_REQUEST = 101;
    /**
     * Holds only non-loan accounts, in the same order as the account spinner adapter, so a spinner
     * position indexes straight into this list.
     */
    private final List<AccountDetail> accountDetails = new ArrayList<AccountDetail>();
    Map<Long, String> accountMap = new LinkedHashMap<Long, String>();
    SimpleAdapter adapter;
    Map<Long, AccountDetail> accountDetailMap = new LinkedHashMap<Long, AccountDetail>();
    /**
     * LinkedHashMap keeps insertion order, so the confirmation dialog gets its rows in the order
     * they are put in.
     */
    LinkedHashMap<String, String> datas;
    /**
     * Base amount added to the package price; with "0" the total shown always equals the package
     * price.
     */
    private final String amount = "0";
    /**
     * Set by setUpPackages; the package spinner listener indexes it by position, so it must match
     * the spinner adapter's order.
     */
    private List<DataPackPackage> dataPackPackages;
    private DaoSession daoSession;
    /**
     * The package currently chosen, from either the spinner or the picker activity; isValid
     * refuses to proceed while it is null.
     */
    private DataPackPackage dataPackPackage;
    private String totalPayAmount;
    /**
     * Map from the package details response; the chosen package code is stored under "code" and
     * the whole map is passed to every dataPackPay call.
     */
    private HashMap<String, String> hashResponse;
    /**
     * Assigned only through setPresenter, so all presenter calls depend on that callback having
     * run after the constructor call in onCreate.
     */
    private DataPackContract.Presenter presenter;
    /**
     * Set by onItemSelected from the account spinner; read when the confirmation dialog is built
     * and when paying.
     */
    private AccountDetail selectedAccount;
    private CustomProgressDialogFragment progressDialog;
    private ServiceDetail serviceDetail;
    private TmkSharedPreferences preferences;
    /**
     * Static, so it is shared by every instance of this fragment; initViews sets it and
     * showSuccess passes it as the service icon.
     */
    private static Uri uri;
    private PermissionManager permissionManager;
    private final String contactListPermission = Manifest.permission.READ_CONTACTS;
    private String mobile_number;
    /**
     * Request code for the contacts permission; onRequestPermissionsResult compares against
     * this.requestCode because its own parameter has the same name.
     */
    private final int requestCode = 1001;
    /**
     * Rows from Utility.getContactList, each a map with "Name" and "Phone" keys that the
     * suggestion adapter binds.
     */
    private ArrayList<Map<String, String>> contactArrayList;

    public DataPackPaymentFragment() {
        // Required empty public constructor
    }

    /**
     * Wraps the ServiceDetail with Parcels under SERVICE_DETAIL so onCreate can unwrap it,
     * including when the fragment is recreated from its arguments.
     */
    public static DataPackPaymentFragment newInstance(ServiceDetail serviceDetail) {
        DataPackPaymentFragment fragment = new DataPackPaymentFragment();
        Bundle args = new Bundle();
        args.putParcelable(SERVICE_DETAIL, Parcels.wrap(serviceDetail));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Casts the application context, so the app must run with MoboScanApplication as its
        // Application class or this throws ClassCastException.
        daoSession = ((MoboScanApplication) getContext().getApplicationContext()).getDaoSession();

        preferences = new TmkSharedPreferences(getContext());
        // The new presenter is not kept here; the fragment only gets it back through setPresenter.
        new DataPackPresenter(this, daoSession, preferences, getContext());
        Bundle bundle = getArguments();

        // Without arguments, serviceDetail stays null, and later calls such as getUniqueIdentifier
        // in onViewCreated would throw.
        if (bundle != null) {
            serviceDetail = Parcels.unwrap(bundle.getParcelable(SERVICE_DETAIL));
            fetchRecentTransaction();

        }
    }

    private void fetchRecentTransaction() {
    }

    private void replaceFragment(ServiceDetail serviceDetail) {
    }

    /**
     * Returns true only when the text matches both Patterns.MOBILE and Patterns.NCELL; failing
     * either gives false.
     */
    private Boolean validateNcellNumber(String text) {
        Boolean valid_number;
        if ((Pattern.compile(Patterns.MOBILE).matcher(text).matches())) {
            if (Pattern.compile(Patterns.NCELL).matcher(text).matches()) {
                valid_number = true;
            } else {
                valid_number = false;
            }
        } else {
            valid_number = false;
        }
        return valid_number;
    }

    /**
     * Returns true when the text matches Patterns.MOBILE and also either the prepaid or the
     * postpaid pattern; anything else gives false.
     */
    private Boolean validateNtcNumber(String text) {
        Boolean validate;
        if ((Pattern.compile(Patterns.MOBILE).matcher(text).matches())) {
            if ((Pattern.compile(Patterns.ntcprepaid).matcher(text).matches()) || (Pattern.compile(Patterns.ntcpostpaid).matcher(text).matches())) {
                validate = true;
            } else {
                validate = false;
            }
        } else {
            validate = false;
        }
        return validate;
    }

    /**
     * Loads contacts into the suggestion adapter of the number field; if loading throws, an empty
     * list is used, so the field simply offers no suggestions.
     */
    void readContact() {
        try {
            contactArrayList = Utility.getContactList(getContext());
        } catch (Exception e) {
            contactArrayList = new ArrayList<>();
            e.printStackTrace();
        }

        // Column "Name" binds to ccontName and "Phone" to ccontNo in each suggestion row.
        adapter = new SimpleAdapter(
                getContext(),
                contactArrayList,
                R.layout.row_autocomplete_view,
                new String[]{"Name", "Phone"},
                new int[]{R.id.ccontName, R.id.ccontNo}
        );

        binding.etMobileNumber.setAdapter(adapter);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through DataBindingUtil so binding exposes the layout's views; the layout is
        // not attached here because the fragment manager attaches the returned root.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_datapack_payment, container, false);
        View view = binding.getRoot();
        permissionManager = new PermissionManager(getContext());
        //when user select contact it will fill texts into EdiTexts
        binding.etMobileNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each suggestion item is a row map from contactArrayList, so the phone comes from
                // its "Phone" key.
                Map<String, String> contact = (Map<String, String>) parent.getItemAtPosition(position);
                String cPhone = contact.get("Phone");
                // The two known service identifiers each accept only numbers passing their own
                // validator; a rejected number clears the field and shows an info dialog.
                switch (serviceDetail.getUniqueIdentifier()) {
                    case "ncell_data_pack":
                        if (validateNcellNumber(Utility.deleteCountry(cPhone))) {
                            binding.etMobileNumber.setText(Utility.deleteCountry(cPhone));
                        } else {
                            binding.etMobileNumber.setText("");
                            Utility.showInfoDialog(getContext(), "Select Ncell Service", "Please select Ncell Service");
                        }
                        break;
                    case "ntc_data_pack":
                        if (validateNtcNumber(Utility.deleteCountry(cPhone))) {
                            binding.etMobileNumber.setText(Utility.deleteCountry(cPhone));
                        } else {
                            binding.etMobileNumber.setText("");
                            Utility.showInfoDialog(getContext(), "Select Namaste Service", "Please select Namaste Service");
                        }
                        break;
                    // For any other identifier the number is filled in and then
                    // IllegalStateException is thrown, so the click handler ends with an
                    // exception.
                    default:
                        binding.etMobileNumber.setText(Utility.deleteCountry(cPhone));
                        throw new IllegalStateException("Unexpected value: " + serviceDetail.getUniqueIdentifier());
                }
            }
        });
        //when user click pick contact button we ask for contact permission to read contact
        binding.btnPickContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contact picking is gated by the permission flow, which ends in readContact and
                // onContactsPicked once access is granted.
                checkPermissionAndGetContact();

            }
        });
        // setUpAccounts sets this listener again when it installs the adapter; both point at this
        // fragment.
        binding.spinnerAccount.setOnItemSelectedListener(this);
        binding.btnproceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is built or shown unless validation passes; the fields read next are
                // then expected to be filled, including selectedAccount.
                if (presenter.isValid()) {
                    datas = new LinkedHashMap<String, String>();
                    datas.put("Account Number", selectedAccount.getMainCode());
                    datas.put("Mobile Number", binding.etMobileNumber.getText().toString());
                    datas.put("Data Package", dataPackPackage.getName());
                    datas.put("Amount", binding.payAmount.getText().toString());
                    datas.put("Remark", serviceDetail.getService());
                    // Relative icon path handed to the confirmation dialog, the same path that
                    // initViews appends to NetworkUtil.BASE_URL.
                    String imageUrl = "mbank/serviceIcon/" + serviceDetail.getIcon();
                    ConfirmDataDialog dialog = new ConfirmDataDialog(datas, imageUrl);
                    dialog.show(getFragmentManager(), "");
                    // The listener is attached after show(); proceeding only starts
                    // authentication, and the payment itself waits for the activity result.
                    dialog.setOnProceedListener(new ConfirmDataDialog.ProceedListener() {
                        @Override
                        public void onProceedClicked() {
                            Intent intent = new Intent(getContext(), PaymentAuthenticationActivity.class);
                            // Request code 10001 is handled in onActivityResult, which reads the
                            // authentication flag and MPIN from the returned intent.
                            startActivityForResult(intent, 10001);
                        }
                    });

                }

            }
        });
        binding.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        binding.imageButtonShowInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.showInfoDialog(getContext(), getString(R.string.instruction), serviceDetail.getInstructions()).show();
            }
        });

        binding.cbFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on click, after the checkbox has toggled, so the presenter receives the new
                // state.
                boolean isChecked = binding.cbFavourite.isChecked();
                presenter.setFavourite(serviceDetail,isChecked);
            }
        });

        binding.btnSavePayments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save just collapses the sliding panel.
                binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        binding.slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i("TAG", "onPanelStateChanged " + newState);
            }
        });
        replaceFragment(serviceDetail);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchRecentTransaction();
    }

    /**
     * Opens the system picker over phone numbers; the result comes back under request code 7777.
     */
    public void onContactsPicked() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        ((BaseActivity) getActivity()).setGettingResult(true);
        // 7777 is the contact-pick code that onActivityResult matches before extracting the
        // number.
        startActivityForResult(intent, 7777);
    }

    /**
     * PermissionManager reports one of four states; only the granted state reads contacts at once,
     * the others ask, explain, or point to settings.
     */
    private void checkPermissionAndGetContact() {
        permissionManager.checkPermission(getContext(), contactListPermission, new PermissionAskListener() {
            @Override
            public void onNeedPermission() {
                // Asks for READ_CONTACTS; the answer arrives in onRequestPermissionsResult with
                // this requestCode.
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
            }

            @Override
            public void onPermissionPreviouslyDenied() {
                // The user denied before but may still be asked, so a rationale dialog offers to
                // ask again.
                showRationale(getString(R.string.permissionDenied), getString(R.string.contactRationaleMsg));
            }

            @Override
            public void onPermissionPreviouslyDeniedWithNeverAskAgain() {
                // Asking again would not show a prompt, so the user is sent toward the app's
                // system settings instead.
                dialogForSetting(getString(R.string.permissionDenied), getString(R.string.contactWarningMsg));

            }

            @Override
            public void onPermissionGranted() {
                // readContact must run before onContactsPicked so suggestions are loaded even if
                // the user cancels the picker.
                readContact();
                onContactsPicked();
            }
        });

    }

    /**
     * Non-cancelable dialog: the negative button only dismisses, the positive one requests the
     * permission again with the same request code.
     */
    private void showRationale(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.iAmSure), (dialog, which) -> dialog.dismiss())
                .setPositiveButton(getString(R.string.retry), (dialog, which) -> {
                    requestPermissions(new String[]{contactListPermission}, requestCode);
                    dialog.dismiss();
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Non-cancelable dialog whose positive button opens the app details settings screen, where a
     * permanently denied permission can be changed.
     */
    private void dialogForSetting(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.notnow), (dialog, which) -> dialog.dismiss())
                .setPositiveButton(getString(R.string.settings), (dialog, which) -> {
                    goToSettings();
                    dialog.dismiss();
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * A "package:" URI with this app's package name makes the settings screen open on this app's
     * details page.
     */
    private void goToSettings() {
        Intent myAppSettings = new Intent();
        myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.setData(Uri.parse("package:" + getContext().getPackageName()));
        startActivity(myAppSettings);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes are ignored here, leaving them to the super call above.
        if (requestCode == this.requestCode) {
            // grantResults can be empty when the request is interrupted, so its length is checked
            // before reading the first entry.
            if ((grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                readContact();
                onContactsPicked();
            } else {
                Toast.makeText(getContext(), getString(R.string.pleaseGrantRequestedPermission), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Routes results by request code: 7777 is a picked contact, DATA_PICKER_REQUEST is a chosen
     * package, and 10001 is payment authentication.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The contact and package results are used only on RESULT_OK; a cancelled picker leaves
        // the fields as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 7777) {
                // Utility.contactPicked reads the number from the returned data; it is then
                // checked exactly like a suggestion chosen from the list.
                String cNumber = Utility.contactPicked(data, getActivity());
                switch (serviceDetail.getUniqueIdentifier()) {
                    case "ncell_data_pack":
                        if (validateNcellNumber(Utility.deleteCountry(cNumber))) {
                            binding.etMobileNumber.setText(Utility.deleteCountry(cNumber));
                        } else {
                            binding.etMobileNumber.setText("");
                            Utility.showInfoDialog(getContext(), "Select Ncell Service", "Please select Ncell Service");
                        }
                        break;
                    case "ntc_data_pack":
                        if (validateNtcNumber(Utility.deleteCountry(cNumber))) {
                            binding.etMobileNumber.setText(Utility.deleteCountry(cNumber));
                        } else {
                            binding.etMobileNumber.setText("");
                            Utility.showInfoDialog(getContext(), "Select Namaste Service", "Please select Namaste Service");
                        }
                        break;
                    default:
                        binding.etMobileNumber.setText(Utility.deleteCountry(cNumber));
                        throw new IllegalStateException("Unexpected value: " + serviceDetail.getUniqueIdentifier());
                }

            } else if (requestCode == DATA_PICKER_REQUEST) {
                // The picker returns the package inside a bundle extra named
                // "selected_data_bundle" under the key "data_pack_selected".
                Bundle bundle = data.getBundleExtra("selected_data_bundle");
                dataPackPackage = Parcels.unwrap(bundle.getParcelable("data_pack_selected"));
                if (dataPackPackage != null) {
                    String packageCode = dataPackPackage.getCode();
                    String packageAmount = dataPackPackage.getAmount();
                    // Overwrites any earlier "code" entry, so hashResponse always holds the code
                    // of the last package chosen.
                    hashResponse.put("code", packageCode);
                    double amount;
                    String amountDescription = dataPackPackage.getDescription();
                    binding.tvPackageDisc.setVisibility(View.VISIBLE);
                    binding.tvPackageDisc.setText(amountDescription);
                    // Example: this.amount "0" gives 0.0 and a package amount "150" gives 150.0,
                    // so the total is 150.0 and both fields show "150.0".
                    amount = Double.parseDouble(this.amount);
                    double packageAmoutn = Double.parseDouble(packageAmount);


                    double toatlAmount = amount + packageAmoutn;
                    binding.amount.setText(Double.toString(toatlAmount));
                    binding.payAmount.setText(Double.toString(toatlAmount));
                    binding.layoutAmount.setVisibility(View.VISIBLE);
                    binding.layoutPayAmount.setVisibility(View.VISIBLE);

                }
                binding.etselectDataPack.setText(dataPackPackage.getName());
            }
        }
        // Checked outside the RESULT_OK block, so this path depends only on data being present and
        // carrying the isAuthenticated flag set to true.
        if (requestCode == 10001) {
            if (data != null) {
                boolean isAuthenticated = data.getBooleanExtra(Constant.isAuthenticated, false);
                if (isAuthenticated) {
                    String mpin = data.getStringExtra(Constant.MPIN);
                    // The payment uses the current text of the number and pay amount fields, so
                    // edits made after confirming are what get sent.
                    presenter.dataPackPay(serviceDetail,
                            selectedAccount, binding.etMobileNumber.getText().toString(),
                            binding.payAmount.getText().toString(),
                            mpin,
                            hashResponse);
                }

            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so binding exists, and after onCreate, so serviceDetail is set;
        // getPackages uses its unique identifier.
        presenter.initViews();
        presenter.getAccounts();
        presenter.getPackages(serviceDetail.getUniqueIdentifier());
    }

    /**
     * Offers fingerprint authentication; a successful PIN pays right away, a failure shows a
     * snackbar, and choosing the PIN option switches to the PIN dialog.
     */
    public void showUsePinOrFingerprint(Activity activity) {
        FingerPrintDialogFragment fingerPrintDialogFragment = FingerPrintDialogFragment.newInstance("");
        fingerPrintDialogFragment.setOnFingerPrintListener(new FingerPrintDialogFragment.OnFingerPrintListener() {
            @Override
            public void onPinAccessSuccess(String pin) {
                // The dialog is dismissed with state loss allowed so the callback still works if
                // the fragment state was already saved.
                fingerPrintDialogFragment.dismissAllowingStateLoss();
                presenter.dataPackPay(serviceDetail,
                        selectedAccount, binding.etMobileNumber.getText().toString(),
                        binding.payAmount.getText().toString(),
                        pin,
                        hashResponse);
            }

            @Override
            public void onPinAccessFaild(String message) {
                fingerPrintDialogFragment.dismissAllowingStateLoss();
                showSnackBarMessage(message);
            }

            @Override
            public void onUsemPin() {
                fingerPrintDialogFragment.dismissAllowingStateLoss();
                // The fingerprint dialog is closed before the PIN dialog opens, so only one of
                // them is on screen.
                showEnterPinDialog(getActivity());

            }
        });
        fingerPrintDialogFragment.show(getChildFragmentManager(), "");
    }

    /**
     * The PIN dialog pays with the entered PIN through the same dataPackPay call as the other
     * paths; cancel just closes it.
     */
    private void showEnterPinDialog(Activity activity) {
        EnterPinDialogFragment enterPinDialogFragment = EnterPinDialogFragment.newInstance();
        enterPinDialogFragment.setOnPinEnterSuccessListener(new EnterPinDialogFragment.OnPinEnterSuccessListener() {
            @Override
            public void onPinFetched(String pin) {
                enterPinDialogFragment.dismissAllowingStateLoss();
                presenter.dataPackPay(serviceDetail,
                        selectedAccount, binding.etMobileNumber.getText().toString(),
                        binding.payAmount.getText().toString(),
                        pin,
                        hashResponse);
            }

            @Override
            public void onCancelClicked() {
                enterPinDialogFragment.dismissAllowingStateLoss();
            }
        });
        enterPinDialogFragment.show(getChildFragmentManager(), "");
    }

    @Override
    public void setUpAccounts(ArrayList<AccountDetail> accounts) {
        // Clearing first keeps repeated calls from adding the same accounts twice.
        accountDetails.clear();
        for (AccountDetail accountDetail : accounts) {
            // Loan accounts are skipped; for example, savings, loan and current accounts give a
            // two-entry spinner.
            if (accountDetail.getAccountMode() != AccountMode.LOAN) {
                accountDetails.add(accountDetail);
            }
        }
        // Reuses the account adapter from TopUpFragment; it is built from accountDetails, so
        // positions line up with onItemSelected.
        TopUpFragment.AccountSpinnerAdapter accountSpinnerAdapter = new TopUpFragment.AccountSpinnerAdapter(getContext(), accountDetails);
        binding.spinnerAccount.setOnItemSelectedListener(this);
        binding.spinnerAccount.setAdapter(accountSpinnerAdapter);

    }


    @Override
    public void setUpPackages(DataPackPackageDetails dataPackPackageDetails) {
        // Both fields are replaced on every call; the package spinner listener and the payment
        // calls read them later.
        dataPackPackages = dataPackPackageDetails.getPackages();
        hashResponse = dataPackPackageDetails.getHashResponse();
        binding.ivTitle1.setText(String.format(getString(R.string.hello_1_s), serviceDetail.getService()));

        // A null or empty package list hides detailsPart; a non-empty one is copied into a new
        // list for the spinner adapter.
        if (dataPackPackageDetails.getPackages() != null && dataPackPackageDetails.getPackages().size() > 0) {
            ArrayList<DataPackPackage> dataPackageList = new ArrayList<>();
            dataPackageList.addAll(dataPackPackageDetails.getPackages());
            DataPackageSpinnerAdapter dataPackageSpinnerAdapter = new DataPackageSpinnerAdapter(dataPackageList, getContext());
            binding.spinnerPackages.setAdapter(dataPackageSpinnerAdapter);
        } else {
            binding.detailsPart.setVisibility(View.GONE);
        }

        // The click opens the picker with the package list from this response, captured by the
        // listener.
        binding.etselectDataPack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUpDataPack(dataPackPackageDetails.getPackages());
            }
        });

    }

    /**
     * Parcels wraps the list under "DATAPACKLIST", and the icon name goes along as "imageUrl"; the
     * choice comes back under DATA_PICKER_REQUEST.
     */
    void setUpDataPack(List<DataPackPackage> list_dp) {
        Intent intent = new Intent(requireActivity(), SelectDatapackActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("DATAPACKLIST", Parcels.wrap(list_dp));
        intent.putExtras(bundle);
        intent.putExtra("imageUrl", serviceDetail.getIcon());
        startActivityForResult(intent, DATA_PICKER_REQUEST);

    }


    /**
     * Builds the common result details from the response plus values shown on screen, and shows
     * them in a ResponsesFragment tagged "RESPONSE".
     */
    @Override
    public void showSuccess(DataPackPayResponse dataPackPayResponse) {
        CommonResponseDetails responseDetails = new CommonResponseDetails();
        responseDetails.setMessage(dataPackPayResponse.getMessage());
        responseDetails.setStatus(dataPackPayResponse.getStatus());
        // Takes the amount from the amount field, which package selection sets to the same text as
        // the pay amount field.
        responseDetails.setmAmount(binding.amount.getText().toString());
        responseDetails.setAssociatedId(serviceDetail.getId());
        responseDetails.setServiceInfoType("SERVICE");
        responseDetails.setServiceTo(binding.etMobileNumber.getText().toString());
        responseDetails.setTransactionIdentifier(dataPackPayResponse.getTransactionIdentifier());
        responseDetails.setAirlinesPdfUrl(dataPackPayResponse.getAirlinesPdfUrl());
        // Uses the static uri set by initViews, so initViews must have run before a success is
        // shown.
        responseDetails.setServiceIcon(uri);
        responseDetails.setServiceName(serviceDetail.getService());
        ResponsesFragment.getInstance(responseDetails).show(getFragmentManager(), "RESPONSE");

    }

    @Override
    public boolean isValid() {
        // Checks run in order and the first failing branch sets the error: empty number, then
        // length not 10, then no package, then the label length and prefix rules.
        boolean isValid = true;
        mobile_number = binding.etMobileNumber.getText().toString();
        // An empty number shows "<label> must not be empty" when the service has a label name,
        // otherwise a generic message.
        if (TextUtils.isEmpty(mobile_number)) {
            if (serviceDetail.getLabelName() != null && !TextUtils.isEmpty(serviceDetail.getLabelName())) {
                binding.tilMobileNUmber.setError(serviceDetail.getLabelName() + " must not be empty");
            } else {
                binding.tilMobileNUmber.setError("mobile number must not be empty");
            }
            isValid = false;
        } else if (mobile_number.length() != 10) {
            binding.tilMobileNUmber.setError("number should have 10 digit");
            isValid = false;
        } else if (dataPackPackage == null) {
            showSnackBarMessage("Please select Data Package.");
            isValid = false;
        } else {
            String labelPrefix = serviceDetail.getLabelPrefix();
            // Example: prefix "98,97" splits into ["98", "97"]; with no prefix the array stays
            // empty and the prefix check below is skipped.
            String[] labelPrefixes = labelPrefix != null ? labelPrefix.split(",") : new String[0];
            // The limits are strings parsed with Double.valueOf, so a non-numeric limit throws
            // NumberFormatException; with min "9" and max "10", a length of 10 passes.
            if (serviceDetail.getLabelMaxLength() != null &&
                    serviceDetail.getLabelMinLength() != null &&
                    (Double.valueOf(serviceDetail.getLabelMaxLength()) < mobile_number.length()
                            || Double.valueOf(serviceDetail.getLabelMinLength()) > mobile_number.length())) {
                binding.tilMobileNUmber.setError(String.format(serviceDetail.getLabelName() + " must be at least %1$s and maximum %2$s characters long", serviceDetail.getLabelMinLength(), serviceDetail.getLabelMaxLength()));
                isValid = false;
            }
            // Example: "9712345678" matches "97" and passes; "9612345678" fails and the error
            // lists "[98, 97]".
            if (labelPrefix != null) {
                boolean prefixMatched = false;
                for (String prefix : labelPrefixes) {
                    if (mobile_number.startsWith(prefix)) {
                        prefixMatched = true;
                        break;
                    }
                }
                if (!prefixMatched) {
                    // This error is set after any length error, so when both rules fail the prefix
                    // message is the one shown.
                    binding.tilMobileNUmber.setError(String.format(serviceDetail.getLabelName() + " must begin from %1$s", Arrays.toString(labelPrefixes)));
                    isValid = false;
                }
            }
        }
        // Each failing branch only sets isValid to false, so the result stays false once any rule
        // fails.
        return isValid;
    }

    private void showSnackBarMessage(String message) {
        Snackbar.make(binding.rootLayout, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void setPresenter(DataPackContract.Presenter presenter) {
        this.presenter = presenter;

    }

    @Override
    public void showProgress(String title, String message) {
        progressDialog = Utility.showCustomDialog((AppCompatActivity) getActivity());
    }

    @Override
    public void hideProgress() {
        try {
            // progressDialog stays null until showProgress runs, and dismiss is wrapped because it
            // can throw depending on the fragment state.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showSuccessSms(String message) {

    }

    @Override
    public void showErrorMsg(String title, String message) {
        Utility.showInfoDialog(getActivity(), title, message);
    }

    @Override
    public void clearFields() {

    }

    @Override
    public void initToolbar() {

    }

    @Override
    public void initViews() {
        // Kept in the static uri so showSuccess can pass the same icon to the result dialog.
        uri = Uri.parse(NetworkUtil.BASE_URL + "mbank/serviceIcon/" + serviceDetail.getIcon());
        Glide.with(getContext()).load(uri)
                .placeholder(R.drawable.mbank_logo)
                .error(R.drawable.mbank_logo)
                .fitCenter().into(binding.ivImage);
        // Without a label name, the field falls back to a generic caption and a hint.
        if (serviceDetail.getLabelName() != null && !TextUtils.isEmpty(serviceDetail.getLabelName())) {
            binding.tvMobileNumber.setText(serviceDetail.getLabelName());
            binding.etMobileNumber.setHint(serviceDetail.getLabelName());
        } else {
            binding.tvMobileNumber.setText("Mobile Number*");
            binding.etMobileNumber.setHint("98xxxxxxxx");
        }

        binding.etMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the field error, so a message from isValid disappears as soon as
                // the user types.
                binding.tilMobileNUmber.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        binding.spinnerPackages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Selections before setUpPackages has stored the list are ignored.
                if (dataPackPackages != null) {

                    int selectedPosition;
                    // Reads the spinner's selected position, which equals the callback's position
                    // argument, and indexes dataPackPackages, built in the same order as the
                    // adapter list.
                    selectedPosition = binding.spinnerPackages.getSelectedItemPosition();
                    dataPackPackage = dataPackPackages.get(selectedPosition);
                    String packageCode = dataPackPackage.getCode();
                    String packageAmount = dataPackPackage.getAmount();
                    hashResponse.put("code", packageCode);
                    double amount;
                    String amountDescription = dataPackPackage.getDescription();
                    binding.tvPackageDisc.setVisibility(View.VISIBLE);
                    binding.tvPackageDisc.setText(amountDescription);
                    // Same total as the picker path: 0.0 plus the package price, so a price of
                    // "250" shows "250.0" in both amount fields.
                    amount = Double.parseDouble("0");
                    double packageAmoutn = Double.parseDouble(packageAmount);


                    double toatlAmount = amount + packageAmoutn;
                    binding.amount.setText(Double.toString(toatlAmount));
                    binding.payAmount.setText(Double.toString(toatlAmount));
                    binding.layoutAmount.setVisibility(View.VISIBLE);
                    binding.layoutPayAmount.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    @Override
    public void accessTokenFailed(boolean shouldLock) {
        // Only when shouldLock is true is the token marked expired and the session dialog shown;
        // otherwise nothing happens.
        if (shouldLock) {
            new TmkSharedPreferences(getActivity()).setTokenExpired(true);
            Utility.showInfoDialog(getActivity(), "Session Expired", "Your session has expired. Please login again to continue.")
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            try {
                                ((BaseActivity) getActivity()).showLockScreen(DataPackPaymentFragment.class.getSimpleName());
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the account spinner updates selectedAccount; the position indexes accountDetails,
        // the list that backs that spinner's adapter.
        if (parent.getId() == R.id.spinner_Account) {
            selectedAccount = accountDetails.get(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
