/*
 * Serves both as the Gson reply of getToken and as the greenDAO entity stored in TOKEN_RESPONSE.
 */
package com.nornerix.microbanking.model;

import com.google.gson.annotations.SerializedName;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * The OAuth token of the signed-in user, as the server's token endpoint returns it.
 */
@Entity
public class TokenResponse {

    /**
     * id has no SerializedName, so Gson fills it only from a JSON key literally named id;
     * otherwise it is set on insert.
     */
    @Id
    private Long id;
    /**
     * SerializedName maps the server's snake_case keys onto these fields.
     */
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;

    public Long getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }
}
