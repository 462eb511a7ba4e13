/*
 * Launches the app in the tapped quick launch slot, taking the slot index from the view's tag. If
 * no activity handles the intent, it shows a long toast naming the app.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.content.ActivityNotFoundException;
import android.view.View;
import android.widget.Toast;

import com.jalvelix.infinity.free.R;

final class QuickLaunchIconClickListener implements View.OnClickListener {

    final QuickLaunchAdapter adapter;

    QuickLaunchIconClickListener(QuickLaunchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        // Launch activity
        int position = (Integer) v.getTag();
        AppEntry info = adapter.entries[position];

        // Tapping an empty slot, or an entry without a launch intent, does nothing.
        if (info != null && info.launchIntent != null) {
            try {
                adapter.fragmentRef.get().startActivity(info.launchIntent);
            } catch (ActivityNotFoundException notFound) {
                String message = String.format(adapter.fragmentRef.get().getString(R.string.application_not_found), info.label);
                Toast.makeText(adapter.fragmentRef.get().getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
