/*
 * Checks DateUtil's age count and its string-to-date and date-to-string formatting, including a
 * round trip with no year and a null date.
 */
package cn.renrevan.hezuapp.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void ageCountsOnlyPassedBirthdays() {
        // Born exactly 20 years ago today gives 20; moving the birthday one day later means this
        // year's birthday has not come yet, so the age drops to 19.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -20);
        assertEquals(20, DateUtil.caculateAge(birthday.getTime()));
        birthday.add(Calendar.DATE, 1);
        assertEquals(19, DateUtil.caculateAge(birthday.getTime()));
    }

    @Test
    public void formatsRoundTripAndNullFormatsToNull() throws Exception {
        String time = "2015-06-01 08:05:09";
        // Parsing and formatting with the same pattern must give back the exact text, and a
        // shorter pattern keeps only its own fields.
        Date date = DateUtil.string2Date(time, "yyyy-MM-dd HH:mm:ss");
        assertEquals(time, DateUtil.date2String(date, "yyyy-MM-dd HH:mm:ss"));
        assertEquals("06-01 08:05", DateUtil.date2String(date, "MM-dd HH:mm"));
        assertEquals("1992-03-04", DateUtil.date2String(DateUtil.string2Date("1992-03-04", "yyyy-MM-dd"), "yyyy-MM-dd"));
        // rent dates come down without a year
        assertEquals("12-31", DateUtil.date2String(DateUtil.string2Date("12-31", "MM-dd"), "MM-dd"));
        // A null date formats to null instead of throwing.
        assertNull(DateUtil.date2String(null, "yyyy-MM-dd HH:mm:ss"));
    }
}
