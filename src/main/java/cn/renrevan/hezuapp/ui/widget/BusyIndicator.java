/*
 * Shows a modal progress dialog with a message and hides it on request. Each show first dismisses
 * a showing dialog. It then builds a fresh ProgressDialog whose custom view is a spinner above
 * white text, and keeps it in mBusyIndicator so that dismiss can close it later.
 */
package cn.renrevan.hezuapp.ui.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renrevan.hezuapp.R;

public class BusyIndicator {

    private final Context mCtx;
    private Dialog mBusyIndicator;

    public BusyIndicator(Context ctx) {
        mCtx = ctx;
    }

    public void show(int txtId, DialogInterface.OnCancelListener onCancelListener) {
        show(mCtx.getResources().getString(txtId), onCancelListener);
    }

    /**
     * A null message falls back to the hezu_loading string. The cancel listener, which may be
     * null, runs when the dialog is cancelled, for example with the back button. Touches outside
     * the dialog do not cancel it.
     */
    public void show(String msg, DialogInterface.OnCancelListener onCancelListener) {
        //如果空的，就显示默认的提示信息
        if (msg == null) {
            msg = mCtx.getResources().getString(R.string.hezu_loading);
        }

        dismiss();

        mBusyIndicator = new ProgressDialog(mCtx, R.style.BusyIndicator);
        LinearLayout container = new LinearLayout(mCtx);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundResource(R.drawable.busy_win);

        ProgressBar busyBar = new ProgressBar(mCtx);
        busyBar.setIndeterminate(true);

        TextView txt = new TextView(mCtx);
        txt.setText(msg);
        txt.setTextColor(Color.WHITE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        container.addView(busyBar, params);
        container.addView(txt, params);

        mBusyIndicator.setCanceledOnTouchOutside(false);
        mBusyIndicator.setOnCancelListener(onCancelListener);
        mBusyIndicator.show();
        // The content is set after show(), so the custom container replaces the layout the
        // ProgressDialog installs when it is first shown.
        mBusyIndicator.setContentView(container);
    }

    public void dismiss() {
        // Only a showing dialog is dismissed and cleared. When nothing is showing, this does
        // nothing.
        if (mBusyIndicator != null && mBusyIndicator.isShowing()) {
            mBusyIndicator.dismiss();
            mBusyIndicator = null;
        }
    }
}
