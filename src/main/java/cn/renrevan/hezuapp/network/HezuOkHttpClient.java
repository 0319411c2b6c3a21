/*
 * Holds one lazily created OkHttpClient that accepts all cookies through an in-memory
 * CookieManager and uses 10-second connect and write timeouts and a 30-second read timeout.
 * Callers reach the client through getInstance().getOkHttpClient() and cancel calls by tag.
 */
package cn.renrevan.hezuapp.network;

import com.squareup.okhttp.OkHttpClient;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

public class HezuOkHttpClient {

    private static OkHttpClient mHttpClient;
    private static HezuOkHttpClient INSTANCE;

    public OkHttpClient getOkHttpClient() {
        return mHttpClient;
    }

    private HezuOkHttpClient() {
        mHttpClient = new OkHttpClient();
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        mHttpClient.setCookieHandler(cookieManager);
        mHttpClient.setWriteTimeout(10, TimeUnit.SECONDS);
        mHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        mHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
    }

    public static HezuOkHttpClient getInstance() {

        if (INSTANCE == null) {
            INSTANCE = new HezuOkHttpClient();
        }

        return INSTANCE;
    }

    /**
     * Cancels the queued and running calls on the shared client that were built with this tag.
     */
    public void cancel(String tag) {
        mHttpClient.cancel(tag);
    }

}
