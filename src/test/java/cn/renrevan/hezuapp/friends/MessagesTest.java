/*
 * Tests the message tab of the home screen: its conversation list and the comment list behind
 * comment_rd_btn. setUp keeps the home activity in a field, logs in a fresh user and creates a
 * partner named 小周 on the server. One test records outgoing requests with an OkHttp interceptor to
 * check that opening a comment marks it read. Another pages through 11 comments and checks that a
 * failed load-more is fetched by the next pull.
 */
package cn.renrevan.hezuapp.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.database.Comment;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.network.HezuOkHttpClient;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;
import io.rong.imkit.RongIM;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private HomeActivity home;
    private JSONObject partner;

    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
        home = TestApp.home();
        TestApp.loginNewUser();
        partner = TestApp.login(TestApp.newAccount("secret1"), "secret1");
        TestApp.post("user/update", "token=" + partner.getString("token") + "&item=name&value=小周");
    }

    @Test
    public void messageTabListsTheChatServicesConversations() throws Exception {
        // RongIM.deliver is given the partner's uid. The conversation row is expected to show 小周,
        // the name set on the server, rather than the uid.
        RongIM.deliver(partner.getString("uid"));

        ListView conversations = openMessageTab();
        TestApp.waitUntil(() -> conversations.getChildCount() > 0);
        // Child 0 of this list is itself the TextView that holds the name.
        assertEquals("小周", ((TextView) conversations.getChildAt(0)).getText().toString());
    }

    @Test
    public void commentsOnMyPostsAreListedAndMarkedReadWhenOpened() throws Exception {
        String myToken = UserDBUtil.queryUserById(SharedPreferencesUtil.getLastLoginUserId()).getToken();
        long aid = TestApp.publish(myToken, "武汉", "光谷", 30.5, 114.4, 0);
        // The reply's data.id is the new comment's id, and the read mark sent later must carry
        // that same number as msg_id.
        long cid = new JSONObject(TestApp.post("comment/add", "token=" + partner.getString("token") + "&aid=" + aid
                + "&cid=0&content=还在找吗")).getJSONObject("data").getLong("id");
        // The interceptor can run on the client's threads while the test thread streams the list,
        // so a copy-on-write list lets both use it without locking.
        List<String> sent = new CopyOnWriteArrayList<>();
        // Records each request as its path, then "?", then its form body read as UTF-8, and passes
        // the request on with proceed.
        Interceptor recorder = chain -> {
            Buffer body = new Buffer();
            chain.request().body().writeTo(body);
            sent.add(chain.request().url().getPath() + "?" + body.readUtf8());
            return chain.proceed(chain.request());
        };
        OkHttpClient client = HezuOkHttpClient.getInstance().getOkHttpClient();
        // The client is the app's shared instance, so the recorder is removed in finally;
        // otherwise it would keep recording in later tests.
        client.interceptors().add(recorder);
        try {
            openMessageTab();
            home.findViewById(R.id.comment_rd_btn).performClick();
            TestApp.waitUntil(() -> home.findViewById(R.id.comment_list_view) != null);
            ListView list = ((PullToRefreshListView) home.findViewById(R.id.comment_list_view)).getRefreshableView();
            TestApp.waitUntil(() -> list.getChildCount() > 1);
            View row = list.getChildAt(1);
            assertEquals("小周 评论了你的帖子", ((TextView) row.findViewById(R.id.comment_title_txt)).getText().toString());
            assertEquals("还在找吗", ((TextView) row.findViewById(R.id.comment_content_txt)).getText().toString());

            row.performClick();
            Intent detail = shadowOf(home).getNextStartedActivity();
            assertEquals(aid, detail.getLongExtra("server_article_id", -1));
            // Opening the row must also send /msg/setread with the comment's id as msg_id, which
            // may happen after the detail activity starts.
            TestApp.waitUntil(() -> sent.stream().anyMatch(s -> s.startsWith("/msg/setread?") && s.contains("msg_id=" + cid)));
        } finally {
            client.interceptors().remove(recorder);
        }
    }

    @Test
    public void aFailedLoadMoreOfCommentsIsAskedForAgainByTheNextPull() throws Exception {
        String myToken = UserDBUtil.queryUserById(SharedPreferencesUtil.getLastLoginUserId()).getToken();
        long aid = TestApp.publish(myToken, "武汉", "楚河汉街", 30.5, 114.3, 0);
        // Eleven comments, 第0条 to 第10条, one more than a page of 10.
        for (int i = 0; i < 11; i++) {
            TestApp.post("comment/add", "token=" + partner.getString("token") + "&aid=" + aid + "&cid=0&content=第" + i + "条");
        }
        openMessageTab();
        home.findViewById(R.id.comment_rd_btn).performClick();
        TestApp.waitUntil(() -> home.findViewById(R.id.comment_list_view) != null);
        PullToRefreshListView comments = home.findViewById(R.id.comment_list_view);
        ListAdapter rows = ((HeaderViewListAdapter) comments.getRefreshableView().getAdapter()).getWrappedAdapter();
        TestApp.waitUntil(() -> rows.getCount() == 10);

        TestApp.failRequests(true);
        TestApp.pull(comments, false);
        // String.valueOf turns the toast's CharSequence into a String, since String.equals is
        // false for any other CharSequence even with the same text. Before any toast it gives
        // "null", which simply fails the match.
        TestApp.waitUntil(() -> home.getString(R.string.load_fail).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        TestApp.failRequests(false);
        TestApp.pull(comments, false);
        TestApp.waitUntil(() -> !comments.isRefreshing());
        assertEquals(11, rows.getCount());
        // Index 10, the last row, holds 第0条, the first comment written. The list runs newest
        // first, so the oldest comment arrives with the second page.
        assertEquals("第0条", ((Comment) rows.getItem(10)).getContent());
    }

    private ListView openMessageTab() {
        home.findViewById(R.id.message_tab).performClick();
        // The wait holds until android.R.id.list both exists and is shown, so callers never get a
        // list that is attached but hidden.
        TestApp.waitUntil(() -> home.findViewById(android.R.id.list) != null && home.findViewById(android.R.id.list).isShown());
        return (ListView) home.findViewById(android.R.id.list);
    }
}
