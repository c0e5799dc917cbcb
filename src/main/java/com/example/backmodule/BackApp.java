/*
 * Exposes two script-callable back methods that open an app-store details page inside a chosen
 * store app. Each first checks through isAvilible that the store app is installed, and shows a
 * toast if it is not. The argument form reads the package names from the script call, while the
 * no-argument form uses apkName and a fixed target id.
 */
package com.example.backmodule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

public class BackApp extends UZModule {
	private String apkName="com.oppo.market";
	public BackApp(UZWebView webView) {
		super(webView);
	}
	
	

	@SuppressLint("ShowToast") 
	public void jsmethod_back(UZModuleContext moduleContext){
		System.out.println("pack="+moduleContext.optString("package"));
		// The "package" parameter names the store app to check and to launch, while "myPackage"
		// below is the id shown in it. When the store is missing, the method returns after the
		// toast and sends nothing back to the script.
		if(!isAvilible( context() ,moduleContext.optString("package"))){
			Toast.makeText(context(), "手机上未安装该应用", Toast.LENGTH_SHORT).show();
			return;
		}
		Uri uri = Uri.parse("market://details?id="+moduleContext.optString("myPackage"));
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		// Pins the VIEW intent to the store package, so only that app can handle the market link.
		intent.setPackage(moduleContext.optString("package"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	/**
	 * 跟包名返回应用市场
	 */
	@SuppressLint("ShowToast")
	public void jsmethod_back(){
		if(!isAvilible( context() ,apkName)){
			System.out.println("==========================");
			Toast.makeText(context(), "手机上未安装该应用", Toast.LENGTH_SHORT).show();
		}else{
			Uri uri = Uri.parse("market://details?id=com.binge.wt");
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			intent.setPackage(apkName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	
	/** 
     * 判断手机上是否安装了某应用 
     */  
    private boolean isAvilible(Context context, String packagename)  
    {  
        // A null package list returns false; otherwise the result is true when the name appears
        // anywhere among the installed package names.
        List<PackageInfo> pinfo = context.getPackageManager()  
                .getInstalledPackages(0);  
  
        if (pinfo != null)  
        {  
            List<String> pName = new ArrayList<String>();  
            for (int i = 0; i < pinfo.size(); i++)  
            {  
                String pn = pinfo.get(i).packageName;  
                pName.add(pn);  
            }  
            return pName.contains(packagename);  
        }  
        return false;  
    }  
}
