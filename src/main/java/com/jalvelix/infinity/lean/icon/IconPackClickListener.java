package com.jalvelix.infinity.lean.icon;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * OnItemClickListener class
 */
final class IconPackClickListener implements AdapterView.OnItemClickListener {

    final IconPackListActivity activity;

    /**
     * Returns the tapped pack's package name under iconpackExtra with RESULT_OK, then closes the
     * picker; position indexes iconPacks directly.
     */
    IconPackClickListener(IconPackListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IconPackItem pack = (IconPackItem) activity.iconPacks.get(position);
        Intent resultIntent = new Intent();
        resultIntent.putExtra(IconPackListActivity.iconpackExtra, pack.packageName);
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }
}
