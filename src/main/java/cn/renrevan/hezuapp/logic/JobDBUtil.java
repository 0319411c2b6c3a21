/*
 * Static helpers for the job table. Inserts and deletes go through HezuDBHelper's JobDao. Distinct
 * classify and name lists come from raw SQL on the JOB table through a cursor. The three raw
 * queries share one pattern: a null database or any error yields an empty or partial list, never
 * null, and the cursor is always closed.
 */
package cn.renrevan.hezuapp.logic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.renrevan.hezuapp.database.HezuDBHelper;
import cn.renrevan.hezuapp.database.Job;
import cn.renrevan.hezuapp.database.JobDao;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.List;

public class JobDBUtil {
    private JobDBUtil(){}

    /**
     * 添加多个Job
     * @param jobs
     */
    public static void addJobList(List<Job> jobs){
        // The true flag writes each generated key back into its Job object.
        HezuDBHelper.getInstance().getJobDao().insertInTx(jobs,true);
    }

    /**
     * 删除数据库中所有的职业数据
     */
    public static void deleteAllJob(){
        // Removes every job row, typically before a fresh list is inserted with addJobList.
        HezuDBHelper.getInstance().getJobDao().deleteAll();
    }

    /**
     * 查询所有分类
     * @return
     */
    public static List<String> queryAllClassify(){
        // DISTINCT returns each classify value once, so ten jobs in two categories give two
        // entries.
        final String SQL_DISTINCT_CLASSIFY = "SELECT DISTINCT "+ JobDao.Properties.Classify.columnName +" FROM JOB";
        List<String> result = new ArrayList<>();
        SQLiteDatabase dataBase = HezuDBHelper.getInstance().getDataBase();
        // When no database is available, the empty list is returned.
        if(dataBase != null){
            Cursor cursor = null;
            try{
                cursor = dataBase.rawQuery(SQL_DISTINCT_CLASSIFY,null);
                String name;
                // moveToFirst is false for an empty result, so the loop never runs and the list
                // stays empty.
                if(cursor != null && cursor.moveToFirst()){
                    do{
                        name = cursor.getString(cursor.getColumnIndex(JobDao.Properties.Classify.columnName));
                        result.add(name);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor on both the normal and the error path.
                if(cursor != null) cursor.close();
            }
        }
        return result;
    }

    /**
     * 根据职业分类，获取职业列表
     * @param classify
     * @return
     */
    public static List<Job> queryJobByClassify(String classify){
        JobDao jobDao = HezuDBHelper.getInstance().getJobDao();
        // Exact match on the classify column; an unknown classify gives an empty list.
        Query<Job> query = jobDao.queryBuilder().where(JobDao.Properties.Classify.eq(classify)).build();
        return query.list();
    }

    /**
     * 根据职业分类获取所有的职业的名字
     * @param classify
     * @return
     */
    public static List<String> queryJobNameByClassify(String classify){
        final String SQL_DISTINCT_JOB = "SELECT DISTINCT "+ JobDao.Properties.Name.columnName + " FROM JOB WHERE "+
                JobDao.Properties.Classify.columnName + " = ?";
        List<String> result = new ArrayList<>();
        SQLiteDatabase dataBase = HezuDBHelper.getInstance().getDataBase();
        if(dataBase != null){
            Cursor cursor = null;
            try{
                cursor = dataBase.rawQuery(SQL_DISTINCT_JOB,new String[]{classify});
                String name;
                if(cursor != null && cursor.moveToFirst()){
                    do{
                        name = cursor.getString(cursor.getColumnIndex(JobDao.Properties.Name.columnName));
                        result.add(name);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                if(cursor != null) cursor.close();
            }
        }
        return result;
    }

    /**
     * 获取所有的职业的名字
     * @return
     */
    public static List<String> queryAllJob(){
        // Same as the classify query but over all rows, so a name appearing under two categories
        // is listed once.
        final String SQL_DISTINCT_JOB = "SELECT DISTINCT "+ JobDao.Properties.Name.columnName + " FROM JOB";
        List<String> result = new ArrayList<>();
        SQLiteDatabase dataBase = HezuDBHelper.getInstance().getDataBase();
        if(dataBase != null){
            Cursor cursor = null;
            try{
                cursor = dataBase.rawQuery(SQL_DISTINCT_JOB,null);
                String name;
                if(cursor != null && cursor.moveToFirst()){
                    do{
                        name = cursor.getString(cursor.getColumnIndex(JobDao.Properties.Name.columnName));
                        result.add(name);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                if(cursor != null) cursor.close();
            }
        }
        return result;
    }
}
