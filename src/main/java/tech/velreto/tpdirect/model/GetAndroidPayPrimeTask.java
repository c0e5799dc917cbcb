/*
 * Sends an encrypted payment token to the given HTTPS URL in the background and reports the reply
 * to a TPDTaskListener. The token travels with device info and the merchant's app id, key, name,
 * merchant id and fraud id. The constructor builds and checks the body, and startTask executes it.
 * doInBackground posts it with the stored app key as x-api-key and the passed appKey as origin,
 * returning the parsed reply tagged with its HTTP code. onPostExecute maps that to success only
 * for status 0.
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

public class GetAndroidPayPrimeTask extends AsyncTask<JSONObject, Void, JSONObject>
{
    private WeakReference<Context> contextRef;
    private TPDTaskListener listener;
    private JSONObject requestJson;
    private String url;
    private TPDAPIHelper.TPDAPI api;
    private int connectTimeout = 4000;
    private int readTimeout = 30000;
    /**
     * The appKey given to the constructor, sent as the origin header; x-api-key is read separately
     * from TPDSetup's preferences.
     */
    private String origin;

    public GetAndroidPayPrimeTask(Context context, String url, int appId, String appKey,
                                  String appName, String payTokenData, String androidMerchantId, String fraudId,
                                  TPDTaskListener listener, TPDAPIHelper.TPDAPI api) throws JSONException
    {
        this.contextRef = new WeakReference<>(context);
        this.url = url;
        this.listener = listener;
        this.api = api;
        this.origin = appKey;

        requestJson = NetworkHelper.buildDeviceInfo();
        requestJson.put("app_id", appId);
        requestJson.put("app_key", appKey);
        requestJson.put("app_name", appName);
        requestJson.put("android_merchant_id", androidMerchantId);

        // payTokenData must be a JSON object string holding ephemeralPublicKey, encryptedMessage
        // and tag; bad JSON or a missing field throws JSONException out of the constructor, so no
        // task is created.
        JSONObject json = new JSONObject(payTokenData);
        String ephemeralPublicKey = json.getString("ephemeralPublicKey");
        String encryptedMessage = json.getString("encryptedMessage");
        String tag = json.getString("tag");

        // getString returns non-string values in string form, so putting them back stores all
        // three as strings; any other token fields pass through unchanged.
        json.put("ephemeralPublicKey", ephemeralPublicKey);
        json.put("encryptedMessage", encryptedMessage);
        json.put("tag", tag);
        requestJson.put("pay_token_data", json);

        requestJson.put("platform_type", 1);
        requestJson.put("fraud_id", fraudId);
    }
    @Override
    protected JSONObject doInBackground(JSONObject... jsonObjects) {
        String result = "";
        final String TAG = "GetAndroidPayPrimeTask";
        StringBuilder buf = new StringBuilder(result);
        JSONObject resultJO = new JSONObject();

        HttpsURLConnection connection = null;
        try
        {
            // Sentinel: a failure before the reply is parsed leaves this code, which onPostExecute
            // reports as -3.
            resultJO.put("respcode", Integer.MAX_VALUE);

            Context context = contextRef.get();
            if(context != null) {

                connection = (HttpsURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(connectTimeout); //設定連線Timeout
                connection.setReadTimeout(readTimeout); //設定讀取Timeout
                connection.setRequestProperty("Content-Type", "application/json");
                // getInstance also replaces TPDSetup's appContext with this context's application.
                connection.setRequestProperty("x-api-key", TPDSetup.getInstance(context).getAppKey());
                connection.setRequestProperty("Content-Language", Locale.getDefault().getLanguage());
                connection.setRequestProperty("origin", origin);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);

                // Applied before getOutputStream opens the connection.
                NetworkHelper.enableTls(context, connection);
                NetworkHelper.checkCertificatePinning(connection);

                OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());

                SDKLog.d(TAG, "x-api-key=" + TPDSetup.getInstance(context).getAppKey());
                SDKLog.d(TAG, "request url=" + url);
                SDKLog.d(TAG, "request=" + jsonObjects[0].toString());

                out.write(jsonObjects[0].toString());
                out.flush();
                out.close();

                // For codes of 400 and above getInputStream throws, so those replies end with the
                // sentinel code and -3, not with their own status.
                int code = connection.getResponseCode(); //response code
                connection.getResponseMessage(); //response
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));

                String line;
                while ((line = br.readLine()) != null)
                {
                    buf.append(line);
                }

                br.close();
                SDKLog.d(TAG, "response=" + buf.toString());

                // respcode is added after parsing, overriding any field of that name in the reply.
                resultJO = new JSONObject(buf.toString());
                resultJO.put("respcode", code);
                return resultJO;
            }
            // Only when the context was collected; the null result makes onPostExecute report -4.
            resultJO = null;
        }
        catch(Exception ex)
        {
            SDKLog.e(TAG, "Exception occurred in doInBackground ,exception :" + Log.getStackTraceString(ex));
        }
        finally
        {
            if(connection != null)
            {
                connection.disconnect();
            }
        }

        return resultJO;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject)
    {
        super.onPostExecute(jsonObject);


        try
        {
            int code = jsonObject.getInt("respcode");
            if(listener != null)
            {
                if(code == HttpsURLConnection.HTTP_OK)
                {
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    // Only status 0 counts as success here; msg is read first, so a reply without
                    // it reports -4.
                    if(status == 0)
                    {
                        listener.onTaskSuccess(jsonObject, api);
                    }
                    else
                    {
                        listener.onTaskFailed(status, msg, api);
                    }
                }
                else
                {
                    listener.onTaskFailed(-3, "Internet Unavailable", api);
                }
            }
        }
        catch(Exception ex)
        {
            if(listener != null)
            {
                listener.onTaskFailed(-4, "Unknown Error", api);
            }
        }
    }

    /**
     * Executes once; a second call on the same object throws.
     */
    public void startTask()
    {
        execute(requestJson);
    }
}
