/*
 * Builds a JSON request from a Google Pay payment token and app credentials, posts it over HTTPS
 * on a background thread, and reports the outcome to a TPDTaskListener on the main thread. The
 * constructor assembles the whole payload and startTask hands it to AsyncTask.execute.
 * doInBackground sends it as the body and merges the HTTP status into the parsed reply under
 * "respcode". onPostExecute turns that object into either a success call or a numeric failure
 * code. Each instance can run only once, because AsyncTask rejects a second execute.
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

public class GetGooglePayPrimeTask extends AsyncTask<JSONObject, Void, JSONObject> {

    /**
     * Held weakly so the task does not keep the caller's Context alive; when it has been
     * collected, doInBackground sends nothing.
     */
    private WeakReference<Context> contextRef;
    private String url;
    private TPDTaskListener listener;
    private TPDAPIHelper.TPDAPI api;
    private JSONObject payload;
    private String appKey;

    /**
     * The connect timeout is 4000 ms and the read timeout 30000 ms, both applied before any bytes
     * are written.
     */
    private int connectTimeout = 4000;
    private int readTimeout = 30000;

    /**
     * payTokenData is parsed as a JSON string, so a malformed token or a missing required field
     * throws JSONException here, before any task can run.
     */
    public GetGooglePayPrimeTask(Context context, String url, int appId, String appKey, String appName,
                                 String payTokenData, String fraud_id,
                                 TPDTaskListener listener, TPDAPIHelper.TPDAPI api) throws JSONException {

        this.contextRef = new WeakReference<Context>(context);
        this.url = url;
        this.listener = listener;
        this.api = api;
        this.appKey = appKey;

        payload = new JSONObject();
        payload.put("app_id", appId);
        payload.put("app_key", appKey);
        payload.put("app_name", appName);

        JSONObject mPayTokenData = new JSONObject(payTokenData);

        // Signature and protocol version are only present when the token carries a signed message
        String signature = "";
        String protocolVersion = "";
        String ephemeralPublicKey = "";
        String encryptedMessage = "";
        String tag = "";
        // With "signedMessage", that field is itself a JSON string and is parsed a second time to
        // reach the three crypto fields. Without it, those fields are read straight from the
        // token, and signature and protocolVersion keep their initial empty values.
        if (mPayTokenData.has("signedMessage")) {
            signature = mPayTokenData.getString("signature");
            protocolVersion = mPayTokenData.getString("protocolVersion");

            JSONObject signedMessage = new JSONObject(mPayTokenData.getString("signedMessage"));
            ephemeralPublicKey = signedMessage.getString("ephemeralPublicKey");
            encryptedMessage = signedMessage.getString("encryptedMessage");
            tag = signedMessage.getString("tag");
        } else {
            ephemeralPublicKey = mPayTokenData.getString("ephemeralPublicKey");
            encryptedMessage = mPayTokenData.getString("encryptedMessage");
            tag = mPayTokenData.getString("tag");
        }

        // Whichever token shape came in, the nested object always carries the same five keys.
        JSONObject pay_token_data = new JSONObject();
        pay_token_data.put("signature", signature);
        pay_token_data.put("protocolVersion", protocolVersion);
        pay_token_data.put("ephemeralPublicKey", ephemeralPublicKey);
        pay_token_data.put("encryptedMessage", encryptedMessage);
        pay_token_data.put("tag", tag);

        payload.put("pay_token_data", pay_token_data);
        payload.put("platform_type", 1);
        payload.put("fraud_id", fraud_id);
    }

    @Override
    protected JSONObject doInBackground(JSONObject... jsonObjects) {
        JSONObject jsonResponse = null;
        StringBuilder sb = new StringBuilder("");
        JSONObject responseJson = new JSONObject();
        HttpsURLConnection mTpdConnection = null;
        try {
            jsonResponse = new JSONObject();
            // This is the placeholder result: if anything below throws, it survives with respcode
            // Integer.MAX_VALUE, which onPostExecute treats as not 200 and reports as -3.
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

                // Runs before getOutputStream, which opens the connection, so the TLS and pinning
                // setup covers the first handshake.
                NetworkHelper.enableTls(context, mTpdConnection);
                NetworkHelper.checkCertificatePinning(mTpdConnection);

                OutputStreamWriter writer = new OutputStreamWriter(
                        mTpdConnection.getOutputStream());
                SDKLog.d("GetGooglePayPrimeTask",
                        "x-api-key="
                                + TPDSetup.getInstance(context)
                                .getAppKey());
                SDKLog.d("GetGooglePayPrimeTask", "request url="
                        + this.url);
                SDKLog.d("GetGooglePayPrimeTask", "request="
                        + jsonObjects[0].toString());
                writer.write(jsonObjects[0].toString());
                writer.flush();
                writer.close();

                //get response json from server
                int respCode = mTpdConnection.getResponseCode();
                mTpdConnection.getResponseMessage();

                // For an HTTP error status, getInputStream throws IOException, so such replies end
                // in the catch and fall back to the placeholder result.
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        mTpdConnection.getInputStream(), "utf-8"));
                String line;

                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }

                in.close();
                SDKLog.d("GetGooglePayPrimeTask", "response=" + sb.toString());
                // Lines were joined without separators, which does not matter for JSON; a body
                // that is not JSON throws here and also leaves the placeholder.
                responseJson = new JSONObject(sb.toString());
                // Overwrites any respcode the server sent, so onPostExecute always reads the HTTP
                // status under this key.
                responseJson.put("respcode", respCode);

                jsonResponse = responseJson;
            } else {
                // A null result makes onPostExecute throw on getInt, which it reports as -4.
                jsonResponse = null;
            }
        } catch (Exception e) {
            SDKLog.e("GetGooglePayPrimeTask", "Exception occurred in doInBackground ,exception :" + Log.getStackTraceString(e));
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
            // HTTP 200 with status 0 calls onTaskSuccess with the full reply, and HTTP 200 with
            // another status passes that status and msg through. Any other respcode gives -3,
            // while a null result or a missing "status" or "msg" gives -4. For example, a connect
            // timeout leaves respcode at Integer.MAX_VALUE and yields -3 "Internet Unavailable".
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
     * Must be called on the main thread, as AsyncTask requires, and only once per instance.
     */
    public void startTask() {
        this.execute(payload);
    }
}
