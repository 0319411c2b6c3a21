/*
 * Sends XG push broadcasts to the app and checks what CommentReceiver does with each type. push()
 * sets the type, a fixed "a reply" content and the given custom content. It then runs the main
 * looper, so the receiver has finished before the assertions. A clicked notification opens the
 * post only while a screen is up; otherwise its custom content is stored in SharedPreferences. A
 * shown notification starts the dialog screen only while a screen is resumed, so pausing it is
 * enough to suppress the dialog.
 */
package cn.renrevan.hezuapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.ui.activity.DialogActivity;
import cn.renrevan.hezuapp.ui.activity.PostDetailActivity;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

/** The branches of CommentReceiver, reached by XG push broadcasts through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class CommentReceiverTest {
    /**
     * The application that sends the broadcasts and records the activities they start.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void tappedPushOpensThePostWhileRunningAndIsKeptOtherwise() {
        // A click result with null arguments must store nothing.
        new CommentReceiver().onNotifactionClickedResult(null, null);
        assertNull(SharedPreferencesUtil.getXGContent());

        // With no screen running, the clicked push starts nothing and its custom content is kept
        // as given, even though it is not JSON.
        push(XGPushBaseReceiver.TYPE_NOTIFICATION_CLICKED, "not json");
        assertEquals("not json", SharedPreferencesUtil.getXGContent());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Clears the stored content and brings a DialogActivity up. The same push now opens
        // PostDetailActivity, carries no server_article_id extra because the content is not JSON,
        // and stores nothing.
        SharedPreferencesUtil.setXGContent(null);
        Robolectric.buildActivity(DialogActivity.class).setup();
        push(XGPushBaseReceiver.TYPE_NOTIFICATION_CLICKED, "not json");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.hasExtra("server_article_id"));
        assertNull(SharedPreferencesUtil.getXGContent());
    }

    @Test
    public void shownPushOpensTheDialogOnlyWhileTheAppIsInFront() {
        push(XGPushBaseReceiver.TYPE_NOTIFICATION_SHOWED, "{\"aid\":\"1\"}");
        assertNull(shadowOf(app).getNextStartedActivity());

        ActivityController<DialogActivity> screen = Robolectric.buildActivity(DialogActivity.class).setup();
        // The dialog screen is started with style 1, the push's content, and the raw custom
        // content as params.
        push(XGPushBaseReceiver.TYPE_NOTIFICATION_SHOWED, "{\"aid\":\"1\"}");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("dialog_style", 0));
        assertEquals("a reply", started.getStringExtra("content"));
        assertEquals("{\"aid\":\"1\"}", started.getStringExtra("params"));

        // After a pause the screen still exists but is not in front, and no dialog is started.
        screen.pause();
        push(XGPushBaseReceiver.TYPE_NOTIFICATION_SHOWED, "{\"aid\":\"1\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void push(String type, String customContent) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH);
        intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, type);
        intent.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "a reply");
        intent.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent);
        app.sendBroadcast(intent);
        // Runs the main looper so the broadcast is delivered before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
