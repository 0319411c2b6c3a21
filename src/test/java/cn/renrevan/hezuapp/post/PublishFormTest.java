/*
 * Checks the publish form's rules: each missing or short input stops publishing with its own
 * toast, a camera result with no photo leaves the image slot empty, no network stops adding a
 * photo at once, and the dates keep their order and bounds. Setup opens the home screen, logs in a
 * fresh user and taps the publish tab, so every test starts on a new empty form. Toasts are read
 * through tapPublish and toast, and date pickers through the latest dialog.
 */
package cn.renrevan.hezuapp.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.activity.PublishPostActivity;

/** The publish form's rules (J27): the input checks, a failed photo and the date bounds. */
@RunWith(RobolectricTestRunner.class)
public class PublishFormTest {
    /**
     * The form opened in setup; each test gets a new one.
     */
    private PublishPostActivity publish;

    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
        HomeActivity home = TestApp.home();
        TestApp.loginNewUser();
        home.findViewById(R.id.publish_tab).performClick();
        publish = TestApp.next(home);
    }

    @Test
    public void eachMissingInputShowsItsMessageAndNothingIsPublished() {
        EditText place = publish.findViewById(R.id.auto_complete_loc_txt);
        EditText detail = publish.findViewById(R.id.detail_txt);
        // tapPublish clears earlier toasts first, so the result is only the toast from this tap,
        // or null if none.
        assertEquals(publish.getString(R.string.location_empty_hint), tapPublish());
        // Text of only spaces counts as empty.
        place.setText("  ");
        assertEquals(publish.getString(R.string.location_empty_hint), tapPublish());
        place.setText("Anywhere");
        detail.setText("   ");
        assertEquals(publish.getString(R.string.detail_empty_hint), tapPublish());
        // Nine characters is rejected as too short, while the ten-character text below passes, so
        // ten is the least accepted.
        detail.setText("Too short");
        assertEquals(publish.getString(R.string.detail_too_short_hint), tapPublish());
        detail.setText("Ten chars!");
        // With both texts accepted, the remaining rule is that an image is needed.
        assertEquals(publish.getString(R.string.upload_image_tip), tapPublish());

        GridView grid = publish.findViewById(R.id.images_grid);
        // Tapping the first image slot opens a dialog, and its first item starts the camera.
        grid.performItemClick(null, 0, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        Intent camera = shadowOf(publish).getNextStartedActivity();
        shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null); // the camera wrote no photo
        TestApp.waitUntil(() -> publish.getString(R.string.upload_fail).equals(toast()));
        // The failed upload must leave the first slot empty.
        assertNull(grid.getAdapter().getItem(0));

        // Without an active network, tapping the slot must only show network_error.
        shadowOf((ConnectivityManager) publish.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Reset so that a null latest dialog proves no dialog opened.
        ShadowDialog.reset();
        grid.performItemClick(null, 0, 0);
        assertEquals(publish.getString(R.string.network_error), toast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(publish).peekNextStartedActivity());
    }

    @Test
    public void laterFromDatePushesToDateAndBoundsItsPicker() {
        // The host's framework clock stands still near 1970; as on a device, the picker, made after the app
        // reads "now" for its lower bound, must see a later time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 1000);
        // Forty days ahead, inside the picker's range.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_YEAR, 40);
        publish.findViewById(R.id.from_date_txt).performClick();
        picker().updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        assertEquals(String.format("%tF", from), text(R.id.from_date_txt));
        // Setting the from date moves the to date to the next day.
        from.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(String.format("%tF", from), text(R.id.to_date_txt));

        publish.findViewById(R.id.to_date_txt).performClick();
        // The to-date picker must start at that next day and reach more than a year beyond it.
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(picker().getMinDate());
        assertEquals(String.format("%tF", from), String.format("%tF", min));
        // 365L keeps the product in long: 365 × 86,400,000 is 31,536,000,000, too large for int.
        assertTrue(picker().getMaxDate() > from.getTimeInMillis() + 365L * 86400000L);
    }

    private String tapPublish() {
        ShadowToast.reset();
        publish.findViewById(R.id.publish_btn).performClick();
        return toast();
    }

    private static String toast() {
        // Toast text may be null when no toast was shown; keeping null lets tests assert that.
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    private static DatePicker picker() {
        // The date picker inside the most recently shown dialog.
        return ShadowDialog.getLatestDialog().findViewById(R.id.datePicker);
    }

    private String text(int id) {
        return ((TextView) publish.findViewById(id)).getText().toString();
    }
}
