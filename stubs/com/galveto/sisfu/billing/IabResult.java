/*
 * Billing stand-in: replaces the result type of the app store's in-app billing helper. There is
 * no store here; see IabHelper.
 */
package com.galveto.sisfu.billing;

/**
 * Outcome of a billing step: a response code (0 = success) and a message.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
