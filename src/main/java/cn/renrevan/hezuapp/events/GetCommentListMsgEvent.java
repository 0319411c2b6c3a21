/*
 * Bundles a message string, a list of Comment rows and the page number they belong to, all stored
 * as passed and read back only through getters.
 */
package cn.renrevan.hezuapp.events;

import cn.renrevan.hezuapp.database.Comment;

import java.util.List;

/**
 * 获取分享帖评论 Event
 */
public class GetCommentListMsgEvent {
    private String msg;
    private List<Comment> commentList;
    private int page;

    public GetCommentListMsgEvent(String msg, List<Comment> commentList, int page){
        this.msg = msg;
        this.commentList = commentList;
        this.page = page;
    }

    public String getMsg(){return msg;}
    public List<Comment> getCommentList(){return commentList;}
    public int getPage(){return page;}

}
