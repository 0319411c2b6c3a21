/*
 * Callback telling listeners a wheel's value moved from oldValue to newValue.
 */
package cn.renrevan.customwheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
