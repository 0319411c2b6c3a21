/*
 * Holds a comment's id plus the token, reply target ids and text passed in, with no setters. Both
 * constructors set mId, and getNewCommentId returns it.
 */
package cn.renrevan.hezuapp.events;

public class CommentPostEvent {
    private long mId;
    private String mToken;
    private long mReplyServerArticleId;
    private long mReplyServerCommentId;
    private String mContent;

    public CommentPostEvent(long id, String token, long replyServerArticleId, long replyServerCommentId, String content) {
        mId = id;
        mToken = token;
        mReplyServerArticleId = replyServerArticleId;
        mReplyServerCommentId = replyServerCommentId;
        mContent = content;
    }

    /**
     * Id-only form: token and content stay null and both reply ids stay 0.
     */
    public CommentPostEvent(long id) {
        mId = id;
    }

    public long getNewCommentId() {
        return mId;
    }

    public String getToken() {
        return mToken;
    }

    public long getReplyServerArticleId() {
        return mReplyServerArticleId;
    }

    public long getReplyServerCommentId() {
        return mReplyServerCommentId;
    }

    public String getContent() {
        return mContent;
    }
}
