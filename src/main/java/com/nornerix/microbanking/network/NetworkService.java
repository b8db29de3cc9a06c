package com.nornerix.microbanking.network;

import com.nornerix.microbanking.model.AccountResponse;
import com.nornerix.microbanking.model.MiniStatementDetail;
import com.nornerix.microbanking.model.ServiceDetail;
import com.nornerix.microbanking.model.StatementList;
import com.nornerix.microbanking.model.TokenResponse;

import java.util.ArrayList;

import retrofit2.Call;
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

    @GET("mbank/services")
    Call<ArrayList<ServiceDetail>> getServices(@Header("Authorization") String accessToken);

    @GET("mbank/accounts")
    Call<AccountResponse> getAccounts(@Header("Authorization") String accessToken, @Query("client_id") String clientId);

    /** The account's last transactions; the body is null when it has none. */
    @FormUrlEncoded
    @POST("mbank/statement/mini")
    Call<MiniStatementDetail> getMiniStatement(@Header("Authorization") String accessToken,
                                               @Field("accountNumber") String accountNumber, @Field("mPin") String mPin);

    @GET("mbank/statement/full")
    Call<ArrayList<StatementList>> getFullStatement(@Header("Authorization") String accessToken,
                                                    @Query("accountNumber") String accountNumber);
}
