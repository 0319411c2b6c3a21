/*
 * Tests token renewal when the app returns to the foreground. The first test backdates the stored
 * last-auth time, simulates leaving and coming back, and expects a new token the server accepts.
 * It then repeats with a token the server does not know and expects a logout. The second test
 * calls updateToken directly, then autoLogin with a last-login id moved off the user's row.
 * localUser rereads the stored row for the last-login id each time, so every check sees the latest
 * stored token.
 */
package cn.renrevan.hezuapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.logic.LoginLogic;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.ui.activity.HezuBaseActivity;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

/** J5: a day after the last login the token is renewed when the app comes back; a refused token logs out. */
@RunWith(RobolectricTestRunner.class)
public class TokenTest {
    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
    }

    @Test
    public void aDayLaterTheTokenIsRenewedAndARefusedOneLogsOut() throws Exception {
        HomeActivity home = TestApp.home();
        TestApp.loginNewUser();
        View me = TestApp.meTab(home);
        // Captured before backdating so the renewal shows up as a changed stored token.
        String old = localUser().getToken();

        lastAuthTwoDaysAgo(old);
        leaveAndReturn(home);
        // Renewal runs asynchronously; the wait ends once the stored token differs from the old
        // one.
        TestApp.waitUntil(() -> !old.equals(localUser().getToken()));
        // After renewal the stored auth time must be recent enough that no further update is due.
        assertFalse(LoginLogic.shouldUpdateToken());
        assertTrue(TestApp.post("user/getinfo", "token=" + localUser().getToken()).contains("\"code\":0"));
        assertEquals(View.VISIBLE, me.findViewById(R.id.logined_ll).getVisibility());

        // Same backdating with a token the server refuses, so renewal is attempted and must fail.
        lastAuthTwoDaysAgo("a-token-the-server-no-longer-knows");
        leaveAndReturn(home);
        TestApp.waitUntil(() -> home.getString(R.string.re_login_tips).equals(ShadowToast.getTextOfLatestToast()));
        // A stored last-login id of -1 means nobody is logged in.
        assertEquals(-1L, SharedPreferencesUtil.getLastLoginUserId());
        assertEquals(View.GONE, me.findViewById(R.id.logined_ll).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.not_login_ll).getVisibility());
    }

    @Test
    public void aValidTokenIsRenewedAndAnAutoLoginWithoutItsUserRowDoesNothing() throws Exception {
        HomeActivity home = TestApp.home();
        TestApp.loginNewUser();
        // A one-element array, so the anonymous listener can write the result back to the test.
        String[] renewed = new String[1];
        // Both callbacks fill the slot, so the wait ends on failure too, and a failure value then
        // fails the server check instead of hanging.
        LoginLogic.updateToken(localUser().getToken(), new LoginLogic.onUpdateTokenListener() {
            @Override
            public void onUpdateSuccess(String token) {
                renewed[0] = token;
            }

            @Override
            public void onUpdateFailure(boolean isServerStatusFailure, int statusCode) {
                renewed[0] = "failed: " + statusCode;
            }
        });
        TestApp.waitUntil(() -> renewed[0] != null);
        assertTrue(TestApp.post("user/getinfo", "token=" + renewed[0]).contains("\"code\":0"));

        // Points the last-login id past the logged-in user's row.
        SharedPreferencesUtil.setLastLoginUserId(localUser().getId() + 1);
        // The test passes as long as autoLogin returns without throwing, with a null second
        // argument.
        LoginLogic.autoLogin(home, null);
    }

    private static User localUser() {
        return UserDBUtil.queryUserById(SharedPreferencesUtil.getLastLoginUserId());
    }

    private static void lastAuthTwoDaysAgo(String token) {
        User user = localUser();
        user.setToken(token);
        // 86400000 ms is one day, so the last auth is set 172800000 ms before now, together with
        // the given token.
        user.setLast_auth_time(new Date(System.currentTimeMillis() - 2 * 86400000L));
        UserDBUtil.updateUser(user);
    }

    /** The user leaves the app (every screen stops) and comes back to the home screen. */
    private static void leaveAndReturn(HomeActivity home) {
        Instrumentation host = new Instrumentation();
        // Iterates over a copy, so registry changes made by the lifecycle calls cannot disturb the
        // loop.
        for (WeakReference<HezuBaseActivity> ref : new ArrayList<>(HezuApplication.getActivitiesInApp().values())) {
            HezuBaseActivity a = ref.get();
            // Only activities still before onStop get pause then stop, keeping lifecycle order;
            // references already collected are skipped.
            if (a != null && a.getCurrentState().ordinal() < HezuBaseActivity.ACTIVITY_STATE_E.onStop.ordinal()) {
                host.callActivityOnPause(a);
                host.callActivityOnStop(a);
            }
        }
        // Restart, start and resume on home alone stand for coming back to the home screen, which
        // is when renewal is expected to run.
        host.callActivityOnRestart(home);
        host.callActivityOnStart(home);
        host.callActivityOnResume(home);
    }
}
