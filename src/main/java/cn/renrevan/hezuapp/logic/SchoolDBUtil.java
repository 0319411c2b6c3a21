/*
 * Access to the School table: bulk insert, clear, a greenDAO lookup by city, and three raw SQL
 * DISTINCT queries for city and school names. The raw queries run on HezuDBHelper's
 * SQLiteDatabase. They return an empty list when that database is null and close the cursor in
 * finally. If a query throws partway, they return the names read so far.
 */
package cn.renrevan.hezuapp.logic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.renrevan.hezuapp.database.HezuDBHelper;
import cn.renrevan.hezuapp.database.School;
import cn.renrevan.hezuapp.database.SchoolDao;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.List;

public class SchoolDBUtil {
	private SchoolDBUtil(){
	}

	public static void addSchoolList(List<School> schoolList) {
		// Inserts the whole list in one transaction; the true flag has greenDAO write the
		// generated keys back into the School objects.
		HezuDBHelper.getInstance().getSchoolDao().insertInTx(schoolList, true);
	}

	public static void deleteAllSchool() {
		HezuDBHelper.getInstance().getSchoolDao().deleteAll();
	}

	public static List<String> queryAllCity() {
		// The table name is written out as SCHOOL, while the column name comes from the DAO
		// properties. DISTINCT collapses repeats, so ten schools in two cities give two entries.
		final String SQL_DISTINCT_CITY = "SELECT DISTINCT " + SchoolDao.Properties.City.columnName + " FROM SCHOOL";

		List<String> cityList = new ArrayList<String>();
		SQLiteDatabase sqLiteDatabase = HezuDBHelper.getInstance().getDataBase();
		if(sqLiteDatabase!=null){
			Cursor cursor = null;
			try{
				cursor = sqLiteDatabase.rawQuery(SQL_DISTINCT_CITY, null);
				// moveToFirst is false for an empty result, which leaves the list empty.
				if(cursor!=null&&cursor.moveToFirst()){
					do{
						String city = cursor.getString(cursor.getColumnIndex(SchoolDao.Properties.City.columnName));
						cityList.add(city);
					}while(cursor.moveToNext());
				}
			}catch (Exception e){
				// The exception is only printed, and the list built so far is still returned.
				e.printStackTrace();
			}finally{
				if(cursor!=null) cursor.close();
			}
		}
		return cityList;
	}

	public static List<School> querySchoolByCity(String city) {
		Query<School> query = HezuDBHelper.getInstance().getSchoolDao().queryBuilder()
				.where(SchoolDao.Properties.City.eq(city))
				.build();

		return query.list();
	}


	public static List<String> querySchoolNameByCity(String city) {
		// city is bound through the ? placeholder rather than concatenated into the SQL.
		final String SQL_DISTINCT_SCHOOL = "SELECT DISTINCT " + SchoolDao.Properties.Name.columnName + " FROM SCHOOL" +" WHERE "+SchoolDao.Properties.City.columnName + " = ?";

		List<String> schoolList = new ArrayList<String>();
		SQLiteDatabase sqLiteDatabase = HezuDBHelper.getInstance().getDataBase();
		if(sqLiteDatabase!=null){
			Cursor cursor = null;
			try{
				cursor = sqLiteDatabase.rawQuery(SQL_DISTINCT_SCHOOL, new String[]{city});
				if(cursor!=null&&cursor.moveToFirst()){
					do{
						String schoolName = cursor.getString(cursor.getColumnIndex(SchoolDao.Properties.Name.columnName));
						schoolList.add(schoolName);
					}while(cursor.moveToNext());
				}
			}catch (Exception e){
				e.printStackTrace();
			}finally{
				if(cursor!=null) cursor.close();
			}
		}
		return schoolList;
	}

	public static List<String> queryAllSchool() {
		// Same as querySchoolNameByCity without the city filter, so a name shared by schools in
		// several cities appears once.
		final String SQL_DISTINCT_SCHOOL = "SELECT DISTINCT " + SchoolDao.Properties.Name.columnName + " FROM SCHOOL";

		List<String> schoolList = new ArrayList<String>();
		SQLiteDatabase sqLiteDatabase = HezuDBHelper.getInstance().getDataBase();
		if(sqLiteDatabase!=null){
			Cursor cursor = null;
			try{
				cursor = sqLiteDatabase.rawQuery(SQL_DISTINCT_SCHOOL, null);
				if(cursor!=null&&cursor.moveToFirst()){
					do{
						String schoolName = cursor.getString(cursor.getColumnIndex(SchoolDao.Properties.Name.columnName));
						schoolList.add(schoolName);
					}while(cursor.moveToNext());
				}
			}catch (Exception e){
				e.printStackTrace();
			}finally{
				if(cursor!=null) cursor.close();
			}
		}
		return schoolList;
	}
}
