/*
 * Holds one immutable billing outcome, made of an ErrorType, a debug message and a response code,
 * all set only through the constructors.
 */
package com.example.ad_lib.sdk.models;

import stringcipher.StringLookup;

import com.android.billingclient.api.BillingResult;
import com.example.ad_lib.sdk.enums.ErrorType;

public class BillingResponse {
    private final String debugMessage;
    private final ErrorType errorType;
    private final int responseCode;

    public BillingResponse(ErrorType errorType, String debugMessage, int responseCode) {
        this.errorType = errorType;
        this.debugMessage = debugMessage;
        this.responseCode = responseCode;
    }

    public String getDebugMessage() {
        return this.debugMessage;
    }

    public ErrorType getErrorType() {
        return this.errorType;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    @Override // java.lang.Object
    public String toString() {
        // Joins the error type, response code and debug message, in that order, with label text
        // fetched from StringLookup placed before each value.
        return StringLookup.lookup("", "") + this.errorType + StringLookup.lookup("", "") + this.responseCode + StringLookup.lookup("", "") + this.debugMessage;
    }

    /**
     * Delegates to the main constructor with the message and code read from the BillingResult, so
     * the result must not be null.
     */
    public BillingResponse(ErrorType type, BillingResult result) {
        this(type, result.getDebugMessage(), result.getResponseCode());
    }
}
