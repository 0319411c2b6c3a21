/*
 * Keeps RadioGroup's behaviour unchanged: one checked button at a time, reported through the usual
 * check and listener calls.
 */
package cn.renrevan.segmentedcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose RadioButtons are shown side by side as segments; the look comes from the
 * layout.
 */
public class SegmentedGroup extends RadioGroup {

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
