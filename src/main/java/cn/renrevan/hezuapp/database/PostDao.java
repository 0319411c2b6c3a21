/*
 * Maps Post entities to rows of the POST table for greenDAO. Properties lists each field with its
 * ordinal, Java type and column name; createTable and dropTable manage the schema; bindValues
 * writes an entity into a prepared statement; readKey and the two readEntity methods turn cursor
 * rows back into objects; updateKeyAfterInsert and getKey handle the _id key. One rule runs
 * through all of them: the property at ordinal n is table column n, statement parameter n + 1 and
 * cursor column offset + n, so adding or moving a column means changing every method in step.
 */
package cn.renrevan.hezuapp.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "POST".
*/
public class PostDao extends AbstractDao<Post, Long> {

    public static final String TABLENAME = "POST";

    /**
     * Properties of entity Post.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals here must match the column order in createTable and the indexes in the bind
         * and read methods; the boolean marks _id as the primary key, and the last argument is the
         * SQL column name used in queries.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_name = new Property(1, String.class, "user_name", false, "USER_NAME");
        public final static Property User_sex = new Property(2, Integer.class, "user_sex", false, "USER_SEX");
        public final static Property User_birthday = new Property(3, java.util.Date.class, "user_birthday", false, "USER_BIRTHDAY");
        public final static Property City = new Property(4, String.class, "city", false, "CITY");
        /**
         * Type, page, the server ids, the coordinates and user_age use primitive classes and map
         * to NOT NULL columns; the boxed ones map to nullable columns.
         */
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property Page = new Property(6, int.class, "page", false, "PAGE");
        public final static Property Server_article_id = new Property(7, long.class, "server_article_id", false, "SERVER_ARTICLE_ID");
        public final static Property Server_user_id = new Property(8, long.class, "server_user_id", false, "SERVER_USER_ID");
        public final static Property Work_place = new Property(9, String.class, "work_place", false, "WORK_PLACE");
        public final static Property Work_place_lat = new Property(10, double.class, "work_place_lat", false, "WORK_PLACE_LAT");
        public final static Property Work_place_lng = new Property(11, double.class, "work_place_lng", false, "WORK_PLACE_LNG");
        public final static Property Rent_start_date = new Property(12, java.util.Date.class, "rent_start_date", false, "RENT_START_DATE");
        public final static Property Rent_end_date = new Property(13, java.util.Date.class, "rent_end_date", false, "RENT_END_DATE");
        public final static Property Detail = new Property(14, String.class, "detail", false, "DETAIL");
        public final static Property Post_place = new Property(15, String.class, "post_place", false, "POST_PLACE");
        public final static Property Post_place_lat = new Property(16, double.class, "post_place_lat", false, "POST_PLACE_LAT");
        public final static Property Post_place_lng = new Property(17, double.class, "post_place_lng", false, "POST_PLACE_LNG");
        public final static Property Views = new Property(18, Integer.class, "views", false, "VIEWS");
        public final static Property Post_time = new Property(19, java.util.Date.class, "post_time", false, "POST_TIME");
        public final static Property Reply_num = new Property(20, Integer.class, "reply_num", false, "REPLY_NUM");
        public final static Property User_age = new Property(21, int.class, "user_age", false, "USER_AGE");
        public final static Property Portrait_thumb_download_url = new Property(22, String.class, "portrait_thumb_download_url", false, "PORTRAIT_THUMB_DOWNLOAD_URL");
        public final static Property Portrait_normal_download_url = new Property(23, String.class, "portrait_normal_download_url", false, "PORTRAIT_NORMAL_DOWNLOAD_URL");
        public final static Property Has_like = new Property(24, Integer.class, "has_like", false, "HAS_LIKE");
        public final static Property Distance = new Property(25, String.class, "distance", false, "DISTANCE");
    };

    /**
     * Null when built with the one-argument constructor, in which case attachEntity hands null to
     * each Post.
     */
    private DaoSession daoSession;


    public PostDao(DaoConfig config) {
        super(config);
    }
    
    public PostDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'POST' (...),
        // which does nothing when the table already exists; with false an existing table makes
        // execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the rowid and picks a value when none
        // is given. Dates are INTEGER columns holding epoch milliseconds, coordinates are REAL,
        // and the NOT NULL columns line up with the fields bindValues binds without a null check.
        db.execSQL("CREATE TABLE " + constraint + "'POST' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_NAME' TEXT," + // 1: user_name
                "'USER_SEX' INTEGER," + // 2: user_sex
                "'USER_BIRTHDAY' INTEGER," + // 3: user_birthday
                "'CITY' TEXT," + // 4: city
                "'TYPE' INTEGER NOT NULL ," + // 5: type
                "'PAGE' INTEGER NOT NULL ," + // 6: page
                "'SERVER_ARTICLE_ID' INTEGER NOT NULL ," + // 7: server_article_id
                "'SERVER_USER_ID' INTEGER NOT NULL ," + // 8: server_user_id
                "'WORK_PLACE' TEXT NOT NULL ," + // 9: work_place
                "'WORK_PLACE_LAT' REAL NOT NULL ," + // 10: work_place_lat
                "'WORK_PLACE_LNG' REAL NOT NULL ," + // 11: work_place_lng
                "'RENT_START_DATE' INTEGER NOT NULL ," + // 12: rent_start_date
                "'RENT_END_DATE' INTEGER NOT NULL ," + // 13: rent_end_date
                "'DETAIL' TEXT NOT NULL ," + // 14: detail
                "'POST_PLACE' TEXT NOT NULL ," + // 15: post_place
                "'POST_PLACE_LAT' REAL NOT NULL ," + // 16: post_place_lat
                "'POST_PLACE_LNG' REAL NOT NULL ," + // 17: post_place_lng
                "'VIEWS' INTEGER," + // 18: views
                "'POST_TIME' INTEGER NOT NULL ," + // 19: post_time
                "'REPLY_NUM' INTEGER," + // 20: reply_num
                "'USER_AGE' INTEGER NOT NULL ," + // 21: user_age
                "'PORTRAIT_THUMB_DOWNLOAD_URL' TEXT," + // 22: portrait_thumb_download_url
                "'PORTRAIT_NORMAL_DOWNLOAD_URL' TEXT," + // 23: portrait_normal_download_url
                "'HAS_LIKE' INTEGER," + // 24: has_like
                "'DISTANCE' TEXT);"); // 25: distance
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw; with true it does
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'POST'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Post entity) {
        // Clearing first matters because the statement is reused: a parameter skipped below for a
        // null field would otherwise keep the previous entity's value, whereas a cleared parameter
        // is NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so on insert SQLite assigns the next rowid, which
        // updateKeyAfterInsert then writes back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(2, user_name);
        }
 
        Integer user_sex = entity.getUser_sex();
        if (user_sex != null) {
            stmt.bindLong(3, user_sex);
        }
 
        java.util.Date user_birthday = entity.getUser_birthday();
        if (user_birthday != null) {
            // Dates are stored as milliseconds since the epoch; for example one second after the
            // epoch is bound as 1000.
            stmt.bindLong(4, user_birthday.getTime());
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(5, city);
        }
        // From here the NOT NULL columns are bound without checks: a null work place, detail or
        // post place makes bindString throw IllegalArgumentException, and a null rent or post date
        // throws NullPointerException at getTime, so callers must fill these before saving.
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getPage());
        stmt.bindLong(8, entity.getServer_article_id());
        stmt.bindLong(9, entity.getServer_user_id());
        stmt.bindString(10, entity.getWork_place());
        stmt.bindDouble(11, entity.getWork_place_lat());
        stmt.bindDouble(12, entity.getWork_place_lng());
        stmt.bindLong(13, entity.getRent_start_date().getTime());
        stmt.bindLong(14, entity.getRent_end_date().getTime());
        stmt.bindString(15, entity.getDetail());
        stmt.bindString(16, entity.getPost_place());
        stmt.bindDouble(17, entity.getPost_place_lat());
        stmt.bindDouble(18, entity.getPost_place_lng());
 
        // Boxed Integer columns such as views are bound only when set; null leaves the column NULL
        // rather than 0.
        Integer views = entity.getViews();
        if (views != null) {
            stmt.bindLong(19, views);
        }
        stmt.bindLong(20, entity.getPost_time().getTime());
 
        Integer reply_num = entity.getReply_num();
        if (reply_num != null) {
            stmt.bindLong(21, reply_num);
        }
        // user_age is a primitive int, so it is always bound, as 0 if never set.
        stmt.bindLong(22, entity.getUser_age());
 
        String portrait_thumb_download_url = entity.getPortrait_thumb_download_url();
        if (portrait_thumb_download_url != null) {
            stmt.bindString(23, portrait_thumb_download_url);
        }
 
        String portrait_normal_download_url = entity.getPortrait_normal_download_url();
        if (portrait_normal_download_url != null) {
            stmt.bindString(24, portrait_normal_download_url);
        }
 
        Integer has_like = entity.getHas_like();
        if (has_like != null) {
            stmt.bindLong(25, has_like);
        }
 
        String distance = entity.getDistance();
        if (distance != null) {
            // Parameter 26 is ordinal 25 plus one, the table's last column.
            stmt.bindString(26, distance);
        }
    }

    @Override
    protected void attachEntity(Post entity) {
        // The base class attaches first, then the entity receives this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset + 0; a NULL _id reads as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Post readEntity(Cursor cursor, int offset) {
        // Reads one row starting at offset, so the same code works when POST columns follow other
        // columns in a joined query; for example with offset 3 the type comes from cursor column
        // 8. Nullable columns are checked with isNull first, NOT NULL columns are read directly,
        // and each date is rebuilt from its stored milliseconds.
        Post entity = new Post(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // user_sex
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // user_birthday
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // city
            cursor.getInt(offset + 5), // type
            cursor.getInt(offset + 6), // page
            cursor.getLong(offset + 7), // server_article_id
            cursor.getLong(offset + 8), // server_user_id
            cursor.getString(offset + 9), // work_place
            cursor.getDouble(offset + 10), // work_place_lat
            cursor.getDouble(offset + 11), // work_place_lng
            new java.util.Date(cursor.getLong(offset + 12)), // rent_start_date
            new java.util.Date(cursor.getLong(offset + 13)), // rent_end_date
            cursor.getString(offset + 14), // detail
            cursor.getString(offset + 15), // post_place
            cursor.getDouble(offset + 16), // post_place_lat
            cursor.getDouble(offset + 17), // post_place_lng
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // views
            new java.util.Date(cursor.getLong(offset + 19)), // post_time
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // reply_num
            cursor.getInt(offset + 21), // user_age
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // portrait_thumb_download_url
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // portrait_normal_download_url
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // has_like
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25) // distance
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Post entity, int offset) {
        // Same mapping as the constructor form, but overwrites the fields of an existing Post so
        // the caller keeps the same object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUser_sex(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUser_birthday(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setCity(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setPage(cursor.getInt(offset + 6));
        entity.setServer_article_id(cursor.getLong(offset + 7));
        entity.setServer_user_id(cursor.getLong(offset + 8));
        entity.setWork_place(cursor.getString(offset + 9));
        entity.setWork_place_lat(cursor.getDouble(offset + 10));
        entity.setWork_place_lng(cursor.getDouble(offset + 11));
        // Rebuilds the date from stored milliseconds, so a stored 0 becomes the epoch itself.
        entity.setRent_start_date(new java.util.Date(cursor.getLong(offset + 12)));
        entity.setRent_end_date(new java.util.Date(cursor.getLong(offset + 13)));
        entity.setDetail(cursor.getString(offset + 14));
        entity.setPost_place(cursor.getString(offset + 15));
        entity.setPost_place_lat(cursor.getDouble(offset + 16));
        entity.setPost_place_lng(cursor.getDouble(offset + 17));
        entity.setViews(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setPost_time(new java.util.Date(cursor.getLong(offset + 19)));
        entity.setReply_num(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setUser_age(cursor.getInt(offset + 21));
        entity.setPortrait_thumb_download_url(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setPortrait_normal_download_url(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setHas_like(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setDistance(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Post entity, long rowId) {
        // Stores the rowid SQLite assigned as the entity's id; because _id is INTEGER PRIMARY KEY,
        // the rowid and _id are the same value.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Post entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
