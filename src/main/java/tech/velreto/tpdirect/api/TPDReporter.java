/*
 * Sends error reports to the server through TPDAPIHelper.sendReport, adding the app ID, app key
 * and stored c1 from TPDSetup. The three helpers differ in the name slot and in the kind string:
 * exception, function or api.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.util.Log;

/**
 * Sends error reports from the SDK: failed api calls, exceptions and failed functions.
 */

public class TPDReporter {

    /**
     * The name slot holds the exception's class name, the message holds its stack trace, and the
     * status is 0.
     */
    protected static void sendExceptionHappendReport(Context context, Throwable e){
        TPDAPIHelper.sendReport(context,
                TPDSetup.getInstance(context).getAppID(),
                TPDSetup.getInstance(context).getAppKey(),
                e.getClass().getName(),
                "exception",
                "",
                0,
                Log.getStackTraceString(e),
                "",
                "",
                TPDSetup.getInstance(context).getStoredC1());
    }

    protected static void sendFunctionFailedReport(Context context, String functionName, String message){
        TPDAPIHelper.sendReport(context,
                TPDSetup.getInstance(context).getAppID(),
                TPDSetup.getInstance(context).getAppKey(),
                functionName,
                "function",
                "",
                0,
                message,
                "",
                "",
                TPDSetup.getInstance(context).getStoredC1());
    }

    /**
     * The name slot holds the API's URL for the current server type, and the caller's status,
     * type, merchant ID and public key go along unchanged.
     */
    protected static void sendApiFailedReport(Context context, TPDAPIHelper.TPDAPI api, String type, int status, String message, String merchantID,String publicKey){
        TPDAPIHelper.sendReport(context,
                TPDSetup.getInstance(context).getAppID(),
                TPDSetup.getInstance(context).getAppKey(),
                TPDAPIHelper.url(TPDSetup.getServerType(),api),
                "api",
                type,
                status,
                message,
                merchantID,
                publicKey,
                TPDSetup.getInstance(context).getStoredC1());
    }
}
