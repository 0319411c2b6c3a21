/*
 * Maps PostImage entities to and from the POST_IMAGE SQLite table through greenDAO, which calls
 * these hooks as rows are written and read. The column order set in Properties is shared by
 * createTable, bindValues and both readEntity methods, so adding or moving a column means changing
 * all of them together. Writes go through bindValues and then updateKeyAfterInsert. Reads go
 * through readKey and readEntity. _queryPost_Images builds one cached, parameterised query on
 * first use and reuses it for every later lookup by post id.
 */
package cn.renrevan.hezuapp.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "POST_IMAGE".
*/
public class PostImageDao extends AbstractDao<PostImage, Long> {

    /**
     * Must match the table name written into the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "POST_IMAGE";

    /**
     * Properties of entity PostImage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal is the cursor position readEntity uses, so Id is column 0 and Post_id column
         * 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Thumb_download_url = new Property(1, String.class, "thumb_download_url", false, "THUMB_DOWNLOAD_URL");
        public final static Property Normal_download_url = new Property(2, String.class, "normal_download_url", false, "NORMAL_DOWNLOAD_URL");
        /**
         * Post_id uses primitive long to match its NOT NULL column, while the other three use
         * nullable types.
         */
        public final static Property Post_id = new Property(3, long.class, "post_id", false, "POST_ID");
    }

    /**
     * Built on the first _queryPost_Images call and guarded by this DAO's monitor.
     */
    private Query<PostImage> post_ImagesQuery;

    public PostImageDao(DaoConfig config) {
        super(config);
    }
    
    public PostImageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads "CREATE TABLE IF NOT EXISTS 'POST_IMAGE'
        // (...)", so it does nothing when the table already exists instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'POST_IMAGE' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'THUMB_DOWNLOAD_URL' TEXT," + // 1: thumb_download_url
                "'NORMAL_DOWNLOAD_URL' TEXT," + // 2: normal_download_url
                "'POST_ID' INTEGER NOT NULL );"); // 3: post_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'POST_IMAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PostImage entity) {
        // The statement is reused across rows; clearing it first makes every parameter skipped
        // below SQL NULL rather than a value left over from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so SQLite assigns the INTEGER PRIMARY KEY itself on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String thumb_download_url = entity.getThumb_download_url();
        if (thumb_download_url != null) {
            stmt.bindString(2, thumb_download_url);
        }
 
        String normal_download_url = entity.getNormal_download_url();
        if (normal_download_url != null) {
            stmt.bindString(3, normal_download_url);
        }
        // Always bound, because getPost_id returns a primitive and the column is NOT NULL; bind
        // indices start at 1, whereas the cursor offsets below start at 0.
        stmt.bindLong(4, entity.getPost_id());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PostImage readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal; with offset 4, for example, post_id
        // comes from column 7. Only post_id skips the isNull check, since its column cannot be
        // NULL.
        PostImage entity = new PostImage(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // thumb_download_url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // normal_download_url
            cursor.getLong(offset + 3) // post_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PostImage entity, int offset) {
        // Same mapping as above, but it fills an existing instance, so a reloaded entity keeps its
        // object identity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setThumb_download_url(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNormal_download_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPost_id(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PostImage entity, long rowId) {
        // Copies the SQLite row id into the entity after insert, so an entity saved with a null id
        // gets its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PostImage entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "post_Images" to-many relationship of Post. */
    public List<PostImage> _queryPost_Images(long post_id) {
        // Only building the query is synchronised, so two threads cannot each create the cached
        // query; the per-thread copy taken next needs no lock.
        synchronized (this) {
            if (post_ImagesQuery == null) {
                QueryBuilder<PostImage> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real post id is set on each call below.
                queryBuilder.where(Properties.Post_id.eq(null));
                post_ImagesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own query instance, so setting its
        // parameter does not disturb the same query running on another thread.
        Query<PostImage> query = post_ImagesQuery.forCurrentThread();
        query.setParameter(0, post_id);
        // Returns every PostImage whose POST_ID equals post_id; an id with no rows yields an empty
        // list.
        return query.list();
    }

}
