/*
 * Pins the result codes of StringUtil's checks: 0 accepts the input, -1 means empty or blank, -2
 * means the wrong form or length, and -3 means a code with a non-digit.
 */
package cn.renrevan.hezuapp.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account, password and SMS-code rules the register, login and reset screens rest on (J7-J10). */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void accountMustBeAChineseMobileNumber() {
        // Empty and blank accounts give -1, while valid 130, 159 and 180 numbers give 0.
        assertEquals(-1, StringUtil.verifyAccount(""));
        assertEquals(-1, StringUtil.verifyAccount("   "));
        assertEquals(0, StringUtil.verifyAccount("13012345678"));
        assertEquals(0, StringUtil.verifyAccount("15912345678"));
        assertEquals(0, StringUtil.verifyAccount("18012345678"));
        assertEquals(-2, StringUtil.verifyAccount("15412345678")); // 154 is not a mobile prefix
        assertEquals(-2, StringUtil.verifyAccount("18112345678")); // nor is 181
        // 170 numbers are rejected too, as are numbers with ten or twelve digits.
        assertEquals(-2, StringUtil.verifyAccount("17012345678"));
        assertEquals(-2, StringUtil.verifyAccount("1381234567"));
        assertEquals(-2, StringUtil.verifyAccount("138123456789"));
        assertEquals(-2, StringUtil.verifyAccount(" 13812345678")); // checked untrimmed; the screens trim first
    }

    @Test
    public void passwordIsSixToTwentyCharactersAfterTrimming() {
        // null and an all-blank password both give -1, since the password is trimmed before the
        // check.
        assertEquals(-1, StringUtil.verifyPassword(null));
        assertEquals(-1, StringUtil.verifyPassword("  "));
        assertEquals(-2, StringUtil.verifyPassword("12345"));
        assertEquals(0, StringUtil.verifyPassword("123456"));
        // Twenty characters is the upper bound; twenty-one gives -2.
        assertEquals(0, StringUtil.verifyPassword("12345678901234567890"));
        assertEquals(-2, StringUtil.verifyPassword("123456789012345678901"));
        // Trimming leaves "12345", five characters, so -2.
        assertEquals(-2, StringUtil.verifyPassword(" 12345 "));
    }

    @Test
    public void codeIsFourDigits() {
        assertEquals(-1, StringUtil.verifyVRFCode(""));
        assertEquals(-1, StringUtil.verifyVRFCode(" "));
        assertEquals(0, StringUtil.verifyVRFCode("0427"));
        // Three and five digits give -2, while "12a4" has the right length but a letter, so it
        // gives -3.
        assertEquals(-2, StringUtil.verifyVRFCode("123"));
        assertEquals(-2, StringUtil.verifyVRFCode("12345"));
        assertEquals(-3, StringUtil.verifyVRFCode("12a4"));
        assertEquals(-3, StringUtil.verifyVRFCode(" 1234")); // length is trimmed, digits are not
    }
}
