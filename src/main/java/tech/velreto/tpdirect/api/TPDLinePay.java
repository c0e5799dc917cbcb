package tech.velreto.tpdirect.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.callback.TPDLinePayResultListener;
import tech.velreto.tpdirect.callback.TPDTokenFailureCallback;
import tech.velreto.tpdirect.callback.TPDTokenSuccessCallback;
import tech.velreto.tpdirect.exception.TPDLinePayException;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.TPDUtil;

/**
 * The TPDLinePay class allows merchant to make payment through LINE Pay.
 */

public class TPDLinePay implements TPDTaskListener {

    private Context context;
    private TPDTokenFailureCallback failureCallback;
    private TPDTokenSuccessCallback successCallback;
    private TPDLinePayResultListener resultListener;

    /**
     * TPDLinePay constructor
     * @param context current context
     * @param linePayAppLaunchUri uri string to your app, used to return from LINE Pay.
     */
    public TPDLinePay(Context context, String linePayAppLaunchUri) throws TPDLinePayException {
        // The URI is checked before anything is stored. On failure the constructor reports, then
        // throws, so no instance is created.
        if (!Validation.isUriValid(linePayAppLaunchUri)) {
            String message = "This app uri is invalid. : " + linePayAppLaunchUri;
            TPDReporter.sendFunctionFailedReport(context, "TPDLinePay", message);
            throw new TPDLinePayException(message);
        }
        this.context = context.getApplicationContext();
        // Saved in shared TPDSetup, where getPrime sends it and parseToLinePayResult matches
        // against it. Each new instance overwrites the value.
        TPDSetup.getInstance(context).saveMerchantAppLaunchUri(linePayAppLaunchUri);
    }

    /**
     * True only when the LINE package is installed with versionCode at least 230; for example, 229
     * gives false. A missing package is reported and counts as false.
     */
    private static boolean isLineAppSupported(Context context) {
        boolean isUsed = false;
        // The installed LINE app must have at least this version code.
        int lineVersion = 230;
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("jp.naver.line.android", 0).versionCode;
            if (lineVersion <= versionCode) {
                isUsed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            TPDReporter.sendExceptionHappendReport(context,e);
        }
        return isUsed;
    }

    /**
     * Check whether the testing device can use LINE Pay service.
     * @param context current context
     * @return boolean True if this device support Line Pay else False.
     */
    public static boolean isLinePayAvailable(Context context) {
        // A tablet counts as available whether LINE is installed or not. getPrime passes
        // isLineAppSupported separately to getLinePayPrime.
        return TPDUtil.isTablet(context) || isLineAppSupported(context);
    }

    /**
     * This method will return a callback with a onSuccess() if getPrime() succeed.
     * In that case, you can call the redirectWithUrl() to start LINE Pay activity for payment.
     * @param successCallback SuccessCallback once getPrime() succeed.
     * @param failureCallback FailureCallback once getPrime() fail.
     */
    public void getPrime(TPDTokenSuccessCallback successCallback, TPDTokenFailureCallback failureCallback) {
        try {
            if (!isLinePayAvailable(context)) {
                if (failureCallback != null) {
                    String errorMessage = "Line Pay is unavailable";
                    // The callbacks are not stored on this path, so any pair from an earlier call
                    // stays in place.
                    failureCallback.onFailure(88008, errorMessage);
                }
            } else {
                this.successCallback = successCallback;
                this.failureCallback = failureCallback;
                TPDAPIHelper.getLinePayPrime(context,
                        TPDSetup.getInstance(context).getAppID(),
                        TPDSetup.getInstance(context).getAppKey(),
                        TPDSetup.getInstance(context).getStoredC1(),
                        isLineAppSupported(context),
                        TPDSetup.getInstance(context).getMerchantAppLaunchUri(), this);
            }
        } catch (Exception e) {
            TPDReporter.sendExceptionHappendReport(context,e);
        }
    }


    /**
     * Handles the responses of the GetLinePayPrime, GetFraudId and ConfirmLinePay API calls.
     */
    @Override
    public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI tpdApi) {
        switch (tpdApi) {
            case GetLinePayPrime:
                try {
                    String prime = response.getString("prime");
                    String csKey = response.getString("cs_key");
                    // cs_key is saved before the success callback runs. If prime or cs_key is
                    // missing, the caller gets -4 instead.
                    TPDSetup.getInstance(context).saveCsKey(csKey);
                    if (successCallback != null) {
                        successCallback.onSuccess(prime, new TPDCardInfo("", "", "", 0, 0, "", "", ""));
                    }
                } catch (JSONException e) {
                    if (failureCallback != null) failureCallback.onFailure(-4, "Unknown Error");
                }
                // Runs after every prime response, whether parsing succeeded or not.
                TPDAPIHelper.getFraudId(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), TPDSetup.getInstance(context).getStoredC1(), this);
                break;
            case GetFraudId:
                try {
                    String c1 = response.getString("c1");
                    TPDSetup.getInstance(context).saveC1(c1);
                } catch (Exception e) {
                    SDKLog.d("TPDLinePay", " exception while get fraud id :" + e.getMessage());
                }
                break;
            case ConfirmLinePay:
                try {
                    // All four fields are required, and status must parse as an int. Any missing
                    // field or a non-numeric status ends in onParseFail(-4).
                    String status = response.getString("status");
                    String recTradeId = response.getString("rec_trade_id");
                    String bankTransactionId = response.getString("bank_transaction_id");
                    String orderNumber = response.getString("order_number");
                    if (resultListener != null) {
                        resultListener.onParseSuccess(TPDLinePayResult.generateTPDLinePayResult(Integer.parseInt(status), recTradeId, bankTransactionId, orderNumber));
                    }
                } catch (Exception e) {

                    if (resultListener != null) resultListener.onParseFail(-4, "Unknown Error");
                }
                break;
            default:
                SDKLog.e("TPDLinePay", "Wrong tpdApi:" + tpdApi);
                break;
        }
    }

    @Override
    public void onTaskFailed(int status, String message, TPDAPIHelper.TPDAPI tpdApi) {
        switch (tpdApi) {
            case GetLinePayPrime:
                if (failureCallback != null) failureCallback.onFailure(status, message);
                TPDAPIHelper.getFraudId(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), TPDSetup.getInstance(context).getStoredC1(), this);
                TPDReporter.sendApiFailedReport(context, TPDAPIHelper.TPDAPI.GetLinePayPrime, "", status, message, "", "");
                break;
            case GetFraudId:
                SDKLog.d("TPDLinePay", " Get fraud id failed :" + message);
                TPDReporter.sendApiFailedReport(context, TPDAPIHelper.TPDAPI.GetFraudId, "", status, message, "", "");
                break;
            case ConfirmLinePay:
                if (resultListener != null) resultListener.onParseFail(status, message);
                TPDReporter.sendApiFailedReport(context, TPDAPIHelper.TPDAPI.ConfirmLinePay, "", status, message, "", "");
                break;
            default:
                SDKLog.e("TPDLinePay", "Wrong tpdApi:" + tpdApi);
                break;
        }
    }

    /**
     * Call this method to parse the return URI after LINE Pay opens your app again.
     *
     * @param context Current context. Your activity is fine.
     * @param data  The Intent (URI).
     * @param tpdLinePayResultListener Where you implement the actions.
     */
    public void parseToLinePayResult(Context context, Uri data, TPDLinePayResultListener tpdLinePayResultListener) {

        // Validate.
        if (tpdLinePayResultListener == null) {
            Log.e("TPDLinePay", "TPDLinePayResultListener must be given.");
            return;
        }
        // Stored before validation, so ConfirmLinePay responses go to the most recent listener.
        resultListener = tpdLinePayResultListener;

        if (data == null || data.toString().isEmpty()) {
            tpdLinePayResultListener.onParseFail(88010, "Invalid data for parsing LINE Pay Result.");
            return;
        }

        SDKLog.d("TPDLinePay", "Now parsing incoming intent:" + data.toString());
        // The saved launch URI only has to appear somewhere in the incoming URI string. It does
        // not have to be a prefix.
        if (!data.toString().contains(TPDSetup.getInstance(context).getMerchantAppLaunchUri())) {
            tpdLinePayResultListener.onParseFail(88010, "Invalid data for parsing LINE Pay Result.");
            return;
        }

        try {
            // Both action and url_id must be present. getQueryParameter throws on an opaque URI,
            // and the catch below turns that into the same 88010 failure.
            if (data.getQueryParameter("action") == null) {
                tpdLinePayResultListener.onParseFail(88010, "Invalid data for parsing LINE Pay Result.");
                return;
            }
            if (data.getQueryParameter("url_id") == null) {
                tpdLinePayResultListener.onParseFail(88010, "Invalid data for parsing LINE Pay Result.");
                return;
            }
        } catch (Exception e) {
            tpdLinePayResultListener.onParseFail(88010, "Invalid data for parsing LINE Pay Result.");
            return;
        }

        // Confirm the payment with the 'action' and 'url_id' query parameters of the return URI.
        TPDAPIHelper.confirmLinePay(context, data.getQueryParameter("action"), data.getQueryParameter("url_id"), this);
    }

    /**
     * Opens the payment url, which switches to the LINE app or the LINE Pay web page on the browser.
     * @param paymentUrl The payment url given by the onSuccess() callback of getPrime().
     */
    public void redirectWithUrl(String paymentUrl) {
        Uri uri = Uri.parse(paymentUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Required because context is the application context, and starting an activity from
        // outside an activity needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
