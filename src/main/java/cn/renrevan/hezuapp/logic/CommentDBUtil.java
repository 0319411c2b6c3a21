/*
 * Static helpers for the comment table, reached through HezuDBHelper's CommentDao. Comments are
 * keyed by the server's article id and a page number. Queries return the newest first, and whole
 * articles can be cleared before a fresh list is inserted.
 */
package cn.renrevan.hezuapp.logic;

import cn.renrevan.hezuapp.database.Comment;
import cn.renrevan.hezuapp.database.CommentDao;
import cn.renrevan.hezuapp.database.HezuDBHelper;

import de.greenrobot.dao.query.Query;

import java.util.List;

public class CommentDBUtil {

    private CommentDBUtil(){}

    public static List<Comment> queryCommentByServerArticleId(final long server_article_id){
        CommentDao commentDao = HezuDBHelper.getInstance().getCommentDao();
        Query<Comment> query = commentDao.queryBuilder()
                .where(CommentDao.Properties.Server_article_id.eq(server_article_id))
                .orderDesc(CommentDao.Properties.Post_time)
                .build();
        return query.list();
    }

    public static List<Comment> queryCommentByServerArticleIdAndPage(final long server_article_id,int page){
        CommentDao commentDao = HezuDBHelper.getInstance().getCommentDao();
        Query<Comment> query = commentDao.queryBuilder()
                .where(CommentDao.Properties.Server_article_id.eq(server_article_id),CommentDao.Properties.Page.eq(page))
                .orderDesc(CommentDao.Properties.Post_time)
                .build();

        return query.list();
    }

    public static void deleteCommentByServerArticleId(long server_article_id){
        // Reuses the article query so the delete removes exactly the rows that query returns, in
        // one transaction.
        List<Comment> comments = queryCommentByServerArticleId(server_article_id);
        if(comments != null && !comments.isEmpty()){
            HezuDBHelper.getInstance().getCommentDao().deleteInTx(comments);
        }
    }

    public static void addCommentList(List<Comment> commentList){
        HezuDBHelper.getInstance().getCommentDao().insertInTx(commentList);
    }

    public static long addComment(Comment comment){
        return HezuDBHelper.getInstance().getCommentDao().insert(comment);
    }
}
