/*
 * Drives the post detail screen to check that a new comment and a reply to a comment show in the
 * comment list at once and also reach the server. Setup logs in a fresh user, creates a second
 * user Bob, gives Bob a post with one comment he added on the server, then opens that post and
 * waits for its single row, so every test starts from one known row. Rows are read back by
 * building views from the list's adapter, and the server is checked by searching the raw text of
 * the post's first comment page.
 */
package cn.renrevan.hezuapp.post;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.ui.activity.OthersInfoActivity;
import cn.renrevan.hezuapp.ui.activity.PostDetailActivity;

/** J21: comment on a post and reply to a comment from the post's detail page. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    /**
     * Bob's credentials from TestApp.newUser; element 0 is sent as his token for both his post and
     * his comment.
     */
    private String[] bob;
    /**
     * Server id of Bob's post, used both to open the detail screen and to query its comments.
     */
    private long aid;
    private PostDetailActivity detail;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
        TestApp.home();
        TestApp.loginNewUser();
        bob = TestApp.newUser("Bob");
        aid = TestApp.newPost(bob[0], "Pudong", "");
        // Bob's comment is added on the server before the screen opens, so the first load has
        // exactly one row and the reply test has a row to reply to.
        TestApp.post("comment/add", "token=" + bob[0] + "&aid=" + aid + "&cid=0&content=Still free?");
        detail = TestApp.openPost(aid);
        list = detail.findViewById(R.id.comment_list_view);
        // Without this wait the tests would race the asynchronous first load; once it passes, row
        // 0 is Bob's comment.
        TestApp.waitUntil(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void commentShowsAtOnceAndIsOnTheServer() throws Exception {
        // The padded text also checks trimming: the row must show the words without the
        // surrounding spaces.
        send(null, "  Is it quiet?  ");
        // Row 0 is read right after the tap, before the server is awaited, so the new comment must
        // be shown locally and placed at the top.
        assertEquals("Is it quiet?", content(0).getText().toString());
        TestApp.waitUntil(() -> serverComments().contains("Is it quiet?"));
        // Two rows means Bob's comment plus the new one, with no second copy added when the
        // server's answer arrives.
        assertEquals(2, list.getAdapter().getCount());
    }

    /** Issue 9 item 3 and issue 12 item 3: the reply-to name in a reply just sent opens that profile, before and after the server's answer. */
    @Test
    public void replyJustSentShowsAndItsReplyToNameOpensTheProfile() throws Exception {
        // Replying through row 0 targets Bob's comment, so the row's text is the reply-to prefix
        // and Bob's name followed by the typed text.
        send(row(0), "Yes, from May");
        assertEquals("回复Bob：Yes, from May", content(0).getText().toString());
        // This first check runs against the locally added row, before the server has answered.
        openReplyToProfile();
        // A job count of zero means the queued background work has finished, so the second check
        // sees the row as it stands after the server's answer.
        TestApp.waitUntil(() -> serverComments().contains("Yes, from May") && HezuApplication.getJobManager().count() == 0);
        openReplyToProfile();
    }

    private void openReplyToProfile() {
        // The row is rebuilt from the adapter on each call, so the span is taken from the current
        // data. Clicking the first clickable span, which is the reply-to name, must start the
        // profile screen.
        TextView reply = content(0);
        ((Spanned) reply.getText()).getSpans(0, reply.length(), ClickableSpan.class)[0].onClick(reply);
        // TestApp.next returns the activity that the detail screen started.
        OthersInfoActivity profile = TestApp.next(detail);
        TextView title = profile.findViewById(R.id.topbar_title_txt);
        // The title turns to Bob only once the profile has loaded, which shows that the link
        // carried Bob's identity and not the replier's.
        TestApp.waitUntil(() -> "Bob".contentEquals(title.getText()));
    }

    /** Opens the input through the comment button (null) or a row's reply text, types and sends. */
    private void send(View replyToRow, String text) {
        (replyToRow == null ? detail.findViewById(R.id.comment_btn) : replyToRow.findViewById(R.id.reply_txt)).performClick();
        EditText input = detail.findViewById(R.id.input_txt);
        input.setText(text);
        // Whether this sends a new comment or a reply depends on which control opened the input
        // above.
        detail.findViewById(R.id.send_btn).performClick();
    }

    /**
     * Passing null as the convert view builds a fresh view each call, so it reflects the adapter's
     * data now rather than a view already on screen.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private TextView content(int position) {
        return row(position).findViewById(R.id.content_txt);
    }

    /**
     * Returns the server's raw response text, which the tests only search for a substring; the
     * checked exception is wrapped so this can be called inside waitUntil lambdas.
     */
    private String serverComments() {
        try {
            return TestApp.post("comment/list", "aid=" + aid + "&page=1");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
