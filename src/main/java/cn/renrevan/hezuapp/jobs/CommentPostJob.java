/*
 * Posts a comment or reply to an article on the server and reports the result through a
 * CommentPostEvent. A comment ID of -1 signals failure for refusal, cancel and HTTP errors alike.
 * On success handleJson echoes the token, article ID, parent comment ID and content with the new
 * ID, so listeners can build the comment locally without another request.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.events.CommentPostEvent;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

public class CommentPostJob extends BaseNetworkJob {
    private String mToken;

    private long mReplyServerArticleId;  // 要回复到的文章的ID
    private long mReplyServerCommentId; // 要回复到的评论的ID
    private String mContent;    // 评论内容

    public CommentPostJob(String token, String reqUUID, long replyServerArticleId, long replyServerCommentId, String content) {
        super(Priority.MID, reqUUID);
        mToken = token;
        mReplyServerArticleId = replyServerArticleId;
        mReplyServerCommentId = replyServerCommentId;
        mContent = content;
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    @Override
    protected Request generateRequest() {
        final String requestUrl = SharedPreferencesUtil.getServerUrl() + Constants.COMMENT_POST_URL;
        // Both IDs go as decimal text, and cid is sent whatever value the caller passed for the
        // parent comment.
        RequestBody body = new FormEncodingBuilder()
                .add("aid", mReplyServerArticleId + "")
                .add("token", mToken)
                .add("cid", mReplyServerCommentId + "")
                .add("content", mContent)
                .build();
        return new Request.Builder()
                .url(requestUrl)
                .post(body)
                .build();
    }

    @Override
    protected void onResponseSuccess(Response response) throws Throwable {
        JSONObject json = new JSONObject(response.body().string());
        LogUtil.d("zzf", "CommentPostJob Json = " + json.toString());
        int code = json.getInt("code");
        json.getString("msg");
        // Negative codes mean the server refused the comment.
        if (code < 0) {
            EventBus.getDefault().post(new CommentPostEvent(-1L));
        } else {
            handleJson(json);
        }
    }

    @Override
    protected void onResponseCancel() {
        EventBus.getDefault().post(new CommentPostEvent(-1L));
    }

    @Override
    protected void onResponseFailure(Response response) throws Throwable {
        EventBus.getDefault().post(new CommentPostEvent(-1L));
    }

    private void handleJson(JSONObject json) throws Exception {
        // data.id is read as an int and widened to long, so e.g. 1583 becomes 1583L.
        long new_comment_id = Long.valueOf(json.getJSONObject("data").getInt("id"));
        EventBus.getDefault().post(new CommentPostEvent(
                new_comment_id, mToken, mReplyServerArticleId, mReplyServerCommentId, mContent));
    }
}
