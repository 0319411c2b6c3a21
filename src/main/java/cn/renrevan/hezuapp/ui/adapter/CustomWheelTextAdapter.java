/*
 * Supplies a list of strings to a wheel widget, drawing each item into the txt TextView of
 * wheel_view_txt_item; the count and each item's text are read straight from the list as given.
 */
package cn.renrevan.hezuapp.ui.adapter;

import android.content.Context;

import cn.renrevan.customwheel.widget.adapter.AbstractWheelTextAdapter;
import cn.renrevan.hezuapp.R;

import java.util.List;

public class CustomWheelTextAdapter extends AbstractWheelTextAdapter {
    private List<String> mTxtItems;

    public CustomWheelTextAdapter(Context ctx, List<String> txtItems)
    {
        super(ctx, R.layout.wheel_view_txt_item, R.id.txt);
        mTxtItems = txtItems;
    }

    @Override
    protected CharSequence getItemText(int i) {
        return mTxtItems.get(i);
    }

    @Override
    public int getItemsCount() {
        return mTxtItems.size();
    }
}
