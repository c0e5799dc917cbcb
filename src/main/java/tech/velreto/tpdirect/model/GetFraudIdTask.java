/*
 * Posts device identifiers, the previously stored c1 and the selected server type to the given
 * HTTPS URL in the background. The reply goes to a TPDTaskListener, which TPDSetup uses to save a
 * new c1. The constructor gathers identifiers through DeviceUtil and Build, and startTask executes
 * the body. doInBackground sends it with x-api-key and origin headers and returns the parsed reply
 * tagged with its HTTP code. onPostExecute calls onTaskSuccess only for HTTP 200 with status 0.
 * Because the constructor calls TPDSetup.getServerType, TPDSetup's appContext must already be set.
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
import tech.velreto.tpdirect.utils.DeviceUtil;
import tech.velreto.tpdirect.utils.SDKLog;

public class GetFraudIdTask extends AsyncTask<JSONObject, Void, JSONObject>
{
    private WeakReference<Context> contextRef;
    private TPDTaskListener listener;
    private JSONObject requestJson;
    private String url;
    private TPDAPIHelper.TPDAPI api;
    private int connectTimeout = 4000;
    private int readTimeout = 30000;
    private String origin;

    public static final String TAG = "GetFraudIdTask";

    /**
     * Exceptions from the DeviceUtil calls reach the caller, and no task is created.
     */
    public GetFraudIdTask(Context context, String url, int appId, String appKey, String c1, String identifier, TPDTaskListener listener, TPDAPIHelper.TPDAPI api) throws Exception
    {
        this.contextRef = new WeakReference<>(context);
        this.url = url;
        this.listener = listener;
        this.api = api;
        this.origin = appKey;

        // Unlike the other tasks, the body does not start from NetworkHelper.buildDeviceInfo; c1
        // is sent as given, possibly empty.
        requestJson = new JSONObject();
        requestJson.put("c1", c1);

        // The identifiers nest as unique_id.imei plus unique_id.ids, which holds the OS, SDK and
        // build fields.
        JSONObject uniqueIdJO = new JSONObject();
        uniqueIdJO.put("imei", DeviceUtil.getIMEI(context));
        JSONObject deviceIdsJO = new JSONObject();
        deviceIdsJO.put("os_version", "Android " + Build.VERSION.RELEASE);
        deviceIdsJO.put("identifier", identifier);
        // Same string as TPDSetup.getVersion, so the two must change together.
        deviceIdsJO.put("sdk_version_name", "2.3.1");
        deviceIdsJO.put("android_id", DeviceUtil.getAndroidId(context));
        deviceIdsJO.put("model", Build.MODEL);
        deviceIdsJO.put("product", Build.PRODUCT);
        deviceIdsJO.put("device", Build.DEVICE);
        deviceIdsJO.put("brand", Build.BRAND);
        deviceIdsJO.put("serial", DeviceUtil.getSerial(context));
        deviceIdsJO.put("manufacturer", Build.MANUFACTURER);
        deviceIdsJO.put("package_name", context.getPackageName());
        uniqueIdJO.put("ids", deviceIdsJO);
        requestJson.put("unique_id", uniqueIdJO);

        JSONObject userInfoJO = new JSONObject();
        userInfoJO.put("user_platform", "android");
        // Any server type other than Sandbox is sent as production.
        if(TPDSetup.getServerType().equals(TPDServerType.Sandbox)) {
            userInfoJO.put("server_type", "sandbox");
        }
        else {
            userInfoJO.put("server_type", "production");
        }

        requestJson.put("user_info", userInfoJO);

    }
    @Override
    protected JSONObject doInBackground(JSONObject... jsonObjects) {
        String result = "";

        StringBuilder buf = new StringBuilder(result);
        JSONObject resultJO = new JSONObject();

        HttpsURLConnection connection = null;
        try
        {
            // Sentinel: any failure before the reply is parsed leaves this code, so onPostExecute
            // reports -3.
            resultJO.put("respcode", Integer.MAX_VALUE);

            Context context = contextRef.get();
            if(context != null) {

                connection = (HttpsURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(connectTimeout); //設定連線Timeout
                connection.setReadTimeout(readTimeout); //設定讀取Timeout
                connection.setRequestProperty("Content-Type", "application/json");
                // The key stored in preferences, while origin carries the appKey given to the
                // constructor.
                connection.setRequestProperty("x-api-key", TPDSetup.getInstance(context).getAppKey());
                connection.setRequestProperty("Content-Language", Locale.getDefault().getLanguage());
                connection.setRequestProperty("origin", origin);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);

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
                // sentinel code and -3.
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

                // respcode is put after parsing and overrides any field of that name in the reply.
                resultJO = new JSONObject(buf.toString());
                resultJO.put("respcode", code);
                return resultJO;
            }
            // Only when the context was collected; onPostExecute then reports -4.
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
                    // Only status 0 succeeds; msg is read first, so a 200 reply without msg
                    // reports -4 and TPDSetup keeps its old c1.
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
     * AsyncTask allows one execute per object.
     */
    public void startTask()
    {
        execute(requestJson);
    }
}
