/*
 * A LinearLayout that claims every touch event before its children see it.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class AlphabetContainer extends LinearLayout {

    public AlphabetContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Passing the event to its own onTouchEvent and returning true makes this layout receive
        // the rest of the gesture, so child views never get these touches.
        onTouchEvent(ev);
        return true;
    }
}
