/*
 * Wraps a spinner from an inflated layout and fills it with either the loan accounts or the
 * non-loan accounts from a caller's list, using the adapter from TopUpFragment. Callers register a
 * listener with onAccountSelectedListener and call setSelectedAccount. When the spinner reports a
 * selection, its position is mapped back into the filtered list and that account goes to the
 * listener. The listener field is read at selection time, so it may be set before or after
 * setSelectedAccount.
 */
package com.nornerix.microbanking.topupAll.selectAccount;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatSpinner;

import com.nornerix.microbanking.R;
import com.nornerix.microbanking.model.AccountDetail;
import com.nornerix.microbanking.model.AccountMode;
import com.nornerix.microbanking.topupAll.TopUpFragment;

import java.util.ArrayList;
import java.util.List;

public class CustomAccountSpinner extends RelativeLayout {
    /**
     * Set in initView, which every constructor reaches through init, so it is non-null once
     * construction finishes.
     */
    AppCompatSpinner accountselectedSpinner;
    onAccountSelected onAccountSelected;
    /**
     * Filtered accounts. The same list backs the adapter and the selection listener, and each
     * setSelectedAccount call clears and refills it.
     */
    private final List<AccountDetail> accountDetails = new ArrayList<>();
    private AccountDetail selectedAccount;

    public CustomAccountSpinner(Context context) {
        super(context);
        init(context, null);
    }

    public CustomAccountSpinner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomAccountSpinner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomAccountSpinner(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        // Inflating with this as parent but without attaching lets the XML root's layout params be
        // built for this RelativeLayout, while addView below does the attaching.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_account_spinner, this, false);
        addView(view);

        initView(view);
    }

    private void initView(View view) {
        accountselectedSpinner = view.findViewById(R.id.spinnerAccount);

    }

    /**
     * Each call rebuilds the filtered list, the adapter and the selection listener. Given one loan
     * and one non-loan account with isLoan true, only the loan account is shown, and if nothing
     * matches the spinner gets an empty list.
     */
    public void setSelectedAccount(boolean isLoan, ArrayList<AccountDetail> accounts) {
        accountDetails.clear();

        // keep only loan accounts when isLoan is set, otherwise only non-loan accounts
        for (AccountDetail account : accounts) {

            if (!isLoan) {

                if (account.getAccountMode() != AccountMode.LOAN) {

                    accountDetails.add(account);

                }

            } else {

                if (account.getAccountMode() == AccountMode.LOAN) {
                    accountDetails.add(account);
                }
            }

        }

        TopUpFragment.AccountSpinnerAdapter adapter = new TopUpFragment.AccountSpinnerAdapter(getContext(), accountDetails);

        // Android usually reports the first item through onItemSelected once a non-empty adapter
        // is set and laid out, so the listener can receive an account without any user tap.
        accountselectedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Without a registered listener, selections are simply ignored.
                if (onAccountSelected != null) {
                    // The position refers to the filtered accountDetails, not the caller's list. For
                    // example, with accounts [SAVING, LOAN, SAVING] and isLoan false, position 1
                    // is the second SAVING account.
                    onAccountSelected.accountSelected(accountDetails.get(position));


                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        accountselectedSpinner.setAdapter(adapter);


    }


    public void onAccountSelectedListener(onAccountSelected onAccountSelected) {
        this.onAccountSelected = onAccountSelected;
    }


    public interface onAccountSelected {

        public void accountSelected(AccountDetail account);
    }
}
