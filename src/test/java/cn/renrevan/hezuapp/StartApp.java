/*
 * Runs the app's normal start once and reports what it reached. TestApp resets the host and
 * launches through the splash. The test then prints the activity reached and which of the four tab
 * fragments are visible. Finally it renders the window's decor view into a bitmap and saves it as
 * a PNG.
 */
package cn.renrevan.hezuapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start in its host: launches the manifest's launcher activity under Robolectric with the backend's
 * replacement running, lets the splash finish, prints the screen reached and writes it to target/screen.png.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        TestApp.prepare();
        Activity screen = TestApp.launch();
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        // Tabs are looked up by their fragments' simple class names. Only the visible ones are
        // printed.
        for (String tab : new String[]{"HomePageFragment", "DiscoveryFragment", "MessageFragment", "OneSelfFragment"}) {
            // The cast assumes the splash leads to a FragmentActivity. Any other screen fails here
            // with ClassCastException.
            Fragment f = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tab);
            if (f != null && f.isVisible()) {
                System.out.println("Showing: " + tab);
            }
        }
        View root = screen.getWindow().getDecorView();
        // The qualifiers give a 360×640 dp screen at xhdpi (2 px per dp), so the bitmap is
        // 720×1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes drawing produce real pixels rather than an empty bitmap.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
