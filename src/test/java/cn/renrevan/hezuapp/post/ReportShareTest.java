/*
 * Tests the report and share rows of a post's more menu, as seen by a viewer of another user's
 * post. setUp prepares the app, opens home and creates a user Bob, whose first returned value is
 * passed as the poster to newPost and upload. open() waits until the post body is visible, and
 * moreMenu() then clicks a row of the popup menu: row 2 reports, row 0 opens the share window. The
 * share test also uploads a photo first, so the shared image can be checked against the cached
 * thumbnail.
 */
package cn.renrevan.hezuapp.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.ui.activity.PostDetailActivity;
import cn.renrevan.hezuapp.utilities.StringUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/** J23: report a post; J24: share a post, both from the detail's more menu. */
@RunWith(RobolectricTestRunner.class)
public class ReportShareTest {
    /**
     * Holds what newUser returns for Bob; only element 0 is used, as the poster passed to newPost
     * and upload.
     */
    private String[] bob;

    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
        TestApp.home();
        bob = TestApp.newUser("Bob");
    }

    @Test
    public void reportDialogSendsTheReason() throws Exception {
        PostDetailActivity detail = open(TestApp.newPost(bob[0], "Hongkou", ""));
        moreMenu(detail, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.report_reason_txt)).setText("  Fake photos  ");
        dialog.findViewById(R.id.submit_btn).performClick();
        assertTrue(!dialog.isShowing());
        TestApp.waitUntil(() -> detail.getString(R.string.report_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void shareWindowSharesTitleTextLinkAndImage() throws Exception {
        // The upload reply carries a "sm" and a "mid" value: "mid" is attached to the post, and
        // "sm" names the thumbnail whose cached file must become the shared image.
        JSONObject photo = TestApp.upload("article/imgup", bob[0]);
        String thumb = photo.getString("sm");
        long aid = TestApp.newPost(bob[0], "Hongkou", photo.getString("mid"));
        PostDetailActivity detail = open(aid);
        // Sharing must not start until the thumbnail exists in the image cache on disk, because
        // the share's image path is compared with that cached path.
        TestApp.waitUntil(() -> StringUtil.getCachedImagePath(thumb) != null && new File(StringUtil.getCachedImagePath(thumb)).exists());
        moreMenu(detail, 0);
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.platform_grid);
        // Position 0 of the platform grid is WeChat. The wait then lets any dialog shown during
        // sharing close, or passes if none was shown.
        grid.performItemClick(null, 0, 0);
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        assertEquals("Wechat", ShareSDK.getLastSharePlatform());
        Platform.ShareParams params = ShareSDK.getLastShareParams();
        // The title is expected to be empty, while the text is built from the poster's name and
        // the post's place.
        assertEquals("", params.getTitle());
        assertEquals("Bob 在Hongkou附近求合租，快来看看吧！", params.getText());
        assertEquals("http://server.example/index/article?aid=" + aid + "&plat=android", params.getUrl());
        assertEquals(StringUtil.getCachedImagePath(thumb), params.getImagePath());
    }

    /**
     * Opens the post by server id and returns only once post_ll is visible, i.e. once the post has
     * loaded.
     */
    private static PostDetailActivity open(long aid) {
        PostDetailActivity detail = TestApp.openPost(aid);
        TestApp.waitUntil(() -> detail.findViewById(R.id.post_ll).getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * The row index is passed as both position and id to the popup menu's list.
     */
    private static void moreMenu(PostDetailActivity detail, int row) {
        detail.findViewById(R.id.more_btn).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.list_view);
        menu.performItemClick(null, row, row);
    }
}
