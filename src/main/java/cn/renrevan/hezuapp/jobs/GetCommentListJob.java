/*
 * Loads one page of comments for an article from the server, mirrors it into the local comment
 * table, then posts a GetCommentListEvent for that page. onRun makes a blocking GET with the
 * article's server id and the page number. The inner handler parses the JSON, replaces or extends
 * the stored comments, and reports success with flags for an empty page and for more pages. Every
 * failure path posts a failure event that carries the page.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.database.Comment;
import cn.renrevan.hezuapp.events.GetCommentListEvent;
import cn.renrevan.hezuapp.json.JSONArray;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.logic.CommentDBUtil;
import cn.renrevan.hezuapp.network.HezuHttpClient;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.DateUtil;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

import java.util.Date;

/**
 * 获取评论列表Job
 */
public class GetCommentListJob extends Job {
    /**
     * Server-side article id, used both as the query's aid and to tag and delete local rows.
     */
    private long mServerArticleId;
    //列表当前页
    private int mPage;
    private String mRequestUUID;

    public GetCommentListJob(long serverArticleId, int page, String reqUUID) {
        // High priority and needs a network. Jobs in the get_comment_list group run one after
        // another, so two pages never write to the database at the same time.
        super(new Params(Priority.HIGH).requireNetwork()
                .groupBy("get_comment_list"));
        this.mServerArticleId = serverArticleId;
        this.mPage = page;
        this.mRequestUUID = reqUUID;
    }

    @Override
    public void onAdded() {
        LogUtil.d("hezu", "GetCommentListJob onAdded thread = " +
                                 Thread.currentThread().getName());
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.d("hezu", "GetCommentListJob onRun thread = " +
                                 Thread.currentThread().getName());
        String url = SharedPreferencesUtil.getServerUrl() + Constants.GET_COMMENT_LIST_URL;
        RequestParams requestParams = new RequestParams();
        requestParams.put("aid", mServerArticleId);
        requestParams.put("page", mPage);
        HezuHttpClient.getInstance().getSync(mRequestUUID, url, requestParams, new ResponseHandler());
    }

    @Override
    protected void onCancel() {
        LogUtil.d("hezu", "GetCommentListJob onCancel");
        //这里不发送取消事件
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    private class ResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                if (statusCode == HttpStatus.SC_OK) {
                    String responseString = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(responseString);
                    LogUtil.d("hezu", "GetCommentListJob Json = " + jsonObject.toString());
                    int code = jsonObject.getInt("code");
                    jsonObject.getString("msg");
                    if (code < 0) {
                        EventBus.getDefault().post(new GetCommentListEvent(false, mPage));
                        return;
                    }
                    handleCommentListJson(jsonObject);
                } else {
                    EventBus.getDefault().post(new GetCommentListEvent(false, mPage));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                EventBus.getDefault().post(new GetCommentListEvent(false, mPage));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            String responseString = "null";
            if (responseBody != null)
                responseString = new String(responseBody);
            LogUtil.d("hezu", "GetCommentListJob AsyncHttp onFailure statusCode = " + statusCode +
                                     " responseString = " + responseString +
                                     " error = " + LogUtil.exception2String(error));
            // The status code and body are only logged; every transport failure reports as a plain
            // failure for this page.
            EventBus.getDefault().post(new GetCommentListEvent(false, mPage));
        }

        /**
         * Example: page 1 with two comments and hasMore 1 deletes every stored comment of the
         * article, inserts the two, and posts success with isNull false and isMore true. Page 2
         * with no comments keeps the earlier rows and posts isNull true. If an item fails to
         * parse, the comments inserted before it stay stored and the catch in onSuccess posts
         * failure.
         */
        private void handleCommentListJson(JSONObject jsonObject) throws Exception {
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray comments = data.getJSONArray("comments");
            int hasmore = data.getInt("hasMore");

            boolean isMore;
            // Only the value 1 means more pages; any other number reads as the last page.
            if (hasmore == 1)
                isMore = true;
            else
                isMore = false;

            //第1页时删除数据库里关于该文章的评论，第n(n>1)页时不需要此操作
            if (mPage == 1) {
                CommentDBUtil.deleteCommentByServerArticleId(mServerArticleId);
            }

            for (int i = 0; i < comments.length(); i++) {
                JSONObject item = comments.getJSONObject(i);
                Comment comment = new Comment();
                setAttrsValuesOfComment(comment, item);
                CommentDBUtil.addComment(comment);
            }

            boolean isNull;
            if (comments.length() == 0)
                isNull = true;
            else
                isNull = false;

            EventBus.getDefault().post(new GetCommentListEvent(true, mPage, isNull, isMore));
        }

        /**
         * Copies one JSON item into a Comment. Ids arrive as strings and go through Long.valueOf,
         * which throws on non-numeric text, and post_time must match yyyy-MM-dd HH:mm:ss. The page
         * and article id come from the job, so rows can be selected and deleted per article.
         */
        private void setAttrsValuesOfComment(Comment comment, JSONObject jsonItem) throws Exception{
            comment.setServer_comment_id(Long.valueOf(jsonItem.getString("id")));
            comment.setServer_user_id(Long.valueOf(jsonItem.getString("uid")));
            comment.setUser_name(jsonItem.getString("name"));
            comment.setPortrait_thumb_download_url(jsonItem.getString("avatar_sm"));
            comment.setReply_to_comment_id(Long.valueOf(jsonItem.getString("cid")));
            comment.setContent(jsonItem.getString("content"));
            String postTimeStr = jsonItem.getString("post_time");
            Date postTime = DateUtil.string2Date(postTimeStr, "yyyy-MM-dd HH:mm:ss");
            comment.setPost_time(postTime);
            comment.setReply_to_user_id(Long.valueOf(jsonItem.getString("replay_to_uid")));
            comment.setReply_to_user_name(jsonItem.getString("replay_to_name"));
            comment.setPage(mPage);
            comment.setServer_article_id(mServerArticleId);
        }
    }
}
