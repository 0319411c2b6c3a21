package cn.renrevan.hezuapp.jobs;

import android.net.Uri;

import cn.renrevan.hezuapp.events.DownloadFileEvent;
import cn.renrevan.hezuapp.network.HezuHttpClient;
import cn.renrevan.hezuapp.utilities.LogUtil;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * Downloads a URL into the file at mFileUri's path. Jobs in the "download_file" group run one
 * after another, so downloads never overlap.
 */
public class DownloadFileJob extends Job {

    private Uri mFileUri;
    private String mRequestUUID;
    private String mDownloadUrl;

    public DownloadFileJob(Uri fileUri, String requestUUID, String downloadUrl) {
        super(new Params(Priority.MID).requireNetwork().groupBy("download_file"));
        this.mFileUri = fileUri;
        this.mRequestUUID = requestUUID;
        this.mDownloadUrl = downloadUrl;
    }

    @Override
    public void onAdded() {
        LogUtil.d("zzf", "DownloadFileJob onAdded thread = " + Thread.currentThread().getName());
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.d("zzf", "DownloadFileJob onRun thread = " + Thread.currentThread().getName());
        LogUtil.d("zzf", "mDownloadUrl = " + mDownloadUrl);
        // getSync blocks this job thread until the handler has run, so the event is posted before
        // onRun returns. append is false, so an existing file is overwritten.
        HezuHttpClient.getInstance().getSync(mRequestUUID, mDownloadUrl, null,
                new ResponseHandler(new File(mFileUri.getPath()), false));
    }

    /**
     * Called when job gets cancelled due to any reason.
     * From this point on, the job is considered finished and will be removed from the queue.
     */
    @Override
    protected void onCancel() {
        // Cancellation posts no DownloadFileEvent, so a subscriber waiting for one gets nothing.
        LogUtil.d("zzf", "DownloadFileJob onCancel" + " thread = " + Thread.currentThread().getName());
    }

    /**
     * Called each time job throws an exception in {@link #onRun()} method.
     * You can decide if you want to re run your Job or not.
     * If you throw an exception from this method, job manager will catch and log it but will not
     * call {@link #onCancel()} method and simply remove the job from it's queue.
     *
     * @param throwable The exception that was thrown from {@link #onRun()}
     * @return True if you want JobManager to re run your Job, false otherwise.
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    private class ResponseHandler extends FileAsyncHttpResponseHandler {


        public ResponseHandler(File file, boolean append) {
            super(file, append);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
            LogUtil.d("zzf", "DownloadFileJob AsyncHttp onFailure statusCode = " + statusCode + " error = " + LogUtil.exception2String(error));
            EventBus.getDefault().post(new DownloadFileEvent(false));
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, File file) {
            LogUtil.d("zzf", "DownloadFileJob AsyncHttp onSuccess");
            try {
                // Only status 200 counts as success; any other status reaching onSuccess is
                // reported as failure.
                if (statusCode == HttpStatus.SC_OK) {
                    EventBus.getDefault().post(new DownloadFileEvent(true));
                } else {
                    EventBus.getDefault().post(new DownloadFileEvent(false));
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new DownloadFileEvent(false));
            }
        }
    }
}
