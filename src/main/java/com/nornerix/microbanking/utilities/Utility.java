package com.nornerix.microbanking.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.model.ErrorResponse;
import com.nornerix.microbanking.model.OauthError;
import com.nornerix.microbanking.model.TokenResponse;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Response;
import retrofit2.Retrofit;

public class Utility {

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) MoboScanApplication.get()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The value of the "Authorization" header for the stored token.
     */
    public static String getToken(TokenResponse tokenResponse) {
        return tokenResponse.getTokenType() + " " + tokenResponse.getAccessToken();
    }

    /**
     * Reads a refused reply's body with the converters of the given Retrofit: an OauthError for
     * 401 (unknown or expired token), an ErrorResponse otherwise, null when the body can't be read.
     */
    public static Object getErrorObjectFromResponse(Response<?> response, Retrofit retrofit) {
        Class<?> type = response.code() == 401 ? OauthError.class : ErrorResponse.class;
        try {
            return retrofit.responseBodyConverter(type, new Annotation[0]).convert(response.errorBody());
        } catch (Exception e) {
            return null;
        }
    }

    public static MaterialDialog showProgressDialog(Context context, String title, String message) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    public static MaterialDialog showInfoDialog(Context context, String title, String content) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(R.string.ok)
                .show();
    }

    public static CustomProgressDialogFragment showCustomDialog(AppCompatActivity activity) {
        CustomProgressDialogFragment dialogFragment = new CustomProgressDialogFragment();
        dialogFragment.show(activity.getSupportFragmentManager(), "progress");
        return dialogFragment;
    }

    /**
     * A password field gives its hint a monospace face; this sets both back to the default one.
     */
    public static void applyHintTypeFaceCorrection(TextInputLayout textInputLayout, Context context) {
        textInputLayout.getEditText().setTypeface(Typeface.DEFAULT);
        textInputLayout.setTypeface(Typeface.DEFAULT);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getValueFromSpinner(Spinner spinner) {
        Object selected = spinner.getSelectedItem();
        return selected == null ? "" : selected.toString();
    }

    /**
     * Fills the spinner with the items; selectedPosition, when not empty, is the position selected.
     */
    public static void setValueToSpinner(Context context, Spinner spinner, String[] items, String selectedPosition) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if (!TextUtils.isEmpty(selectedPosition)) {
            spinner.setSelection(Integer.parseInt(selectedPosition));
        }
    }

    public static <K, V> K getKey(Map<K, V> map, V value) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * The current and the previous fiscal year in Bikram Sambat, display ("2081/82") to value
     * ("2081"). A fiscal year begins on 1 Shrawan, about 16 July; BS runs 57 years ahead of AD then.
     */
    public static Map<String, String> getFhysicalYear() {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR) + 56;
        if (today.get(Calendar.MONTH) > Calendar.JULY
                || today.get(Calendar.MONTH) == Calendar.JULY && today.get(Calendar.DAY_OF_MONTH) >= 16) {
            year++;
        }
        Map<String, String> fiscalYears = new LinkedHashMap<>();
        for (int start = year; start > year - 2; start--) {
            fiscalYears.put(start + "/" + String.format("%02d", (start + 1) % 100), String.valueOf(start));
        }
        return fiscalYears;
    }

    /**
     * Every phone number in the contacts, each a map with "Name" and "Phone".
     */
    public static ArrayList<Map<String, String>> getContactList(Context context) {
        ArrayList<Map<String, String>> contacts = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
        while (cursor.moveToNext()) {
            Map<String, String> contact = new HashMap<>();
            contact.put("Name", cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)));
            contact.put("Phone", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
            contacts.add(contact);
        }
        cursor.close();
        return contacts;
    }

    /**
     * The number of the phone that the contact picker returned, "" when it can't be read.
     */
    public static String contactPicked(Intent data, Activity activity) {
        String number = "";
        Cursor cursor = activity.getContentResolver().query(data.getData(), new String[]{Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
            }
            cursor.close();
        }
        return number;
    }

    /**
     * A phone number as the operators' patterns read it: without spaces, dashes or brackets, and
     * without Nepal's country code ("+977 980-1234567" gives "9801234567").
     */
    public static String deleteCountry(String phone) {
        return phone.replaceAll("[\\s()-]", "").replaceFirst("^(\\+|00)?977(?=\\d{10}$)", "");
    }
}
