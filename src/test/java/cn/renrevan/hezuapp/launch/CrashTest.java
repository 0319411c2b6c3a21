/*
 * Raises an uncaught exception on a real background thread and checks what the app's default
 * handler leaves behind: the toast, the log file, the finishing home screen and the recorded
 * process kill.
 */
package cn.renrevan.hezuapp.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

/**
 * J6. The crash handler the splash installs runs its whole path: under the host, HardwareUtil.killApp's
 * Process.killProcess only records the kill (ShadowProcess), so the test JVM lives on and checks it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashTest {
    private Thread.UncaughtExceptionHandler previous;

    @Before
    public void setUp() throws Exception {
        // The app's handler replaces the JVM default, so the one before it is saved here and put
        // back in tearDown; without that, later test classes would run under the app's handler.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        TestApp.prepare();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @Test
    public void uncaughtExceptionShowsNoticeLogsAndEndsTheApp() throws Exception {
        HomeActivity home = TestApp.home();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("crash-test");
        });
        worker.start();
        // Waits up to ten seconds for the worker; the default handler runs on the dying thread
        // before it ends.
        worker.join(10000);

        assertEquals("Orz很抱歉,\"合租\"崩溃了,即将退出.", ShadowToast.getTextOfLatestToast());
        // The handler must write the exception message into this file in the hidden .log folder
        // under the app's root directory.
        File log = new File(SharedPreferencesUtil.getAppRootDirPath(), ".log/hezu_log_uncaughtException.txt");
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("crash-test"));
        assertTrue(home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
