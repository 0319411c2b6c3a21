/*
 * Draws the image as a circle. The source bitmap is center-cropped to a square, scaled to the
 * view's shorter side, masked to a disc and drawn centered in the view, with an optional ring in
 * the border color on top. Border color, width and whether the border is drawn come from XML
 * attributes in initialize. initialize also sets up the one Paint that both the mask and the
 * border drawing share. onDraw switches that paint's transfer mode and resets it after each use,
 * so the next circle is drawn as a plain fill.
 */
package cn.renrevan.hezuapp.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.renrevan.hezuapp.R;

//圆形图片控件
public class CircularImageView extends ImageView {

    /**
     * Default ring thickness in pixels, used when borderWidth is not set in XML.
     */
    public static final int DEFAULT_BORDER_WIDTH = 10;
    public static final int DEFAULT_BORDER_COLOR = Color.WHITE;

    /**
     * Painted in the border color. It fills the mask circle, blends the image with SRC_IN, and
     * draws and clears the ring.
     */
    private Paint mMaskPaint;

    //边框宽度
    private int mBorderWidth = DEFAULT_BORDER_WIDTH;

    //边框颜色
    private int mBorderColor = DEFAULT_BORDER_COLOR;

    //是否有边框
    private boolean mHasBorder;

    public CircularImageView(Context context) {
        super(context);
        initialize(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    /**
     * Null attrs, which the one-argument constructor passes, leave every default in place: a white
     * 10 px border that is drawn. borderWidth is read with getDimensionPixelSize, so a value in dp
     * or sp arrives already in whole pixels.
     */
    private void initialize(Context context, AttributeSet attrs) {
        // -1 marks "not set". Color.WHITE is also -1 (0xFFFFFFFF), so an explicit white looks
        // unset, but the default is white anyway.
        TypedArray typedArr = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView);
        //是否读取到xml设置的border颜色
        int borderColor = typedArr.getColor(R.styleable.CircularImageView_borderColor, -1);
        //是否读取到xml设置的border宽度
        int borderWidth = typedArr.getDimensionPixelSize(R.styleable.CircularImageView_borderWidth, -1);
        //是否包含border
        mHasBorder = typedArr.getBoolean(R.styleable.CircularImageView_hasBorder, true);

        if (borderColor != -1) {
            mBorderColor = borderColor;
        }

        if (borderWidth != -1) {
            mBorderWidth = borderWidth;
        }

        //回收资源
        typedArr.recycle();

        mMaskPaint = new Paint();
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setStrokeCap(Paint.Cap.ROUND);
        mMaskPaint.setStrokeJoin(Paint.Join.ROUND);
        mMaskPaint.setDither(true);
        // The border color doubles as the mask color. Under SRC_IN only the mask's alpha affects
        // the result, so the image keeps its own colors.
        mMaskPaint.setColor(mBorderColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        // Nothing is drawn without a drawable or before the view has a size, which also keeps
        // createBitmap from receiving zero dimensions.
        if (drawable == null || getHeight() == 0 || getWidth() == 0) {
            return;
        }

        //获取ImageView中的bitmap对象
        Bitmap srcBm;
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's bitmap is used at its own pixel size, not at the drawable's
            // bounds.
            srcBm = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Other drawables, such as colours, shapes and vectors, are first drawn into a bitmap
            // of the view's size.
            srcBm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(new Canvas(srcBm));
        }

        if (srcBm == null) {
            return;
        }
        //获取ImageView的宽高中较小的一个，当作裁剪后的bitmap的长宽
        int minViewLength = Math.min(getHeight(), getWidth());
        //先将原图bitmap采取最短边的长度先进行裁剪
        int srcBmMin = Math.min(srcBm.getHeight(), srcBm.getWidth());

        //由于bitmap的中心并不在原点，所以需要算出bitmap最中心，沿这个点开始剪裁
        int offsetX = (int) Math.floor((srcBm.getWidth() - srcBmMin) / 2.0f);
        // For example, a 400x300 source gives srcBmMin 300, offsetX 50 and offsetY 0, which takes
        // the middle 300x300 square.
        int offsetY = (int) Math.floor((srcBm.getHeight() - srcBmMin) / 2.0f);

        //步骤1：对原始bitmap进行重新裁剪，获得一个不为原始高度和宽度的新bitmap
        Bitmap cropBm = Bitmap.createBitmap(srcBm, offsetX, offsetY, srcBmMin, srcBmMin);
        if (cropBm == null || cropBm.isRecycled()) {
            return;
        }
        //步骤2：对裁剪后的bitmap进行更改，放入正方形中，正方形根据ImageView的宽高中最小的边长为边，要注意，此时正方形和新的bitmap可能不重合
        cropBm = Bitmap.createScaledBitmap(cropBm, minViewLength, minViewLength, false);
        if (cropBm == null || cropBm.isRecycled()) {
            return;
        }

        //步骤3：创建一个最终的bitmap对象，size是新的正方形的size
        Bitmap squareBm = Bitmap.createBitmap(minViewLength, minViewLength, Bitmap.Config.ARGB_8888);
        if (squareBm == null || squareBm.isRecycled()) {
            return;
        }

        //步骤4：创建canvas对象，后续使用该canvas画图，但是图片最后会画到这个新的bitmap对象上
        Canvas squareCanvas = new Canvas(squareBm);

        //步骤5：绘制圆形的mask
        squareCanvas.drawCircle(minViewLength / 2.0f, minViewLength / 2.0f, minViewLength / 2.0f, mMaskPaint);

        //步骤6：设置pixelXformode
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        //步骤7：将最正方形裁剪的bitmap绘制到该bitmap上，该bitmap一开始位于左上角应该和bitmapMask重合了
        squareCanvas.drawBitmap(cropBm, 0, 0, mMaskPaint);

        //步骤8：将squareBm最终绘制到该canvas上
        float viewOffsetX = ((int) Math.floor((getWidth() - minViewLength) / 2.0f));
        // Centers the square in the view: a 200x150 view with side 150 gives offsets 25 and 0.
        float viewOffsetY = ((int) Math.floor((getHeight() - minViewLength) / 2.0f));
        canvas.drawBitmap(squareBm, viewOffsetX, viewOffsetY, null);

        //步骤9：将pixelXformode取消掉，防止前面的绘制，影响其他的
        mMaskPaint.setXfermode(null);

        // The ring is built in its own bitmap, so the CLEAR step erases only the inside of the
        // ring and not the masked image already drawn.
        if (mHasBorder) {
            //步骤10：创建空白的一个bitmap对象，包含个边框
            Bitmap borderBm = Bitmap.createBitmap(minViewLength, minViewLength, Bitmap.Config.ARGB_8888);
            if (borderBm == null || borderBm.isRecycled()) {
                return;
            }

            //步骤11：创建canvas对象，后续使用该canvas，但是图片最后会画到这个新的bitmap对象上
            Canvas borderCanvas = new Canvas(borderBm);

            //步骤12：绘制一个边框颜色的圆环
            borderCanvas.drawCircle(minViewLength / 2.0f, minViewLength / 2.0f, minViewLength / 2.0f, mMaskPaint);
            // Because the xfermode was reset above, the first circle is a solid disc in the border
            // color. CLEAR then erases a smaller disc, which leaves a ring mBorderWidth thick;
            // side 150 and width 10 give a ring between radii 65 and 75.
            mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            borderCanvas.drawCircle(minViewLength / 2.0f, minViewLength / 2.0f, minViewLength / 2.0f - mBorderWidth, mMaskPaint);

            //步骤13：将最终绘制好的图片绘制到最终画布上
            canvas.drawBitmap(borderBm, viewOffsetX, viewOffsetY, null);

            //步骤14：设置xfermode 为null，防止影响其他绘图
            mMaskPaint.setXfermode(null);
        }
    }
}
