/*
 * Stand-in for the Samsung Pay SDK (not served by any registry here): a device without Samsung
 * Pay until a test calls SamsungPay.setStatusForTest or PaymentManager.setSheetAnswerForTest.
 * Only the members this project uses. Answers come on the main thread.
 */
package com.samsung.android.sdk.samsungpay.v2.payment;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

import java.util.List;

public class PaymentInfo {
    private String merchantId;
    private String orderNumber;
    private String merchantName;
    private PaymentProtocol paymentProtocol;
    private List<SpaySdk.Brand> allowedCardBrands;
    private boolean cardHolderNameEnabled;
    private boolean recurringEnabled;
    private Amount amount;

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public List<SpaySdk.Brand> getAllowedCardBrands() {
        return allowedCardBrands;
    }

    public Amount getAmount() {
        return amount;
    }

    public enum PaymentProtocol {
        PROTOCOL_3DS
    }

    public static class Builder {
        private final PaymentInfo info = new PaymentInfo();

        public Builder setMerchantId(String merchantId) {
            info.merchantId = merchantId;
            return this;
        }

        public Builder setOrderNumber(String orderNumber) {
            info.orderNumber = orderNumber;
            return this;
        }

        public Builder setMerchantName(String merchantName) {
            info.merchantName = merchantName;
            return this;
        }

        public Builder setPaymentProtocol(PaymentProtocol protocol) {
            info.paymentProtocol = protocol;
            return this;
        }

        public Builder setAllowedCardBrands(List<SpaySdk.Brand> brands) {
            info.allowedCardBrands = brands;
            return this;
        }

        public Builder setCardHolderNameEnabled(boolean enabled) {
            info.cardHolderNameEnabled = enabled;
            return this;
        }

        public Builder setRecurringEnabled(boolean enabled) {
            info.recurringEnabled = enabled;
            return this;
        }

        public Builder setAmount(Amount amount) {
            info.amount = amount;
            return this;
        }

        public PaymentInfo build() {
            return info;
        }
    }

    public static class Amount {
        private String currencyCode;
        private String itemTotalPrice;
        private String shippingPrice;
        private String tax;
        private String totalPrice;

        public String getCurrencyCode() {
            return currencyCode;
        }

        public String getTotalPrice() {
            return totalPrice;
        }

        public static class Builder {
            private final Amount amount = new Amount();

            public Builder setCurrencyCode(String code) {
                amount.currencyCode = code;
                return this;
            }

            public Builder setItemTotalPrice(String price) {
                amount.itemTotalPrice = price;
                return this;
            }

            public Builder setShippingPrice(String price) {
                amount.shippingPrice = price;
                return this;
            }

            public Builder setTax(String tax) {
                amount.tax = tax;
                return this;
            }

            public Builder setTotalPrice(String price) {
                amount.totalPrice = price;
                return this;
            }

            public Amount build() {
                return amount;
            }
        }
    }
}
