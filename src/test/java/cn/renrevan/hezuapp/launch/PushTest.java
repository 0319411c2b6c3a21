/*
 * Sends XG push broadcasts the way the push SDK does and follows each one to the post it names.
 * Each test first creates a real post through newPost, puts its aid in the custom content JSON,
 * then waits for PostDetailActivity's detail text to match. The three paths are a tap while the
 * app runs, a tap while it is closed (picked up on the next launch), and a notification shown
 * while the app is in front, which goes through a confirm dialog.
 */
package cn.renrevan.hezuapp.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushBaseReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.ui.activity.DialogActivity;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.activity.PostDetailActivity;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

/** J2 and J3: XG push broadcasts reach the manifest's CommentReceiver and lead to the post. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
    }

    @Test
    public void tappedPushOpensItsPostAtOnceWhileTheAppRuns() throws Exception {
        HomeActivity home = TestApp.home();
        long aid = newPost("flat near the river");
        // The custom content carries aid as a string, as the server's replies do.
        push(XGPushBaseReceiver.TYPE_NOTIFICATION_CLICKED, "new comment", "{\"aid\":\"" + aid + "\"}");
        PostDetailActivity post = TestApp.next(home);
        waitForPost(post, "flat near the river");
    }

    /** Also issue 9 item 1: the Back key on a post opened from a push goes home and clears the stored push. */
    @Test
    public void tappedPushWhileClosedOpensPostOnNextLaunchAndBackGoesHome() throws Exception {
        long aid = newPost("room by the park");
        push(XGPushBaseReceiver.TYPE_NOTIFICATION_CLICKED, "new comment", "{\"aid\":\"" + aid + "\"}");
        // No home screen is running, so the stored push is picked up by a fresh launch, which must
        // land on the post itself.
        Activity post = TestApp.launch();
        waitForPost(post, "room by the park");

        // Sends a full Back press, down then up.
        post.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        post.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(post.isFinishing());
        Intent next = shadowOf(post).getNextStartedActivity();
        // A null intent is mapped to null so that no start fails as a plain mismatch rather than a
        // NullPointerException.
        assertEquals(HomeActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        assertNull(SharedPreferencesUtil.getXGContent());
    }

    @Test
    public void pushShownInFrontOffersTheCommentAndConfirmOpensThePost() throws Exception {
        HomeActivity home = TestApp.home();
        long aid = newPost("two rooms to share");
        push(XGPushBaseReceiver.TYPE_NOTIFICATION_SHOWED, "Li replied to your post",
                "{\"aid\":\"" + aid + "\",\"content\":\"me too\"}");
        // A notification shown in front opens DialogActivity, whose hint carries the push's
        // content text.
        DialogActivity dialog = TestApp.next(home);
        assertEquals("Li replied to your post", ((TextView) dialog.findViewById(R.id.hint_txt)).getText().toString());

        dialog.findViewById(R.id.confirm_btn).performClick();
        assertTrue(dialog.isFinishing());
        waitForPost(TestApp.next(dialog), "two rooms to share");
    }

    private static void push(String type, String content, String customContent) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH);
        intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, type);
        intent.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, content);
        intent.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForPost(Activity post, String detail) {
        TextView detailTxt = (TextView) post.findViewById(R.id.detail_txt);
        // The post is fetched after the screen opens, so this waits until the detail text matches.
        TestApp.waitUntil(() -> detail.equals(detailTxt.getText().toString()));
    }

    /** Publishes a post on the server as a new user and returns its id. */
    private static long newPost(String detail) throws Exception {
        // newAccount registers with secret1 as password and returns the phone, which logs in
        // below.
        String phone = TestApp.newAccount("secret1");
        String token = new JSONObject(TestApp.post("user/login", "phone=" + phone + "&pwd=secret1"))
                .getJSONObject("data").getString("token");
        // Spaces in the detail become + for the form body; the fixed fields place the post in
        // shanghai.
        String reply = TestApp.post("article/post", "token=" + token + "&city=shanghai&place=Xuhui&place_lat=31.2"
                + "&place_lng=121.4&post_place=Xuhui&post_lat=31.2&post_lng=121.4&detail=" + detail.replace(' ', '+'));
        // The reply's aid is a string inside data, parsed here to a long.
        return Long.parseLong(new JSONObject(reply).getJSONObject("data").getString("aid"));
    }
}
