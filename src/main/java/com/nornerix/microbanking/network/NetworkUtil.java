package com.nornerix.microbanking.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit instance of the app. BASE_URL is a setting: the system property
 * "mbank.base_url", else the bank server on this machine.
 */
public class NetworkUtil {

    public static String BASE_URL = System.getProperty("mbank.base_url", "http://127.0.0.1:8080/");

    private static NetworkUtil instance;
    private final Retrofit retrofit;

    private NetworkUtil() {
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Built again when BASE_URL has changed since the last call.
     */
    public static NetworkUtil getInstance() {
        if (instance == null || !instance.retrofit.baseUrl().toString().equals(BASE_URL)) {
            instance = new NetworkUtil();
        }
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
