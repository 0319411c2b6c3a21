/*
 * Wraps one shared AsyncHttpClient and keeps a map from a caller's token to the request handle, so
 * that requests can be cancelled by token. getInstance builds the single instance, and its
 * constructor fills the static client and map. postAsync and getAsync start a request and pass its
 * handle through addRequestHandle, which records the handle and sweeps out finished ones.
 */
package cn.renrevan.hezuapp.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * HezuAsyncHttpClient 封装了{@link AsyncHttpClient}，并按请求标识记录请求句柄以便取消。
 */
public class HezuAsyncHttpClient {
    private static AsyncHttpClient mAsyncHttpClient;
    private static Map<String, RequestHandle> mAsyncRequestHandles;

    /**
     * The value is in milliseconds, so 20 * 1000 gives the client a 20-second timeout.
     */
    public static final int TIMEOUT = 20 * 1000;

    private static AtomicReference<HezuAsyncHttpClient> mInstanceRef;

    /**
     * The static fields are set only here, so every other method depends on getInstance having run
     * first.
     */
    private HezuAsyncHttpClient() {
        mAsyncHttpClient = new AsyncHttpClient();
        mAsyncHttpClient.setTimeout(TIMEOUT);
        mAsyncRequestHandles = new ConcurrentHashMap<>();
    }

    /**
     * It is synchronized so that two first callers cannot each build an instance and overwrite the
     * shared static client and map.
     */
    public static synchronized HezuAsyncHttpClient getInstance() {
        if (mInstanceRef == null)
            mInstanceRef = new AtomicReference<>(new HezuAsyncHttpClient());

        return mInstanceRef.get();
    }

    public RequestHandle postAsync(String reqToken, String url, RequestParams rqParams, ResponseHandlerInterface handlerInterface) {
        return addRequestHandle(reqToken, mAsyncHttpClient.post(url, rqParams, handlerInterface));
    }

    public RequestHandle getAsync(String reqToken, String url, RequestParams rqParams, ResponseHandlerInterface handlerInterface) {
        return addRequestHandle(reqToken, mAsyncHttpClient.get(url, rqParams, handlerInterface));
    }

    public void cancelRequest(RequestHandle requestHandle, boolean mayInterruptIfRunning) {
        if (requestHandle != null && !requestHandle.isCancelled() && !requestHandle.isFinished()) {
            requestHandle.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * The stored handle is cancelled whatever its state, and its entry is dropped. An unknown
     * token does nothing, and reqToken must not be null because ConcurrentHashMap rejects null
     * keys.
     */
    public void cancelRequest(String reqToken, boolean mayInterruptIfRunning) {
        RequestHandle asyncRequestHandle = mAsyncRequestHandles.get(reqToken);
        if (asyncRequestHandle != null) {
            asyncRequestHandle.cancel(mayInterruptIfRunning);
            mAsyncRequestHandles.remove(reqToken);
        }
    }

    /**
     * A null token or handle skips recording, but the handle is still returned. A repeated token
     * replaces the older handle, which then can no longer be cancelled by token. The sweep runs
     * only here, so completed entries stay in the map until the next request.
     */
    public RequestHandle addRequestHandle(String reqToken, RequestHandle handle) {
        if (handle != null && reqToken != null) {
            mAsyncRequestHandles.put(reqToken, handle);
        }

        for (Iterator<Map.Entry<String, RequestHandle>> it = mAsyncRequestHandles.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, RequestHandle> entry = it.next();
            RequestHandle requestHandle = entry.getValue();

            // The library reports true once a request is finished or cancelled. Removing through
            // the iterator is allowed while iterating a ConcurrentHashMap.
            if (requestHandle.shouldBeGarbageCollected()) {
                it.remove();
            }
        }

        return handle;
    }

}
