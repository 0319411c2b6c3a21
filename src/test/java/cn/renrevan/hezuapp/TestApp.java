/*
 * Test-side helpers for driving the app as its host would. prepare must run first. It starts the
 * stub server and clears the statics a previous test in the same sandbox left behind. launch and
 * next build activities from the intents the app actually started, and waitUntil is the single way
 * tests let background jobs and the main looper progress together. The remaining helpers create
 * accounts, posts and uploads directly on the stub server over HTTP, then open screens or fake
 * user input against that data.
 */
package cn.renrevan.hezuapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ScrollView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.City;
import cn.renrevan.hezuapp.database.HezuDBHelper;
import cn.renrevan.hezuapp.events.LoginEvent;
import cn.renrevan.hezuapp.jobs.LoginJob;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.activity.PostDetailActivity;
import cn.renrevan.hezuapp.ui.activity.StartupActivity;
import cn.renrevan.hezuapp.ui.fragment.OneSelfFragment;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.pulltorefreshlib.PullToRefreshBase;
import com.baidu.location.LocationClient;
import de.greenrobot.event.EventBus;

/**
 * Test support: runs the app the way its host does. Starts the backend's replacement, mounts the storage,
 * clears what the previous test left in the app's static state, launches the launcher activity, lets the
 * splash finish, and waits for jobs while the main looper runs.
 */
public final class TestApp {
    private TestApp() {
    }

    /** Readies the host for a new test; call it first. */
    public static void prepare() throws Exception {
        // The stub server is started before anything the app launches can send a request.
        StubServerRule.ensureStarted();
        // Code that checks external storage then sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Static fields survive between tests in a reused sandbox. Dropping these singletons keeps
        // the previous test's database helper and default EventBus from leaking into this one.
        setStatic(HezuDBHelper.class, "instanceRef", null);
        setStatic(EventBus.class, "defaultInstance", null);
        HezuApplication.getActivitiesInApp().clear();
        LocationClient.clearFix();
    }

    /** Launches the manifest's launcher activity and returns the activity the splash leads to. */
    public static Activity launch() {
        // The manifest's launcher intent is used, so the activity started is whatever the app
        // declares as its entry point.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
        // Moves the main looper's fake clock 3 s ahead so work the splash posted with a delay runs
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(startup);
    }

    /** Launches the app and returns its home screen. */
    public static HomeActivity home() {
        return (HomeActivity) launch();
    }

    /**
     * Builds and shows the activity that the given one started last. A finished one is destroyed then, as the
     * host does, so that its timers stop.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started activity. If none was started, the null intent fails on the following line.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The cast is unchecked. A caller expecting a different type gets ClassCastException
            // where it uses the result.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T shown = Robolectric.buildActivity(type, intent).setup().get();
            if (from.isFinishing()) {
                // Without this, a finishing activity would stay alive under Robolectric.
                new Instrumentation().callActivityOnDestroy(from);
            }
            return shown;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (jobs run on their own threads), at most 15 s. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is real time, since jobs run on real threads.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each round runs 50 ms of main-looper work in fake time, then sleeps 20 ms of real
            // time so job threads can advance. The condition is checked before every round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One final idle runs whatever the last step posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers a new account on the server (with the SMS code it sent) and returns its phone. */
    public static String newAccount(String password) throws Exception {
        // Builds "139" plus eight digits from a random hash. For example, a hash of 123456789
        // gives 23456789 and the phone 13923456789.
        String phone = "139" + String.format("%08d", Math.abs(UUID.randomUUID().hashCode()) % 100000000);
        post("user/getauthcode", "phone=" + phone);
        long end = System.currentTimeMillis() + 5000;
        // The code arrives through the server's output and StubServerRule's reader thread, so it
        // is polled for up to 5 s.
        while (StubServerRule.smsCode(phone) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        post("user/reg", "phone=" + phone + "&pwd=" + password + "&authcode=" + StubServerRule.smsCode(phone));
        return phone;
    }

    /** Logs a new account in through the app's own login job, as the login screen does; the app must be launched. */
    public static String loginNewUser() throws Exception {
        String phone = newAccount("secret1");
        LoginWaiter subscriber = new LoginWaiter();
        // The subscriber is registered before the job is queued, so the login event cannot be
        // missed.
        EventBus.getDefault().register(subscriber);
        HezuApplication.getJobManager().addJobInBackground(new LoginJob(phone, "secret1", UUID.randomUUID().toString()));
        // Main-thread subscribers are called through the looper, which waitUntil runs.
        waitUntil(() -> subscriber.result != null);
        EventBus.getDefault().unregister(subscriber);
        return phone;
    }

    /** EventBus calls subscribers by reflection, so the subscriber's class must be public. */
    public static class LoginWaiter {
        volatile LoginEvent result;

        public void onEventMainThread(LoginEvent event) {
            result = event;
        }
    }

    /** Logs the account in on the server alone and returns the reply's data (token, uid). */
    public static JSONObject login(String phone, String password) throws Exception {
        // The reply is expected to wrap its payload in a "data" object.
        return new JSONObject(post("user/login", "phone=" + phone + "&pwd=" + password)).getJSONObject("data");
    }

    /** A new account logged in on the server under the given name; returns {token, uid}. */
    public static String[] newUser(String name) throws Exception {
        JSONObject data = login(newAccount("secret1"), "secret1");
        post("user/update", "token=" + data.getString("token") + "&item=name&value=" + name);
        return new String[]{data.getString("token"), data.getString("uid")};
    }

    /** Publishes a post of the token's user in the app's current city, with the uploaded photo ids; returns its aid. */
    public static long newPost(String token, String place, String photos) throws Exception {
        // The current city's name and coordinates serve as both the place's location and the
        // post's location.
        City c = SharedPreferencesUtil.getCurrentCity();
        return publish(token, c.getName(), place, c.getLat(), c.getLng(), photos);
    }

    /** Opens a post's detail page as a post list row does. */
    public static PostDetailActivity openPost(long aid) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                .putExtra(PostDetailActivity.EXTRA_KEY_SERVER_ARTICLE_ID, aid);
        return Robolectric.buildActivity(PostDetailActivity.class, open).setup().get();
    }

    /** Sends a form to the server as the app's HTTP clients do and returns the reply. */
    public static String post(String path, String form) throws Exception {
        // server.example reaches the stub server through the hosts file.
        HttpURLConnection c = (HttpURLConnection) new URL("http://server.example/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the reply sends the request. getInputStream throws IOException for an error
        // status, so a refused call fails the test here.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Opens the Me tab of the home screen and returns its view. */
    public static View meTab(HomeActivity home) {
        home.findViewById(R.id.oneself_tab).performClick();
        waitUntil(() -> {
            Fragment f = home.getSupportFragmentManager().findFragmentByTag(OneSelfFragment.class.getSimpleName());
            return f != null && f.isVisible();
        });
        // The fragment is looked up by its class's simple name, as in the wait above.
        return home.getSupportFragmentManager().findFragmentByTag(OneSelfFragment.class.getSimpleName()).getView();
    }

    /** Taps a row of a list as the user does. */
    public static void clickRow(ListView list, int position) {
        // getChildAt takes an index among the visible children, so the row must be on screen or
        // row is null.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Hands the result of a finished activity back to the activity that started it and destroys the finished one, as the host does. */
    public static void returnResult(Activity finished, Activity caller) {
        // The finished activity's own intent identifies which request the result answers.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        new Instrumentation().callActivityOnDestroy(finished);
    }

    /** Logs a new account in on the server and returns its token. */
    public static String newToken() throws Exception {
        return login(newAccount("secret1"), "secret1").getString("token");
    }

    /** Publishes a post on the server as the app's publish job does, with the given number of uploaded photos; returns its aid. */
    public static long publish(String token, String city, String place, double lat, double lng, int photos) throws Exception {
        StringBuilder mids = new StringBuilder();
        for (int i = 0; i < photos; i++) {
            // IDs are joined with commas, with no comma before the first. Two photos give
            // "midA,midB".
            mids.append(i == 0 ? "" : ",").append(upload("article/imgup", token).getString("mid"));
        }
        return publish(token, city, place, lat, lng, mids.toString());
    }

    /** Publishes a post on the server with the given uploaded photo ids; returns its aid. */
    public static long publish(String token, String city, String place, double lat, double lng, String mids) throws Exception {
        String e = "UTF-8";
        // Text fields are URL-encoded as UTF-8. The token, the numbers and the ID list go in as
        // they are.
        String reply = post("article/post", "token=" + token + "&city=" + URLEncoder.encode(city, e) + "&place="
                + URLEncoder.encode(place, e) + "&place_lat=" + lat + "&place_lng=" + lng + "&detail="
                + URLEncoder.encode("房源在" + place + "附近，求合租", e) + "&post_place=" + URLEncoder.encode(city, e)
                + "&post_lat=" + lat + "&post_lng=" + lng + "&begin_date=&end_date=&photos=" + mids);
        // The aid is read as an int and widened to long.
        return new JSONObject(reply).getJSONObject("data").getInt("aid");
    }

    /** Uploads a small JPEG as the multipart field "file" with the token, as the app's upload jobs do; returns data. */
    public static JSONObject upload(String path, String token) throws Exception {
        // TYPE_INT_RGB has no alpha channel, which the JPEG writer needs. The new image is all
        // black.
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", jpeg);
        // A random boundary will not appear inside the image bytes.
        String b = "----hezu" + UUID.randomUUID();
        HttpURLConnection c = (HttpURLConnection) new URL("http://server.example/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        OutputStream out = c.getOutputStream();
        // The body has the token part, then the file part's headers. The JPEG bytes follow, and
        // the closing boundary with its trailing "--" ends the body.
        out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n--" + b
                + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        out.write(jpeg.toByteArray());
        out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    /**
     * Scrolls a pull-to-refresh view's content to its start (or end) and drags it down at its top (or up at its
     * bottom) with the finger as a user does, 100dp of travel, then releases.
     */
    public static void pull(PullToRefreshBase<?> view, boolean down) {
        View inner = view.getRefreshableView();
        // A ListView is scrolled by position. Any other refreshable view is treated as a
        // ScrollView and scrolled to its first child's height.
        if (inner instanceof ListView) {
            ((ListView) inner).smoothScrollToPosition(down ? 0 : ((ListView) inner).getCount() - 1);
        } else {
            inner.scrollTo(0, down ? 0 : ((ScrollView) inner).getChildAt(0).getHeight());
        }
        // One second of looper time lets the smooth scroll finish before the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The finger lands at mid-width, 20 px in from the top for a pull down or from the bottom
        // for a pull up.
        float x = view.getWidth() / 2f, y = down ? 20 : view.getHeight() - 20;
        // 100 dp in pixels, signed by direction. At density 2 this is 200, or -200 for a pull up.
        float step = (down ? 1 : -1) * 100 * view.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, a short move, a full move, then release where the finger stopped. Pulling down
        // from y 20 with step 200 gives 20, 60, 220, 220.
        float[] ys = {y, y + step / 5, y + step, y + step};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // All four events share the down time t and are 20 ms apart. Each one is recycled once
            // dispatched.
            MotionEvent ev = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
            view.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        // setAccessible lets private static fields be set. null stands for "no instance" on a
        // static field.
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Typing on until nothing matches closes the dropdown; deleting back shows the matches again. The box and its
     * window are first shown and focused, as when a user types on a device; only then does the box reopen its dropdown.
     */
    public static void typePastTheSuggestionsAndBack(AutoCompleteTextView box, String text) {
        // Precondition: suggestions must already be showing before typing.
        if (!box.isPopupShowing()) {
            throw new AssertionError("no suggestions shown");
        }
        box.getViewRootImpl().dispatchAppVisibility(true);
        box.getViewRootImpl().windowFocusChanged(true);
        box.requestFocus();
        // The number of matches before typing is kept, so the reopened dropdown can be checked
        // against it.
        int count = box.getAdapter().getCount();
        box.setText(text + "东");
        // One extra character makes the text match nothing, which should close the dropdown.
        waitUntil(() -> !box.isPopupShowing());
        box.setText(text);
        // Restoring the text must reopen the dropdown with the same number of matches.
        waitUntil(() -> box.isPopupShowing() && box.getAdapter().getCount() == count);
    }

    /**
     * Points the app's requests at a path the server does not serve, so each one fails as when the server is down,
     * or back at the server.
     */
    public static void failRequests(boolean fail) {
        // Both URLs end with "/", as the app's request paths are appended to them.
        SharedPreferencesUtil.setServerUrl(fail ? "http://server.example/unserved/" : "http://server.example/");
    }
}
