/*
 * Fetches one page of the user's comment messages by POSTing the token and page number, and hands
 * the parsed comments to listeners in a GetCommentListMsgEvent without storing them. The event's
 * fields tell the outcome. Success gives a list, possibly empty. A negative code gives the
 * server's msg and no list. Cancel or failure give both as null. The page is carried every time.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.database.Comment;
import cn.renrevan.hezuapp.events.GetCommentListMsgEvent;
import cn.renrevan.hezuapp.json.JSONArray;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取评论消息列表
 */
public class GetFragmentCommentListJob extends BaseNetworkJob {
    /**
     * Page number sent to the server and echoed back in every event.
     */
    private int page;
    private String token;

    public GetFragmentCommentListJob(int page, String token, String requestUUID) {
        super(Priority.MID, requestUUID);
        this.page = page;
        this.token = token;
        LogUtil.d("hezu", getClass().getSimpleName() + " mPage = " + page);
    }

    @Override
    protected Request generateRequest() {
        String url = SharedPreferencesUtil.getServerUrl() + Constants.GET_COMMENT_MSG_LIST_URL;
        RequestBody requestBody = new FormEncodingBuilder()
                .add("token", token)
                .add("page", page + "")
                .build();
        return new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
    }

    @Override
    protected void onResponseSuccess(Response response) throws Throwable {
        JSONObject jsonObject = new JSONObject(response.body().string());
        LogUtil.d("hezu", "GetFragmentCommentListJob Json = " + jsonObject.toString());
        int code = jsonObject.getInt("code");
        String msg = jsonObject.getString("msg");
        if (code < 0) {
            EventBus.getDefault().post(new GetCommentListMsgEvent(msg, null, page));
        } else {
            // Each element carries its ids as strings. id, aid, cid and send_uid are parsed to
            // longs and throw on non-numeric text, while content and name are copied as they are.
            // No other Comment setters are called.
            JSONArray data = jsonObject.getJSONArray("data");
            List<Comment> commentList = new ArrayList<>();
            for (int i = 0, len = data.length(); i < len; i++) {
                JSONObject temp = data.getJSONObject(i);
                Comment comment = new Comment();
                comment.setServer_comment_id(Long.parseLong(temp.getString("id")));
                comment.setContent(temp.getString("content"));
                comment.setUser_name(temp.getString("name"));
                comment.setServer_article_id(Long.parseLong(temp.getString("aid")));
                comment.setReply_to_comment_id(Long.valueOf(temp.getString("cid")));
                comment.setServer_user_id(Long.parseLong(temp.getString("send_uid")));
                commentList.add(comment);
            }
            EventBus.getDefault().post(new GetCommentListMsgEvent(null, commentList, page));
        }
    }

    @Override
    protected void onResponseCancel() {
        // Cancel and failure post the same empty event. A listener cannot tell them apart, only
        // that neither msg nor list arrived.
        EventBus.getDefault().post(new GetCommentListMsgEvent(null, null, page));
    }

    @Override
    protected void onResponseFailure(Response response) throws Throwable {
        EventBus.getDefault().post(new GetCommentListMsgEvent(null, null, page));
    }
}
