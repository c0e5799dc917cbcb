/*
 * Checks BackApp's back method inside a Robolectric host activity. When the store app is missing
 * it shows a not-installed toast and starts nothing; once that package is installed, it opens a
 * view intent bound to it. One test passes the store package and the app's own package as
 * arguments, and the other relies on the default store used when no arguments are given.
 */
package com.example.backmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackAppTest {

    @Test
    public void backOpensTheStorePageInTheGivenMarket() throws Exception {
        EntranceActivity host = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        BackApp module = host.loadModule(BackApp.class);
        // package names the store app to open, and myPackage the app whose page it should show.
        module.jsmethod_back(new UZModuleContext(new JSONObject("{\"package\":\"com.market\",\"myPackage\":\"com.shop\"}"), null));
        assertEquals("手机上未安装该应用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        PackageInfo market = new PackageInfo();
        market.packageName = "com.market";
        // Installing the store package in the shadow package manager is what turns the toast into
        // a started intent.
        shadowOf(host.getPackageManager()).installPackage(market);
        module.jsmethod_back(new UZModuleContext(new JSONObject("{\"package\":\"com.market\",\"myPackage\":\"com.shop\"}"), null));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The data is the store's details address for myPackage, not for package.
        assertEquals("market://details?id=com.shop", started.getDataString());
        assertEquals("com.market", started.getPackage());
        // Flags are compared whole, so the intent must carry NEW_TASK and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void backWithoutArgumentsNeedsTheOppoMarket() throws Exception {
        EntranceActivity host = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        BackApp module = host.loadModule(BackApp.class);
        module.jsmethod_back();
        assertEquals("手机上未安装该应用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        PackageInfo market = new PackageInfo();
        market.packageName = "com.oppo.market";
        shadowOf(host.getPackageManager()).installPackage(market);
        module.jsmethod_back();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals("com.oppo.market", started.getPackage());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
    }
}
