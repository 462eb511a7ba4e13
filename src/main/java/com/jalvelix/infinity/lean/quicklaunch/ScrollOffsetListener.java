/*
 * Moves a header with the first item of a RecyclerView so it sits just below that item, then pins
 * it at the top once the item has scrolled away. It keeps a running scroll total in offset and
 * uses it to shrink the header's top margin as the first item leaves. The layout manager must be a
 * LinearLayoutManager and the header's layout params FrameLayout params, as both are cast.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public final class ScrollOffsetListener extends RecyclerView.OnScrollListener {

    /**
     * Vertical scroll accumulated since item 0 was last fully visible. At that point it is set to
     * 0, then the current dy is added.
     */
    public int offset = 0;

    private final LinearLayout header;

    public ScrollOffsetListener(final LinearLayout header) {
        this.header = header;
    }

    @Override
    public final void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The header is made visible on the first scroll event it sees.
        if(header.getVisibility() == View.INVISIBLE){
            header.setVisibility(View.VISIBLE);
        }

        int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                .findFirstVisibleItemPosition();

        int lastCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                .findLastCompletelyVisibleItemPosition();

        int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                .findFirstCompletelyVisibleItemPosition();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) header.getLayoutParams();

        // Example: item 0 is 300 px tall, offset is 120 and item 0 is only partly visible, so
        // topMargin becomes 180. Once offset reaches 300, the margin keeps its last value. When
        // item 0 is off screen, the margin drops to 0.
        if(firstVisibleItemPosition == 0 ) {
            if(lastCompletelyVisibleItemPosition == 0 || firstCompletelyVisibleItemPosition == 0 ) {
                offset = 0;
                params.topMargin = recyclerView.getChildAt(0).getHeight();
            } else {
                if(offset < recyclerView.getChildAt(0).getHeight()) {
                    params.topMargin = recyclerView.getChildAt(0).getHeight() - offset;
                }
            }
        } else {
            params.topMargin = 0;
        }

        header.setLayoutParams(params);


        // Added after the margin is set, so this event's delta affects the next call rather than
        // this one.
        offset += dy;

    }

}
