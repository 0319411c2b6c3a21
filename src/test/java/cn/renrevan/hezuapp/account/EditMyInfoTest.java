/*
 * Tests editing one's own profile from the "my info" list. setUp launches the app, logs a new
 * account in and opens "my info" through the Me tab. The edit helper opens an edit screen from a
 * row, applies a change, confirms and hands the result back. The server copy is then checked with
 * user/getinfo. Other tests cover a refused edit, row recycling with a default portrait, and
 * school or job saves while their lists fail to load.
 */
package cn.renrevan.hezuapp.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.Period;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.renrevan.customwheel.widget.WheelView;
import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.ui.activity.EditMyInfoActivity;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.activity.MyInformationActivity;
import cn.renrevan.hezuapp.ui.activity.OthersInfoActivity;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

/** J15: edit each profile field from "my info"; the list shows it and the server holds it. Also the info lists' rows. */
@RunWith(RobolectricTestRunner.class)
public class EditMyInfoTest {
    private MyInformationActivity info;

    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
        HomeActivity home = TestApp.home();
        // The account is logged in only after the home screen exists, because loginNewUser needs a
        // launched app.
        TestApp.loginNewUser();
        // Row 0 of the Me tab's menu opens "my info". next then builds that screen from the
        // started intent.
        TestApp.clickRow((ListView) TestApp.meTab(home).findViewById(R.id.menu_list), 0);
        info = TestApp.next(home);
    }

    @Test
    public void eachEditedFieldShowsInMyInfoAndReachesTheServer() throws Exception {
        // Row positions in "my info" used here are 3 name, 4 sign, 6 sex, 7 birthday, 8 school and
        // 9 job.
        edit(3, e -> ((EditText) e.findViewById(R.id.edit_name_txt)).setText("Lily"));
        assertEquals("Lily", value(3));
        edit(4, e -> ((EditText) e.findViewById(R.id.edit_sign_txt)).setText("quiet and tidy"));
        assertEquals("quiet and tidy", value(4));
        edit(6, e -> e.findViewById(R.id.edit_sex_woman_ll).performClick());
        assertEquals(info.getString(R.string.woman), value(6));
        edit(7, e -> ((DatePicker) e.findViewById(R.id.date_picker)).updateDate(1995, 0, 1));
        // The expected age counts whole years from 1995-01-01 to today. Month 0 passed to
        // updateDate is January.
        int age = Period.between(LocalDate.of(1995, 1, 1), LocalDate.now()).getYears();
        assertEquals(age + info.getString(R.string.age_unit), value(7));
        // Lambdas cannot assign locals, so the wheel labels are returned through this array.
        String[] picked = new String[2];
        edit(8, e -> picked[0] = turnWheel(e, R.id.school_city_wv, R.id.school_txt));
        assertEquals(picked[0], value(8));
        edit(9, e -> picked[1] = turnWheel(e, R.id.job_classify_wv, R.id.job_txt));
        assertEquals(picked[1], value(9));

        String token = UserDBUtil.queryUserById(SharedPreferencesUtil.getLastLoginUserId()).getToken();
        // The pattern requires the fields in this order in the reply, with sex "1" for the woman
        // option.
        String expected = ".*\"name\":\"Lily\".*\"sex\":\"1\".*\"sign\":\"quiet and tidy\".*\"birthday\":\"1995-01-01\".*"
                + "\"job\":\"" + picked[1] + "\".*\"school\":\"" + picked[0] + "\".*";
        // The list can change before the server does, so the reply is polled until it matches or
        // 15 s pass.
        TestApp.waitUntil(() -> {
            try {
                return TestApp.post("user/getinfo", "token=" + token).matches(expected);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void anEditTheServerRefusesIsWrittenBackAndShownAgain() throws Exception {
        User user = UserDBUtil.queryUserById(SharedPreferencesUtil.getLastLoginUserId());
        String name = user.getName();
        // The server rejects this token, so the saved name edit is refused.
        user.setToken("a-token-the-server-no-longer-knows");
        UserDBUtil.updateUser(user);

        // With jobs stopped, the list shows the local edit before the refused request runs.
        // Restarting lets the refusal restore the old name.
        HezuApplication.getJobManager().stop();
        edit(3, e -> ((EditText) e.findViewById(R.id.edit_name_txt)).setText("Lily"));
        assertEquals("Lily", value(3));
        HezuApplication.getJobManager().start();
        TestApp.waitUntil(() -> name.equals(value(3)));
        assertEquals(name, UserDBUtil.queryUserById(SharedPreferencesUtil.getLastLoginUserId()).getName());
    }

    @Test
    public void infoRowsShowTheirValueAfterRecyclingAndAnEmptyPortraitShowsTheDefault() throws Exception {
        ListView list = info.findViewById(R.id.menu_list);
        // The row at position 0 serves as a foreign convertView for the birthday row. A new
        // account has no birthday, so the row should show "-" plus the age unit.
        View separator = list.getAdapter().getView(0, null, list);
        assertEquals("-" + info.getString(R.string.age_unit), recycledValue(list.getAdapter(), separator, 7, list));

        String other = TestApp.newAccount("secret1");
        // Extracts the uid from the login reply, which is expected to hold it as a quoted string
        // of digits.
        String uid = TestApp.post("user/login", "phone=" + other + "&pwd=secret1").replaceAll(".*\"uid\":\"(\\d+)\".*", "$1");
        OthersInfoActivity others = Robolectric.buildActivity(OthersInfoActivity.class,
                new Intent().putExtra("server_user_id", Long.parseLong(uid))).setup().get();
        ListView otherList = others.findViewById(R.id.menu_list);
        // The list's adapter appears only after the other user's info has loaded.
        TestApp.waitUntil(() -> otherList.getAdapter() != null);
        // Row 1 is the portrait row. A new account has no portrait, so the default drawable should
        // be shown.
        View portraitRow = otherList.getAdapter().getView(1, null, otherList);
        ImageView portrait = portraitRow.findViewById(R.id.portrait_img);
        assertEquals(R.drawable.portrait_default, shadowOf(portrait.getDrawable()).getCreatedFromResId());
        assertEquals("-" + info.getString(R.string.age_unit), recycledValue(otherList.getAdapter(), portraitRow, 7, otherList));
    }

    @Test
    public void savingSchoolOrJobWhileItsListFailedToLoadKeepsTheScreenOpen() {
        // Requests now fail, so the school and job lists cannot load. Confirm must then leave the
        // screen open, and cancel closes it.
        TestApp.failRequests(true);
        for (int row : new int[]{8, 9}) {
            TestApp.clickRow((ListView) info.findViewById(R.id.menu_list), row);
            EditMyInfoActivity edit = TestApp.next(info);
            edit.findViewById(R.id.confirm_btn).performClick();
            assertEquals(false, edit.isFinishing());
            edit.findViewById(R.id.cancel_btn).performClick();
            TestApp.returnResult(edit, info);
        }
    }

    private static String recycledValue(Adapter adapter, View recycled, int position, ListView list) {
        // The value must be visible even when the recycled view came from a row that hides it.
        TextView value = adapter.getView(position, recycled, list).findViewById(R.id.item_detail_txt);
        assertEquals(View.VISIBLE, value.getVisibility());
        return value.getText().toString();
    }

    private void edit(int row, Consumer<EditMyInfoActivity> change) {
        TestApp.clickRow((ListView) info.findViewById(R.id.menu_list), row);
        EditMyInfoActivity edit = TestApp.next(info);
        change.accept(edit);
        edit.findViewById(R.id.confirm_btn).performClick();
        // Confirming may finish the screen after async work, so the test waits rather than
        // checking at once.
        TestApp.waitUntil(edit::isFinishing);
        TestApp.returnResult(edit, info);
    }

    /** Waits for the list to fill the left wheel, turns it a few times down to its first entry, drawing the window between turns, and returns the label. */
    private static String turnWheel(EditMyInfoActivity edit, int wheelId, int labelId) {
        WheelView wheel = edit.findViewById(wheelId);
        // A current item above 0 means the wheel has been filled and positioned. Turning from item
        // 2 down to 0, with the window drawn before each turn, makes the label follow the wheel as
        // when a user scrolls.
        TestApp.waitUntil(() -> wheel.getCurrentItem() > 0);
        View window = edit.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int item = 2; item >= 0; item--) {
            window.draw(canvas);
            wheel.setCurrentItem(item);
        }
        return ((TextView) edit.findViewById(labelId)).getText().toString();
    }

    private String value(int row) {
        ListView list = info.findViewById(R.id.menu_list);
        // A null convertView makes the adapter build a fresh row from current data.
        View shown = list.getAdapter().getView(row, null, list);
        return ((TextView) shown.findViewById(R.id.item_detail_txt)).getText().toString();
    }
}
