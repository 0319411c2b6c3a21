/*
 * Callbacks around a wheel scroll, one when it starts and one when it finishes.
 */
package cn.renrevan.customwheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
