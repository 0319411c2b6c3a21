/*
 * Maps Strategy objects to the STRATEGY table on top of greenDAO's AbstractDao. Writes go through
 * bindValues, which copies each non-null field into a 1-based statement parameter. Reads go
 * through readEntity, which pulls the same fields back from cursor columns counted from an offset.
 * Dates become milliseconds on the way in and Date objects on the way out. After an insert,
 * updateKeyAfterInsert copies the new rowid into the entity. The seven-column order shared by
 * Properties, the CREATE TABLE text, the binds and the reads must be the same in all of them.
 */
package cn.renrevan.hezuapp.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "STRATEGY".
*/
public class StrategyDao extends AbstractDao<Strategy, Long> {

    public static final String TABLENAME = "STRATEGY";

    /**
     * Properties of entity Strategy.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Server_id = new Property(1, String.class, "server_id", false, "SERVER_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Author = new Property(4, String.class, "author", false, "AUTHOR");
        public final static Property Cover = new Property(5, String.class, "cover", false, "COVER");
        /**
         * Declared with type Date but held in an INTEGER column; bindValues and the readEntity
         * methods do the conversion by hand.
         */
        public final static Property Posttime = new Property(6, java.util.Date.class, "posttime", false, "POSTTIME");
    };


    public StrategyDao(DaoConfig config) {
        super(config);
    }
    
    public StrategyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The local key _id is separate from SERVER_ID, which is plain TEXT with no unique
        // constraint, so the table itself does not stop two rows with the same server_id.
        db.execSQL("CREATE TABLE " + constraint + "'STRATEGY' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SERVER_ID' TEXT," + // 1: server_id
                "'TITLE' TEXT," + // 2: title
                "'DESCRIPTION' TEXT," + // 3: description
                "'AUTHOR' TEXT," + // 4: author
                "'COVER' TEXT," + // 5: cover
                "'POSTTIME' INTEGER);"); // 6: posttime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STRATEGY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Strategy entity) {
        // Clears the previous entity's parameters, so each null field below ends up as NULL
        // instead of an old value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Position is the column index plus one, from id at 1 to posttime at 7. Leaving id
            // unbound on insert lets SQLite assign a fresh rowid.
            stmt.bindLong(1, id);
        }
 
        String server_id = entity.getServer_id();
        if (server_id != null) {
            stmt.bindString(2, server_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(5, author);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(6, cover);
        }
 
        java.util.Date posttime = entity.getPosttime();
        if (posttime != null) {
            // getTime gives milliseconds since the epoch, so a post time 1500 ms after the epoch
            // is stored as 1500 and read back as the same instant.
            stmt.bindLong(7, posttime.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Strategy readEntity(Cursor cursor, int offset) {
        // Offset shifts all seven reads, so offset 0 reads columns 0 to 6 and offset 3 reads
        // columns 3 to 9. A NULL in any column gives a null field, and POSTTIME is rebuilt from
        // its stored milliseconds.
        Strategy entity = new Strategy(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // server_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // author
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cover
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // posttime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Strategy entity, int offset) {
        // Refreshes an existing object in place; every field is overwritten, so a NULL column
        // clears a value that was set.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServer_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAuthor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCover(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Same millisecond-to-Date conversion as the constructor form.
        entity.setPosttime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Strategy entity, long rowId) {
        // Writes the assigned rowid back into the entity and returns it as the key, so later
        // updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Strategy entity) {
        // A null entity gives a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class update existing rows of this entity.
        return true;
    }
    
}
