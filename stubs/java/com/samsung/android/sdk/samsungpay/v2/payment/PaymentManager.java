/*
 * Stand-in for the Samsung Pay SDK (not served by any registry here): a device without Samsung
 * Pay until a test calls SamsungPay.setStatusForTest or PaymentManager.setSheetAnswerForTest.
 * Only the members this project uses. Answers come on the main thread.
 */
package com.samsung.android.sdk.samsungpay.v2.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

public class PaymentManager {
    private static String sheetCredential;
    private static int sheetError = SpaySdk.ERROR_DEVICE_NOT_SAMSUNG;

    public PaymentManager(Context context, PartnerInfo partnerInfo) {
    }

    /** Test-only: the payment sheet hands back this credential, or, when it is null, fails with the error. */
    public static void setSheetAnswerForTest(String credential, int errorCode) {
        sheetCredential = credential;
        sheetError = errorCode;
    }

    /**
     * Shows no sheet and answers from setSheetAnswerForTest, unlike the Samsung Pay SDK, which
     * shows the payment sheet.
     */
    public void startInAppPay(PaymentInfo paymentInfo, TransactionInfoListener listener) {
        String credential = sheetCredential;
        int error = sheetError;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (credential != null) {
                listener.onSuccess(paymentInfo, credential, new Bundle());
            } else {
                listener.onFailure(error, new Bundle());
            }
        });
    }

    /**
     * Does nothing here, unlike the SDK, which updates the sheet's amount.
     */
    public void updateAmount(PaymentInfo.Amount amount) {
    }

    public interface TransactionInfoListener {
        void onSuccess(PaymentInfo paymentInfo, String paymentCredential, Bundle bundle);

        void onFailure(int errorCode, Bundle bundle);

        void onAddressUpdated(PaymentInfo paymentInfo);

        void onCardInfoUpdated(CardInfo cardInfo);
    }
}
