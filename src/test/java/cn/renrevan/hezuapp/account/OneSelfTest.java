/*
 * Checks the Me tab's profile summary and the background and portrait picture flows against the
 * server, with native graphics so drawn pixels can be read. The profile test writes fields
 * straight to the server and waits for the tab to show them. The picture tests click a source row
 * in the latest dialog and answer the album or camera intent that starts. They then answer the
 * crop intent that follows by writing a solid-coloured JPEG where it asks. Finally they wait for
 * the view to show that colour and ask the server whether it now holds a URL. The last test draws
 * CircularImageView off-screen and reads single pixels.
 */
package cn.renrevan.hezuapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.Period;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.activity.MyInformationActivity;
import cn.renrevan.hezuapp.ui.widget.CircularImageView;

/** J12 my profile summary on the Me tab; J13 change the background; J14 change the portrait. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneSelfTest {
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
        home = TestApp.home();
    }

    @Test
    public void meTabShowsTheProfileTheServerHolds() throws Exception {
        String phone = TestApp.loginNewUser();
        // Logs in again directly to get a token, cutting the token value out of the JSON reply
        // with a regex capture; the updates below then carry it.
        String token = TestApp.post("user/login", "phone=" + phone + "&pwd=secret1").replaceAll(".*\"token\":\"(\\w+)\".*", "$1");
        TestApp.post("user/update", "token=" + token + "&item=name&value=Lily");
        TestApp.post("user/update", "token=" + token + "&item=sex&value=1");
        TestApp.post("user/update", "token=" + token + "&item=birthday&value=2000-03-01");
        View me = TestApp.meTab(home);
        TextView name = me.findViewById(R.id.name_txt);
        // The updates went straight to the server, so the Me tab must fetch them; waiting on the
        // name covers that fetch before the age and sex checks.
        TestApp.waitUntil(() -> "Lily".equals(name.getText().toString()));
        // Expected age is the count of whole years elapsed, so a birthday not yet reached this
        // year counts one year less, and the value moves with the clock.
        int age = Period.between(LocalDate.of(2000, 3, 1), LocalDate.now()).getYears();
        assertEquals("" + age, ((TextView) me.findViewById(R.id.age_txt)).getText().toString());
        ImageView sex = me.findViewById(R.id.sex_ic);
        // sex value 1 must show the woman_white_ic drawable; the shadow reports which resource the
        // drawable was created from.
        assertEquals(R.drawable.woman_white_ic, shadowOf(sex.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backgroundPickedFromAlbumIsUploadedAndShown() throws Exception {
        TestApp.loginNewUser();
        View background = TestApp.meTab(home).findViewById(R.id.bg_ll);
        background.performClick();
        // Row 1 of the source dialog leads to the album, which the ACTION_PICK check below
        // confirms.
        pickSource(1);
        Intent album = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picked = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg"), Color.BLUE);
        // The album answers with a file URI of a blue JPEG in the cache directory.
        shadowOf(home).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The app must follow the pick with a crop intent, and crop writes the blue picture to the
        // output that intent names.
        crop(home, Color.BLUE);
        // Polls because the upload and redisplay happen asynchronously; isColour allows for JPEG
        // shifting the colour slightly.
        TestApp.waitUntil(() -> isColour(background.getBackground(), Color.BLUE));
        // The server must now return an http URL in spacebg, proving the upload reached it.
        assertTrue(TestApp.post("user/getinfo", "token=" + token()).matches(".*\"spacebg\":\"http[^\"]+\".*"));
    }

    @Test
    public void portraitTakenWithCameraIsUploadedAndShownInMyInfo() throws Exception {
        TestApp.loginNewUser();
        // Row 0 of the Me tab menu opens MyInformationActivity.
        TestApp.clickRow((ListView) TestApp.meTab(home).findViewById(R.id.menu_list), 0);
        MyInformationActivity info = TestApp.next(home);
        ListView list = info.findViewById(R.id.menu_list);
        // Row 1 of the information list is the portrait row, which opens the source dialog; row 0
        // of that dialog is the camera.
        TestApp.clickRow(list, 1);
        pickSource(0);
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes a red JPEG to the EXTRA_OUTPUT URI the app supplied, so that URI must
        // be a file URI with a writable path.
        image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.RED);
        // The camera result carries no data intent, so the app must read the picture from its own
        // output file.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        crop(info, Color.RED);
        // Waits until the list has a second row again and that row's portrait shows red, which
        // means the list was redrawn with the cropped picture.
        TestApp.waitUntil(() -> list.getChildCount() > 1
                && isColour(((ImageView) list.getChildAt(1).findViewById(R.id.portrait_img)).getDrawable(), Color.RED));
        assertTrue(TestApp.post("user/getinfo", "token=" + token()).matches(".*\"avatar_path_sm\":\"http[^\"]+\".*"));
    }

    @Test
    public void roundPortraitDrawsAnyPictureInsideTheRingItsLayoutSets() {
        // With no border attributes the picture fills the centre: a red drawable gives a red pixel
        // at 50, 50.
        CircularImageView plain = new CircularImageView(home);
        plain.setImageDrawable(new ColorDrawable(Color.RED));
        assertEquals(Color.RED, drawn(plain).getPixel(50, 50));

        // A 20dp border attribute; pixel 15 on the middle row falls on the ring, which must be
        // white, while the centre must still be the red bitmap.
        AttributeSet wide = Robolectric.buildAttributeSet().addAttribute(R.attr.borderWidth, "20dp").build();
        CircularImageView ringed = new CircularImageView(home, wide);
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ringed.setImageBitmap(red);
        Bitmap shot = drawn(ringed);
        assertEquals(Color.WHITE, shot.getPixel(15, 50));
        assertEquals(Color.RED, shot.getPixel(50, 50));
    }

    /** Lays the view out 100 x 100 px and draws it. */
    private static Bitmap drawn(View view) {
        // EXACTLY specs fix the view at 100 by 100 px whatever size it would choose, so the pixel
        // coordinates callers read are stable.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap shot = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    private static void pickSource(int row) {
        // Reads the list of the most recently shown dialog, so the picker dialog must be showing
        // when this runs.
        TestApp.clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view), row);
    }

    /** The system crop app answers: it writes the cropped picture where it was asked to. */
    private static void crop(Activity caller, int colour) throws Exception {
        // The crop must be the very next activity the caller started, after the album or camera
        // intent was consumed.
        Intent crop = shadowOf(caller).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // EXTRA_OUTPUT must be a file URI; its path names the file the cropped picture is written
        // to.
        image(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), colour);
        shadowOf(caller).receiveResult(crop, Activity.RESULT_OK, null);
    }

    private static File image(File file, int colour) throws Exception {
        // A 640 px square of one colour, saved as JPEG at quality 90, keeps its centre close
        // enough to the colour for isColour.
        Bitmap bitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static boolean isColour(Drawable drawable, int colour) {
        // Any drawable that is not a BitmapDrawable, null included, counts as not matching, so
        // polling simply continues.
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) drawable).getBitmap();
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Each channel of the centre pixel must be within 39 of the target: 230,10,5 matches
        // Color.RED at 255,0,0 because the gaps 25, 10 and 5 are all under 40.
        return Math.abs(Color.red(p) - Color.red(colour)) < 40 && Math.abs(Color.green(p) - Color.green(colour)) < 40
                && Math.abs(Color.blue(p) - Color.blue(colour)) < 40;
    }

    private static String token() {
        // Reads the token the app stored for the last logged-in user, so the server query runs
        // with the app's own session.
        return cn.renrevan.hezuapp.logic.UserDBUtil.queryUserById(
                cn.renrevan.hezuapp.utilities.SharedPreferencesUtil.getLastLoginUserId()).getToken();
    }
}
