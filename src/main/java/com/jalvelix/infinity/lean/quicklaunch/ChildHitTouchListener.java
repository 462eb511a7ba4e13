/*
 * Turns touches on the alphabet strip into scrolls. Each event's coordinates are tested against
 * every child's hit rectangle, and the text of a hit child is passed to fragment.scrollToLetter.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

final class ChildHitTouchListener implements View.OnTouchListener {

    final AppsFragment fragment;

    ChildHitTouchListener(AppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int touchY = Float.valueOf(event.getY()).intValue();
        int touchX = Float.valueOf(event.getX()).intValue();

        for (int i = 0; i < fragment.alphabetView.getChildCount(); i++) {
            View child = fragment.alphabetView.getChildAt(i);
            Rect rect = new Rect();
            child.getHitRect(rect);
            if (rect.contains(touchX, touchY)) {
                fragment.scrollToLetter(((TextView) child).getText().toString());
            }
        }

        // Always consumes the event, so the strip keeps getting the move events of a drag.
        return true;
    }
}
