/*
 * Handles a tap on a hidden app. It removes that app from the activity's hiddenItems, returns the
 * component names of the apps still listed there as an OK result, and closes the activity.
 */
package com.jalvelix.infinity.lean.quicklaunch.hide;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalvelix.infinity.lean.quicklaunch.AppEntry;

import java.util.ArrayList;

final class HiddenItemClickListener implements AdapterView.OnItemClickListener {

    final ManageHiddenListActivity activity;

    HiddenItemClickListener(ManageHiddenListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View view,
                                  final int position, final long id) {
        // The position matches activity.hiddenItems because the adapter wraps that same list.
        activity.hiddenItems.remove(position);
        Intent result = new Intent();

        // For example, hidden A, B and C with B tapped put the flattened names of A and C under
        // unhideExtra.
        ArrayList<String> unhide = new ArrayList<>();
        for (final AppEntry appInfo : activity.hiddenItems) {
            unhide.add(appInfo.launchIntent.getComponent().flattenToString());
        }
        result.putStringArrayListExtra(
                ManageHiddenListActivity.unhideExtra, unhide);

        // The result must be set before finish() so that the caller receives it.
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

}
