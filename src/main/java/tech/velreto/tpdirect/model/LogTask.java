/*
 * Builds a JSON usage report up front and posts it asynchronously over HTTPS. The constructor
 * fills `requestJson` with the API name and type, app identity, server type, a fixed SDK version,
 * the prime type, a status and message pair, and device details. `startTask` passes that object to
 * `execute`, so `doInBackground` receives it as `param[0]`. `doInBackground` writes it as the
 * body, parses the reply as JSON and tags it with the HTTP code under "respcode". `onPostExecute`
 * logs success only when that code is 200 and the reply's "status" is 0.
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

import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;
import tech.velreto.tpdirect.api.TPDServerType;
import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.utils.SDKLog;

public class LogTask extends AsyncTask<JSONObject, Void, JSONObject> {
    /**
     * Held weakly so the running task does not keep the Context alive; `doInBackground` checks it
     * for null before doing any network work.
     */
    private WeakReference<Context> contextRef;
    private String taskUrl;
    private JSONObject requestJson;
    private String appKey;
    private TPDAPIHelper.TPDAPI tpdApi;

    /**
     * Milliseconds: 4 s to open the connection, 30 s to wait for reply data.
     */
    private int connectTimeout = 4000, readTimeout = 30000;

    /**
     * The context must be non-null here, because its package name is read right away even though
     * later access goes through the weak reference.
     */
    public LogTask(Context context, String url, int appId, String appKey,
                   String targetApi, String apiType, String getPrimeType, int status, String msg
            , String androidMerchantId, String androidPublicKey, String uri, TPDAPIHelper.TPDAPI api) throws Exception {
        contextRef = new WeakReference<>(context);
        this.taskUrl = url;
        tpdApi = api;
        this.appKey = appKey;
        requestJson = new JSONObject();

        requestJson.put("name", targetApi);
        requestJson.put("type", apiType);
        requestJson.put("app_id", appId);
        requestJson.put("app_key", appKey);
        // Any server type other than Sandbox is reported as "production".
        requestJson.put("server_type", TPDSetup.getServerType().equals(TPDServerType.Sandbox) ? "sandbox" : "production");
        requestJson.put("sdk_version", "2.3.1");
        requestJson.put("platform_type", "android");
        requestJson.put("get_prime_type", getPrimeType);
        requestJson.put("c1", uri);
        // Nested objects: "response" pairs the caller's status and msg, and "user_info" carries
        // package, device, OS and the merchant id and public key as given.
        JSONObject response = new JSONObject();
        response.put("status", status);
        response.put("msg", msg);
        JSONObject userInfo = new JSONObject();
        userInfo.put("package_name", context.getPackageName());
        userInfo.put("device", Build.DEVICE);
        userInfo.put("os_version", "Android " + Build.VERSION.RELEASE);
        userInfo.put("android_merchant_id", androidMerchantId);
        userInfo.put("android_pub_key", androidPublicKey);
        requestJson.put("response", response);
        requestJson.put("user_info", userInfo);
    }

    @Override
    protected JSONObject doInBackground(JSONObject... param) {

        StringBuilder responseBuilder = new StringBuilder("");
        JSONObject responseJson = new JSONObject();
        HttpsURLConnection httpsURLConnection = null;
        try {
            int respcode = -1;
            // Preset so the result still holds a non-200 code if an exception hits before a reply
            // is parsed; `onPostExecute` then takes its failure branch.
            responseJson.put("respcode", Integer.MAX_VALUE);
            Context context = contextRef.get();
            if (context != null) {
                URL reportUrl = new URL(taskUrl);
                httpsURLConnection = (HttpsURLConnection) reportUrl.openConnection();
                httpsURLConnection.setConnectTimeout(connectTimeout);
                httpsURLConnection.setReadTimeout(readTimeout);
                httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                // The x-api-key header comes from the `TPDSetup` singleton, while the origin
                // header uses the key given to the constructor, so the two may differ.
                httpsURLConnection.setRequestProperty("x-api-key", TPDSetup.getInstance(context).getAppKey());
                httpsURLConnection.setRequestProperty("Content-Language", Locale.getDefault().getLanguage());
                httpsURLConnection.setRequestProperty("origin", appKey);
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(true);
                // Must run before `getOutputStream`, which opens the connection, or a replaced
                // socket factory would not be used.
                NetworkHelper.enableTls(context, httpsURLConnection);

                OutputStreamWriter wr = new OutputStreamWriter(httpsURLConnection.getOutputStream());
                SDKLog.d("LogTask", "x-api-key=" + TPDSetup.getInstance(context).getAppKey());
                SDKLog.d("LogTask", "request url=" + taskUrl);
                SDKLog.d("LogTask", "request=" + param[0].toString());
                wr.write(param[0].toString());
                wr.flush();
                wr.close();

                // For codes of 400 and above, `getInputStream` throws. The catch then returns the
                // preset object, whose respcode is `Integer.MAX_VALUE`.
                respcode = httpsURLConnection.getResponseCode();
                httpsURLConnection.getResponseMessage();
                InputStreamReader isReader = new InputStreamReader(httpsURLConnection.getInputStream(), "utf-8");
                String str = "";
                BufferedReader br = new BufferedReader(isReader);
                while ((str = br.readLine()) != null) {
                    responseBuilder.append(str);
                }
                br.close();
                SDKLog.d("LogTask", "response = " + responseBuilder.toString());
                // `responseJson` is replaced only after the body parses as a JSON object. A
                // non-JSON body throws and leaves the preset object in place.
                responseJson = new JSONObject(responseBuilder.toString());
                responseJson.put("respcode", respcode);
            } else {
                // When the context has been reclaimed, nothing is sent and null is returned.
                responseJson = null;
            }
        } catch (Exception e) {
            SDKLog.e("LogTask", "Exception occurred in doInBackground ,exception :" + Log.getStackTraceString(e));
        } finally {
            if (httpsURLConnection != null) {
                // Runs on the success, exception and no-context paths, so the connection is always
                // released.
                httpsURLConnection.disconnect();
            }
        }
        return responseJson;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        try {
            // Only 200 counts as delivered, and the reply must then contain an int "status" and a
            // string "msg" or the catch logs the exception. Every other code, including the preset
            // `MAX_VALUE`, is logged as a connectivity failure.
            if (jsonObject.getInt("respcode") == 200) {
                int status = jsonObject.getInt("status");
                String msg = jsonObject.getString("msg");
                if (status == 0) {
                    SDKLog.d("LogTask", "send report success.");
                } else {
                    SDKLog.d("LogTask", "send report failed, status = " + status + ", msg = " + msg);
                }
            } else {
                SDKLog.d("LogTask", "send report failed duet to  :" + "Internet Unavailable");

            }
        } catch (Exception e) {
            SDKLog.e("LogTask", "exception occurred while sendReport , e :" + Log.getStackTraceString(e));
        }
    }

    /**
     * An AsyncTask instance runs once; calling this a second time on the same LogTask throws
     * `IllegalStateException`.
     */
    public void startTask() {
        this.execute(requestJson);
    }
}
