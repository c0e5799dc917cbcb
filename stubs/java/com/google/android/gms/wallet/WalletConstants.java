/*
 * Stand-in for the Google Pay wallet library (not served by any registry here): a device without
 * Google Pay until a test sets one up with PaymentsClient.setUpDeviceForTest. Only the members
 * this project and its callers use.
 */
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 3;

    public static final int TOTAL_PRICE_STATUS_NOT_CURRENTLY_KNOWN = 1;
    public static final int TOTAL_PRICE_STATUS_ESTIMATED = 2;
    public static final int TOTAL_PRICE_STATUS_FINAL = 3;

    public static final class CardNetwork {
        public static final int AMEX = 1;
        public static final int JCB = 3;
        public static final int MASTERCARD = 4;
        public static final int VISA = 5;
    }
}
