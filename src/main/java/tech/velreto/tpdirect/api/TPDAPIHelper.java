/*
 * Turns each gateway endpoint into a full URL and a task object, then starts that task at once.
 * Every public method follows the same path: pick its TPDAPI constant, resolve the URL from the
 * server type TPDSetup holds at the moment of the call, gather context-derived values such as the
 * app label or the Securities identifier, construct the task with the listener and the constant,
 * and call startTask. Anything thrown along that path is caught and handed to failed instead of
 * reaching the caller. The listener methods take a TPDAPI, so one listener can tell endpoints
 * apart.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;

import tech.velreto.tpdirect.model.ConfirmLinePayTask;
import tech.velreto.tpdirect.model.GetFraudIdTask;
import tech.velreto.tpdirect.model.GetGooglePayPrimeTask;
import tech.velreto.tpdirect.model.GetLinePayPrimeTask;
import tech.velreto.tpdirect.model.GetPrimeTask;
import tech.velreto.tpdirect.model.GetSamsungPayPrimeTask;
import tech.velreto.tpdirect.model.LogTask;
import tech.velreto.tpdirect.model.Securities;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * Builds and starts the gateway tasks. A task that cannot be built is reported to its listener
 * as -4.
 */
public class TPDAPIHelper {

    /**
     * Each constant holds only the path suffix; the host is chosen per call in url, so one
     * constant serves both sandbox and production.
     */
    public enum TPDAPI {
        GetFraudId("/tpd/fraud-id"),
        GetPrime("/tpd/card/prime"),
        GetGooglePayPrime("/tpd/googlepay/prime"),
        GetLinePayPrime("/tpd/linepay/prime"),
        GetSamsungPayPrime("/tpd/samsungpay/prime"),
        ConfirmLinePay("/tpd/linepay/confirm"),
        SendReport("/tpd/report");

        private final String path;

        TPDAPI(String path) {
            this.path = path;
        }
    }

    /**
     * The base address of each server type is the system property "tpdirect.gateway.sandbox" or
     * "tpdirect.gateway.production".
     */
    public static String url(TPDServerType type, TPDAPI api) {
        // The key is built from the enum name in lower case, so Sandbox gives
        // tpdirect.gateway.sandbox; when that property is unset the fixed default for the type is
        // used. For Sandbox with GetPrime the result is that base followed by /tpd/card/prime. No
        // slash is inserted between the two, so a base ending in a slash yields a double slash.
        String base = System.getProperty("tpdirect.gateway." + type.name().toLowerCase(),
                type == TPDServerType.Production ? "https://gateway.tpdirect.example" : "https://sandbox.tpdirect.example");
        return base + api.path;
    }

    /**
     * Reads the label the app declares for itself through the package manager; it runs inside each
     * caller's try, so a failure here is also reported as -4.
     */
    private static String appName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * A null listener is allowed and only skips the callback; the log line still names the
     * endpoint and the exception.
     */
    private static void failed(TPDTaskListener listener, TPDAPI api, Exception e) {
        SDKLog.e("TPDAPIHelper", "cannot start " + api + " : " + e);
        if (listener != null) {
            listener.onTaskFailed(-4, "Unknown Error", api);
        }
    }

    public static void getFraudId(Context context, int appId, String appKey, String c1, TPDTaskListener listener) {
        TPDAPI api = TPDAPI.GetFraudId;
        try {
            new GetFraudIdTask(context, url(TPDSetup.getServerType(), api), appId, appKey, c1,
                    Securities.getIdentifier(context), listener, api).startTask();
        } catch (Exception e) {
            failed(listener, api, e);
        }
    }

    /**
     * Card fields arrive as StringBuffer, the type TPDNumberEditText.getNumber returns, and go to
     * the task unchanged.
     */
    public static void getPrime(Context context, int appId, String appKey, StringBuffer cardNumber, StringBuffer dueYear,
                                StringBuffer dueMonth, StringBuffer ccv, String fraudId, TPDTaskListener listener) {
        TPDAPI api = TPDAPI.GetPrime;
        try {
            new GetPrimeTask(context, url(TPDSetup.getServerType(), api), appId, appKey, appName(context),
                    Securities.getIdentifier(context), cardNumber, dueYear, dueMonth, ccv, fraudId, listener, api).startTask();
        } catch (Exception e) {
            failed(listener, api, e);
        }
    }

    public static void getGooglePayPrime(Context context, int appId, String appKey, String payTokenData, String fraudId,
                                         TPDTaskListener listener) {
        TPDAPI api = TPDAPI.GetGooglePayPrime;
        try {
            new GetGooglePayPrimeTask(context, url(TPDSetup.getServerType(), api), appId, appKey, appName(context),
                    payTokenData, fraudId, listener, api).startTask();
        } catch (Exception e) {
            failed(listener, api, e);
        }
    }

    public static void getLinePayPrime(Context context, int appId, String appKey, String fraudId, boolean canOpenLineApp,
                                       String merchantAppLaunchUri, TPDTaskListener listener) {
        TPDAPI api = TPDAPI.GetLinePayPrime;
        try {
            new GetLinePayPrimeTask(context, url(TPDSetup.getServerType(), api), appId, appKey, appName(context),
                    fraudId, canOpenLineApp, merchantAppLaunchUri, listener, api).startTask();
        } catch (Exception e) {
            failed(listener, api, e);
        }
    }

    public static void getSamsungPayPrime(Context context, int appId, String appKey, String payTokenData,
                                          String samsungMerchantId, String fraudId, TPDTaskListener listener) {
        TPDAPI api = TPDAPI.GetSamsungPayPrime;
        try {
            new GetSamsungPayPrimeTask(context, url(TPDSetup.getServerType(), api), appId, appKey, appName(context),
                    payTokenData, samsungMerchantId, fraudId, listener, api).startTask();
        } catch (Exception e) {
            failed(listener, api, e);
        }
    }

    /**
     * Unlike the prime calls, this one sends no app id, key or label; only the action and urlId
     * reach the task.
     */
    public static void confirmLinePay(Context context, String action, String urlId, TPDTaskListener listener) {
        TPDAPI api = TPDAPI.ConfirmLinePay;
        try {
            new ConfirmLinePayTask(context, url(TPDSetup.getServerType(), api), action, urlId, listener, api).startTask();
        } catch (Exception e) {
            failed(listener, api, e);
        }
    }

    /**
     * Has no listener, so a report that cannot be started leaves only the log entry.
     */
    public static void sendReport(Context context, int appId, String appKey, String targetApi, String apiType,
                                  String getPrimeType, int status, String msg, String androidMerchantId,
                                  String androidPublicKey, String c1) {
        TPDAPI api = TPDAPI.SendReport;
        try {
            new LogTask(context, url(TPDSetup.getServerType(), api), appId, appKey, targetApi, apiType, getPrimeType,
                    status, msg, androidMerchantId, androidPublicKey, c1, api).startTask();
        } catch (Exception e) {
            failed(null, api, e);
        }
    }
}
