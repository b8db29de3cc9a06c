/*
 * Drives the account statement form, where the user picks a non-loan account and a date range and
 * then either opens the full transaction history screen or confirms with a fingerprint or MPIN to
 * request a mini statement through the presenter. onCreate reads the cached banking services list
 * to set the static Constant.Is_FULLSTATEMENT flag, and onCreateView then uses that flag to show
 * or hide the mini/full radio group. The radio buttons store the statement choice in the static
 * Constant.Statement. The presenter arrives through setPresenter and calls back into this view to
 * list accounts, validate the form and report results. The fingerprint and PIN dialogs share the
 * isCancelClicked flag and the cancellationSignal field, so a fingerprint success that arrives
 * after the user has left the fingerprint dialog sends no request.
 */
package com.nornerix.microbanking.bankingTab.statement;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.bankingTab.transactionhistory.TransactionHistoryActivity;
import com.nornerix.microbanking.base.BaseActivity;
import com.nornerix.microbanking.main.home.model.BankingService;
import com.nornerix.microbanking.model.AccountDetail;
import com.nornerix.microbanking.model.AccountMode;
import com.nornerix.microbanking.model.DaoSession;
import com.nornerix.microbanking.model.MiniStatementDetail;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.topupAll.TopUpFragment;
import com.nornerix.microbanking.utilities.AESHelper;
import com.nornerix.microbanking.utilities.BiometricHelper;
import com.nornerix.microbanking.utilities.Constant;
import com.nornerix.microbanking.utilities.ResponseFragment;
import com.nornerix.microbanking.utilities.Utility;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts both as the contract view for the presenter and as the listener for the account spinner, so
 * the account choice and the form state live in this fragment's fields.
 */
public class AccountStatementFragment extends Fragment implements AccountStatementContract.View, AdapterView.OnItemSelectedListener {
    /**
     * Request code matched in onActivityResult; a result carrying it with non-null data starts a
     * statement request using the returned MPIN.
     */
    private static final int MPIN_RESULT_CODE = 10001;

    TmkSharedPreferences preferences;
    MaterialSpinner spinnerAccount;
    TextInputLayout tilFrom;
    EditText asFromEt;
    TextInputLayout tilTo;
    EditText asToEt;
    Button asLast15DaysBtn;
    Button asLast1MonthBtn;
    Button asLast6MonthsBtn;
    Button asLast1YearBtn;
    TextInputLayout tilPIN;
    EditText edittextPIN;
    AppCompatButton asProceedBtn;
    RadioButton ministatementradio;
    RadioButton fullstatementradio;
    RadioGroup radioGroup;
    LinearLayout fromtodatelayout;

    /**
     * Date captured once in onCreateView, with a zero-based month as Calendar returns it; it is
     * the To date for the quick ranges and the starting date of both pickers.
     */
    private int mYear, mMonth, mDay;

    private AccountStatementContract.Presenter presenter;
    /**
     * Holds only non-loan accounts, filled by setUpAccounts; spinner positions index into this
     * list.
     */
    private ArrayList<AccountDetail> accountDetails = new ArrayList<>();
    private AccountDetail selectedAccount;
    private MaterialDialog progressDialog;

    private EditText editTextEnterPin;
    private ImageView fingerprintImage;
    private TextView usePinTitle, fingerprintText;
    private TextView usePinConfirm, useFingerprint, fingerprintUsePin;
    private TextView cancelBtn, cancelButtonEnterPin;
    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    private BiometricHelper biometricHelper;
    /**
     * The PIN typed in the entry dialog, next to the two stored PINs decrypted from preferences
     * below; a failed decrypt leaves that field's previous value in place.
     */
    private String mPin;
    private String decryptedPin;
    private String decryptedBiometricPin;
    private Dialog dialogmPin, dialogConfirm;
    /**
     * Set true when the user leaves the fingerprint dialog through Use PIN or Cancel, and false
     * when fingerprint listening is restarted; a fingerprint success requests a statement only
     * while it is false.
     */
    private boolean isCancelClicked = false;
    /**
     * Signal from the latest startAuth; the fingerprint dialog's dismiss listener cancels it to
     * stop the sensor.
     */
    private CancellationSignal cancellationSignal;

    @Override
    public void initToolbar() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_statement, container, false);

        spinnerAccount = rootView.findViewById(R.id.spinnerAccount);
        tilFrom = rootView.findViewById(R.id.tilFrom);
        asFromEt = rootView.findViewById(R.id.asFromEtDate);
        tilTo = rootView.findViewById(R.id.tilTo);
        asToEt = rootView.findViewById(R.id.asToEtDate);
        asLast15DaysBtn = rootView.findViewById(R.id.asLast15DaysBtn);
        asLast1MonthBtn = rootView.findViewById(R.id.asLast1MonthBtn);
        asLast6MonthsBtn = rootView.findViewById(R.id.asLast6MonthsBtn);
        asLast1YearBtn = rootView.findViewById(R.id.asLast1YearBtn);
        tilPIN = rootView.findViewById(R.id.tilPIN);
        edittextPIN = rootView.findViewById(R.id.edittextPIN);
        asProceedBtn = rootView.findViewById(R.id.asProceedBtn);
        radioGroup = rootView.findViewById(R.id.RadioGroup);
        ministatementradio = rootView.findViewById(R.id.MiniStatement);
        fullstatementradio = rootView.findViewById(R.id.FullStatement);
        fromtodatelayout = rootView.findViewById(R.id.FromToDateLinearLayout);
        // Is_FULLSTATEMENT is static and is set in onCreate, which runs before this method, so the
        // radio group shows only when an active statement service was found.
        if (!Constant.Is_FULLSTATEMENT) {
            radioGroup.setVisibility(View.GONE);
        }
        // Radio clicks only record the choice in the static Constant.Statement: 1 for full, 0 for
        // mini.
        fullstatementradio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.Statement = 1;
            }
        });
        ministatementradio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.Statement = 0;
            }
        });
        asProceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter.isFormValid()) {

                    // Both the static flag and the radio state must say full. In every other case,
                    // including when the radio group is hidden, the mini statement path with PIN
                    // or fingerprint confirmation runs.
                    if (Constant.Statement == 1 && fullstatementradio.isChecked()) {
                        // The account number reaches TransactionHistoryActivity through the static
                        // Constant.Account_Number, not through an Intent extra.
                        Constant.Account_Number = selectedAccount.getAccountNumber();
                        startActivity(new Intent(getContext(), TransactionHistoryActivity.class));
                    } else {
                        // Cleared so that a fingerprint success from the new dialog is allowed to
                        // send the request.
                        isCancelClicked = false;
                        showUsePinOrFingerprint(getActivity());
                    }
                }
            }
        });

        asFromEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker("FROM");
            }
        });
        asToEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker("TO");
            }
        });
        // Shared by the four quick-range buttons; any view other than the first three counts as
        // the one-year button. For 15 days the From date is today minus 15 days, and for one month
        // it is the same day one month back.
        View.OnClickListener quickRangeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == asLast15DaysBtn) setDateFromCurrentDateTo(-15, 0, 0);
                else if (view == asLast1MonthBtn) setDateFromCurrentDateTo(0, -1, 0);
                else if (view == asLast6MonthsBtn) setDateFromCurrentDateTo(0, -6, 0);
                else setDateFromCurrentDateTo(0, 0, -1);
            }
        };
        asLast15DaysBtn.setOnClickListener(quickRangeListener);
        asLast1MonthBtn.setOnClickListener(quickRangeListener);
        asLast6MonthsBtn.setOnClickListener(quickRangeListener);
        asLast1YearBtn.setOnClickListener(quickRangeListener);

        // The DaoSession comes from the application object, so the application must be a
        // MoboScanApplication.
        DaoSession daoSession = ((MoboScanApplication) getContext().getApplicationContext()).getDaoSession();
        // The new presenter is not stored here. The presenter field is assigned only in
        // setPresenter, and onViewCreated calls it, so it must be set by then.
        new AccountStatementPresenter(this, daoSession, getContext());


        //initialize date picker value
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new TmkSharedPreferences(getContext());

        // The cached value is a JSON array of BankingService; when nothing is stored, the flag is
        // left unchanged.
        String servicesStr = preferences.getBankingServices();
        if (servicesStr != null) {
            Gson gson = new Gson();
            ArrayList<BankingService> bankingServices = gson.fromJson(servicesStr,
                    new TypeToken<ArrayList<BankingService>>() {
                    }.getType());

            // The match is case-insensitive and the loop stops at the first active statement
            // service. This code only ever sets the flag to true, so a true value from an earlier
            // fragment stays while the process lives.
            for (BankingService service : bankingServices) {
                if (service.getUniqueIdentifier().equalsIgnoreCase("statement")) {

                    if (service.getStatus().equalsIgnoreCase("Active")) {
                        Constant.Is_FULLSTATEMENT = true;
                        break;
                    }
                }

            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so tilPIN is already bound.
        Utility.applyHintTypeFaceCorrection(tilPIN, getContext());
        // Created before any fingerprint dialog can open, since the dialog uses it to generate the
        // key and initialize the cipher.
        biometricHelper = new BiometricHelper();
        // Accounts are requested before initViews attaches the text watchers; the results come
        // back through setUpAccounts.
        presenter.getAccounts();
        presenter.initViews();
    }

    private DatePickerDialog.OnDateSetListener onDateSetFromListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // Picker months are zero-based, hence the +1.
            StringBuilder dateBuilder = getFormattedDate(day, month + 1, year);

            // The tag set in showDatePicker chooses the target field; any tag other than FROM
            // fills the To field.
            if (datePicker.getTag().equals("FROM")) {
                asFromEt.setText(dateBuilder);
                return;
            }

            asToEt.setText(dateBuilder);
        }
    };

    private void showDatePicker(String tag) {
        // Both pickers open at the date captured in onCreateView, not at the date picked last.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.datepicker,
                onDateSetFromListener, mYear, mMonth, mDay);
        // Dates later than now cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.getDatePicker().setTag(tag);
        datePickerDialog.show();
    }

    private StringBuilder getFormattedDate(int day, int monthOfYear, int year) {
        StringBuilder stringBuilder = new StringBuilder();
        // No zero padding is added: day 5 of month 3 gives year-3-5.
        stringBuilder.append(year).append("-").append(monthOfYear).append("-").append(day);
        return stringBuilder;
    }

    /**
     * Sets To to the date captured at view creation and From to the current date shifted by the
     * given offsets, applied months first, then days, then years. For example, (0, -6, 0) moves
     * six months back, and from the 31st Calendar clamps the result to the last day of a shorter
     * target month.
     */
    private void setDateFromCurrentDateTo(int days, int months, int years) {
        StringBuilder toDateBuilder = getFormattedDate(mDay, mMonth + 1, mYear);
        asToEt.setText(toDateBuilder);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        c.add(Calendar.DATE, days);
        c.add(Calendar.YEAR, years);
        StringBuilder fromDateBuilder = getFormattedDate(c.get(Calendar.DATE), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
        asFromEt.setText(fromDateBuilder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and the presence of data decide here; the MPIN extra is sent for
        // the account selected at that moment.
        if (requestCode == MPIN_RESULT_CODE && data != null) {
            String mPin = data.getStringExtra(Constant.MPIN);
            presenter.getStatement(selectedAccount.getAccountNumber(), mPin);
        }
    }

    @Override
    public void setPresenter(AccountStatementContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProgress(String title, String msg) {
        // Keeps the latest dialog so hideProgress can dismiss it; a second call replaces the
        // reference.
        progressDialog = Utility.showProgressDialog(getActivity(), title, msg);
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void showErrorMsg(String title, String msg) {
        // Any exception raised while showing the dialog is printed, not thrown.
        try {
            Utility.showInfoDialog(getContext(), title, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showSuccessSms(String msg) {
        new MaterialDialog.Builder(getContext()).title("Statement request sent")
                .content("An SMS with statement request has been sent. " +
                        "You'll soon receive an SMS with a mini statement.")
                .neutralText(R.string.ok).show();
    }

    @Override
    public void showStatement(MiniStatementDetail miniStatementDetail) {
        try {
            // A null detail means there is no statement and shows an info dialog; otherwise the
            // detail goes to a ResponseFragment tagged RESPONSE.
            if (miniStatementDetail == null)
                Utility.showInfoDialog(getActivity(), "Statement unavailable",
                        "No statements available at this moment ");
            else
                ResponseFragment.getInstance("Statement Request", miniStatementDetail)
                        .show(getFragmentManager(), "RESPONSE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews() {
        // Each watcher clears the error on its input layout as soon as the text changes, so a
        // validation error goes away once the user edits the field.
        asToEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tilTo.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        asFromEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tilFrom.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edittextPIN.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tilPIN.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void accessTokenFailed(boolean expired) {
        // Only an expired token is handled; any other case does nothing.
        if (expired) {
            // Expiry is recorded in preferences before the dialog shows, whether or not the user
            // dismisses it.
            new TmkSharedPreferences(getActivity()).setTokenExpired(true);
            Utility.showInfoDialog(getActivity(), "Session Expired",
                    "Your session has expired. Please login again to continue.")
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // On dismiss, the host activity, which must be a BaseActivity, shows
                            // the lock screen with this class's simple name; any failure is
                            // printed.
                            try {
                                ((BaseActivity) getActivity())
                                        .showLockScreen(AccountStatementFragment.class
                                                .getSimpleName());
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    @Override
    public boolean isFormValid() {
        boolean isValid = true;
        // Both checks run, so either a missing account or a loan account makes the form invalid,
        // each with its own message.
        if (selectedAccount == null) {
            isValid = false;
            spinnerAccount.setError("Please select an account");
        }
        if (selectedAccount != null && selectedAccount.getAccountMode() == AccountMode.LOAN) {
            isValid = false;
            Toast.makeText(getContext(), "Unavailable for loan account", Toast.LENGTH_LONG).show();
        }

        return isValid;
    }

    @Override
    public void setUpAccounts(ArrayList<AccountDetail> accountDetails) {
        // Loan accounts are dropped, so the adapter and the position lookups in onItemSelected see
        // only the remaining accounts.
        this.accountDetails.clear();
        for (AccountDetail detail : accountDetails) {
            if (detail.getAccountMode() == AccountMode.LOAN)
                continue;
            this.accountDetails.add(detail);
        }
        TopUpFragment.AccountSpinnerAdapter accountSpinnerAdapter = new TopUpFragment.AccountSpinnerAdapter(getContext(), this.accountDetails);
        // The listener is attached before the adapter and before the selection below.
        spinnerAccount.setOnItemSelectedListener(this);
        spinnerAccount.setAdapter(accountSpinnerAdapter);
        if (this.accountDetails.size() > 0) {
            // The first account is put straight into selectedAccount and the spinner error is
            // cleared, so the form is valid without any user selection. With no accounts,
            // selectedAccount keeps its earlier value.
            selectedAccount = this.accountDetails.get(0);
            spinnerAccount.setSelection(1);
            spinnerAccount.setError(null);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // A negative position means no account, which makes isFormValid fail with the spinner
        // error.
        if (position >= 0)
            selectedAccount = accountDetails.get(position);
        else
            selectedAccount = null;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void clearFields() {
        // Resets the PIN and date inputs and their errors; the account selection is kept.
        edittextPIN.setText("");
        edittextPIN.setError(null);
        asFromEt.setText("");
        asFromEt.setError(null);
        asToEt.setText("");
        asToEt.setError(null);
    }

    /**
     * Builds the fingerprint dialog and starts the sensor before showing it. Use PIN closes it and
     * opens the PIN dialog, and Cancel only closes it. Both set isCancelClicked first, so a
     * success arriving afterward sends no request.
     */
    public void showUsePinOrFingerprint(Activity activity) {
        dialogmPin = new Dialog(activity);
        dialogmPin.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps cannot close it; only its buttons or a
        // fingerprint success do.
        dialogmPin.setCancelable(false);
        dialogmPin.setContentView(R.layout.dialogue_confirm_mpin);

        fingerprintText = dialogmPin.findViewById(R.id.fingerprintText);
        fingerprintImage = dialogmPin.findViewById(R.id.fingerprintImage);
        fingerprintUsePin = dialogmPin.findViewById(R.id.fingerprintUsePin);
        cancelBtn = dialogmPin.findViewById(R.id.cancelBtn);
        enableFingerprintValidationAccountStatement();
        // The sensor listens only while this dialog shows.
        dialogmPin.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancelling the latest signal stops that authentication; the signal is null until
                // startAuth has run once.
                if (cancellationSignal != null) cancellationSignal.cancel();
            }
        });
        fingerprintUsePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCancelClicked = true;
                dialogmPin.dismiss();
                showUsePinDialogue(getActivity());
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCancelClicked = true;
                dialogmPin.dismiss();
            }
        });
        dialogmPin.show();
    }

    /**
     * Shows the MPIN entry dialog. Confirm accepts the typed PIN if it equals either stored PIN
     * after decryption, then validates the form and requests the statement with the typed PIN. A
     * mismatch only shows a toast and keeps the dialog open.
     */
    public void showUsePinDialogue(Activity activity) {
        dialogConfirm = new Dialog(activity);
        dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConfirm.setCancelable(false);
        dialogConfirm.setContentView(R.layout.dialogue_enter_pin);
        editTextEnterPin = dialogConfirm.findViewById(R.id.editTextEnterPin);
        usePinTitle = dialogConfirm.findViewById(R.id.usePinTitle);
        usePinConfirm = dialogConfirm.findViewById(R.id.usePinConfirm);
        useFingerprint = dialogConfirm.findViewById(R.id.useFingerprint);
        cancelButtonEnterPin = dialogConfirm.findViewById(R.id.cancelBtn);

        cancelButtonEnterPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogConfirm.dismiss();
            }
        });

        usePinConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    mPin = editTextEnterPin.getText().toString();
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                }
                try {
                    // Each decrypt failure is printed and leaves that field's earlier value, so
                    // the comparison below uses whatever was decrypted last.
                    decryptedPin = AESHelper.decrypt(preferences.getMpin());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    decryptedBiometricPin = AESHelper.decrypt(preferences.getMpinForEnableBiometric());
                } catch (Exception se) {
                    se.printStackTrace();
                }
                // The entry passes if it matches either the main MPIN or the MPIN saved for
                // biometrics.
                if (!mPin.equals(decryptedPin) && !mPin.equals(decryptedBiometricPin)) {
                    Toast.makeText(activity, "MPin does not match.", Toast.LENGTH_SHORT).show();
                } else {
                    boolean isValid = presenter.isFormValid();
                    if (isValid) {
                        dialogConfirm.dismiss();
                        presenter.getStatement(selectedAccount.getAccountNumber(), mPin);
                    }
                }
            }
        });

        useFingerprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching back allows a fingerprint success again, starts a new authentication,
                // and reshows the original fingerprint dialog, whose dismiss listener will cancel
                // it later.
                isCancelClicked = false;
                dialogConfirm.dismiss();
                enableFingerprintValidationAccountStatement();
                dialogmPin.show();
            }
        });
        dialogConfirm.show();
    }

    /**
     * On API 23 and up, it checks in order that a sensor exists, the fingerprint permission is
     * granted, the device has a secure lock and at least one fingerprint is enrolled; the first
     * failing check shows a toast and stops. When all checks pass, it generates the key and, if
     * the cipher initializes, starts authentication through FingerPrintHandlerAccountStatement.
     * Below API 23 it does nothing, leaving only the PIN path.
     */
    public void enableFingerprintValidationAccountStatement() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
            keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
            //Check Device has Fingerprint Scanner or not
            if (!fingerprintManager.isHardwareDetected()) {
                Toast.makeText(getActivity(),
                        "Fingerprint Scanner not detected in Device",
                        Toast.LENGTH_SHORT).show();
            } else if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(),
                        "Permission not granted to use Fingerprint Scanner",
                        Toast.LENGTH_SHORT).show();
            } else if (!keyguardManager.isKeyguardSecure()) {
                Toast.makeText(getActivity(),
                        "Add Lock to your Phone in Settings",
                        Toast.LENGTH_SHORT).show();
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                Toast.makeText(getActivity(),
                        "You should add atleast 1 Fingerprint to use this Feature",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(),
                        "Place your Finger on Scanner to Access the App.",
                        Toast.LENGTH_SHORT).show();

                biometricHelper.generateKey();

                if (biometricHelper.cipherInit()) {
                    // The CryptoObject wraps the static cipher that cipherInit has just set up.
                    FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(BiometricHelper.cipher);
                    FingerPrintHandlerAccountStatement fingerPrintHandlerAccountStatement = new FingerPrintHandlerAccountStatement(getActivity());
                    fingerPrintHandlerAccountStatement.startAuth(fingerprintManager, cryptoObject);
                }
            }
        }
    }

    /**
     * Callback for one fingerprint authentication; it reads and writes the fragment's
     * cancellationSignal, isCancelClicked, decrypted PIN fields and dialogs.
     */
    public class FingerPrintHandlerAccountStatement extends FingerprintManager.AuthenticationCallback {
        private Context context;

        public FingerPrintHandlerAccountStatement(Context mContext) {
            context = mContext;
        }

        public void startAuth(FingerprintManager manager,
                              FingerprintManager.CryptoObject cryptoObject) {
            // Each attempt gets a fresh signal that replaces the shared field, so the dismiss
            // listener cancels the newest one. The flags are 0, and a null handler delivers the
            // callbacks on the main thread.
            cancellationSignal = new CancellationSignal();
            manager.authenticate(cryptoObject, cancellationSignal, 0,
                    this, null);
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // The error, failure and help callbacks only build a message for update and leave the
            // dialog open for another try.
            String errorInitAuth = "There was an Auth Error." + errString;
            update(errorInitAuth, false);
        }

        @Override
        public void onAuthenticationFailed() {
            String errorAuthFailed = "Auth Failed. ";
            update(errorAuthFailed, false);

        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            update("Error: " + helpString, false);
        }

        @Override
        public void onAuthenticationSucceeded(
                FingerprintManager.AuthenticationResult result) {
            String successAuth = "You can now access the app.";
            update(successAuth, true);
            // Proceeds only if fingerprint payment was enabled or a biometric MPIN is stored;
            // otherwise a toast asks the user to enable fingerprint.
            if (preferences.getFingerPrintPaymentEnableClicked() || preferences.getMpinForEnableBiometric() != null) {

                try {
                    decryptedPin = AESHelper.decrypt(preferences.getMpin());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed decrypt of the biometric MPIN stops here with the same toast, since
                // that PIN is the one sent with the request.
                try {
                    decryptedBiometricPin = AESHelper.decrypt(preferences.getMpinForEnableBiometric());
                } catch (SecurityException se) {
                    se.printStackTrace();
                    Toast.makeText(context, "Enable fingerprint first!", Toast.LENGTH_SHORT).show();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Enable fingerprint first!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Skipped when the user has already left the fingerprint dialog. The statement is
                // requested with the decrypted biometric MPIN, then the dialog is dismissed, which
                // cancels the signal.
                if (!isCancelClicked) {
                    boolean isValid = presenter.isFormValid();
                    if (isValid) {
                        presenter.getStatement(selectedAccount.getAccountNumber(), decryptedBiometricPin);
                        dialogmPin.dismiss();
                    }
                }
            } else {
                Toast.makeText(context, "Enable fingerprint first!", Toast.LENGTH_SHORT).show();
            }

        }

        private void update(String message, boolean isSuccess) {

        }
    }
}
