/*
 * Converts between Date and String with a caller-given SimpleDateFormat pattern, and computes
 * whole years of age against the current date. Each conversion creates its own formatter, so calls
 * share no formatter state.
 */
package cn.renrevan.hezuapp.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期与字符串的转换、年龄计算
 * 用到的格式: "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm", "MM-dd"
 */
public class DateUtil {

    private DateUtil() {
    }

    /** date为null时返回null */
    public static String date2String(Date date, String pattern) {
        if (date == null) return null;
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Throws ParseException when the start of the text does not match the pattern.
     */
    public static Date string2Date(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    /** 按今天计算的周岁 */
    public static int caculateAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // Example: birth month 5, day 20; today month 5, day 19; a year difference of 30. The
        // check below finds this year's birthday still ahead and returns 29. Calendar months count
        // from 0, which does not affect the comparison.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // 今年的生日还没到
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }
}
