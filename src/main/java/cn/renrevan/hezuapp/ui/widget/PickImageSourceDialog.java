/*
 * Builds a bottom-docked, full-width dialog listing three choices: camera, album and cancel.
 * create inflates the layout, fills its NoScrollListView from a private adapter of those three
 * strings and forwards item clicks to the caller's listener. The dialog handles no clicks itself,
 * so the listener decides what each position does and whether to dismiss. The caller shows the
 * dialog.
 */
package cn.renrevan.hezuapp.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.renrevan.hezuapp.R;

public class PickImageSourceDialog extends Dialog {

    public PickImageSourceDialog(Context context) {
        super(context);
    }

    public PickImageSourceDialog(Context context, int theme) {
        super(context, theme);
    }

    protected PickImageSourceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * @param act      宿主activity
     * @param listener 具体子view点击事件
     */
    public static PickImageSourceDialog create(Activity act, AdapterView.OnItemClickListener listener) {

        // The listener receives position 0 for camera, 1 for album and 2 for cancel, following the
        // adapter's item order.
        PickImageSourceDialog dialog = new PickImageSourceDialog(act, R.style.PickImgSrcDialog);
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View container = inflater.inflate(R.layout.pick_image_source_dialog, null);
        NoScrollListView listView = (NoScrollListView) container.findViewById(R.id.list_view);
        listView.setAdapter(new ListAdapter(act));
        listView.setOnItemClickListener(listener);
        dialog.setContentView(container);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Like the date picker dialog, the window is docked at the bottom at full width and
        // content height.
        dialogWindow.setAttributes(lp);

        return dialog;
    }

    /**
     * 内部listview adapter 的实现
     */
    private static class ListAdapter extends BaseAdapter {
        private final Context mContext;
        /**
         * The labels are resolved once from resources, in the fixed order camera, album, cancel.
         */
        private final String[] mItems;

        public ListAdapter(Context ctx) {
            mItems = new String[]{
                    ctx.getResources().getString(R.string.camera),
                    ctx.getResources().getString(R.string.album),
                    ctx.getResources().getString(R.string.cancel)
            };
            mContext = ctx;
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public Object getItem(int pos) {
            return mItems[pos];
        }

        @Override
        public long getItemId(int pos) {
            // A row's id is its position.
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            TextView txt;
            // A new row is inflated only when none is recycled. Its TextView is stored as the tag,
            // so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pick_img_src_dialog_item, null);
                txt = (TextView) convertView.findViewById(R.id.item_txt);
                convertView.setTag(txt);
            } else {
                txt = (TextView) convertView.getTag();
            }

            // The label is set on every call, because a recycled row still shows the text of its
            // previous item.
            txt.setText((String) getItem(pos));

            return convertView;
        }
    }
}
