/*
 * Converts dp to pixels using the display density, reads the default display's size in pixels, and
 * hides or shows the soft keyboard through InputMethodManager.
 */
package cn.renrevan.hezuapp.utilities;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 屏幕尺寸与软键盘
 */
public class ScreenUtil {

    private ScreenUtil() {
    }

    /** dp转px，四舍五入 */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5
        // + 0.5 = 5 px, and 10 dp gives 15.5, truncated to 15.
        return (int) (dpValue * density + 0.5f);
    }

    /** @return first 宽, second 高 (px) */
    public static Pair<Integer, Integer> getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width and height follow the display's current orientation.
        return new Pair<Integer, Integer>(dm.widthPixels, dm.heightPixels);
    }

    /** view可以为null(例如getCurrentFocus()没有焦点时) */
    public static void hideKeyboard(Context context, View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard even when it was shown explicitly; the view only supplies its
        // window token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made directly by the user; the view needs focus
        // for the keyboard to appear.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
