/*
 * Requests a LINE Pay prime by adding app credentials, the fraud id and the LINE app flags to the
 * device info object from NetworkHelper. startTask runs the task with that object. doInBackground
 * posts it over HTTPS and returns the parsed reply tagged with the HTTP status, and onPostExecute
 * maps the reply to a single listener callback on the main thread. No payment token is parsed
 * here.
 */
package tech.velreto.tpdirect.model;

import android.content.Context;
import android.os.AsyncTask;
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

public class GetLinePayPrimeTask extends AsyncTask<JSONObject, Void, JSONObject> {

    /**
     * Weak so the task does not keep the caller's Context alive; a cleared reference makes
     * doInBackground return null instead of sending.
     */
    private WeakReference<Context> contextRef;
    private String url;
    private TPDTaskListener listener;
    private TPDAPIHelper.TPDAPI api;
    private JSONObject payload;
    private String appKey;

    private int connectTimeout = 4000;
    private int readTimeout = 30000;

    public GetLinePayPrimeTask(Context context, String url, int appId, String appKey, String appName,
                               String fraud_id, boolean can_open_line_app, String merchant_app_launch_uri,
                               TPDTaskListener listener, TPDAPIHelper.TPDAPI api) throws JSONException {

        this.contextRef = new WeakReference<Context>(context);
        this.url = url;
        this.listener = listener;
        this.api = api;
        this.appKey = appKey;

        // The request starts from the device info object and the fields below are added to it; a
        // key with the same name is replaced by put.
        payload = NetworkHelper.buildDeviceInfo();
        payload.put("app_id", appId);
        payload.put("app_key", appKey);
        payload.put("app_name", appName);
        // platform_type is sent as the string "3", unlike the numeric value the other prime tasks
        // in this package send.
        payload.put("platform_type", "3");
        payload.put("fraud_id", fraud_id);
        payload.put("can_open_line_app", can_open_line_app);
        payload.put("merchant_app_launch_uri", merchant_app_launch_uri);
    }

    @Override
    protected JSONObject doInBackground(JSONObject... jsonObjects) {
        JSONObject jsonResponse = null;
        StringBuilder sb = new StringBuilder("");
        JSONObject responseJson = new JSONObject();
        HttpsURLConnection mTpdConnection = null;
        try {
            jsonResponse = new JSONObject();
            // This object stays the result when an exception interrupts the request, so
            // onPostExecute sees respcode Integer.MAX_VALUE and reports -3.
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
                // x-api-key comes from the TPDSetup instance for this Context, while origin uses
                // the appKey passed to the constructor.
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
                SDKLog.d("GetLinePayPrimeTask",
                        "x-api-key="
                                + TPDSetup.getInstance(context)
                                .getAppKey());
                SDKLog.d("GetLinePayPrimeTask", "request url="
                        + this.url);
                SDKLog.d("GetLinePayPrimeTask", "request="
                        + jsonObjects[0].toString());
                // The body must be written and the writer closed before getResponseCode, which
                // reads the reply.
                writer.write(jsonObjects[0].toString());
                writer.flush();
                writer.close();

                //get response json from server
                int respCode = mTpdConnection.getResponseCode();
                mTpdConnection.getResponseMessage();

                // Reading an error status through getInputStream throws, so only successful HTTP
                // replies reach the parse below.
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        mTpdConnection.getInputStream(), "utf-8"));
                String line;

                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }

                in.close();
                SDKLog.d("GetLinePayPrimeTask", "response=" + sb.toString());
                responseJson = new JSONObject(sb.toString());
                // Adds the HTTP status to the server's own fields and replaces any respcode key
                // the server sent.
                responseJson.put("respcode", respCode);
                jsonResponse = responseJson;
            } else {
                // A null result makes onPostExecute throw on getInt and report -4 "Unknown Error".
                jsonResponse = null;
            }
        } catch (Exception e) {
            SDKLog.e("GetLinePayPrimeTask", "Exception occurred in doInBackground ,exception :" + Log.getStackTraceString(e));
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
            // HTTP 200 with status 0 calls onTaskSuccess, and HTTP 200 with status 41 passes 41
            // and msg to onTaskFailed. The placeholder respcode gives -3. msg is read before
            // status is checked, so a reply without msg gives -4 even when status is 0, and so
            // does a null result. Without a listener nothing is reported.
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
     * Starts the request with the constructor's payload; AsyncTask allows only one execute per
     * instance.
     */
    public void startTask() {
        this.execute(payload);
    }
}
