/*
 * View-based data source for a wheel: builds item views given a cached view that may be reused,
 * supplies empty filler views, reports the count and accepts data-set observers.
 */
package cn.renrevan.customwheel.widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	
	View getItem(int index, View cachedView, ViewGroup parent);

	View getEmptyItem(View cachedView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);
	
	void unregisterDataSetObserver(DataSetObserver observer);
	
	int getItemsCount();
}
