/*
 * Drives the login screen opened from HomeActivity's Me tab, with TestApp supplying accounts,
 * screen navigation and polling. The first test tries a wrong password, then the right one, and
 * hands the login result back to HomeActivity. It then checks that the Me tab swaps its logged-out
 * block for the profile block and grows its menu from 4 to 7 rows, and logs out through the last
 * row. The second test leaves the login screen with the back key and checks the result code it
 * reports.
 */
package cn.renrevan.hezuapp.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.activity.LoginActivity;

/** J9 log in from the Me tab, J11 log out from its menu. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
    }

    @Test
    public void loginFromMeTabShowsProfileHeaderAndLogoutRestoresLoggedOutMenu() throws Exception {
        // Registers an account with password secret1 and returns its phone, so the login below has
        // credentials the server accepts.
        String phone = TestApp.newAccount("secret1");
        HomeActivity home = TestApp.home();
        View me = TestApp.meTab(home);
        me.findViewById(R.id.login_btn).performClick();
        LoginActivity login = TestApp.next(home);

        ((EditText) login.findViewById(R.id.account_txt)).setText(phone);
        ((EditText) login.findViewById(R.id.password_txt)).setText("wrong12");
        login.findViewById(R.id.login_btn).performClick();
        // Login answers asynchronously, so the test polls until the error toast appears rather
        // than asserting right after the click.
        TestApp.waitUntil(() -> "手机号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        ((EditText) login.findViewById(R.id.password_txt)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        // A successful login finishes the screen, so waiting on isFinishing means the success
        // toast has been shown before it is read.
        TestApp.waitUntil(login::isFinishing);
        assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // Delivers the login screen's result to HomeActivity, which must refresh the Me tab; the
        // visibility checks below depend on that refresh.
        TestApp.returnResult(login, home);
        assertEquals(View.VISIBLE, me.findViewById(R.id.logined_ll).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.not_login_ll).getVisibility());
        ListView menu = (ListView) me.findViewById(R.id.menu_list);
        // Seven rows here against four after logout, so three rows exist only while logged in.
        assertEquals(7, menu.getCount());

        // Row 6 is the last of the seven logged-in rows; its logout must take effect before the
        // checks that follow, which do not wait.
        TestApp.clickRow(menu, 6);
        assertEquals(View.GONE, me.findViewById(R.id.logined_ll).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.not_login_ll).getVisibility());
        assertEquals(4, menu.getCount());
    }

    @Test
    public void backKeyWithoutLoggingInReturnsTheNotLoggedInResult() {
        HomeActivity home = TestApp.home();
        TestApp.meTab(home).findViewById(R.id.login_btn).performClick();
        LoginActivity login = TestApp.next(home);

        // Only a key-down back event is sent; on it alone the screen must finish and set
        // RESULT_UN_LOGIN.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(true, login.isFinishing());
        assertEquals(LoginActivity.RESULT_UN_LOGIN, shadowOf(login).getResultCode());
    }
}
