/*
 * Stand-in for the Google Pay wallet library (not served by any registry here): a device without
 * Google Pay until a test sets one up with PaymentsClient.setUpDeviceForTest. Only the members
 * this project and its callers use.
 */
package com.google.android.gms.wallet;

public final class PaymentDataRequest {
    final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest(json);
    }
}
