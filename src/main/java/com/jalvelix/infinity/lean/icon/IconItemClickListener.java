/*
 * Handles a tap in the icon pack list by returning the chosen pack's package name and the stored
 * key as an OK result, then closing the activity.
 */
package com.jalvelix.infinity.lean.icon;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class IconItemClickListener implements AdapterView.OnItemClickListener {

    final IconListActivity activity;
    final String key;

    IconItemClickListener(IconListActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes activity.icons directly, so that list must be in the same order as the
        // rows shown.
        IconPackEntry iconPackItem = activity.icons.get(position);

        Intent intent = new Intent();
        intent.putExtra("overwrite_iconpack", iconPackItem.packageName);
        intent.putExtra("overwrite_componentname", key);
        activity.setResult(Activity.RESULT_OK, intent);

        activity.finish();
    }
}
