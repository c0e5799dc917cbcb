/*
 * Stand-in for the Google Pay wallet library's constants (not served by any registry here).
 * Only the members this project uses.
 */
package com.google.android.gms.wallet;

public final class WalletConstants {

    public static final class CardNetwork {
        public static final int AMEX = 1;
        public static final int DISCOVER = 2;
        public static final int JCB = 3;
        public static final int MASTERCARD = 4;
        public static final int VISA = 5;
        public static final int OTHER = 1000;
    }
}
