/*
 * Wraps the traffic-chit payment requests behind callback interfaces. Most methods first check
 * connectivity, then build an access token from the first stored token row and enqueue a Retrofit
 * call. Each call maps its outcome onto exactly one callback method. Every unsuccessful HTTP reply
 * is split three ways: a parsed ErrorResponse passes its message on, an OauthError signals token
 * expiry, and anything else becomes the generic error string. getAccounts alone can answer from
 * the local account table without a request, and it stores fetched accounts there. Outcomes of
 * enqueued calls arrive later, so callers cannot assume the callback has run when a method
 * returns.
 */
package com.nornerix.microbanking.trafficPayment.mvp;

import android.content.Context;

import com.google.gson.JsonObject;
import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.government.pojo.FiscalYearResponse;
import com.nornerix.microbanking.model.AccountDetail;
import com.nornerix.microbanking.model.AccountDetailDao;
import com.nornerix.microbanking.model.AccountResponse;
import com.nornerix.microbanking.model.DaoSession;
import com.nornerix.microbanking.model.ErrorResponse;
import com.nornerix.microbanking.model.OauthError;
import com.nornerix.microbanking.model.SmsTokenDetails;
import com.nornerix.microbanking.model.TokenResponse;
import com.nornerix.microbanking.network.NetworkService;
import com.nornerix.microbanking.network.NetworkUtil;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.trafficPayment.pojo.ChitHashResponse;
import com.nornerix.microbanking.trafficPayment.pojo.ChitPaymentResponse;
import com.nornerix.microbanking.trafficPayment.pojo.ChitResponse;
import com.nornerix.microbanking.trafficPayment.pojo.districtModel.TrafficDistrictListResponse;
import com.nornerix.microbanking.trafficPayment.pojo.provinceModel.TrafficProvinceListResponse;
import com.nornerix.microbanking.utilities.Constant;
import com.nornerix.microbanking.utilities.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TrafficPaymentModel {


    /**
     * Source of the stored token rows, account rows and SMS token rows that the request methods
     * read.
     */
    DaoSession daoSession;
    /**
     * Read only by getAccounts, to decide whether a fresh server load is needed.
     */
    TmkSharedPreferences tmkSharedPreferences;
    /**
     * Kept beside networkService because error bodies are converted through it in
     * Utility.getErrorObjectFromResponse.
     */
    Retrofit retrofit;
    NetworkService networkService;
    /**
     * Application-level context, used only to resolve the error message string resources.
     */
    Context context;

    /**
     * Builds the service proxy once from the shared Retrofit instance, so every request method
     * reuses it.
     */
    public TrafficPaymentModel(DaoSession session, TmkSharedPreferences tmkSharedPreferences) {
        this.daoSession = session;
        this.tmkSharedPreferences = tmkSharedPreferences;
        retrofit = NetworkUtil.getInstance().getRetrofit();
        networkService = retrofit.create(NetworkService.class);
        context = MoboScanApplication.get().getApplicationContext();

    }

    /**
     * Fetches the fiscal years for a transport office. Without a connection it fails synchronously
     * with the no-internet message and sends no request.
     */
    public void getFiscalYear(String transportOfficeCode, FiscalYearCallback callback) {

        if (Utility.isNetworkConnected()) {

            // Requires at least one stored token row; an empty token table makes get(0) throw
            // IndexOutOfBoundsException before any request is sent.
            TokenResponse tokenResponse = daoSession.getTokenResponseDao().loadAll().get(0);
            String accessToken = Utility.getToken(tokenResponse);

            Call<FiscalYearResponse> fiscalYearResponseCall = networkService.getPossibleFiscalYears(accessToken, transportOfficeCode);

            fiscalYearResponseCall.enqueue(new Callback<FiscalYearResponse>() {
                @Override
                public void onResponse(Call<FiscalYearResponse> call, Response<FiscalYearResponse> response) {
                    // A 2xx status hands the parsed body straight to the success callback with no
                    // further status check.
                    if (response.isSuccessful()) {
                        callback.getFiscalYearSuccess(response.body());
                    } else {
                        // A non-2xx body is converted by the shared helper, and its runtime type
                        // picks the callback. For example, a body that parses as OauthError leads
                        // to onAccessTokenExpired(true) and no failure message.
                        Object errorObject = Utility.getErrorObjectFromResponse(response, retrofit);
                        if (errorObject instanceof ErrorResponse) {
                            callback.getFiscalYearFailed(((ErrorResponse) errorObject).getMessage());
                        }
                        else if(errorObject instanceof OauthError){
                            callback.onAccessTokenExpired(true);
                        }else{
                            callback.getFiscalYearFailed(context.getString(R.string.something_went_wrong));
                        }
                    }
                }

                @Override
                public void onFailure(Call<FiscalYearResponse> call, Throwable t) {
                    // Transport failures such as timeouts reach onFailure instead of onResponse,
                    // and they get only the generic message.
                    callback.getFiscalYearFailed(context.getString(R.string.something_went_wrong));
                }
            });
        } else {
            callback.getFiscalYearFailed(context.getString(R.string.no_internet_connection_msg));
        }
    }

    /**
     * Each getFiscalYear call triggers exactly one of these three methods, including the offline
     * case.
     */
    public interface FiscalYearCallback {

        void getFiscalYearSuccess(FiscalYearResponse fiscalYearResponse);

        void getFiscalYearFailed(String message);

        void onAccessTokenExpired(boolean isTokenExpired);
    }

    /**
     * Looks up a chit. A 2xx reply counts as success only when its body status equals "success",
     * in which case the nested hash response is passed on. Any other status is still reported as a
     * failure carrying the server's message.
     */
    public void getChitDetails(String type, String info, String fiscalYear, String category, String chassisNumber, String name, ChitCallBack callBack) {
        if (Utility.isNetworkConnected()) {

            TokenResponse tokenResponse = daoSession.getTokenResponseDao().loadAll().get(0);
            String accessToken = Utility.getToken(tokenResponse);

            networkService.getChitResponse(accessToken, info, type, fiscalYear, category, chassisNumber, name).enqueue(new Callback<ChitResponse>() {
                @Override
                public void onResponse(Call<ChitResponse> call, Response<ChitResponse> response) {
                    if (response.isSuccessful()) {
                        // The comparison ignores case, so "SUCCESS" and "Success" both take the
                        // success path.
                        if(response.body().getStatus().equalsIgnoreCase("success")){
                            callBack.onChitResponseSuccess(response.body().getDetails().getHashResponse());
                        }else{
                            callBack.onChitRespomseFailed(response.body().getMessage());
                        }

                    } else {
                        Object errorObject = Utility.getErrorObjectFromResponse(response, retrofit);
                        if (errorObject instanceof ErrorResponse) {
                            callBack.onChitRespomseFailed(((ErrorResponse) errorObject).getMessage());
                        }
                        else if(errorObject instanceof OauthError){
                            callBack.onAccessTokenExpired(true);
                        }
                       else {
                            callBack.onChitRespomseFailed(context.getString(R.string.something_went_wrong));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ChitResponse> call, Throwable t) {
                    // On a transport failure this method reports a fixed literal rather than a
                    // string resource.
                    callBack.onChitRespomseFailed("Network Connection Error");
                }
            });
        }else{
            callBack.onChitRespomseFailed(context.getString(R.string.no_internet_connection_msg));
        }
    }

    /**
     * Package-private, unlike the public callback interfaces, so only classes in this package can
     * implement it.
     */
    interface ChitCallBack {
        public void onChitResponseSuccess(ChitHashResponse chitResponse);

        public void onChitRespomseFailed(String message);

        public void onAccessTokenExpired(boolean isTokenExpired);

    }

    /**
     * Serves accounts from the local table when it can. Unlike the other request methods, it does
     * no connectivity check first, so an offline server load ends in onFailure with the
     * throwable's message.
     */
    public void getAccounts(final AccountsCallback callback) {
        final AccountDetailDao accountDetailDao = daoSession.getAccountDetailDao();
        // The cached list is kept so the else branch can return it without another query.
        ArrayList<AccountDetail> accountDetails = (ArrayList<AccountDetail>) accountDetailDao.loadAll();

        // Fetch from the server when nothing is cached or a fresh load is requested
        if (accountDetails.isEmpty() || tmkSharedPreferences.isAccountsFirstCall()) {

            TokenResponse tokenResponse = daoSession.getTokenResponseDao().loadAll().get(0);
            String accessToken = Utility.getToken(tokenResponse);

            // The client id comes from the first stored SMS token row when IS_GOODWILL is set,
            // which needs that table to be non-empty. Otherwise it is the fixed CLIENT_ID
            // constant.
            String clientId = "";
            if (Constant.IS_GOODWILL) {
                SmsTokenDetails smsTokenDetails = daoSession.getSmsTokenDetailsDao().loadAll().get(0);
                clientId = smsTokenDetails.getClient();
            } else {
                clientId = Constant.CLIENT_ID;
            }

            Call<AccountResponse> accountsCall = networkService.getAccounts(accessToken, clientId);

            accountsCall.enqueue(new Callback<AccountResponse>() {
                @Override
                public void onResponse(Call<AccountResponse> call, Response<AccountResponse> response) {
                    if (response.isSuccessful()) {
                        AccountResponse accountResponse = response.body();
                        ArrayList<AccountDetail> accountDetails = accountResponse.getDetails();
                        // Writes the whole list in one transaction, replacing rows whose keys
                        // match, so a refetch updates cached accounts instead of duplicating them.
                        // Rows missing from the new list are left in place.
                        accountDetailDao.insertOrReplaceInTx(accountDetails);
                        callback.accountsSuccess(accountDetails);
                    } else {

                        Object errorObject = Utility.getErrorObjectFromResponse(response, retrofit);
                        if (errorObject instanceof ErrorResponse) {
                            callback.accountsFailed(((ErrorResponse) errorObject).getMessage());
                        }
                        else if(errorObject instanceof OauthError){
                            callback.onAccessTokenExpired(true);
                        } else {
                            callback.accountsFailed(context.getString(R.string.something_went_wrong));
                        }
                    }
                }

                @Override
                public void onFailure(Call<AccountResponse> call, Throwable t) {
                    // Passes the throwable's own message, which can be null for some exceptions.
                    callback.accountsFailed(t.getMessage());

                }
            });

        } else {
            // Cache hit: answers synchronously, before getAccounts returns, with no network call.
            callback.accountsSuccess(accountDetails);
        }

    }

    public interface AccountsCallback {
        void accountsSuccess(ArrayList<AccountDetail> accountDetails);

        void accountsFailed(String message);

        void onAccessTokenExpired(boolean isTokenExpired);

    }

    /**
     * Submits a JSON payment body for a chit using the access token, info and chassis number. The
     * result goes through the same three-way error split as the other requests.
     */
    public void payTrafficChit(String type, String info, String chassisNumber, String chargedAmount, JsonObject jsonObject, ChitPaymentCallBack callBack) {
        if (Utility.isNetworkConnected()) {
            TokenResponse tokenResponse = daoSession.getTokenResponseDao().loadAll().get(0);
            String accessToken = Utility.getToken(tokenResponse);

            networkService.payTrafficChit(accessToken, info, chassisNumber, jsonObject).enqueue(new Callback<ChitPaymentResponse>() {
                @Override
                public void onResponse(Call<ChitPaymentResponse> call, Response<ChitPaymentResponse> response) {
                    if (response.isSuccessful()) {
                        // The status must be non-null and equal "success" ignoring case. A null
                        // status therefore takes the failure path with the body's message, and
                        // does not throw.
                        if(response.body().getStatus()!=null && response.body().getStatus().equalsIgnoreCase("success"))
                        callBack.onChitPaymentSuccess(response.body());
                        else{
                            callBack.onChitPaymentFailed(response.body().getMessage());
                        }
                    } else {
                        Object errorObject = Utility.getErrorObjectFromResponse(response, retrofit);
                        if (errorObject instanceof ErrorResponse) {
                            callBack.onChitPaymentFailed(((ErrorResponse) errorObject).getMessage());
                        }
                        else if(errorObject instanceof OauthError){
                            callBack.onAccessTokenExpired(true);
                        } else {
                            callBack.onChitPaymentFailed(context.getString(R.string.something_went_wrong));
                        }

                    }
                }

                @Override
                public void onFailure(Call<ChitPaymentResponse> call, Throwable t) {
                    // Transport failures report the throwable's message, which may be null.
                    callBack.onChitPaymentFailed(t.getMessage());

                }
            });
        }else{
            callBack.onChitPaymentFailed(context.getString(R.string.no_internet_connection_msg));
        }
    }

    /**
     * The presenter implements this interface itself and passes this, so payment outcomes land on
     * its own methods.
     */
    interface ChitPaymentCallBack {
        void onChitPaymentSuccess(ChitPaymentResponse paymentResponse);

         void onChitPaymentFailed(String failMessage);

        void onAccessTokenExpired(boolean isTokenExpired);
    }

    /**
     * Loads the province list, with the access token as its only request parameter. Connectivity
     * checks and error handling match getFiscalYear.
     */
    public void getTrafficProvinceList(TrafficProvinceCallBack trafficProvinceCallBack) {

        if (Utility.isNetworkConnected()) {

            // Same precondition as the other requests: at least one stored token row must exist.
            TokenResponse tokenResponse = daoSession.getTokenResponseDao().loadAll().get(0);
            String accessToken = Utility.getToken(tokenResponse);

            Call<TrafficProvinceListResponse> trafficProvinceListCall = networkService.getTrafficProvinceList(accessToken);
            trafficProvinceListCall.enqueue(new Callback<TrafficProvinceListResponse>() {
                @Override
                public void onResponse(Call<TrafficProvinceListResponse> call, Response<TrafficProvinceListResponse> response) {
                    if (response.isSuccessful()) {
                        TrafficProvinceListResponse trafficProvinceListResponse = response.body();
                        trafficProvinceCallBack.getTrafficProvinceListSucces(trafficProvinceListResponse);
                    } else {
                        Object errorObject = Utility.getErrorObjectFromResponse(response, retrofit);
                        if(errorObject instanceof ErrorResponse){
                            trafficProvinceCallBack.getTrafficProvinceFailed(((ErrorResponse) errorObject).getMessage());
                        }else if(errorObject instanceof OauthError){
                            trafficProvinceCallBack.onAccessTokenExpired(true);
                        }else{
                            trafficProvinceCallBack.getTrafficProvinceFailed(context.getString(R.string.something_went_wrong));

                        }
                    }
                }

                @Override
                public void onFailure(Call<TrafficProvinceListResponse> call, Throwable t) {
                    trafficProvinceCallBack.getTrafficProvinceFailed(context.getString(R.string.something_went_wrong));

                }
            });
        } else {
            trafficProvinceCallBack.getTrafficProvinceFailed(context.getString(R.string.no_internet_connection_msg));

        }

    }

    public interface TrafficProvinceCallBack {
        public void getTrafficProvinceListSucces(TrafficProvinceListResponse trafficProvinceListResponse);
        public void getTrafficProvinceFailed(String message);
        public void onAccessTokenExpired(boolean isTokenExpired);


    }

    /**
     * Loads the districts of one province code and reports them through the district callback.
     */
    public void getTrafficDistrictList( String provinceCode, TrafficDistrictCallBack trafficDistrictCallBack){
        if (Utility.isNetworkConnected()) {

            TokenResponse tokenResponse = daoSession.getTokenResponseDao().loadAll().get(0);
            String accessToken = Utility.getToken(tokenResponse);

            networkService.getTrafficDistrictList(accessToken,provinceCode).enqueue(new Callback<TrafficDistrictListResponse>() {
                @Override
                public void onResponse(Call<TrafficDistrictListResponse> call, Response<TrafficDistrictListResponse> response) {
                    if(response.isSuccessful()){
                        trafficDistrictCallBack.getTrafficDistrictListSuccess(response.body());
                    }else{
                        // Error bodies go through the same helper as above, so an OauthError reply
                        // again becomes onAccessTokenExpired(true).
                        Object errorObject = Utility.getErrorObjectFromResponse(response,retrofit);
                        if (errorObject instanceof ErrorResponse){
                            trafficDistrictCallBack.getTrafficDistrictListFailed(((ErrorResponse) errorObject).getMessage());
                        }
                        else if(errorObject instanceof OauthError)
                        {
                            trafficDistrictCallBack.onAccessTokenExpired(true);
                        }
                        else{
                            trafficDistrictCallBack.getTrafficDistrictListFailed(context.getString(R.string.something_went_wrong));
                        }
                    }
                }

                @Override
                public void onFailure(Call<TrafficDistrictListResponse> call, Throwable t) {
                    trafficDistrictCallBack.getTrafficDistrictListFailed(context.getString(R.string.something_went_wrong));
                }
            });

        }else{
            trafficDistrictCallBack.getTrafficDistrictListFailed(context.getString(R.string.something_went_wrong));
        }
    }

    /**
     * Each getTrafficDistrictList call reaches exactly one of these methods.
     */
    public interface TrafficDistrictCallBack{
       public void getTrafficDistrictListSuccess(TrafficDistrictListResponse trafficDistrictListResponse);
       public void getTrafficDistrictListFailed(String message);
       public void onAccessTokenExpired(boolean isTokenExpired);

    }
}
