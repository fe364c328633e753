// Stand-in for the in-app billing helper set (Google Play In-app Billing v3): the outcome of a billing call.
package com.renbeno.android.util;

/**
 * Response 0 is success; other codes are the store's errors, e.g. 1 when the user cancelled.
 */
public class IabResult {

    private final int response;

    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // The message is kept as given; the sample helper appends the response's description to
        // it.
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
