package cn.renrevan.hezuapp.post;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.ui.activity.PostDetailActivity;
import cn.renrevan.hezuapp.utilities.StringUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/** J23: report a post; J24: share a post, both from the detail's more menu. */
@RunWith(RobolectricTestRunner.class)
public class ReportShareTest {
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
        JSONObject photo = new JSONObject(upload(bob[0])).getJSONObject("data");
        String thumb = photo.getString("sm");
        long aid = TestApp.newPost(bob[0], "Hongkou", photo.getString("mid"));
        PostDetailActivity detail = open(aid);
        TestApp.waitUntil(() -> StringUtil.getCachedImagePath(thumb) != null && new File(StringUtil.getCachedImagePath(thumb)).exists());
        moreMenu(detail, 0);
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.platform_grid);
        grid.performItemClick(null, 0, 0);
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        assertEquals("Wechat", ShareSDK.getLastSharePlatform());
        Platform.ShareParams params = ShareSDK.getLastShareParams();
        assertEquals("", params.getTitle());
        assertEquals("Bob 在Hongkou附近求合租，快来看看吧！", params.getText());
        assertEquals("http://server.example/index/article?aid=" + aid + "&plat=android", params.getUrl());
        assertEquals(StringUtil.getCachedImagePath(thumb), params.getImagePath());
    }

    private static PostDetailActivity open(long aid) {
        PostDetailActivity detail = TestApp.openPost(aid);
        TestApp.waitUntil(() -> detail.findViewById(R.id.post_ll).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static void moreMenu(PostDetailActivity detail, int row) {
        detail.findViewById(R.id.more_btn).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.list_view);
        menu.performItemClick(null, row, row);
    }

    /** Uploads a post photo of that user as the app's upload job does; returns the server's reply. */
    private static String upload(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://server.example/article/imgup").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        c.getOutputStream().write(("--b\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token
                + "\r\n--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\".capture.jpg\"\r\n\r\nJPEG\r\n--b--\r\n")
                .getBytes(UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }
}
