/*
 * Tests HezuApplication's static activity registry and the app state it derives from activity
 * lifecycles, with DialogActivity as a plain screen driven by Robolectric controllers. The first
 * test checks that setup adds to the count and that a finishing activity is not added. It also
 * checks that destroyApp only finishes activities, while the count falls as each is destroyed. The
 * second walks one activity through resume, pause, stop and back, checking the foreground and
 * background flags at each step.
 */
package cn.renrevan.hezuapp.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.application.HezuApplication.APP_STATE_E;
import cn.renrevan.hezuapp.ui.activity.DialogActivity;

/** The activity registry and the foreground/background rules that the push receiver and token refresh rest on. */
@RunWith(RobolectricTestRunner.class)
public class HezuApplicationTest {
    private HezuApplication app;

    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
        app = (HezuApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void registryKeepsLiveActivitiesUntilTheyAreDestroyed() {
        ActivityController<DialogActivity> first = Robolectric.buildActivity(DialogActivity.class).setup();
        ActivityController<DialogActivity> second = Robolectric.buildActivity(DialogActivity.class).setup();
        assertEquals(2, HezuApplication.getActivitiesNumInApp());

        // Built but never set up, then finished, so addActivityToApp sees a finishing activity and
        // must not count it.
        DialogActivity finishing = Robolectric.buildActivity(DialogActivity.class).get();
        finishing.finish();
        HezuApplication.addActivityToApp(finishing);
        assertEquals(2, HezuApplication.getActivitiesNumInApp());

        // destroyApp finishes the activities but leaves them registered until their onDestroy
        // runs.
        HezuApplication.destroyApp();
        assertTrue(first.get().isFinishing() && second.get().isFinishing());
        assertEquals(2, HezuApplication.getActivitiesNumInApp());

        first.pause().stop().destroy();
        assertEquals(1, HezuApplication.getActivitiesNumInApp());
        second.pause().stop().destroy();
        assertEquals(0, HezuApplication.getActivitiesNumInApp());
        // With no registered activity left, the app state becomes Destroyed.
        assertEquals(APP_STATE_E.Destroyed, app.getAppState());
    }

    @Test
    public void appIsInFrontWhileAnActivityIsResumedAndBehindOnceAllAreStopped() {
        // Before any activity exists the app counts as behind.
        assertFalse(HezuApplication.isAppGoForeground());
        assertTrue(HezuApplication.isAppGoBackground());

        ActivityController<DialogActivity> screen = Robolectric.buildActivity(DialogActivity.class).setup();
        assertTrue(HezuApplication.isAppGoForeground());
        assertFalse(HezuApplication.isAppGoBackground());

        // Paused but not stopped counts as neither foreground nor background.
        screen.pause();
        assertFalse(HezuApplication.isAppGoForeground());
        assertFalse(HezuApplication.isAppGoBackground());

        screen.stop();
        // Stopping the only activity puts the app behind.
        assertTrue(HezuApplication.isAppGoBackground());
        assertEquals(APP_STATE_E.Background, app.getAppState());

        // Coming back through restart, start and resume brings the app to the front again.
        screen.restart().start().resume();
        assertTrue(HezuApplication.isAppGoForeground());
        assertEquals(APP_STATE_E.Foreground, app.getAppState());
    }
}
