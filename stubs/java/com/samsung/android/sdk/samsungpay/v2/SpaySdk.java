/*
 * Stand-in for the Samsung Pay SDK (not served by any registry here): a device without Samsung
 * Pay until a test calls SamsungPay.setStatusForTest or PaymentManager.setSheetAnswerForTest.
 * Only the members this project uses. Answers come on the main thread.
 */
package com.samsung.android.sdk.samsungpay.v2;

public abstract class SpaySdk {
    public static final int SPAY_NOT_SUPPORTED = 0;
    public static final int SPAY_NOT_READY = 1;
    public static final int SPAY_READY = 2;

    public static final String EXTRA_ERROR_REASON = "errorReason";

    public static final int ERROR_NONE = 0;
    public static final int ERROR_FAIL = -1;
    public static final int ERROR_USER_CANCELED = -7;
    public static final int ERROR_DEVICE_NOT_SAMSUNG = -100;
    public static final int ERROR_SPAY_APP_NOT_INSTALLED = -101;

    public enum ServiceType {
        INAPP_PAYMENT
    }

    public enum Brand {
        AMERICANEXPRESS,
        MASTERCARD,
        VISA,
        UNKNOWN_CARD
    }
}
