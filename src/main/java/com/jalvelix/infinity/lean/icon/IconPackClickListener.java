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
     * Returns the tapped pack's package name under EXTRA_ICON_PACK with RESULT_OK, then closes the
     * picker; position indexes packs directly.
     */
    IconPackClickListener(IconPackListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IconPackEntry pack = activity.packs.get(position);
        Intent resultIntent = new Intent();
        resultIntent.putExtra(IconPackListActivity.EXTRA_ICON_PACK, pack.packageName);
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }
}
