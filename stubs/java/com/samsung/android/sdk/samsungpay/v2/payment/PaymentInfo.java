/*
 * Stand-in for the Samsung Pay SDK (not served by any registry here): a device without Samsung
 * Pay until a test calls SamsungPay.setStatusForTest or PaymentManager.setSheetAnswerForTest.
 * Only the members this project uses. Answers come on the main thread.
 */
package com.samsung.android.sdk.samsungpay.v2.payment;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

import java.util.List;

public class PaymentInfo {

    public enum PaymentProtocol {
        PROTOCOL_3DS
    }

    /**
     * Every setter drops its value and build gives an empty PaymentInfo, unlike the Samsung Pay
     * SDK, which keeps them for the payment sheet.
     */
    public static class Builder {

        public Builder setMerchantId(String merchantId) {
            return this;
        }

        public Builder setOrderNumber(String orderNumber) {
            return this;
        }

        public Builder setMerchantName(String merchantName) {
            return this;
        }

        public Builder setPaymentProtocol(PaymentProtocol protocol) {
            return this;
        }

        public Builder setAllowedCardBrands(List<SpaySdk.Brand> brands) {
            return this;
        }

        public Builder setCardHolderNameEnabled(boolean enabled) {
            return this;
        }

        public Builder setRecurringEnabled(boolean enabled) {
            return this;
        }

        public Builder setAmount(Amount amount) {
            return this;
        }

        public PaymentInfo build() {
            return new PaymentInfo();
        }
    }

    public static class Amount {

        /**
         * Amount values are dropped too.
         */
        public static class Builder {

            public Builder setCurrencyCode(String code) {
                return this;
            }

            public Builder setItemTotalPrice(String price) {
                return this;
            }

            public Builder setShippingPrice(String price) {
                return this;
            }

            public Builder setTax(String tax) {
                return this;
            }

            public Builder setTotalPrice(String price) {
                return this;
            }

            public Amount build() {
                return new Amount();
            }
        }
    }
}
