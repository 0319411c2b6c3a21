/*
 * Maps Comment objects to the twelve-column COMMENT table for greenDAO, with DDL helpers,
 * bindValues for statements, and readEntity and readKey for cursor rows. The server article, user
 * and comment ids and page are primitives stored in NOT NULL columns and bound unconditionally.
 * The id, the strings, the post time and the reply fields may be null and are bound only when set.
 * post_time is stored as the Date's millisecond value in an INTEGER column and rebuilt as a new
 * Date when read. Column positions 0 to 11 are shared by Properties, the DDL, the parameter
 * indices (position plus one) and the cursor reads (offset plus position).
 */
package cn.renrevan.hezuapp.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "COMMENT".
*/
public class CommentDao extends AbstractDao<Comment, Long> {

    public static final String TABLENAME = "COMMENT";

    /**
     * Properties of entity Comment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals must stay in step with the DDL column order and the indices in bindValues and
         * readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Declared as primitive long, matching a NOT NULL column; the same holds for the next two
         * ids and page.
         */
        public final static Property Server_article_id = new Property(1, long.class, "server_article_id", false, "SERVER_ARTICLE_ID");
        public final static Property Server_user_id = new Property(2, long.class, "server_user_id", false, "SERVER_USER_ID");
        public final static Property Server_comment_id = new Property(3, long.class, "server_comment_id", false, "SERVER_COMMENT_ID");
        public final static Property Page = new Property(4, int.class, "page", false, "PAGE");
        public final static Property User_name = new Property(5, String.class, "user_name", false, "USER_NAME");
        public final static Property Portrait_thumb_download_url = new Property(6, String.class, "portrait_thumb_download_url", false, "PORTRAIT_THUMB_DOWNLOAD_URL");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        /**
         * Typed as Date for queries, while the column holds its millisecond value.
         */
        public final static Property Post_time = new Property(8, java.util.Date.class, "post_time", false, "POST_TIME");
        public final static Property Reply_to_comment_id = new Property(9, Long.class, "reply_to_comment_id", false, "REPLY_TO_COMMENT_ID");
        public final static Property Reply_to_user_id = new Property(10, Long.class, "reply_to_user_id", false, "REPLY_TO_USER_ID");
        public final static Property Reply_to_user_name = new Property(11, String.class, "reply_to_user_name", false, "REPLY_TO_USER_NAME");
    };


    public CommentDao(DaoConfig config) {
        super(config);
    }
    
    public CommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Each NOT NULL column here matches a primitive Property; inserts always supply them
        // because bindValues binds them without a null check.
        db.execSQL("CREATE TABLE " + constraint + "'COMMENT' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SERVER_ARTICLE_ID' INTEGER NOT NULL ," + // 1: server_article_id
                "'SERVER_USER_ID' INTEGER NOT NULL ," + // 2: server_user_id
                "'SERVER_COMMENT_ID' INTEGER NOT NULL ," + // 3: server_comment_id
                "'PAGE' INTEGER NOT NULL ," + // 4: page
                "'USER_NAME' TEXT," + // 5: user_name
                "'PORTRAIT_THUMB_DOWNLOAD_URL' TEXT," + // 6: portrait_thumb_download_url
                "'CONTENT' TEXT," + // 7: content
                "'POST_TIME' INTEGER," + // 8: post_time
                "'REPLY_TO_COMMENT_ID' INTEGER," + // 9: reply_to_comment_id
                "'REPLY_TO_USER_ID' INTEGER," + // 10: reply_to_user_id
                "'REPLY_TO_USER_NAME' TEXT);"); // 11: reply_to_user_name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COMMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Comment entity) {
        // Cleared first so unset nullable fields are NULL rather than left over from the previous
        // entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the parameter NULL, so SQLite assigns the next rowid on insert.
            stmt.bindLong(1, id);
        }
        // Primitive fields are bound without checks; page is widened from int to long.
        stmt.bindLong(2, entity.getServer_article_id());
        stmt.bindLong(3, entity.getServer_user_id());
        stmt.bindLong(4, entity.getServer_comment_id());
        stmt.bindLong(5, entity.getPage());
 
        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(6, user_name);
        }
 
        String portrait_thumb_download_url = entity.getPortrait_thumb_download_url();
        if (portrait_thumb_download_url != null) {
            stmt.bindString(7, portrait_thumb_download_url);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }
 
        java.util.Date post_time = entity.getPost_time();
        if (post_time != null) {
            // Stored as milliseconds; e.g. a Date whose getTime is 1500 is bound as 1500 and later
            // read back as new Date(1500).
            stmt.bindLong(9, post_time.getTime());
        }
 
        Long reply_to_comment_id = entity.getReply_to_comment_id();
        if (reply_to_comment_id != null) {
            stmt.bindLong(10, reply_to_comment_id);
        }
 
        Long reply_to_user_id = entity.getReply_to_user_id();
        if (reply_to_user_id != null) {
            stmt.bindLong(11, reply_to_user_id);
        }
 
        String reply_to_user_name = entity.getReply_to_user_name();
        if (reply_to_user_name != null) {
            stmt.bindString(12, reply_to_user_name);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, 0 for a plain query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Comment readEntity(Cursor cursor, int offset) {
        // The four NOT NULL columns are read directly; the rest are checked with isNull first so
        // absent values come back as null, and post_time is converted back from milliseconds.
        Comment entity = new Comment(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // server_article_id
            cursor.getLong(offset + 2), // server_user_id
            cursor.getLong(offset + 3), // server_comment_id
            cursor.getInt(offset + 4), // page
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // user_name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // portrait_thumb_download_url
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // content
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // post_time
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // reply_to_comment_id
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // reply_to_user_id
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // reply_to_user_name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Comment entity, int offset) {
        // Overwrites every field of an existing object from the row, including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServer_article_id(cursor.getLong(offset + 1));
        entity.setServer_user_id(cursor.getLong(offset + 2));
        entity.setServer_comment_id(cursor.getLong(offset + 3));
        entity.setPage(cursor.getInt(offset + 4));
        entity.setUser_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPortrait_thumb_download_url(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPost_time(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setReply_to_comment_id(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setReply_to_user_id(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setReply_to_user_name(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Comment entity, long rowId) {
        // _id is INTEGER PRIMARY KEY and so aliases the rowid; the insert's row id is the new key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Comment entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows greenDAO update calls on Comment entities.
        return true;
    }
    
}
