/*
 * Ties the schema together. createAllTables creates all eight tables, and OpenHelper calls it when
 * SQLite creates a new database. A DaoMaster built on an open database registers the eight DAO
 * classes, so each newSession hands out DAOs that share that database.
 */
package cn.renrevan.hezuapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        UserDao.createTable(db, ifNotExists);
        SchoolDao.createTable(db, ifNotExists);
        JobDao.createTable(db, ifNotExists);
        PostDao.createTable(db, ifNotExists);
        PostImageDao.createTable(db, ifNotExists);
        CityDao.createTable(db, ifNotExists);
        CommentDao.createTable(db, ifNotExists);
        StrategyDao.createTable(db, ifNotExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            // SQLiteOpenHelper compares SCHEMA_VERSION with the version stored in the database to
            // decide whether onCreate or onUpgrade runs; onUpgrade is left to subclasses.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Tables are created without IF NOT EXISTS because onCreate runs only on an empty
            // database; an existing table would make CREATE fail.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // DaoSession clones a config for each of these eight classes.
        registerDaoClass(UserDao.class);
        registerDaoClass(SchoolDao.class);
        registerDaoClass(JobDao.class);
        registerDaoClass(PostDao.class);
        registerDaoClass(PostImageDao.class);
        registerDaoClass(CityDao.class);
        registerDaoClass(CommentDao.class);
        registerDaoClass(StrategyDao.class);
    }
    
    public DaoSession newSession() {
        // Session scope: within one session, loading the same key returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
