/*
 * Base for the app's HTTP jobs: each one is network-gated, tagged and given a priority, and onRun
 * performs one blocking OkHttp call on the job queue's worker thread. Subclasses build the request
 * in generateRequest and handle the outcome in onResponseSuccess, onResponseFailure or
 * onResponseCancel. The Call in progress is kept in a field so cancel() can abort it from another
 * thread, and callCanceled then keeps onCancel from invoking the cancel callback.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.network.HezuOkHttpClient;
import cn.renrevan.hezuapp.utilities.LogUtil;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 负责做以下的事情:
 * 1. 指定该job需要联网
 * 2. 指定job Priority
 * 3. 处理在进行网络请求过程中的Cancel的过程的回调
 * 4. 主要完成网络请求的过程, 线程为子线程
 * 5. 后台的线程发生异常的回调等
 */
public abstract class BaseNetworkJob extends Job {

    protected Call call;

    /**
     * Set only by cancel(); once true, onCancel skips onResponseCancel.
     */
    protected boolean callCanceled;

    /**
     * 需要网络连接, 优先级, TAGS
     * @param priority
     */
    public BaseNetworkJob(int priority, String... tags) {
        // requireNetwork makes the queue hold the job until a network connection is available.
        super(new Params(priority).requireNetwork().addTags(tags));
    }

    @Override
    public void onAdded() {
        LogUtil.d("zzf", this.getClass().getSimpleName() + " onAdded thread:" + Thread.currentThread().getName());
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.d("zzf", this.getClass().getSimpleName() + " onRun thread:" + Thread.currentThread().getName());
        OkHttpClient client = getOkHttpClient();
        Request request = generateRequest();
        Response response = execute(client, request);
        // Non-2xx status codes go to onResponseFailure; if the job was cancelled while the request
        // ran, neither response callback runs.
        if (!response.isSuccessful()) {
            LogUtil.d("zzf", this.getClass().getSimpleName() + " onResponseFailure thread:" + Thread.currentThread().getName());
            if (!isCancelled()) {
                onResponseFailure(response);
            }
        } else {
            LogUtil.d("zzf", this.getClass().getSimpleName() + " onResponseSuccess thread:" + Thread.currentThread().getName());
            if (!isCancelled()) {
                onResponseSuccess(response);
            }
        }
        // The body is closed after the callback, including on the failure path, which never reads
        // it.
        response.body().close();
    }

    @Override
    protected void onCancel() {
        LogUtil.d("zzf", this.getClass().getSimpleName() + " onCancel thread:" + Thread.currentThread().getName() +
                " isCancelled() = " + isCancelled() + " callCanceled = " + callCanceled);
        if (!callCanceled) {
            onResponseCancel();
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // No automatic retry: an exception from onRun, such as an IOException from execute or a
        // JSON error in a subclass, ends the job.
        return false;
    }

    protected OkHttpClient getOkHttpClient() {
        // Each job works on its own clone of the shared client's configuration.
        return HezuOkHttpClient.getInstance().getOkHttpClient().clone();
    }

    protected abstract Request generateRequest();

    protected Response execute(OkHttpClient client, Request request) throws IOException {
        // Stored before executing so that cancel() has a Call to abort while execute blocks.
        call = client.newCall(request);
        return call.execute();
    }

    protected abstract void onResponseSuccess(Response response) throws Throwable;

    protected abstract void onResponseCancel();

    protected abstract void onResponseFailure(Response response) throws Throwable;

    public void cancel() {
        // Only a live call that is not yet cancelled is aborted; before execute runs, call is null
        // and nothing happens.
        if (call != null && !call.isCanceled()) {
            callCanceled = true;
            call.cancel();
        }
    }
}
