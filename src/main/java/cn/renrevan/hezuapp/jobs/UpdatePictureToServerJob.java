/*
 * Uploads one picture to the server as a queued background job and reports the outcome as an
 * UpdatePictureToServerEvent on the default EventBus. The job type set in the constructor decides
 * how onRun prepares the file and which upload URL it posts to. The file is sent as is, rotated
 * and compressed in place, or compressed into a cache file. The response handler reads the same
 * outer field to choose how to parse the server's JSON. Portrait and background results are saved
 * on the last-logged-in user's database row, while a post image result goes to subscribers as a
 * PostImage. Rejected replies, failed HTTP calls and failed image preparation all post an event
 * carrying false.
 */
package cn.renrevan.hezuapp.jobs;

import android.net.Uri;
import android.text.TextUtils;

import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.PostImage;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.UpdatePictureToServerEvent;
import cn.renrevan.hezuapp.json.JSONException;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.network.HezuHttpClient;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.GraphicUtil;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.hezuapp.utilities.StringUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class UpdatePictureToServerJob extends Job {

    /**
     * Values for mJobType; onRun and UploadResponseHandler.onSuccess both switch on them, and any
     * other value makes onRun upload nothing and post no event.
     */
    public static final int JOB_TYPE_PORTRAIT = 0;
    public static final int JOB_TYPE_BG = 1;
    public static final int JOB_TYPE_POST_IMG_CAMERA = 2;
    public static final int JOB_TYPE_POST_IMG_ALBUM = 3;

    /**
     * For the portrait, background and camera types this is used through getPath as a writable
     * local file, while the album type first resolves it with StringUtil.getRealPathFromURI.
     */
    private Uri mLocalPicUri;
    private String mToken;
    private String mRequestUUID;
    private int mJobType;

    public UpdatePictureToServerJob(Uri localPicUri, String token, String requestUUID, int jobType) {
        // High priority, held until a network is available, and in one named group, so picture
        // upload jobs in the queue run one after another rather than in parallel.
        super(new Params(Priority.HIGH).requireNetwork().groupBy("update_pic_to_server"));
        mLocalPicUri = localPicUri;
        mToken = token;
        mRequestUUID = requestUUID;
        mJobType = jobType;
    }

    @Override
    public void onAdded() {
        LogUtil.d("zzf", "UpdatePictureToServerJob onAdded thread = " + Thread.currentThread().getName());
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.d("zzf", "UpdatePictureToServerJob onRun thread = " + Thread.currentThread().getName());
        RequestParams rp;
        // Every branch builds a multipart request with the file under "file" and the token under
        // "token"; only the file preparation and the URL constant appended to the server URL
        // differ.
        switch (mJobType) {
            case JOB_TYPE_PORTRAIT:
                rp = new RequestParams();
                rp.put("file", new File(mLocalPicUri.getPath()));
                rp.put("token", mToken);
                HezuHttpClient.getInstance().postSync(mRequestUUID, SharedPreferencesUtil.getServerUrl()+Constants.UPLOAD_PORTRAIT_URL, rp, new UploadResponseHandler());
                break;
            case JOB_TYPE_BG:
                rp = new RequestParams();
                rp.put("file", new File(mLocalPicUri.getPath()));
                rp.put("token", mToken);
                HezuHttpClient.getInstance().postSync(mRequestUUID, SharedPreferencesUtil.getServerUrl()+Constants.UPLOAD_BG_URL, rp, new UploadResponseHandler());
                break;
            case JOB_TYPE_POST_IMG_CAMERA:
                // A result of -1 is treated as an error and ends the job with a false event; 0
                // skips rotation and goes straight to compression.
                int degree = GraphicUtil.getImageDegree(mLocalPicUri.getPath());
                LogUtil.d("zzf", "getImageDegree = " + GraphicUtil.getImageDegree(mLocalPicUri.getPath()));
                if (degree != -1) {
                    boolean rotateSuccess = true;
                    if (degree != 0) {//如果旋转了就覆盖原来的文件
                        rotateSuccess = GraphicUtil.rotatedImage(mLocalPicUri.getPath(), degree);
                    }
                    if (rotateSuccess) {
                        // Source and destination are the same path, so the compressed image
                        // replaces the file at mLocalPicUri, and that replaced file is what gets
                        // uploaded.
                        boolean compressSuccess = GraphicUtil.compressPicture(mLocalPicUri.getPath(), mLocalPicUri.getPath(), Constants.DEFAULT_COMPRESS_RATIO);
                        LogUtil.d("zzf", "compressSuccess = " + compressSuccess);
                        if (compressSuccess) {
                            rp = new RequestParams();
                            rp.put("file", new File(mLocalPicUri.getPath()));
                            rp.put("token", mToken);
                            HezuHttpClient.getInstance().postSync(mRequestUUID, SharedPreferencesUtil.getServerUrl()+Constants.UPLOAD_POST_IMG_URL, rp, new UploadResponseHandler());
                        } else {
                            EventBus.getDefault().post(new UpdatePictureToServerEvent(false));
                        }
                    } else {
                        EventBus.getDefault().post(new UpdatePictureToServerEvent(false));
                    }
                } else {
                    EventBus.getDefault().post(new UpdatePictureToServerEvent(false));
                }
                break;
            case JOB_TYPE_POST_IMG_ALBUM:
                // Unlike the camera case, the album image is compressed into the capture cache
                // file rather than in place, and that cache file is what gets uploaded.
                Uri croppedFileUri = SharedPreferencesUtil.getCaptureCacheUri();
                String orgPath = StringUtil.getRealPathFromURI(HezuApplication.getContext(), mLocalPicUri);
                // An empty resolved path or a missing file ends the job with a false event before
                // any compression is tried.
                if (TextUtils.isEmpty(orgPath) || !new File(orgPath).exists()) {
                    EventBus.getDefault().post(new UpdatePictureToServerEvent(false));
                } else {
                    boolean compressSuccess = GraphicUtil.compressPicture(orgPath, croppedFileUri.getPath(), Constants.DEFAULT_COMPRESS_RATIO);
                    LogUtil.d("zzf", "compressSuccess = " + compressSuccess + " orgPath = " + orgPath);
                    if (compressSuccess) {
                        rp = new RequestParams();
                        rp.put("file", new File(croppedFileUri.getPath()));
                        rp.put("token", mToken);
                        HezuHttpClient.getInstance().postSync(mRequestUUID, SharedPreferencesUtil.getServerUrl()+Constants.UPLOAD_POST_IMG_URL, rp, new UploadResponseHandler());
                    } else {
                        EventBus.getDefault().post(new UpdatePictureToServerEvent(false));
                    }
                }
                break;
        }
    }

    @Override
    protected void onCancel() {
        LogUtil.d("zzf", "UpdatePictureToServerJob onCancel thread = " + Thread.currentThread().getName());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    /**
     * Parses the upload reply. As an inner class it reads the outer mJobType to pick a parser, and
     * anything a parser throws, such as a missing JSON key or a non-numeric uid, is caught in
     * onSuccess and reported as a false event.
     */
    private class UploadResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            LogUtil.d("zzf", "UploadBgResponseHandler AsyncHttp onSuccess thread name = " + Thread.currentThread().getName());
            JSONObject jsonObject = null;
            try {
                // Only HTTP 200 is parsed; any other status that reaches onSuccess is reported as
                // a failure.
                if (statusCode == HttpStatus.SC_OK) {
                    jsonObject = new JSONObject(new String(responseBody));
                    LogUtil.d("zzf", "UploadResponseHandler json = " + jsonObject.toString());
                    switch (mJobType) {
                        case JOB_TYPE_PORTRAIT:
                            handlePortraitUploadJson(jsonObject);
                            break;
                        case JOB_TYPE_BG:
                            handleBgUploadJson(jsonObject);
                            break;
                        case JOB_TYPE_POST_IMG_ALBUM:
                        case JOB_TYPE_POST_IMG_CAMERA:
                            handlePostImageUploadJson(jsonObject);
                            break;
                    }
                } else {
                    EventBus.getDefault().post(new UpdatePictureToServerEvent(false));
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new UpdatePictureToServerEvent(false));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Falls back to the text "null" when no body arrived, because new String on a null
            // array would throw while building the log line.
            String responseString = "null";
            if (responseBody != null) {
                responseString = new String(responseBody);
            }
            LogUtil.d("zzf", "UploadBgResponseHandler AsyncHttp onFailure statusCode = " + statusCode + " responseString = " + responseString + " error = " + LogUtil.exception2String(error));
            EventBus.getDefault().post(new UpdatePictureToServerEvent(false));
        }

        /**
         * A code below zero is a rejection. Otherwise data.ori, data.sm and data.mid fill a new
         * PostImage's download URLs and id, and that PostImage reaches subscribers inside the
         * success event without being stored here.
         */
        private void handlePostImageUploadJson(JSONObject jsonObject) throws JSONException {
            int code = jsonObject.getInt("code");
            if (code < 0) {
                EventBus.getDefault().post(new UpdatePictureToServerEvent(false));
            } else {
                String msg = jsonObject.getString("msg");
                String normalDownloadUrl, thumbDownloadUrl;
                long uid, serverImageId;

                JSONObject data = jsonObject.getJSONObject("data");
                normalDownloadUrl = data.getString("ori");
                thumbDownloadUrl = data.getString("sm");
                // uid arrives as a string and is parsed with Long.valueOf, so a non-numeric value
                // throws NumberFormatException and ends in onSuccess's catch as a false event.
                uid = Long.valueOf(data.getString("uid"));
                serverImageId = Long.valueOf(data.getInt("mid"));

                PostImage postImage = new PostImage();
                postImage.setNormal_download_url(normalDownloadUrl);
                postImage.setThumb_download_url(thumbDownloadUrl);
                postImage.setId(serverImageId);

                EventBus.getDefault().post(new UpdatePictureToServerEvent(true, postImage));
            }
        }

        /*
        * sm 小图，ori 原图
        * */
        private void handlePortraitUploadJson(JSONObject jsonObject) throws JSONException {
            // Saves the returned URLs on the user row found by the last-logged-in id. If that
            // lookup yields null, the setter call throws and onSuccess's catch reports failure, so
            // the success event is posted only after updateUser returns.
            int code = jsonObject.getInt("code");
            String msg;
            String normalDownloadUrl;
            String thumbDownloadUrl;
            if (code < 0) {
                EventBus.getDefault().post(new UpdatePictureToServerEvent(false));
            } else {
                msg = jsonObject.getString("msg");
                JSONObject dataObject = jsonObject.getJSONObject("data");
                normalDownloadUrl = dataObject.getString("ori");
                thumbDownloadUrl = dataObject.getString("sm");
                long userId = SharedPreferencesUtil.getLastLoginUserId();
                User userInDb = UserDBUtil.queryUserById(userId);
                userInDb.setPortrait_normal_download_url(normalDownloadUrl);
                userInDb.setPortrait_thumb_download_url(thumbDownloadUrl);
                UserDBUtil.updateUser(userInDb);
                EventBus.getDefault().post(new UpdatePictureToServerEvent(true));
            }
        }

        /**
         * Follows the portrait handler's flow, but reads only data.spacebg and writes it to the
         * user's background picture field.
         */
        private void handleBgUploadJson(JSONObject jsonObject) throws JSONException {
            int code = jsonObject.getInt("code");
            if (code < 0) {
                EventBus.getDefault().post(new UpdatePictureToServerEvent(false));
            } else {
                String msg = jsonObject.getString("msg");
                JSONObject dataObject = jsonObject.getJSONObject("data");
                String bgPicDownloadUrl = dataObject.getString("spacebg");
                long userId = SharedPreferencesUtil.getLastLoginUserId();
                User userInDb = UserDBUtil.queryUserById(userId);
                userInDb.setBg_pic_download_url(bgPicDownloadUrl);
                UserDBUtil.updateUser(userInDb);
                EventBus.getDefault().post(new UpdatePictureToServerEvent(true));
            }
        }
    }
}
