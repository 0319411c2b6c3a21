/*
 * Maps User objects to the sixteen-column USER table on top of greenDAO's AbstractDao. createTable
 * and dropTable build the schema. bindValues copies each non-null field into a statement parameter
 * for writes. readKey and the two readEntity methods rebuild keys and objects from cursor rows
 * read from an offset. Dates travel as epoch milliseconds, and the Integer fields as SQLite
 * integers. After an insert, updateKeyAfterInsert copies the new rowid into the entity. The column
 * order is shared by Properties, the CREATE TABLE text, the bind positions and the cursor reads,
 * so adding or moving a column means changing all four in step.
 */
package cn.renrevan.hezuapp.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "USER".
*/
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks _id as the primary key; every other ordinal is that
         * column's index in the table and in cursor reads from offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
        public final static Property Token = new Property(2, String.class, "token", false, "TOKEN");
        /**
         * Date property held in an INTEGER column as milliseconds; the bind and read methods
         * convert it by hand.
         */
        public final static Property Last_auth_time = new Property(3, java.util.Date.class, "last_auth_time", false, "LAST_AUTH_TIME");
        /**
         * Separate from the Id key; the table gives this INTEGER column no index or uniqueness.
         */
        public final static Property Server_user_id = new Property(4, Long.class, "server_user_id", false, "SERVER_USER_ID");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        /**
         * Integer properties map to INTEGER columns, bound as long and read back with getInt.
         */
        public final static Property Sex = new Property(6, Integer.class, "sex", false, "SEX");
        public final static Property Age = new Property(7, Integer.class, "age", false, "AGE");
        public final static Property Birthday = new Property(8, java.util.Date.class, "birthday", false, "BIRTHDAY");
        public final static Property Sign = new Property(9, String.class, "sign", false, "SIGN");
        public final static Property School = new Property(10, String.class, "school", false, "SCHOOL");
        public final static Property Job = new Property(11, String.class, "job", false, "JOB");
        public final static Property Phone = new Property(12, String.class, "phone", false, "PHONE");
        public final static Property Portrait_thumb_download_url = new Property(13, String.class, "portrait_thumb_download_url", false, "PORTRAIT_THUMB_DOWNLOAD_URL");
        public final static Property Portrait_normal_download_url = new Property(14, String.class, "portrait_normal_download_url", false, "PORTRAIT_NORMAL_DOWNLOAD_URL");
        public final static Property Bg_pic_download_url = new Property(15, String.class, "bg_pic_download_url", false, "BG_PIC_DOWNLOAD_URL");
    };


    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, creating over an existing USER table makes the SQL fail and
        // execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column but _id is declared without NOT NULL, so each one accepts the NULL that
        // bindValues leaves for a null field.
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ACCOUNT' TEXT," + // 1: account
                "'TOKEN' TEXT," + // 2: token
                "'LAST_AUTH_TIME' INTEGER," + // 3: last_auth_time
                "'SERVER_USER_ID' INTEGER," + // 4: server_user_id
                "'NAME' TEXT," + // 5: name
                "'SEX' INTEGER," + // 6: sex
                "'AGE' INTEGER," + // 7: age
                "'BIRTHDAY' INTEGER," + // 8: birthday
                "'SIGN' TEXT," + // 9: sign
                "'SCHOOL' TEXT," + // 10: school
                "'JOB' TEXT," + // 11: job
                "'PHONE' TEXT," + // 12: phone
                "'PORTRAIT_THUMB_DOWNLOAD_URL' TEXT," + // 13: portrait_thumb_download_url
                "'PORTRAIT_NORMAL_DOWNLOAD_URL' TEXT," + // 14: portrait_normal_download_url
                "'BG_PIC_DOWNLOAD_URL' TEXT);"); // 15: bg_pic_download_url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The statement is reused across entities, so its parameters are cleared first; without
        // this a null field would keep the previous user's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are the column index plus one, so id is 1 and bg_pic_download_url is
            // 16. A null id stays unbound, so SQLite assigns a new rowid on insert.
            stmt.bindLong(1, id);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }
 
        java.util.Date last_auth_time = entity.getLast_auth_time();
        if (last_auth_time != null) {
            // getTime turns the Date into milliseconds since the epoch; a time 60000 ms after the
            // epoch is stored as 60000.
            stmt.bindLong(4, last_auth_time.getTime());
        }
 
        Long server_user_id = entity.getServer_user_id();
        if (server_user_id != null) {
            // Bound as a plain long into SERVER_USER_ID; nothing here ties it to the local id.
            stmt.bindLong(5, server_user_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        Integer sex = entity.getSex();
        if (sex != null) {
            // The Integer widens to long for binding, so a sex of 1 is stored as INTEGER 1 and
            // read back with getInt.
            stmt.bindLong(7, sex);
        }
 
        Integer age = entity.getAge();
        if (age != null) {
            // Same widening as sex; any int value, negative ones too, is stored as given.
            stmt.bindLong(8, age);
        }
 
        java.util.Date birthday = entity.getBirthday();
        if (birthday != null) {
            // Birthday uses the same millisecond form as last_auth_time and is rebuilt with new
            // Date on read.
            stmt.bindLong(9, birthday.getTime());
        }
 
        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(10, sign);
        }
 
        String school = entity.getSchool();
        if (school != null) {
            stmt.bindString(11, school);
        }
 
        String job = entity.getJob();
        if (job != null) {
            stmt.bindString(12, job);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(13, phone);
        }
 
        String portrait_thumb_download_url = entity.getPortrait_thumb_download_url();
        if (portrait_thumb_download_url != null) {
            stmt.bindString(14, portrait_thumb_download_url);
        }
 
        String portrait_normal_download_url = entity.getPortrait_normal_download_url();
        if (portrait_normal_download_url != null) {
            stmt.bindString(15, portrait_normal_download_url);
        }
 
        String bg_pic_download_url = entity.getBg_pic_download_url();
        if (bg_pic_download_url != null) {
            // Position 16 matches column 15; a new column would take position 17 here and cursor
            // index offset plus 16 in both readEntity methods.
            stmt.bindString(16, bg_pic_download_url);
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
    public User readEntity(Cursor cursor, int offset) {
        // Every read is shifted by offset, so with offset 2 the id comes from column 2 and
        // bg_pic_download_url from column 17. Each isNull check turns SQL NULL into a null field.
        // Dates are rebuilt from milliseconds, and INTEGER columns come back as Long or Integer to
        // match the field types.
        User entity = new User(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // account
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // token
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // last_auth_time
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // server_user_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // sex
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // age
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // birthday
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // sign
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // school
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // job
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // phone
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // portrait_thumb_download_url
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // portrait_normal_download_url
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // bg_pic_download_url
        );
        // The new object shares nothing with the cursor; all values are copied into it before it
        // is returned.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refreshes an existing object in place with the same offsets as the constructor form;
        // every field is overwritten, so a NULL column clears a value already set.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Rebuilds the Date from stored milliseconds; a stored 60000 becomes the instant 60000 ms
        // after the epoch.
        entity.setLast_auth_time(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setServer_user_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // getInt reads the INTEGER column back into the Integer field; NULL gives null, not a
        // number.
        entity.setSex(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setAge(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        // Same conversion as for last_auth_time.
        entity.setBirthday(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setSign(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSchool(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setJob(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPhone(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPortrait_thumb_download_url(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPortrait_normal_download_url(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // Last column, index offset plus 15, matching bind position 16.
        entity.setBg_pic_download_url(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Stores the rowid SQLite assigned into the entity, so later updates, deletes and
        // refreshes through this DAO target that row, and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // A null entity gives a null key instead of throwing; a user not yet inserted also gives
        // null, since its id is unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update existing USER rows from changed entities.
        return true;
    }
    
}
