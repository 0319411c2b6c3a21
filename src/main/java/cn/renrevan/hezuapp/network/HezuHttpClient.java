/*
 * Offers one shared pair of HTTP clients: an async one for postAsync and getAsync, and a blocking
 * sync one for postSync and getSync. Each returned handle is recorded under the caller's token in
 * a separate map for each client type. addRequestHandle is the one path that stores handles, and
 * on every call it prunes completed handles from both maps. cancelRequest by token searches the
 * async map before the sync map. The static clients and maps exist only after getInstance has run
 * the private constructor.
 */
package cn.renrevan.hezuapp.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * HezuHttpClient 封装了{@link AsyncHttpClient}和{@link SyncHttpClient}。
 * {@link #postAsync(String, String, RequestParams, ResponseHandlerInterface)} 和
 * {@link #getAsync(String, String, RequestParams, ResponseHandlerInterface)}使用{@link AsyncHttpClient}，
 * {@link #postSync(String, String, RequestParams, ResponseHandlerInterface)} 和
 * {@link #getSync(String, String, RequestParams, ResponseHandlerInterface)}使用{@link SyncHttpClient}。
 */

public class HezuHttpClient {

	private static AsyncHttpClient mAsyncHttpClient;
	private static SyncHttpClient mSyncHttpClient;

	private static Map<String, RequestHandle> mAsyncRequestHandles;
	private static Map<String, RequestHandle> mSyncRequestHandles;

	private static AtomicReference<HezuHttpClient> mInstanceRef;

	public static final int TIMEOUT = 20 * 1000;

	/**
	 * Only the sync client gets TIMEOUT here; the async client keeps the library's default
	 * timeout.
	 */
	private HezuHttpClient() {
		mAsyncHttpClient = new AsyncHttpClient();
		mSyncHttpClient = new SyncHttpClient();
		mSyncHttpClient.setTimeout(TIMEOUT);

		mAsyncRequestHandles = new ConcurrentHashMap<String, RequestHandle>();
		mSyncRequestHandles = new ConcurrentHashMap<String, RequestHandle>();
	}

	/**
	 * It is synchronized so that concurrent first calls build one instance rather than running the
	 * constructor twice over the shared statics.
	 */
	public static synchronized HezuHttpClient getInstance() {
		if (mInstanceRef == null)
			mInstanceRef = new AtomicReference<HezuHttpClient>(new HezuHttpClient());

		return mInstanceRef.get();
	}

	public RequestHandle postAsync(String reqToken, String url, RequestParams rqParams, ResponseHandlerInterface handlerInterface) {
		return addRequestHandle(reqToken, mAsyncHttpClient.post(url, rqParams, handlerInterface), true);
	}

	/**
	 * The sync client runs the request on the calling thread and returns only after it completes.
	 * The handle is therefore recorded after the response handler has already been called.
	 */
	public RequestHandle postSync(String reqToken, String url, RequestParams rqParams, ResponseHandlerInterface handlerInterface) {
		return addRequestHandle(reqToken, mSyncHttpClient.post(url, rqParams, handlerInterface), false);
	}

	public RequestHandle getAsync(String reqToken, String url, RequestParams rqParams, ResponseHandlerInterface handlerInterface) {
		return addRequestHandle(reqToken, mAsyncHttpClient.get(url, rqParams, handlerInterface), true);
	}

	public RequestHandle getSync(String reqToken, String url, RequestParams rqParams, ResponseHandlerInterface handlerInterface) {
		return addRequestHandle(reqToken, mSyncHttpClient.get(url, rqParams, handlerInterface), false);
	}

	/**
	 * Handles that are null, already cancelled or already finished are skipped. The maps are not
	 * touched, so any entry for the handle is cleared only by a later sweep.
	 */
	public void cancelRequest(RequestHandle requestHandle, boolean mayInterruptIfRunning) {
		if (requestHandle != null && !requestHandle.isCancelled() && !requestHandle.isFinished()) {
			requestHandle.cancel(mayInterruptIfRunning);
		}
	}

	/**
	 * The async map is searched first and the method returns once a handle is found there, so a
	 * token present in both maps cancels only the async request. The handle found is cancelled
	 * regardless of its state, and its entry is removed. A null token throws, because
	 * ConcurrentHashMap rejects null keys.
	 */
	public void cancelRequest(String reqToken, boolean mayInterruptIfRunning) {
		RequestHandle asyncRequestHandle = mAsyncRequestHandles.get(reqToken);
		if (asyncRequestHandle != null) {
			asyncRequestHandle.cancel(mayInterruptIfRunning);
			mAsyncRequestHandles.remove(reqToken);
			return;
		} else {
			RequestHandle syncRequestHandle = mSyncRequestHandles.get(reqToken);
			if (syncRequestHandle != null) {
				syncRequestHandle.cancel(mayInterruptIfRunning);
				mSyncRequestHandles.remove(reqToken);
			}
		}
	}

	/**
	 * connType_Async picks the map, and a token already in that map has its previous handle
	 * replaced. Both maps are swept on every call, whichever map got the handle, and the handle is
	 * returned even when it was not stored.
	 */
	private RequestHandle addRequestHandle(String reqToken, RequestHandle handle, boolean connType_Async) {
		if (handle != null && reqToken != null) {
			if (connType_Async) {
				mAsyncRequestHandles.put(reqToken, handle);
			} else {
				mSyncRequestHandles.put(reqToken, handle);
			}
		}

		for (Iterator<Map.Entry<String, RequestHandle>> it = mAsyncRequestHandles.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<String, RequestHandle> entry = it.next();
			RequestHandle requestHandle = entry.getValue();

			// This returns true once the request is finished or cancelled. Removing through the
			// iterator is allowed on a ConcurrentHashMap during iteration.
			if (requestHandle.shouldBeGarbageCollected()) {
				it.remove();
			}
		}

		for (Iterator<Map.Entry<String, RequestHandle>> it = mSyncRequestHandles.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<String, RequestHandle> entry = it.next();
			RequestHandle requestHandle = entry.getValue();

			if (requestHandle.shouldBeGarbageCollected()) {
				it.remove();
			}
		}

		return handle;
	}

}
