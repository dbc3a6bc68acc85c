// Stand-in for the maker's billing package (com.melvovik.billing), which no registry serves.
package com.melvovik.billing;

/**
 * Outcome of a billing call. Response 0 means success.
 */
public final class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
