/*
 * Posts a device-info JSON body carrying an action and url_id to the given HTTPS URL in the
 * background and reports the outcome to a TPDTaskListener. The constructor builds the body and
 * startTask hands it to execute. doInBackground sends it and returns the parsed reply, tagged with
 * the HTTP code under respcode. onPostExecute then turns that, on the main thread, into
 * onTaskSuccess or onTaskFailed.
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

public class ConfirmLinePayTask extends AsyncTask<JSONObject, Void, JSONObject>
{
    /**
     * Held weakly so a pending task does not keep the context alive; if it is collected first,
     * doInBackground returns null.
     */
    private WeakReference<Context> contextRef;
    private TPDTaskListener listener;
    private JSONObject requestJson;
    private String url;
    private TPDAPIHelper.TPDAPI api;
    private int connectTimeout = 4000;
    private int readTimeout = 30000;

    public ConfirmLinePayTask(Context context, String url, String action, String urlId, TPDTaskListener listener, TPDAPIHelper.TPDAPI api) throws JSONException
    {
        this.contextRef = new WeakReference<>(context);
        this.url = url;
        this.listener = listener;
        this.api = api;

        requestJson = NetworkHelper.buildDeviceInfo();
        requestJson.put("action", action);
        requestJson.put("url_id", urlId);
    }
    @Override
    protected JSONObject doInBackground(JSONObject... jsonObjects) {
        String result = "";
        final String TAG = "ConfirmLinePayTask";
        StringBuilder buf = new StringBuilder(result);
        JSONObject resultJO = new JSONObject();

        HttpsURLConnection connection = null;
        try
        {
            // Sentinel code: if anything throws before the reply is parsed, this object is
            // returned and onPostExecute, seeing a code other than 200, reports -3.
            resultJO.put("respcode", Integer.MAX_VALUE);

            Context context = contextRef.get();
            if(context != null) {

                connection = (HttpsURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(connectTimeout); //設定連線Timeout
                connection.setReadTimeout(readTimeout); //設定讀取Timeout
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Content-Language", Locale.getDefault().getLanguage());
                connection.setRequestMethod("POST");
                connection.setDoInput(true);

                // Both are applied before getOutputStream opens the connection.
                NetworkHelper.enableTls(context, connection);
                NetworkHelper.checkCertificatePinning(connection);

                OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());

                SDKLog.d(TAG, "x-api-key=" + TPDSetup.getInstance(context).getAppKey());
                SDKLog.d(TAG, "request url=" + url);
                SDKLog.d(TAG, "request=" + jsonObjects[0].toString());

                // jsonObjects[0] is the requestJson passed by startTask.
                out.write(jsonObjects[0].toString());
                out.flush();
                out.close();

                // For codes of 400 and above getInputStream throws, so such replies end in the
                // catch with the sentinel respcode rather than their own code.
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

                // The body must be one JSON object; respcode is set after parsing, so it overrides
                // any field of that name in the reply.
                resultJO = new JSONObject(buf.toString());
                resultJO.put("respcode", code);
                return resultJO;
            }
            // Reached only when the context was collected; the null makes onPostExecute throw and
            // report -4.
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
            // A null result throws here and goes to the -4 branch.
            int code = jsonObject.getInt("respcode");
            if(listener != null)
            {
                if(code == HttpsURLConnection.HTTP_OK)
                {
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    // Status 0 and 924 both count as success; msg is read first, so a 200 reply
                    // without msg reports -4 even with status 0.
                    if(status == 0 || status == 924)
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
     * An AsyncTask runs once, so each request needs a new task object.
     */
    public void startTask()
    {
        execute(requestJson);
    }
}
