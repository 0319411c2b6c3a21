/*
 * A vertical bottom-navigation tab that builds, from XML attributes, an optional 20 dp icon above
 * an optional single-line caption. Both children are created only in initialize, which the
 * one-argument constructor skips. The setters therefore check for null and do nothing when a child
 * is absent.
 */
package cn.renrevan.hezuapp.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.utilities.ScreenUtil;

public class HomeBottomTab extends LinearLayout {

    private ImageView tabIcon;
    private TextView tabTxt;


    /**
     * Adds neither icon nor text, so both children stay null and the setters have no effect.
     */
    public HomeBottomTab(Context context) {
        super(context);
    }

    public HomeBottomTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public HomeBottomTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context ctx, AttributeSet attrs) {
        //设置竖直方向
        setOrientation(LinearLayout.VERTICAL);

        //设置竖直居中
        setGravity(Gravity.CENTER_VERTICAL);

        //获取自定义属性值
        TypedArray typedArr = ctx.obtainStyledAttributes(attrs, R.styleable.HomeBottomTab);
        //从typedArr中读取注册的资源id
        int textResId = typedArr.getResourceId(R.styleable.HomeBottomTab_tabText, -1);
        //获取文本对应的color id
        int textColorId = typedArr.getResourceId(R.styleable.HomeBottomTab_tabTxtColor, -1);
        //获取图片id
        int imgResId = typedArr.getResourceId(R.styleable.HomeBottomTab_tabImageSrc, -1);
        // -1 marks an attribute that was not set. The icon is added before the caption, so in this
        // vertical layout it sits above it.
        if (imgResId != -1) {
            tabIcon = new ImageView(ctx);
            tabIcon.setImageResource(imgResId);
            LayoutParams params = new LayoutParams(ScreenUtil.dip2px(ctx, 20), ScreenUtil.dip2px(ctx, 20));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            addView(tabIcon, params);
        }

        // The caption appears only when both tabText and tabTxtColor are given. The color
        // attribute is a resource id resolved through getResources.
        if (textResId != -1 && textColorId != -1) {
            tabTxt = new TextView(ctx);
            tabTxt.setText(textResId);
            tabTxt.setTextColor(getResources().getColor(textColorId));
            tabTxt.setSingleLine(true);
            tabTxt.setEllipsize(TextUtils.TruncateAt.END);
            // 12 is in sp, the default unit of setTextSize(float). Captions too long for the width
            // end in an ellipsis.
            tabTxt.setTextSize(12);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, ScreenUtil.dip2px(ctx, 5), 0, 0);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            addView(tabTxt, params);
        }
        //回收资源
        typedArr.recycle();
    }

    /**
     * Takes a resolved color value, not a resource id as the XML attribute does.
     */
    public void setTabTxtColor(int color) {
        if (tabTxt != null) {
            tabTxt.setTextColor(color);
        }
    }

    public void setTabIconImageResource(int resId) {
        if (tabIcon != null) {
            tabIcon.setImageResource(resId);
        }
    }
}
