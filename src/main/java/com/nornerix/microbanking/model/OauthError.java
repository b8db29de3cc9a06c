package com.nornerix.microbanking.model;

/**
 * Body of a 401 reply: the access token is unknown or expired. Only its type is read.
 */
public class OauthError {
}
