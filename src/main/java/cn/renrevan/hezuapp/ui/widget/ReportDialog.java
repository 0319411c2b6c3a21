/*
 * Builds a centered report dialog with a close button, a submit button and a reason text field.
 * The static create method is the working entry point. It inflates report_dialog_layout, sizes the
 * window and the content, makes the close button dismiss, hands the submit button to the caller's
 * listener, and stores the reason field so the listener can read it through getEditTxt.
 */
package cn.renrevan.hezuapp.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.utilities.ScreenUtil;

/**
 * 举报对话框
 */

public class ReportDialog extends Dialog {

    /**
     * The constructors only pass through to Dialog; none inflates the layout or sets mReasonTxt,
     * so create is what yields a usable dialog.
     */
    public ReportDialog(Context context) {
        super(context);
    }

    public ReportDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ReportDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Set only by create; a dialog made directly with a constructor returns null from getEditTxt.
     */
    private EditText mReasonTxt;

    public static ReportDialog create(Activity act, View.OnClickListener listener){

        final ReportDialog dialog = new ReportDialog(act, R.style.ReportDialog);//创建Dialog并设置样式主题
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.report_dialog_layout, null);//填充对话框的布局
        Window dialogWindow = dialog.getWindow();

        // The window's attributes are changed and written back with setAttributes, which is what
        // applies the centering and the full-width, wrap-height size.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); //获取对话框当前的参数值
        lp.gravity = Gravity.CENTER;//可以设置显示的位置
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Pair<Integer, Integer> screenSize = ScreenUtil.getScreenSize(act);
        int screen_w = screenSize.first;
        dialogWindow.setAttributes(lp);

        // Content width is the screen width minus ScreenUtil.dip2px(act, 20); if that gives 60 px
        // on a 1080 px screen, the content is 1020 px wide inside the full-width window.
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(screen_w - ScreenUtil.dip2px(act, 20)
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view, vlp);

        ImageButton closeBtn = view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });

        Button submitBtn = view.findViewById(R.id.submit_btn);
        // Submit does not dismiss the dialog here; the caller's listener decides, and reads the
        // reason through getEditTxt.
        submitBtn.setOnClickListener(listener);

        dialog.mReasonTxt = view.findViewById(R.id.report_reason_txt);
        return dialog;
    }

    public EditText getEditTxt(){
        return mReasonTxt;
    }
}
