/*
 * An edit text that empties itself when a touch falls on or near its right compound drawable and
 * consumes that event; all other touches go to the EditText handling.
 */
package cn.renrevan.hezuapp.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.renrevan.hezuapp.utilities.ScreenUtil;

public class EditTextWithClearButton extends EditText {

    public EditTextWithClearButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithClearButton(Context context) {
        super(context);
    }

    public static final int TOLERANCES = 10;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getCompoundDrawables()[2] is the right drawable. When none is set, the clear check is
        // skipped.
        if (getCompoundDrawables()[2] != null) {

            Rect clearBtnRect = getCompoundDrawables()[2].getBounds();
            int tolerancesPix = ScreenUtil.dip2px(getContext(), TOLERANCES);
            // Vertical example: height 100, paddingBottom 10, a drawable 40 high and a 20 px
            // tolerance give y from 30 to 110. The zone therefore hugs the bottom edge and reaches
            // past it.
            Rect clearBtnTouchBounds = new Rect(getWidth() - getPaddingRight() - clearBtnRect.width() - tolerancesPix,
                    getHeight() - getPaddingBottom() - clearBtnRect.height() - tolerancesPix,
                    getWidth() - getPaddingRight() + tolerancesPix,
                    getHeight() - getPaddingBottom() + tolerancesPix);
            if (clearBtnTouchBounds.contains((int) event.getX(), (int) event.getY())) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
