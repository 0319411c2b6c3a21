/*
 * Tells the server that a comment has been read by sending a form POST with the token and the
 * comment's server id through BaseNetworkJob; all three response hooks are empty, so no event is
 * posted and the outcome is not reported.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

/**
 * 设置评论已读任务
 */
public class SetCommentReadJob extends BaseNetworkJob {
    private String token;
    private long commentServerId;

    /**
     * 设置评论已读
     * @param commentServerId 评论的服务器id
     */
    public SetCommentReadJob(String token, long commentServerId, String reqUUID) {
        // LOW priority; the job posts no event for a caller to wait on.
        super(Priority.LOW, reqUUID);
        this.token = token;
        this.commentServerId = commentServerId;
    }

    @Override
    protected Request generateRequest() {
        String url = SharedPreferencesUtil.getServerUrl() + Constants.SET_COMMENT_READ_URL;
        RequestBody body = new FormEncodingBuilder()
                .add("token", token)
                .add("msg_id", "" + commentServerId)
                .build();
        return new Request.Builder().url(url).post(body).build();
    }

    @Override
    protected void onResponseSuccess(Response response) throws Throwable {

    }

    @Override
    protected void onResponseCancel() {

    }

    @Override
    protected void onResponseFailure(Response response) throws Throwable {

    }
}
