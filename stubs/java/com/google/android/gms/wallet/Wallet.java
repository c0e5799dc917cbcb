/*
 * Stand-in for the Google Pay wallet library (not served by any registry here): a device without
 * Google Pay until a test sets one up with PaymentsClient.setUpDeviceForTest. Only the members
 * this project and its callers use.
 */
package com.google.android.gms.wallet;

import android.app.Activity;

public final class Wallet {

    /**
     * Ignores activity and options, unlike Google Pay, which applies the options' environment.
     */
    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient();
    }

    public static final class WalletOptions {

        private WalletOptions() {
        }

        public static final class Builder {

            public Builder setEnvironment(int environment) {
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }
}
