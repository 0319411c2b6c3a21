/*
 * Exercises RegisterActivity and ResetPasswordActivity, reached from the Me tab and the login
 * screen, against the stub server, whose issued SMS codes StubServerRule returns by phone. One
 * test registers with a real code and lands on BasicInformationActivity. Another feeds bad input
 * to each field check, reading the error set on that field, and then tries a phone that is already
 * registered. A third checks the obtain-code button's one-minute countdown on both screens. The
 * helpers fill all three fields before each click, so every check starts from a whole form.
 */
package cn.renrevan.hezuapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.StubServerRule;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.ui.activity.BasicInformationActivity;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.activity.LoginActivity;
import cn.renrevan.hezuapp.ui.activity.RegisterActivity;
import cn.renrevan.hezuapp.ui.activity.ResetPasswordActivity;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

/** J7 register with phone, SMS code and password; J8 request an SMS code on the register and reset screens. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * A well-formed phone for the checks where another field is the one at fault.
     */
    private static final String PHONE = "13812345678";

    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
    }

    @Test
    public void registerWithSmsCodeOpensBasicInformation() {
        RegisterActivity register = openRegister();
        // A fresh phone each run: 138 plus the last eight digits of nanoTime, zero-padded;
        // nanoTime 123456789012 gives 13856789012.
        String phone = "138" + String.format("%08d", System.nanoTime() % 100000000);
        obtainCode(register, phone);
        // The code must be the one the stub server issued for this phone, so obtainCode has to run
        // first.
        type(register, phone, "secret1", StubServerRule.smsCode(phone));
        register.findViewById(R.id.register_btn).performClick();
        TestApp.waitUntil(() -> register.getString(R.string.register_success).equals(ShadowToast.getTextOfLatestToast()));
        BasicInformationActivity basic = TestApp.next(register);
        assertEquals(register.getString(R.string.input_basic_info), text(basic, R.id.topbar_title_txt));
        // Registering also records a logged-in user, so the stored last-login id is no longer -1.
        assertNotEquals(-1L, SharedPreferencesUtil.getLastLoginUserId());
    }

    @Test
    public void registerChecksShowTheirMessagesAndTheServersRefusal() throws Exception {
        RegisterActivity register = openRegister();
        EditText account = register.findViewById(R.id.account_txt);
        EditText password = register.findViewById(R.id.password_txt);
        EditText code = register.findViewById(R.id.verify_code_txt);
        // Each case breaks exactly one field, and the message must appear as that field's error.
        assertCheck(register, "", "secret1", "1234", account, R.string.account_format_error_empty);
        // Eleven digits but starting 12, so the format check, not the empty check, must reject it.
        assertCheck(register, "12812345678", "secret1", "1234", account, R.string.account_format_error_format_error);
        assertCheck(register, PHONE, "  ", "1234", password, R.string.password_format_error_empty);
        // Five characters is too short for a password.
        assertCheck(register, PHONE, "12345", "1234", password, R.string.password_format_error_length);
        assertCheck(register, PHONE, "secret1", "", code, R.string.verify_code_format_error_empty);
        assertCheck(register, PHONE, "secret1", "123", code, R.string.verify_code_format_error_length);
        // Four characters with a letter gets the same length message as three digits.
        assertCheck(register, PHONE, "secret1", "12a4", code, R.string.verify_code_format_error_length);

        String taken = TestApp.newAccount("secret1");
        type(register, taken, "secret1", "1234");
        register.findViewById(R.id.register_btn).performClick();
        // A taken phone must bring the server's refusal toast and start no next screen.
        TestApp.waitUntil(() -> "该手机号已注册".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void smsCodeButtonCountsDownAMinuteOnRegisterAndResetScreens() throws Exception {
        HomeActivity home = TestApp.home();
        TestApp.meTab(home).findViewById(R.id.register_btn).performClick();
        RegisterActivity register = TestApp.next(home);
        // Each screen gets its own phone, so each code wait watches its own entry.
        countDown(register, "13912340001");

        // The Me tab is part of home's view tree, so its login button is found from home.
        home.findViewById(R.id.login_btn).performClick();
        LoginActivity login = TestApp.next(home);
        login.findViewById(R.id.forget_pwd_txt).performClick();
        ResetPasswordActivity reset = TestApp.next(login);
        countDown(reset, "13912340002");
    }

    private static void countDown(Activity screen, String phone) throws Exception {
        Button obtain = screen.findViewById(R.id.obtain_btn);
        ((EditText) screen.findViewById(R.id.account_txt)).setText(phone);
        obtain.performClick();
        // Waiting for the issued code ensures the request went through before the button state is
        // read.
        TestApp.waitUntil(() -> StubServerRule.smsCode(phone) != null);
        assertFalse(obtain.isEnabled());
        // The first tick shows 59 followed by the seconds unit string.
        TestApp.waitUntil(() -> obtain.getText().toString().equals("59" + screen.getString(R.string.second)));
        // A minute passes: the countdown measures from its start time.
        Field start = screen.getClass().getDeclaredField("mCountDownStartTime");
        start.setAccessible(true);
        // Setting the start 60000 ms back lets the next tick see a full minute gone, so the wait
        // below takes no real minute; the field name must match the screen's own field.
        start.set(screen, new Date(System.currentTimeMillis() - 60000));
        TestApp.waitUntil(obtain::isEnabled);
        // Once the countdown ends the button is enabled again and shows the obtain label.
        assertEquals(screen.getString(R.string.obtain), obtain.getText().toString());
    }

    private static RegisterActivity openRegister() {
        HomeActivity home = TestApp.home();
        TestApp.meTab(home).findViewById(R.id.register_btn).performClick();
        return TestApp.next(home);
    }

    private static void obtainCode(RegisterActivity register, String phone) {
        ((EditText) register.findViewById(R.id.account_txt)).setText(phone);
        register.findViewById(R.id.obtain_btn).performClick();
        TestApp.waitUntil(() -> StubServerRule.smsCode(phone) != null);
    }

    private static void assertCheck(RegisterActivity register, String phone, String pwd, String code, EditText field, int message) {
        type(register, phone, pwd, code);
        register.findViewById(R.id.register_btn).performClick();
        // String.valueOf turns whatever CharSequence the error is into a String for the
        // comparison, and shows a missing error as null.
        assertEquals(register.getString(message), String.valueOf(field.getError()));
        // Clears the error so the next case cannot pass on a leftover message.
        field.setError(null);
    }

    private static void type(Activity screen, String phone, String pwd, String code) {
        ((EditText) screen.findViewById(R.id.account_txt)).setText(phone);
        ((EditText) screen.findViewById(R.id.password_txt)).setText(pwd);
        ((EditText) screen.findViewById(R.id.verify_code_txt)).setText(code);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
