/*
 * Keeps a LinearLayout placed just below the list's first item while the list scrolls. Its top
 * margin shrinks as that item slides up and drops to zero once the item leaves view. A running
 * scroll offset resets whenever the first item is fully shown again.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public final class AlphabetScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayout container;
    private int scrollOffset = 0;

    public AlphabetScrollListener(LinearLayout linearLayout) {
        this.container = linearLayout;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The container is revealed on the first scroll, and nothing here hides it again.
        if (container.getVisibility() == View.INVISIBLE) {
            container.setVisibility(View.VISIBLE);
        }

        // These casts require the RecyclerView to use a LinearLayoutManager.
        int firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastCompletelyVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
        int firstCompletelyVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        // This cast requires the container's parent to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        if (firstVisiblePosition == 0) {
            if (lastCompletelyVisiblePosition == 0 || firstCompletelyVisiblePosition == 0) {
                // first item fully visible: reset the offset and place the index right below it
                scrollOffset = 0;
                layoutParams.topMargin = recyclerView.getChildAt(0).getHeight();
            } else if (scrollOffset < recyclerView.getChildAt(0).getHeight()) {
                // The offset holds dy summed from earlier calls only. For example, a height of 200
                // and an offset of 50 give a margin of 150. Once the offset reaches the height,
                // the margin keeps its last value.
                layoutParams.topMargin = recyclerView.getChildAt(0).getHeight() - scrollOffset;
            }
        } else {
            // first item scrolled out of view: no top margin
            layoutParams.topMargin = 0;
        }
        container.setLayoutParams(layoutParams);
        scrollOffset += dy;
    }
}
