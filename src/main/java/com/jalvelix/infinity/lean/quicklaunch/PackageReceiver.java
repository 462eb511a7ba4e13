/*
 * Creating an instance is enough to start listening, because registration happens in the
 * constructor. Each matching broadcast makes the loader reload, whatever package it names.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers itself on the loader's context for installed, removed and changed packages, and
 * tells the loader its content changed, so the app list loads again.
 */
final class PackageReceiver extends BroadcastReceiver {

    private final AppListLoader loader;

    PackageReceiver(AppListLoader loader) {
        this.loader = loader;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: URI, so a filter with no data scheme would match
        // none of them.
        filter.addDataScheme("package");
        loader.getContext().registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        loader.onContentChanged();
    }
}
