/*
 * Shows the quick launch popup menu anchored on a long-pressed slot. Menu choices go to a
 * QuickLaunchMenuItemListener, which reads the slot back from the pressed view's tag.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.jalvelix.infinity.free.R;

final class QuickLaunchLongClickListener implements View.OnLongClickListener {

    final QuickLaunchAdapter adapter;
    int position = -1;

    QuickLaunchLongClickListener(QuickLaunchAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View v) {
        PopupMenu popup = new PopupMenu(adapter.fragmentRef.get().getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_ql_popup, popup.getMenu());
        // The listener gets the pressed view so it can read that view's slot tag.
        popup.setOnMenuItemClickListener(new QuickLaunchMenuItemListener(this, v));
        popup.show();

        // Consumed, so lifting the finger doesn't also launch the app.
        return true;
    }
}
