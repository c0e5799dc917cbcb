/*
 * Keeps the merchant's app id, app key and server type in a private preferences file. After each
 * setup it asks the server for a fraud id through TPDAPIHelper, acting as its own task listener.
 * The single instance comes from getInstance, which rebuilds it from whatever was saved (defaults
 * when nothing was), or from initInstance, which saves new values. Both paths end in
 * requestFraudId, and onTaskSuccess stores the returned c1 that getStoredC1 and getFraudId later
 * read. Every preference read goes through the static appContext, so getInstance or a constructor
 * call with a non-null context must run before the static getServerType.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * Process-wide singleton for merchant setup. The static fields hold the values last passed in,
 * while getAppID and getAppKey read them back from the "tech.velreto.tpdirect" preferences file.
 */
final public class TPDSetup implements TPDTaskListener{

    /**
     * Volatile so the unlocked null check in getInstance sees a fully built instance published by
     * another thread.
     */
    private static volatile TPDSetup instance = null;
    /**
     * Application context shared by all static and instance methods; set by the constructor when
     * given a non-null context and replaced on each getInstance call.
     */
    private static Context appContext;
    /**
     * Assigned here only when the constructor gets a non-null context; saveSetup relies on this
     * editor, while the other save methods fetch a fresh one.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Static copies of the last values given to the constructor or initInstance; getFraudId tests
     * appKey and appId here, while getAppID and getAppKey read the preferences file instead.
     */
    private static String appKey;
    private static int appId;
    private static TPDServerType serverType;

    private TPDSetup(Context context, String key, int id, TPDServerType type)
    {
        // A null context leaves every field and the preferences untouched.
        if(context != null)
        {
            appContext = context.getApplicationContext();
            appKey = key;
            appId = id;
            serverType = type;

            preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
            editor = preferences.edit();

            saveSetup(id, key, type);
        }
    }

    /*
    * @return instance
     */
    public static TPDSetup getInstance(Context context)
    {
        // Replaced on every call, so getServerType and later preference reads use the most recent
        // context's application.
        appContext = context.getApplicationContext();

        if(instance == null)
        {
            synchronized (TPDSetup.class)
            {
                if(instance == null)
                {
                    // With nothing saved yet this yields key "NA" and id 0, which the constructor
                    // writes back and getFraudId treats as not initialized.
                    SharedPreferences pref = context.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
                    String key = pref.getString("TPD_APP_KEY", "NA");
                    int appID = pref.getInt("TPD_APP_ID", 0);

                    // Reads through the appContext assigned at the top of this method; a missing
                    // flag gives Sandbox.
                    TPDServerType type = getServerType();
                    instance = new TPDSetup(context, key, appID, type);

                    // Runs on first creation even when only the defaults were loaded.
                    instance.requestFraudId(instance.getAppID(), instance.getAppKey());
                }
            }
        }
        return instance;
    }

    public static TPDServerType getServerType()
    {
        TPDServerType type;
        SharedPreferences pref = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        boolean isProd = pref.getBoolean("TPD_SERVER_TYPE", false);
        // The flag is written by saveSetup via isProduction; when it was never saved the default
        // false selects Sandbox.
        if(isProd)
        {
            type = TPDServerType.Production;
        }
        else
        {
            type = TPDServerType.Sandbox;
        }

        return type;
    }

    private void requestFraudId(int id, String key)
    {
        // Sends the c1 stored from the previous response (empty on first run) and passes this
        // object as listener, so a successful reply lands in onTaskSuccess and replaces the stored
        // c1.
        TPDAPIHelper.getFraudId(appContext, id , key, this.getStoredC1(), this);
    }

    private void saveSetup(int id, String key, TPDServerType type)
    {
        // apply updates the in-memory preferences at once and writes to disk later, so the getters
        // see the new values immediately.
        editor.putString("TPD_APP_KEY", key).putInt("TPD_APP_ID", id).putBoolean("TPD_SERVER_TYPE", this.isProduction(type)).apply();
    }

    private boolean isProduction(TPDServerType type)
    {
        return type == TPDServerType.Production;
    }

    public int getAppID()
    {
        // Reads preferences, not the static appId, so it returns 0 when nothing was ever saved.
        return appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE).getInt("TPD_APP_ID", 0);
    }

    public String getAppKey()
    {
        return appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE).getString("TPD_APP_KEY", "NA");
    }

    /*
    * @return stored checksum key, empty if none
     */
    protected String getCsKey()
    {
        return appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE).getString("TPD_CS_KEY", "");
    }

    /*
    * @return fraudId
     */
    public String getFraudId()
    {
        String fraudId = "";
        // Uses the static copies: after getInstance found nothing saved, appId is 0 and appKey is
        // "NA", so an empty string is returned and a failure report is sent instead of the stored
        // c1.
        if(appId != 0 && !appKey.equals("NA"))
        {
            fraudId = this.getStoredC1();
        }
        else
        {
            TPDReporter.sendFunctionFailedReport(appContext, "getFraudId", "TPDSetup must be initialized first.");
            Log.e("TPDSetup", "TPDSetup must be initialized before getFraudId.");
        }
        return fraudId;
    }

    /*
    * @return merchant app launch uri
     */
    protected String getMerchantAppLaunchUri()
    {
        return appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE).getString("TPD_MERCHANT_APP_LAUNCH_URI", "");
    }

    protected String getStoredC1()
    {
        return appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE).getString("TPD_C1", "");
    }

    /*
    * @return SDK Version
     */
    public static String getVersion()
    {
        return "2.3.1";
    }

    /*
    * Stores the given credentials and requests a fraud id.
    * @param id for setup
    * @param key for setup
    * @param type for setup
     */
    public static synchronized void initInstance(Context context, int id, String key, TPDServerType type)
    {
        // Synchronized on the class, the same lock getInstance takes while creating, so two first
        // calls cannot build two instances.
        if(instance == null)
        {
            instance = new TPDSetup(context, key, id, type);
            instance.requestFraudId(id, key);
        }
        else
        {
            // With an instance already present, appContext and the preference handles are kept;
            // only the credentials are replaced and a new fraud id is requested.
            appKey = key;
            appId = id;
            serverType = type;
            instance.saveSetup(id, key, type);
            instance.requestFraudId(id, key);
        }
    }

    /*
    * Saves and updates C1
     */
    protected void saveC1(String c1)
    {
        preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("TPD_C1", c1).apply();
    }

    /*
    * Saves the checksum key
     */
    protected void saveCsKey(String csKey)
    {
        preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("TPD_CS_KEY", csKey).apply();
    }

    /*
    * Saves the merchant app launch uri
     */
    protected void saveMerchantAppLaunchUri(String merchantLaunchAppUri)
    {
        preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("TPD_MERCHANT_APP_LAUNCH_URI", merchantLaunchAppUri).apply();
    }

    @Override
    public void onTaskFailed(int status, String msg, TPDAPIHelper.TPDAPI api)
    {
        // A failed request leaves the previously stored c1 in place.
        SDKLog.e("TPDSetup", "GetFraudId failed ,status : " + status + ", msg : " + msg);
        TPDReporter.sendApiFailedReport(appContext, TPDAPIHelper.TPDAPI.GetFraudId, "", status, msg, "", "");
    }

    @Override
    public void onTaskSuccess(JSONObject resultJO, TPDAPIHelper.TPDAPI api)
    {
        try
        {
            // getString throws when the response has no c1, and the catch below only logs it,
            // keeping the old value.
            String c1 = resultJO.getString("c1");
            this.saveC1(c1);
        }
        catch (Exception ex)
        {
            SDKLog.e("TPDSetup", "exception occurred while "+api+" , e :" +
                    Log.getStackTraceString(ex));
        }
    }

}
