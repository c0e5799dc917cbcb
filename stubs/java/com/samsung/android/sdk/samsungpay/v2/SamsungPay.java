/*
 * Stand-in for the Samsung Pay SDK (not served by any registry here): a device without Samsung
 * Pay until a test calls SamsungPay.setStatusForTest or PaymentManager.setSheetAnswerForTest.
 * Only the members this project uses. Answers come on the main thread.
 */
package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class SamsungPay extends SpaySdk {
    private static int status = SPAY_NOT_SUPPORTED;
    private static int reason = ERROR_DEVICE_NOT_SAMSUNG;

    public SamsungPay(Context context, PartnerInfo partnerInfo) {
    }

    /** Test-only: the status the device reports, and its reason when not ready. */
    public static void setStatusForTest(int newStatus, int newReason) {
        status = newStatus;
        reason = newReason;
    }

    /**
     * Answers from setStatusForTest and never calls onFail, unlike the Samsung Pay SDK, which asks
     * the device.
     */
    public void getSamsungPayStatus(StatusListener listener) {
        Bundle bundle = new Bundle();
        if (status != SPAY_READY) {
            bundle.putInt(EXTRA_ERROR_REASON, reason);
        }
        int answer = status;
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(answer, bundle));
    }
}
