/*
 * Static helpers for the city table, reached through the shared HezuDBHelper DAO on every call.
 * Each city has a group number, and the three constants below name the groups: 0 for the location
 * city, 1 for core cities and 2 for important ones. Callers add, query, update and delete cities
 * by group or name. deleteOthersCities clears groups 1 and 2 and keeps the location city.
 */
package cn.renrevan.hezuapp.logic;

import cn.renrevan.hezuapp.database.City;
import cn.renrevan.hezuapp.database.CityDao;
import cn.renrevan.hezuapp.database.HezuDBHelper;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CityDBUtil {
    /**
     * Private constructor so the class is only used through its static methods.
     */
    private CityDBUtil(){}

    /**
     * Group values stored in the City Group column; the queries below filter on them.
     */
    public static final int CITY_GROUP_LOCATION = 0;
    public static final int CITY_GROUP_CORE = 1;
    public static final int CITY_GROUP_IMPORTANT = 2;

    //添加区县
    public static long addCity(City city){
        CityDao cityDao = HezuDBHelper.getInstance().getCityDdao();
        return cityDao.insert(city);
    }

    //添加区县列表
    public static void addCityList(List<City> cityList){
        CityDao cityDao = HezuDBHelper.getInstance().getCityDdao();
        // The true flag asks greenDAO to write each generated primary key back into its City
        // object, so the objects can later be passed to updateCity or deleteCity.
        cityDao.insertInTx(cityList,true);
    }

    //查询
    public static List<City> queryCityByGroup(final int group){
        CityDao cityDao = HezuDBHelper.getInstance().getCityDdao();
        Query<City> query = cityDao.queryBuilder()
                .where(CityDao.Properties.Group.eq(group))
                .build();
        return query.list();
    }

    //更新
    public static void updateCity(City city){
        CityDao cityDao = HezuDBHelper.getInstance().getCityDdao();
        cityDao.update(city);
    }

    //delete
    public static void deleteCity(City city){
        CityDao cityDao = HezuDBHelper.getInstance().getCityDdao();
        cityDao.delete(city);
    }

    //query all
    public static List<City> queryAllCity(){
        CityDao cityDao = HezuDBHelper.getInstance().getCityDdao();
        Query<City> query = cityDao.queryBuilder().build();
        return query.list();
    }

    //query all name
    public static List<String> queryAllCityName(){
        List<City> allCity = queryAllCity();
        // The TreeSet drops duplicate names, so two cities named "A" give one entry, and it sorts
        // the names. The result is empty, not null, when there are no cities.
        Set<String> nameSet = new TreeSet<>();
        if(allCity != null && !allCity.isEmpty()){
            for (City c : allCity){
                nameSet.add(c.getName());
            }
        }
        return new ArrayList<>(nameSet);
    }

    public static City queryLocationCity(){
        CityDao cityDao = HezuDBHelper.getInstance().getCityDdao();
        Query<City> query = cityDao.queryBuilder()
                .where(CityDao.Properties.Group.eq(CITY_GROUP_LOCATION))
                .build();
        // unique() returns null when no location city is stored; greenDAO throws if more than one
        // row has group 0, so at most one such row must exist.
        return query.unique();
    }


    //根据名字查询
    public static City queryCityByName(String name){
        CityDao cityDao = HezuDBHelper.getInstance().getCityDdao();
        Query<City> query = cityDao.queryBuilder()
                .where(CityDao.Properties.Name.eq(name))
                .build();
        // Takes the first match; with no match, get(0) throws IndexOutOfBoundsException rather
        // than returning null.
        return query.list().get(0);
    }

    //删除2分组的数据和核心城市的数据
    public static void deleteOthersCities(){
        CityDao cityDao = HezuDBHelper.getInstance().getCityDdao();
        // Matches rows whose group is 1 or 2, so the group 0 location city survives.
        Query<City> query = cityDao.queryBuilder().
                whereOr(CityDao.Properties.Group.eq(CITY_GROUP_CORE),CityDao.Properties.Group.eq(CITY_GROUP_IMPORTANT))
                .build();
        List<City> list = query.list();
        // Skips the delete transaction when nothing matched.
        if(list != null && !list.isEmpty()){
            cityDao.deleteInTx(list);
        }
    }

}
