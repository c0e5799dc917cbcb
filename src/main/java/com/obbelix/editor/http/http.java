/*
 * Sends form posts through xUtils after checking for a connected network, and reports each outcome
 * to a ResultHandler tagged with the caller's request code. Every request in flight sits in a
 * shared static list until its onFinished runs, so cancel can stop all of them at once. With no
 * network the handler gets only onNoNetwork, and onFinished is not called.
 */
package com.obbelix.editor.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络请求：结果按请求码 what 交给 ResultHandler，回调都在主线程
 */
public class http {

    /**
     * Shared by all callers; entries are added after post returns and removed in onFinished.
     */
    private static final List<Callback.Cancelable> requests = new ArrayList<>();

    public static void post(final int what, RequestParams params, final ResultHandler handler) {
        ConnectivityManager cm = (ConnectivityManager) x.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as no network.
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            handler.onNoNetwork(what);
            return;
        }
        // One-element holder so the callback can reach the Cancelable that post returns, which is
        // not yet assigned when the callback is created.
        final Callback.Cancelable[] request = new Callback.Cancelable[1];
        request[0] = x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handler.onSuccess(what, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.onError(what, ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                requests.remove(request[0]);
                handler.onFinished(what);
            }
        });
        requests.add(request[0]);
    }

    /** 取消所有未完成的请求 */
    public static void cancel() {
        // Iterates a copy so the loop stays valid if a cancel leads onFinished to remove entries
        // from requests; the list is emptied afterwards either way.
        for (Callback.Cancelable request : new ArrayList<>(requests)) {
            request.cancel();
        }
        requests.clear();
    }

    public interface ResultHandler {
        void onSuccess(int what, String result);

        void onFinished(int what);

        void onNoNetwork(int what);

        void onError(int what, Throwable e);
    }
}
