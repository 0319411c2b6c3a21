/*
 * Stores and reads app settings in one private SharedPreferences file, each value under its own
 * key constant. Each method looks the file up again through the application context, and setters
 * write with commit, so the write is synchronous and its success flag is returned. Dates are kept
 * as formatted strings and the current city as three string keys. When nothing has been saved,
 * getters fall back to fixed defaults: the empty string, INVALID_USER_ID, true, or null.
 */
package cn.renrevan.hezuapp.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.City;

import java.io.File;
import java.util.Date;

/**
 * SharedPreferences 管理类
 * 用于其他Activity中对于SharedPreferences的快速访问
 *      涉及该文件的包含：
 *          setServerUrl()          设置服务器URL
 *          getServerUrl()          获取服务器URL
 *          setAppRootDirPath()     设置App 根目录
 *          getAppRootDirPath()     获取App 根目录
 */
public class SharedPreferencesUtil
{
    /**
     * Name of the single preference file that every method here reads and writes; changing it
     * leaves values saved under the old name unreachable.
     */
    public static final String HEZU_PREF_NAME = "hezu_pref";

    public static final String PREF_KEY_SERVER_URL = "server_url";

    public static final String PREF_KEY_LAST_USER_ID = "last_user_id";
    public static final String PREF_KEY_APP_ROOT_DIR_PATH = "app_root_dir_path";
    public static final String PREF_KEY_IMAGES_CACHE_DIR_PATH = "images_cache_dir_path";

    public static final String PREF_KEY_LAST_UPDATE_SCHOOL = "last_update_school";
    public static final String PREF_KEY_LAST_UPDATE_JOB = "last_update_job";

    /**
     * The current city is split over these three keys; latitude and longitude are stored as
     * strings from Double.toString rather than as numeric preferences, and getCurrentCity parses
     * them back.
     */
    public static final String PREF_KEY_CURRENT_CITY_ATTR_NAME = "current_city_name";
    public static final String PREF_KEY_CURRENT_CITY_ATTR_LAT = "current_city_lat";
    public static final String PREF_KEY_CURRENT_CITY_ATTR_LNG = "current_city_lng";

    public static final String PREF_KEY_RONG_CLOUD_TOKEN = "rong_cloud_token";

    /**
     * An absent value reads as true, so getFirstInit reports a first run until setFirstInit has
     * stored something.
     */
    public static final String PREF_KEY_FIRST_INIT = "first_init";
    public static final String PREF_KEY_XG_CONTENT = "start_xg_content";


    /**
     * Returned by getLastLoginUserId when no id was ever saved, so callers can tell an absent
     * login from a real id.
     */
    public static final long INVALID_USER_ID = -1L;


    /**
     * All members are static, so the class is never instantiated.
     */
    private SharedPreferencesUtil() {}


    /**
     * 获取服务器URL
     * @return  服务器URL
     */
    public synchronized static String getServerUrl()
    {
        // Only this getter and the two last-user-id methods are synchronized on the class; the
        // other accessors take no lock. A missing URL comes back as the empty string, not null.
        SharedPreferences share = HezuApplication.getContext().getSharedPreferences(HEZU_PREF_NAME, Context.MODE_PRIVATE);
        return share.getString(PREF_KEY_SERVER_URL, "");
    }


    /**
     * 设置服务器URL
     * @param url 服务器URL
     * @return  立即写入否
     */
    public static boolean setServerUrl(String url)
    {
        SharedPreferences share = HezuApplication.getContext().getSharedPreferences(HEZU_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString(PREF_KEY_SERVER_URL, url);
        // commit writes to storage before returning and yields true only if the write succeeded;
        // that flag is what callers receive.
        return edit.commit();
    }


    /**
     * 设置上一个登陆用户ID
     * @param id ID
     * @return  立即写入否
     */
    public synchronized static boolean setLastLoginUserId(long id)
    {
        SharedPreferences share = HezuApplication.getContext().getSharedPreferences(HEZU_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putLong(PREF_KEY_LAST_USER_ID, id);

        return edit.commit();
    }


    /**
     * 获取上一个登录用户 ID
     * @return  ID
     */
    public synchronized static long getLastLoginUserId()
    {
        SharedPreferences share = HezuApplication.getContext().getSharedPreferences(HEZU_PREF_NAME, Context.MODE_PRIVATE);
        return share.getLong(PREF_KEY_LAST_USER_ID, INVALID_USER_ID);
    }


    /**
     * 设置根目录路径
     * @param path  根目录路径
     * @return  立即写入否
     */
    public static boolean setAppRootDirPath(String path)
    {
        SharedPreferences share = HezuApplication.getContext().getSharedPreferences(HEZU_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString(PREF_KEY_APP_ROOT_DIR_PATH, path);
        return edit.commit();
    }


    /**
     * 获取根目录路径
     * @return  根目录路径
     */
    public static String getAppRootDirPath()
    {
        SharedPreferences share = HezuApplication.getContext().getSharedPreferences(HEZU_PREF_NAME, Context.MODE_PRIVATE);
        return share.getString(PREF_KEY_APP_ROOT_DIR_PATH, "");
    }


    /**
     * 设置缓存图片文件夹
     * @param path 需要设置的缓存图片文件夹路径
     * @return  立即写入否
     */
    public static boolean setImagesCacheDirPath(String path)
    {
        SharedPreferences share = HezuApplication.getContext().getSharedPreferences(HEZU_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString(PREF_KEY_IMAGES_CACHE_DIR_PATH, path);
        return edit.commit();
    }


    /**
     * 获取缓存图片文件夹路径
     * @return  缓存图片文件夹路径
     */
    public static String getImagesCacheDirPath()
    {
        SharedPreferences share = HezuApplication.getContext().getSharedPreferences(HEZU_PREF_NAME, Context.MODE_PRIVATE);
        return share.getString(PREF_KEY_IMAGES_CACHE_DIR_PATH, "");
    }


    /**
     * 获取上一次更新学校列表的时间
     * @return  上一次更新学校列表的时间
     */
    public static Date getLastUpdateSchoolTime()
    {
        SharedPreferences share = HezuApplication.getContext().getSharedPreferences(HEZU_PREF_NAME, Context.MODE_PRIVATE);
        try
        {
            // The text is parsed with the same pattern setLastUpdateSchoolTime uses to write it;
            // if the two patterns ever differ, stored values stop parsing and this returns null.
            String dateStr = share.getString(PREF_KEY_LAST_UPDATE_SCHOOL, "");
            if (!TextUtils.isEmpty(dateStr)) {
                return DateUtil.string2Date(dateStr, "yyyy-MM-dd HH:mm:ss");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Null covers both cases: no time was ever stored, or parsing threw and was only logged.
        return null;
    }


    /**
     * 设置上一次更新学校列表的时间
     * @param date  需要设置的时间
     * @return  立即写入否
     */
    public static boolean setLastUpdateSchoolTime(Date date)
    {
        // Stays false if formatting or commit throws, so a failed write is reported through the
        // return value instead of as an exception.
        boolean status = false;
        SharedPreferences share = HezuApplication.getContext().getSharedPreferences(HEZU_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();

        try
        {
            // The pattern has no milliseconds field, so a Date read back by
            // getLastUpdateSchoolTime can be earlier than the one written by less than a second.
            edit.putString(PREF_KEY_LAST_UPDATE_SCHOOL, DateUtil.date2String(date, "yyyy-MM-dd HH:mm:ss"));
            status = edit.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return status;
    }


    /**
     * 获取上一次更新工作列表的时间
     * @return  上一次更新工作列表的时间
     */
    public static Date getLastUpdateJobTime()
    {
        SharedPreferences share = HezuApplication.getContext().getSharedPreferences(HEZU_PREF_NAME, Context.MODE_PRIVATE);
        try
        {
            // Same scheme as the school-list time, under its own key, with null again meaning
            // unset or unparsable.
            String dateStr = share.getString(PREF_KEY_LAST_UPDATE_JOB, "");
            if (!TextUtils.isEmpty(dateStr)) {
                return DateUtil.string2Date(dateStr, "yyyy-MM-dd HH:mm:ss");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 设置上一次更新工作列表的时间
     * @param date  需要设置的时间
     * @return  立即写入否
     */
    public static boolean setLastUpdateJobTime(Date date)
    {
        boolean status = false;
        SharedPreferences share = HezuApplication.getContext().getSharedPreferences(HEZU_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();

        try
        {
            // Written with the same pattern getLastUpdateJobTime parses.
            edit.putString(PREF_KEY_LAST_UPDATE_JOB, DateUtil.date2String(date, "yyyy-MM-dd HH:mm:ss"));
            status = edit.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return status;
    }


    public static Uri getCaptureCacheUri()
    {
        return StringUtil.path2Uri(getAppRootDirPath() + File.separator + Constants.CAPTURE_TEMP_FILE);
    }


    public static City getCurrentCity()
    {
        SharedPreferences share = HezuApplication.getContext().getSharedPreferences(HEZU_PREF_NAME, Context.MODE_PRIVATE);
        City city = new City();
        city.setName(share.getString(PREF_KEY_CURRENT_CITY_ATTR_NAME, ""));
        // A blank or missing name means no city, and null is returned whatever the coordinate keys
        // hold.
        if (TextUtils.isEmpty(city.getName()))
        {
            city = null;
        }
        else
        {
            // Coordinates default to "0", so a saved name with no coordinates yields 0.0 for both.
            city.setLat(Double.valueOf(share.getString(PREF_KEY_CURRENT_CITY_ATTR_LAT, "0")));
            city.setLng(Double.valueOf(share.getString(PREF_KEY_CURRENT_CITY_ATTR_LNG, "0")));
        }
        return city;
    }


    public static boolean setCurrentCity(City city)
    {
        SharedPreferences share = HezuApplication.getContext().getSharedPreferences(HEZU_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        // city must be non-null; all three keys go into one editor, so a single commit stores them
        // together.
        editor.putString(PREF_KEY_CURRENT_CITY_ATTR_NAME, city.getName());
        editor.putString(PREF_KEY_CURRENT_CITY_ATTR_LAT, Double.toString(city.getLat()));
        editor.putString(PREF_KEY_CURRENT_CITY_ATTR_LNG, Double.toString(city.getLng()));
        return editor.commit();
    }


    public static boolean setRongCloudToken(String token)
    {
        SharedPreferences sharedPreferences = HezuApplication.getContext().getSharedPreferences(HEZU_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_KEY_RONG_CLOUD_TOKEN, token);
        return editor.commit();
    }


    public static String getRongCloudToken()
    {
        SharedPreferences sharedPreferences = HezuApplication.getContext().getSharedPreferences(HEZU_PREF_NAME, Context.MODE_PRIVATE);
        // The empty string signals that no token has been saved.
        return sharedPreferences.getString(PREF_KEY_RONG_CLOUD_TOKEN, "");
    }


    public static boolean getFirstInit()
    {
        SharedPreferences sharedPreferences = HezuApplication.getContext().getSharedPreferences(HEZU_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(PREF_KEY_FIRST_INIT, true);
    }


    public static boolean setFirstInit(boolean firstInit)
    {
        SharedPreferences sharedPreferences = HezuApplication.getContext().getSharedPreferences(HEZU_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREF_KEY_FIRST_INIT, firstInit);
        return editor.commit();
    }


    public static boolean setXGContent(String content)
    {
        SharedPreferences sharedPreferences = HezuApplication.getContext().getSharedPreferences(HEZU_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_KEY_XG_CONTENT, content);
        return editor.commit();
    }


    public static String getXGContent()
    {
        SharedPreferences sharedPreferences = HezuApplication.getContext().getSharedPreferences(HEZU_PREF_NAME, Context.MODE_PRIVATE);
        // Unlike the other string getters, this one defaults to null, so callers must check for
        // null rather than for empty.
        return sharedPreferences.getString(PREF_KEY_XG_CONTENT, null);
    }
}
