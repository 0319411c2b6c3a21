/*
 * Text data source for a wheel: items by index, count and maximum length.
 */
package cn.renrevan.customwheel.widget;

public interface WheelAdapter {
	
	String getItem(int index);
	
	int getItemsCount();
	
	int getMaximumLength();
	
}
