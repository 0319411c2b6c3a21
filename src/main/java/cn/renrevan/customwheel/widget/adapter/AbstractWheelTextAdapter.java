/*
 * Supplies wheel rows as views inflated from one layout, with the text view mItemTextResource set
 * to the subclass's text for an index, or to an empty string for an empty row. A view passed in is
 * reused without inflating, so it must come from the same layout for its text view to be found.
 * Data set observers are only held in a DataSetObservable here.
 */
package cn.renrevan.customwheel.widget.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Builds each wheel item from a layout and writes the item's text into its text view.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    private final Context mContext;
    private final int mItemResource;
    private final int mItemTextResource;
    private final DataSetObservable mObservable = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        mContext = context;
        mItemResource = itemResource;
        mItemTextResource = itemTextResource;
    }

    /**
     * Text for one item; WheelView asks only for indices from 0 to getItemsCount() - 1.
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return textItem(cachedView, parent, getItemText(index));
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        return textItem(cachedView, parent, "");
    }

    private View textItem(View view, ViewGroup parent, CharSequence text) {
        if (view == null) {
            // Passing parent with attachToRoot false lets it shape the inflated layout without
            // adding the view to it; WheelView passes null.
            view = LayoutInflater.from(mContext).inflate(mItemResource, parent, false);
            // Fixed params replace whatever inflation produced, so the view has params even when
            // parent was null.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ((TextView) view.findViewById(mItemTextResource)).setText(text);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}
