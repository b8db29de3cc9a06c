/*
 * Declares the bank server's HTTP endpoints for Retrofit, which builds the working implementation
 * from these annotations. Each method only returns a Call: nothing is sent until the caller
 * executes or enqueues it. JSON replies are decoded into the declared types by the Gson converter
 * that NetworkUtil installs, and paths resolve against NetworkUtil.BASE_URL. getToken's reply
 * holds the access token that the other calls send. Form posts send @Field values; the other calls
 * use query parameters or a JSON @Body.
 */
package com.nornerix.microbanking.network;

import com.google.gson.JsonObject;
import com.nornerix.microbanking.brokerpayment.brokerlist.model.Broker;
import com.nornerix.microbanking.brokerpayment.payment.model.param.BorkerPaymentRequestParam;
import com.nornerix.microbanking.datapack.pojo.DataPackPackageDetails;
import com.nornerix.microbanking.datapack.pojo.DataPackPayResponse;
import com.nornerix.microbanking.government.pojo.FiscalYearResponse;
import com.nornerix.microbanking.model.AccountResponse;
import com.nornerix.microbanking.model.MiniStatementDetail;
import com.nornerix.microbanking.model.ServiceDetail;
import com.nornerix.microbanking.model.StatementList;
import com.nornerix.microbanking.model.TokenResponse;
import com.nornerix.microbanking.model.connectIps.BankTransferResponse;
import com.nornerix.microbanking.trafficPayment.pojo.ChitPaymentResponse;
import com.nornerix.microbanking.trafficPayment.pojo.ChitResponse;
import com.nornerix.microbanking.trafficPayment.pojo.districtModel.TrafficDistrictListResponse;
import com.nornerix.microbanking.trafficPayment.pojo.provinceModel.TrafficProvinceListResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The bank server's API. Every call but the sign-in carries the access token as
 * "Authorization".
 */
public interface NetworkService {

    @FormUrlEncoded
    @POST("oauth/token")
    Call<TokenResponse> getToken(@Field("grant_type") String grantType, @Field("username") String mobileNumber,
                                 @Field("password") String mPin, @Field("client_id") String clientId);

    /**
     * The header value is sent exactly as passed, so any scheme prefix must already be part of
     * accessToken.
     */
    @GET("mbank/services")
    Call<ArrayList<ServiceDetail>> getServices(@Header("Authorization") String accessToken);

    /**
     * clientId travels as a query parameter; Retrofit leaves out a query parameter whose value is
     * null.
     */
    @GET("mbank/accounts")
    Call<AccountResponse> getAccounts(@Header("Authorization") String accessToken, @Query("client_id") String clientId);

    /** The account's last transactions; the body is null when it has none. */
    @FormUrlEncoded
    @POST("mbank/statement/mini")
    Call<MiniStatementDetail> getMiniStatement(@Header("Authorization") String accessToken,
                                               @Field("accountNumber") String accountNumber, @Field("mPin") String mPin);

    /**
     * Here the account number goes in the URL query, while the mini statement sends it in a form
     * body with the mPin.
     */
    @GET("mbank/statement/full")
    Call<ArrayList<StatementList>> getFullStatement(@Header("Authorization") String accessToken,
                                                    @Query("accountNumber") String accountNumber);

    // Traffic chits. TrafficPaymentPresenter and TrafficPaymentModel each swap their first two
    // arguments, so the parameters are named after the values that arrive here.
    @GET("mbank/traffic/fiscalYears")
    Call<FiscalYearResponse> getPossibleFiscalYears(@Header("Authorization") String accessToken, @Query("service") String service);

    /**
     * Seven query parameters; any null one is dropped from the URL rather than sent empty.
     */
    @GET("mbank/traffic/chit")
    Call<ChitResponse> getChitResponse(@Header("Authorization") String accessToken, @Query("service") String service,
                                       @Query("chitNumber") String chitNumber, @Query("fiscalYear") String fiscalYear,
                                       @Query("fiscalYearValue") String fiscalYearValue, @Query("province") String province,
                                       @Query("district") String district);

    /**
     * Service and account go in the query string, while the payment details go in a JSON body the
     * caller builds.
     */
    @POST("mbank/traffic/chit/pay")
    Call<ChitPaymentResponse> payTrafficChit(@Header("Authorization") String accessToken, @Query("service") String service,
                                             @Query("accountNumber") String accountNumber, @Body JsonObject body);

    @GET("mbank/traffic/provinces")
    Call<TrafficProvinceListResponse> getTrafficProvinceList(@Header("Authorization") String accessToken);

    @GET("mbank/traffic/districts")
    Call<TrafficDistrictListResponse> getTrafficDistrictList(@Header("Authorization") String accessToken, @Query("province") String provinceCode);

    @GET("mbank/datapack/packages")
    Call<DataPackPackageDetails> getDataPackPackages(@Header("Authorization") String accessToken, @Query("service") String uniqueIdentifier);

    /**
     * Only the JSON body describes the purchase; unlike the chit payment, there are no query
     * parameters.
     */
    @POST("mbank/datapack/purchase")
    Call<DataPackPayResponse> payDataPack(@Header("Authorization") String accessToken, @Body JsonObject body);

    /**
     * Void discards any reply body; the boolean is sent as the text true or false.
     */
    @FormUrlEncoded
    @POST("mbank/favourites")
    Call<Void> setFavourite(@Header("Authorization") String accessToken, @Field("serviceId") Long serviceId,
                            @Field("favourite") boolean favourite);

    @GET("mbank/brokers")
    Call<List<Broker>> getBrokers(@Header("Authorization") String accessToken);

    /** The reply is {"charge": number}. */
    @GET("mbank/broker/charge")
    Call<JsonObject> getBrokerCharge(@Header("Authorization") String accessToken, @Query("brokerCode") String brokerCode,
                                     @Query("amount") String amount);

    /**
     * Gson turns the request object into JSON; in a reply without a detail object, getDetail stays
     * null.
     */
    @POST("mbank/broker/payment")
    Call<BankTransferResponse> payBroker(@Header("Authorization") String accessToken, @Body BorkerPaymentRequestParam param);
}
