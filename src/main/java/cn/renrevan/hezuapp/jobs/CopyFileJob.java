/*
 * Copies one file between two paths on the job queue's worker thread and posts a CopyFileEvent
 * with the boolean returned by FileUtil.copyFile.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.events.CopyFileEvent;
import cn.renrevan.hezuapp.utilities.FileUtil;
import cn.renrevan.hezuapp.utilities.LogUtil;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class CopyFileJob extends Job {

    private String mOrgPath;

    private String mNewPath;

    public CopyFileJob(String org_path, String new_path) {
        // The file_io group makes the queue run these copies one at a time, and no network is
        // required.
        super(new Params(Priority.MID).groupBy("file_io"));
        mOrgPath = org_path;
        mNewPath = new_path;
    }

    @Override
    public void onAdded() {
        LogUtil.d("zzf", "CopyFileJob onAdded");
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.d("zzf", "CopyFileJob onRun");
        boolean success = FileUtil.copyFile(mOrgPath, mNewPath);
        EventBus.getDefault().post(new CopyFileEvent(success));
    }

    @Override
    protected void onCancel() {
        LogUtil.d("zzf", "CopyFileJob onCancel");
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // An exception from copyFile ends the job without retry and without a CopyFileEvent, since
        // onCancel only logs.
        return false;
    }
}
