/*
 * Exchanges raw card details for a prime. The constructor puts the card number, a combined due
 * date, an optional CCV and device data into a payload. doInBackground posts it over HTTPS, and
 * onPostExecute reports a listener success or failure code on the main thread. The card values are
 * StringBuffer objects supplied by the caller, and clearCardData empties them once the response
 * has been read or an exception has been caught. The request body itself is not logged.
 */
package tech.velreto.tpdirect.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;
import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.utils.SDKLog;

public class GetPrimeTask extends AsyncTask<JSONObject, Void, JSONObject> {

    private WeakReference<Context> contextRef;
    private String url;
    private TPDTaskListener listener;
    private TPDAPIHelper.TPDAPI api;
    private JSONObject payload;
    private final String appKey;

    private int connectTimeout = 4000;
    private int readTimeout = 30000;
    /**
     * These hold the caller's own buffers, not copies, so clearing them also empties the values
     * the caller holds.
     */
    private StringBuffer cardNumber, dueYear, dueMonth, cardDueDate, ccv;

    public GetPrimeTask(Context context, String url, int appId, String appKey, String appName, String identifier,
                        StringBuffer cardNumber, StringBuffer dueYear, StringBuffer dueMonth, StringBuffer ccv, String fraud_id,
                        TPDTaskListener listener, TPDAPIHelper.TPDAPI api) throws JSONException {
        this.contextRef = new WeakReference<Context>(context);
        this.url = url;
        this.listener = listener;
        this.api = api;
        this.appKey = appKey;
        this.cardNumber = cardNumber;
        this.dueYear = dueYear;
        this.dueMonth = dueMonth;
        // Built as "20" followed by the year and then the month, so a two-digit year YY and month
        // MM give "20YYMM". It is a new buffer, so it has to be cleared separately.
        this.cardDueDate = new StringBuffer().append("20").append(this.dueYear).append(this.dueMonth);
        this.ccv = ccv;

        payload = NetworkHelper.buildDeviceInfo();
        payload.put("appid", appId);
        payload.put("appkey", appKey);
        payload.put("appname", appName);
        payload.put("identifier", identifier);
        payload.put("devicetype", 2);
        payload.put("sdkversion", 26);
        // devicetype, sdkversion and geoloc are fixed values, while osversion and devicemodel come
        // from android.os.Build; osversion is "Android " followed by the release string.
        payload.put("osversion", "Android" + " " + Build.VERSION.RELEASE);
        payload.put("devicemodel", Build.MODEL);
        payload.put("geoloc", "UNKNOWN");
        payload.put("cardnumber", this.cardNumber);
        payload.put("cardduedate", this.cardDueDate);
        payload.put("fraudid", fraud_id);
        // CCV is optional: a null or empty buffer leaves cardccv out of the payload entirely.
        if (ccv != null && ccv.length() > 0) {
            payload.put("cardccv", this.ccv);
        }
    }

    // Wipes the card data buffers so they do not stay in memory after the request
    private void clearCardData() {
        // cardNumber, dueYear and dueMonth must be non-null here; only ccv is checked, matching
        // the constructor where it is optional.
        this.cardNumber.delete(0, this.cardNumber.length());
        this.dueYear.delete(0, this.dueYear.length());
        this.dueMonth.delete(0, this.dueMonth.length());
        this.cardDueDate.delete(0, this.cardDueDate.length());
        if (this.ccv != null) {
            this.ccv.delete(0, this.ccv.length());
        }
    }

    @Override
    protected JSONObject doInBackground(JSONObject... jsonObjects) {
        JSONObject jsonResponse = null;
        StringBuilder sb = new StringBuilder("");
        JSONObject responseJson = new JSONObject();
        HttpsURLConnection mTpdConnection = null;
        try {
            jsonResponse = new JSONObject();
            // If the request fails midway, this stays the result, and its respcode
            // Integer.MAX_VALUE leads to -3.
            jsonResponse.put("respcode", Integer.MAX_VALUE);
            Context context = contextRef.get();
            if (context != null) {
                URL url = new URL(this.url);
                mTpdConnection = (HttpsURLConnection) url
                        .openConnection();
                mTpdConnection
                        .setConnectTimeout(connectTimeout);
                mTpdConnection
                        .setReadTimeout(readTimeout);
                mTpdConnection.setRequestProperty("Content-Type",
                        "application/json");
                mTpdConnection.setRequestProperty("x-api-key",
                        TPDSetup.getInstance(context).getAppKey());
                mTpdConnection.setRequestProperty("Content-Language", Locale.getDefault().getLanguage());
                mTpdConnection.setRequestProperty("origin",
                        this.appKey);
                mTpdConnection.setRequestMethod("POST");
                mTpdConnection.setDoInput(true);

                NetworkHelper.enableTls(context, mTpdConnection);
                NetworkHelper.checkCertificatePinning(mTpdConnection);

                OutputStreamWriter writer = new OutputStreamWriter(
                        mTpdConnection.getOutputStream());
                SDKLog.d("GetPrimeTask",
                        "x-api-key="
                                + TPDSetup.getInstance(context)
                                .getAppKey());
                SDKLog.d("GetPrimeTask", "request url="
                        + this.url);
                // Only fixed text is logged for the request, so no card field reaches the log
                // through this line.
                SDKLog.d("GetPrimeTask", "request="
                        + "[ Not showing request params here for avoiding toString method.]");
                // The body is serialized and written before clearCardData runs, so wiping the
                // buffers cannot empty the request being sent.
                writer.write(jsonObjects[0].toString());
                writer.flush();
                writer.close();

                //get response json from server
                int respCode = mTpdConnection.getResponseCode();
                mTpdConnection.getResponseMessage();
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        mTpdConnection.getInputStream(), "utf-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }

                in.close();
                // Called after the response is read and before parsing, so a JSON error below
                // finds the buffers already empty. Calling it again in the catch does nothing
                // further, because deleting from an empty buffer changes nothing.
                clearCardData();
                SDKLog.d("GetPrimeTask", "response=" + sb.toString());
                responseJson = new JSONObject(sb.toString());
                responseJson.put("respcode", respCode);
                jsonResponse = responseJson;
            } else {
                jsonResponse = null;
            }
        } catch (Exception e) {
            // Covers failures that happen before the call at the end of the try, such as a connect
            // timeout or an HTTP error status raised by getInputStream.
            clearCardData();
            SDKLog.e("GetPrimeTask",
                    "Exception occurred in doInBackground ,exception :"
                            + Log.getStackTraceString(e));
        } finally {
            if (mTpdConnection != null) {
                mTpdConnection.disconnect();
            }
        }
        return jsonResponse;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        try {
            // HTTP 200 with status 0 is the only path to onTaskSuccess. A non-zero status is
            // passed through with msg, any other respcode gives -3, and a null result or a missing
            // field gives -4.
            int recasStatus = jsonObject.getInt("respcode");
            if (this.listener != null) {
                if (recasStatus == 200) {
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    if (status == 0) {
                        listener.onTaskSuccess(jsonObject, api);
                    } else {
                        listener.onTaskFailed(status, msg, api);
                    }
                } else {
                    listener.onTaskFailed(-3,
                            "Internet Unavailable", api);
                }
            }
        } catch (Exception e) {
            if (this.listener != null) {
                listener.onTaskFailed(-4, "Unknown Error", api);
            }
        }
    }

    /**
     * One execute per instance; a retry needs a new task and, since the buffers have been wiped,
     * newly filled card buffers.
     */
    public void startTask() {
        this.execute(payload);
    }
}
