/*
 * Builds, but does not show, a dialog holding a DatePicker docked to the bottom of the screen at
 * full width. create sets the picker's date, change listener and optional bounds, installs the
 * inflated layout, then adjusts the window's layout parameters. The caller shows the returned
 * dialog.
 */
package cn.renrevan.hezuapp.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;

import cn.renrevan.hezuapp.R;

public class CustomDatePickerDialog extends Dialog {

    public CustomDatePickerDialog(Context context) {
        super(context);
    }

    public CustomDatePickerDialog(Context context, int theme) {
        super(context, theme);
    }

    protected CustomDatePickerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * monthOfYear goes straight to DatePicker.init, which counts months from 0. maxDate and
     * minDate are epoch milliseconds, and -1 for either means that bound is left unset.
     */
    public static CustomDatePickerDialog create(Context context, int year, int monthOfYear, int dayOfMonth, DatePicker.OnDateChangedListener onDateChangedListener, long maxDate, long minDate) {
        CustomDatePickerDialog dialog = new CustomDatePickerDialog(context, R.style.CustomDatePickerDialog);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View container = inflater.inflate(R.layout.custom_date_picker_dialog, null);
        DatePicker datePicker = (DatePicker) container.findViewById(R.id.datePicker);
        datePicker.init(year, monthOfYear, dayOfMonth, onDateChangedListener);
        // Blocking descendant focus keeps the picker's inner text fields from taking focus, so the
        // date is changed through the picker's controls rather than typed.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        //如果日期有最大值
        if (maxDate != -1L) {
            datePicker.setMaxDate(maxDate);
        }
        //如果日期有最小值
        if (minDate != -1L) {
            datePicker.setMinDate(minDate);
        }

        dialog.setContentView(container);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // BOTTOM gravity with MATCH_PARENT width and WRAP_CONTENT height makes the dialog a
        // full-width sheet sized to its content at the bottom of the screen.
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        return dialog;
    }
}
