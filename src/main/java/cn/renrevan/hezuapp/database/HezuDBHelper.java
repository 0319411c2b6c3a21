/*
 * Opens the app's hezu.db database once and exposes greenDAO DAOs for it through one shared
 * helper. init or getInstance builds the helper on first use; the private constructor opens a
 * writable database through the nested open helper, creates a DaoMaster and one DaoSession, and
 * copies the session's DAOs into static fields that the instance getters return.
 */
package cn.renrevan.hezuapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.utilities.LogUtil;

import java.util.concurrent.atomic.AtomicReference;

public class HezuDBHelper {
    public static final String DB_NAME = "hezu.db";
    private SQLiteDatabase mDB;

    /**
     * Stays null until init or getInstance runs; once set, neither method replaces it.
     */
    private static AtomicReference<HezuDBHelper> instanceRef;
    private static SchoolDao mSchoolDao;
    private static UserDao mUserDao;
    private static JobDao mJobDao;
    private static PostDao mPostDao;
    private static PostImageDao mPostImageDao;
    private static CityDao mCityDdao;
    private static CommentDao mCommentDao;

    /**
     * Creates the shared instance if it does not exist yet.
     */
    public static void init(Context ctx){
        if(instanceRef == null){
            instanceRef = new AtomicReference<HezuDBHelper>(new HezuDBHelper(ctx));
        }
    }

    private HezuDBHelper(Context ctx){
        HezuOpenHelper hezuOpenHelper = new HezuOpenHelper(ctx, DB_NAME, null);
        // Opening for writing creates or upgrades the database file as needed, so this call can do
        // disk work on the calling thread.
        mDB = hezuOpenHelper.getWritableDatabase();
        DaoMaster hezuDaoMaster = new DaoMaster(mDB);
        DaoSession hezuDaoSession = hezuDaoMaster.newSession();
        // All getters hand out DAOs from this one session, so they share its identity caches.
        mUserDao = hezuDaoSession.getUserDao();
        mSchoolDao = hezuDaoSession.getSchoolDao();
        mJobDao = hezuDaoSession.getJobDao();
        mPostDao = hezuDaoSession.getPostDao();
        mPostImageDao = hezuDaoSession.getPostImageDao();
        mCityDdao = hezuDaoSession.getCityDao();
        mCommentDao = hezuDaoSession.getCommentDao();
    }

    public static HezuDBHelper getInstance(){
        // Fallback when init was not called first: builds the helper from the application context
        // and records the reinit both in the log and in a file.
        if(instanceRef == null){
            instanceRef = new AtomicReference<HezuDBHelper>(new HezuDBHelper( HezuApplication.getContext()));
            LogUtil.e("devlog", "HezuDBHelper reinit");
            LogUtil.log2File("HezuDBHelper reinit","HezuDBHelper", true);
        }
        return instanceRef.get();
    }

    public SQLiteDatabase getDataBase(){
        return mDB;
    }

    public UserDao getUserDao(){
        return mUserDao;
    }

    public SchoolDao getSchoolDao(){
        return mSchoolDao;
    }

    public JobDao getJobDao(){return mJobDao;}

    public PostDao getPostDao() {
        return mPostDao;
    }

    public PostImageDao getPostImageDao(){
        return mPostImageDao;
    }

    public CityDao getCityDdao(){
        return mCityDdao;
    }

    public CommentDao getCommentDao() { return mCommentDao; }

    /**
     * Inherits table creation from DaoMaster.OpenHelper and overrides only the upgrade hook.
     */
    private class HezuOpenHelper extends  DaoMaster.OpenHelper{

        public HezuOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        // Schema upgrades leave the existing tables untouched.
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
