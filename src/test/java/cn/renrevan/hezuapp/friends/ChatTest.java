/*
 * Tests private chat with another user. setUp opens the home screen, logs in a fresh user, creates
 * and logs in a partner account and names it 阿明 on the server. openChatFromPartnersPost publishes
 * a post as the partner, opens it and taps its chat button, which must store a chat-service token
 * before PrivateChatActivity opens. The chat's more menu then adds and removes the partner as a
 * friend and opens the profile, each step checked against the server's friends/isfriend answer.
 * The third test runs the token and friendship jobs directly and catches their events through the
 * two onEventMainThread methods.
 */
package cn.renrevan.hezuapp.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.events.GetChatTokenEvent;
import cn.renrevan.hezuapp.events.GetIsFriendEvent;
import cn.renrevan.hezuapp.jobs.GetChatTokenJob;
import cn.renrevan.hezuapp.jobs.GetIsFriendJob;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.ui.activity.OthersInfoActivity;
import cn.renrevan.hezuapp.ui.activity.PostDetailActivity;
import cn.renrevan.hezuapp.ui.activity.PrivateChatActivity;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private JSONObject partner;
    /**
     * Set by EventBus from the job's reply and null until then, which the third test polls for.
     */
    private GetChatTokenEvent chatToken;
    private GetIsFriendEvent isFriend;

    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
        TestApp.home();
        TestApp.loginNewUser();
        // TestApp.login returns JSON whose token and uid the tests use for server calls and for
        // checking the profile extra.
        partner = TestApp.login(TestApp.newAccount("secret1"), "secret1");
        TestApp.post("user/update", "token=" + partner.getString("token") + "&item=name&value=阿明");
    }

    @Test
    public void chatFromAPostConnectsFirstAndOpensWithTheAuthor() throws Exception {
        PrivateChatActivity chat = openChatFromPartnersPost();
        assertEquals("与阿明聊天", ((TextView) chat.findViewById(R.id.topbar_title_txt)).getText().toString());
    }

    @Test
    public void inAChatThePartnerIsAddedRemovedAndViewed() throws Exception {
        PrivateChatActivity chat = openChatFromPartnersPost();
        String isFriend = "friends/isfriend";
        // The form is built from the viewer's own token, read from the local user store for the
        // last user who logged in. It is used to ask the server directly whether the partner is a
        // friend.
        String form = "token=" + UserDBUtil.queryUserById(SharedPreferencesUtil.getLastLoginUserId()).getToken()
                + "&uid=" + partner.getString("uid");

        ListView menu = showMore(chat);
        // The first menu item follows the friendship: "加为好友" while they are not friends, "删除好友"
        // once added. The popup is reopened each time so the label is read fresh.
        assertEquals("加为好友", menuLabel(menu));
        shadowOf(menu).performItemClick(0);
        TestApp.waitUntil(() -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server answers isFriend as the string "1" or "0", not as a boolean.
        assertEquals("1", new JSONObject(TestApp.post(isFriend, form)).getJSONObject("data").getString("isFriend"));

        menu = showMore(chat);
        assertEquals("删除好友", menuLabel(menu));
        shadowOf(menu).performItemClick(0);
        TestApp.waitUntil(() -> "已删除好友".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", new JSONObject(TestApp.post(isFriend, form)).getJSONObject("data").getString("isFriend"));

        shadowOf(showMore(chat)).performItemClick(1);
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(OthersInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(partner.getLong("uid"), profile.getLongExtra("server_user_id", -1));
    }

    /**
     * EventBus finds these methods by name once the test registers itself, which only the third
     * test does.
     */
    public void onEventMainThread(GetChatTokenEvent event) {
        chatToken = event;
    }

    public void onEventMainThread(GetIsFriendEvent event) {
        isFriend = event;
    }

    @Test
    public void aChatTokenFetchedIsToldAndARefusedFriendshipLookupToo() throws Exception {
        EventBus.getDefault().register(this);
        String token = UserDBUtil.queryUserById(SharedPreferencesUtil.getLastLoginUserId()).getToken();
        HezuApplication.getJobManager().addJobInBackground(new GetChatTokenJob(token, UUID.randomUUID().toString()));
        TestApp.waitUntil(() -> chatToken != null);
        assertTrue(chatToken.isSuccess());
        // A successful token fetch also stores the chat-service token in shared preferences.
        assertFalse(TextUtils.isEmpty(SharedPreferencesUtil.getRongCloudToken()));

        HezuApplication.getJobManager().addJobInBackground(
                new GetIsFriendJob("a-token-the-server-no-longer-knows", partner.getLong("uid"), null));
        TestApp.waitUntil(() -> isFriend != null);
        assertFalse(isFriend.isSuccess());
        assertEquals("请先登录", isFriend.getMsg());
    }

    /** Opens the partner's post, as a post list does, and taps its chat button. */
    private PrivateChatActivity openChatFromPartnersPost() throws Exception {
        long aid = TestApp.publish(partner.getString("token"), "成都", "春熙路", 30.657, 104.08, 0);
        PostDetailActivity detail = TestApp.openPost(aid);
        // Waiting on the detail text makes sure the post has loaded before its chat button is
        // tapped.
        TestApp.waitUntil(() -> "房源在春熙路附近，求合租".equals(((TextView) detail.findViewById(R.id.detail_txt)).getText().toString()));
        detail.findViewById(R.id.private_chat_btn).performClick();
        // The chat opens only after the chat-service token is stored, so this wait comes before
        // next.
        TestApp.waitUntil(() -> !TextUtils.isEmpty(SharedPreferencesUtil.getRongCloudToken()));
        PrivateChatActivity chat = TestApp.next(detail);
        // Jobs queued while the chat opens must finish first, so the test acts only on a settled
        // chat screen.
        TestApp.waitUntil(() -> HezuApplication.getJobManager().count() == 0);
        return chat;
    }

    /**
     * Taps the more button and returns the list inside the popup it opened, the application's
     * newest popup window.
     */
    private static ListView showMore(PrivateChatActivity chat) {
        chat.findViewById(R.id.more_btn).performClick();
        PopupWindow window = shadowOf(chat.getApplication()).getLatestPopupWindow();
        return (ListView) window.getContentView().findViewById(R.id.list_view);
    }

    /**
     * Builds the view for position 0 straight from the adapter, so the label can be read without
     * the popup list having laid out its rows.
     */
    private static String menuLabel(ListView menu) {
        return ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.item_txt)).getText().toString();
    }
}
