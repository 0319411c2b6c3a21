/*
 * Holds one comment as a plain mutable record: server-side ids for the article, author and
 * comment, a page number, the author's display name and thumbnail URL, the text and post time,
 * plus optional reply-to details. Fields are set either through the full constructor or one by one
 * through the setters. Nothing here checks or derives values, so any rule about them belongs to
 * the code that fills or stores the object.
 */
package cn.renrevan.hezuapp.database;

import java.util.Date;

public class Comment {

    /**
     * Boxed Long so it can be null, unlike the primitive server ids and page below, which default
     * to 0 when only the empty or id-only constructor is used.
     */
    private Long id;
    /** Not-null value. */
    private long server_article_id;
    /** Not-null value. */
    private long server_user_id;
    /** Not-null value. */
    private long server_comment_id;
    /** Not-null value. */
    private int page;
    private String user_name;
    private String portrait_thumb_download_url;
    private String content;
    /**
     * The getter hands back this same Date object, so changing it through the returned reference
     * changes the stored time.
     */
    private Date post_time;
    /**
     * The three reply-to fields are object types, so null can stand for a comment that replies to
     * no one; they are independent and nothing here keeps them consistent with each other.
     */
    private Long reply_to_comment_id;
    private Long reply_to_user_id;
    private String reply_to_user_name;

    public Comment() {
    }

    public Comment(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the field order exactly; the primitive parameters cannot take null, so a
     * caller with a missing server id or page must still pass some number.
     */
    public Comment(Long id, long server_article_id, long server_user_id, long server_comment_id, int page, String user_name, String portrait_thumb_download_url, String content, Date post_time, Long reply_to_comment_id, Long reply_to_user_id, String reply_to_user_name) {
        this.id = id;
        this.server_article_id = server_article_id;
        this.server_user_id = server_user_id;
        this.server_comment_id = server_comment_id;
        this.page = page;
        this.user_name = user_name;
        this.portrait_thumb_download_url = portrait_thumb_download_url;
        this.content = content;
        this.post_time = post_time;
        this.reply_to_comment_id = reply_to_comment_id;
        this.reply_to_user_id = reply_to_user_id;
        this.reply_to_user_name = reply_to_user_name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public long getServer_article_id() {
        return server_article_id;
    }

    public void setServer_article_id(long server_article_id) {
        this.server_article_id = server_article_id;
    }

    /** Not-null value. */
    public long getServer_user_id() {
        return server_user_id;
    }

    public void setServer_user_id(long server_user_id) {
        this.server_user_id = server_user_id;
    }

    /** Not-null value. */
    public long getServer_comment_id() {
        return server_comment_id;
    }

    public void setServer_comment_id(long server_comment_id) {
        this.server_comment_id = server_comment_id;
    }

    /** Not-null value. */
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPortrait_thumb_download_url() {
        return portrait_thumb_download_url;
    }

    public void setPortrait_thumb_download_url(String portrait_thumb_download_url) {
        this.portrait_thumb_download_url = portrait_thumb_download_url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getPost_time() {
        return post_time;
    }

    public void setPost_time(Date post_time) {
        this.post_time = post_time;
    }

    public Long getReply_to_comment_id() {
        return reply_to_comment_id;
    }

    public void setReply_to_comment_id(Long reply_to_comment_id) {
        this.reply_to_comment_id = reply_to_comment_id;
    }

    public Long getReply_to_user_id() {
        return reply_to_user_id;
    }

    public void setReply_to_user_id(Long reply_to_user_id) {
        this.reply_to_user_id = reply_to_user_id;
    }

    public String getReply_to_user_name() {
        return reply_to_user_name;
    }

    public void setReply_to_user_name(String reply_to_user_name) {
        this.reply_to_user_name = reply_to_user_name;
    }

}
