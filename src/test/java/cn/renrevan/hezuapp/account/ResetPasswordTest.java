/*
 * Registers an account, then opens the reset screen through the login screen's forgotten-password
 * link and resets to a new password with a fresh SMS code. It checks that the login screen gets
 * the phone back and then accepts only the new password. Codes are read from StubServerRule after
 * the obtain button is clicked, and each asynchronous step is awaited by polling.
 */
package cn.renrevan.hezuapp.account;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.StubServerRule;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.activity.LoginActivity;
import cn.renrevan.hezuapp.ui.activity.ResetPasswordActivity;

/** J10: reset a forgotten password from the login screen; only the new password logs in afterwards. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
    }

    @Test
    public void resetPasswordHandsTheAccountBackAndOnlyTheNewPasswordLogsIn() throws Exception {
        String phone = TestApp.newAccount("oldpass1");
        HomeActivity home = TestApp.home();
        TestApp.meTab(home).findViewById(R.id.login_btn).performClick();
        LoginActivity login = TestApp.next(home);
        login.findViewById(R.id.forget_pwd_txt).performClick();
        ResetPasswordActivity reset = TestApp.next(login);

        // Clearing it first means the wait below passes only once a new code is issued for the
        // reset.
        System.clearProperty("sms." + phone); // forget the code that registered the account
        field(reset, R.id.account_txt).setText(phone);
        reset.findViewById(R.id.obtain_btn).performClick();
        TestApp.waitUntil(() -> StubServerRule.smsCode(phone) != null);
        field(reset, R.id.password_txt).setText("newpass1");
        // The code entered is the one issued for the reset, not for registration.
        field(reset, R.id.verify_code_txt).setText(StubServerRule.smsCode(phone));
        reset.findViewById(R.id.reset_pwd_btn).performClick();
        // A successful reset finishes the screen, so this wait comes before the toast is read.
        TestApp.waitUntil(reset::isFinishing);
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        // Hands the reset screen's result to the login screen, which must fill its account field
        // with the phone.
        TestApp.returnResult(reset, login);
        assertEquals(phone, field(login, R.id.account_txt).getText().toString());

        // The old password must now be refused with the error toast before the new one is tried.
        field(login, R.id.password_txt).setText("oldpass1");
        login.findViewById(R.id.login_btn).performClick();
        TestApp.waitUntil(() -> "手机号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        field(login, R.id.password_txt).setText("newpass1");
        login.findViewById(R.id.login_btn).performClick();
        TestApp.waitUntil(login::isFinishing);
        assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
    }

    private static EditText field(android.app.Activity screen, int id) {
        return screen.findViewById(id);
    }
}
