/*
 * Loads every launcher activity on the device as a sorted list of AppEntry objects, on a
 * background thread, under the platform Loader lifecycle. The constructor first fills the shared
 * IconPackManager with the selected pack's mappings, resources, mask images and scale, and records
 * the pack in preferences, so entries built while loading see a prepared pack. onStartLoading
 * delivers any cached list at once. It then forces a reload when content changed, no list exists
 * yet, or the density, locale, screen layout or UI mode changed. onReset drops the cache and
 * unregisters the package receiver.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.content.AsyncTaskLoader;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.jalvelix.infinity.lean.icon.IconPackManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class AppListLoader extends AsyncTaskLoader<List<AppEntry>> {


    /**
     * Compares labels with a US-locale Collator at PRIMARY strength, which ignores case and
     * accents. For example, "apple" and "Apple" compare equal, and both sort before "Banana".
     */
    public static final Comparator<AppEntry> LABEL_COMPARATOR
            = new Comparator<AppEntry>() {
        private final Collator collator = Collator.getInstance(Locale.US);

        @Override
        public int compare(AppEntry lhs, AppEntry rhs) {
            collator.setStrength(Collator.PRIMARY);
            return collator.compare(lhs.label, rhs.label);
        }
    };

    final PackageManager packageManager;

    /**
     * The last list handed to deliverResult, kept so a restarted loader can return it without
     * loading again.
     */
    List<AppEntry> apps;
    /**
     * Created on the first start with this loader, and unregistered from the context in onReset.
     */
    PackageReceiver packageReceiver;

    /**
     * Holds the configuration and density seen at the last start, so a change that calls for a
     * reload can be detected.
     */
    final ConfigTracker lastConfig = new ConfigTracker();

    public AppListLoader(final Context context) {
        super(context);

        final IconPackManager iconPackManager = IconPackManager.getInstance(getContext());
        final String iconPackPackage = IconPackManager.getSelectedIconPack(context);

        iconPackManager.iconMappings = iconPackManager.loadIconPackMappings(iconPackManager.contextRef.get(), iconPackPackage);
        Resources resources;
        // If the pack's package can't be found, the stored resources become null rather than the
        // constructor failing.
        try {
            resources = iconPackManager.contextRef.get().getPackageManager().getResourcesForApplication(iconPackPackage);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            resources = null;
        }
        iconPackManager.iconPackResources = resources;
        iconPackManager.iconPackPackage = iconPackPackage;
        iconPackManager.maskDrawable = iconPackManager.getMaskDrawable("iconmask");
        iconPackManager.frontDrawable = iconPackManager.getMaskDrawable("iconupon");

        String scaleFactor = null;

        // The scale comes from the mapping keyed by the pseudo-component mask/scale, and is read
        // only when the pack is initialised. A value of "0.8" sets 0.8f; text that isn't a float
        // leaves the previous scale.
        if (iconPackManager.isInitialized()) {
            scaleFactor = iconPackManager.iconMappings.get(new ComponentName("mask", "scale"));
        }

        if (scaleFactor != null) {
            try {
                iconPackManager.iconScale = Float.valueOf(scaleFactor);
            } catch (final NumberFormatException e) {
                // keep the previous scale
            }
        }

        // With a pack selected, its package is stored and its type marked as normal in the default
        // preferences. An empty pack name leaves the preferences untouched.
        if (!iconPackPackage.isEmpty()) {
            final SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(iconPackManager.contextRef.get()).edit();
            prefsEditor.putString("ui_general_iconpack", iconPackPackage);
            prefsEditor.putString("icon_pack_type", "normal");
            prefsEditor.apply();
        }

        packageManager = getContext().getPackageManager();
    }

    /**
     * Queries all MAIN/LAUNCHER activities and builds one AppEntry for each with the shared
     * PackageManager. It sorts first by platform display name, then by label with
     * LABEL_COMPARATOR. Collections.sort is stable, so entries whose labels collate equal keep
     * their display-name order from the first sort.
     */
    private List<AppEntry> loadApps() {
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(mainIntent, 0);

        Collections.sort(availableActivities, new ResolveInfo.DisplayNameComparator(packageManager));

        Context context = getContext();
        final List<AppEntry> apps = new ArrayList<>(availableActivities.size());
        for (int i = 0; i < availableActivities.size(); i++) {
            AppEntry entry = new AppEntry(getContext(), packageManager, availableActivities.get(i).activityInfo);

            IconPackManager iconPackManager = IconPackManager.getInstance(context);



            // An overwritten icon replaces what the entry resolved, but only when it actually
            // loads. A null result keeps the entry's own icon.
            if (iconPackManager.hasOverwrittenIcon(availableActivities.get(i).activityInfo)) {
                Drawable overwritten = iconPackManager.getOverwrittenIconDrawable(availableActivities.get(i).activityInfo);
                if(overwritten != null){
                    entry.icon = overwritten;
                }

            } else if (IconPackManager.getInstance(context).isInitialized() && IconPackManager.getInstance(context).getIconResId(availableActivities.get(i).activityInfo) != 0) {
                try {
                    IconPackManager.getInstance(context).getIconDrawable(availableActivities.get(i).activityInfo);
                } catch (Resources.NotFoundException e) {
                    // icon missing in the icon pack
                }
            }




            apps.add(entry);
        }

        Collections.sort(apps, LABEL_COMPARATOR);
        return apps;
    }

    /**
     * AsyncTaskLoader calls this on a worker thread, so building every entry's label and icon
     * stays off the main thread.
     */
    @Override public List<AppEntry> loadInBackground() {
        return loadApps();
    }

    /**
     * The list is cached even while stopped, so the next start can deliver it. A loader that has
     * been reset discards the late result.
     */
    @Override public void deliverResult(List<AppEntry> apps) {
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            return;
        }
        this.apps = apps;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(apps);
        }
    }

    @Override protected void onStartLoading() {
        if (apps != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(apps);
        }

        if (packageReceiver == null) {
            packageReceiver = new PackageReceiver(this);
        }

        final Resources resources = getContext().getResources();
        // updateFrom copies the current configuration into the stored one and returns a bitmask of
        // the fields that differed. For example, a language change sets CONFIG_LOCALE.
        final int diffs = lastConfig.configuration.updateFrom(resources.getConfiguration());
        boolean configChanged = false;
        // On the first start densityDpi is still 0, so any real density counts as a change and is
        // recorded.
        if (lastConfig.densityDpi != resources.getDisplayMetrics().densityDpi
                || (diffs & (ActivityInfo.CONFIG_LOCALE
                | ActivityInfo.CONFIG_SCREEN_LAYOUT
                | ActivityInfo.CONFIG_UI_MODE)) != 0) {
            lastConfig.densityDpi = resources.getDisplayMetrics().densityDpi;
            configChanged = true;
        }

        // takeContentChanged also clears its flag, so one content-change notice leads to one
        // reload.
        if (takeContentChanged() || apps == null || configChanged) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    @Override protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override public void onCanceled(List<AppEntry> apps) {
        super.onCanceled(apps);

        // At this point we can release the resources associated with 'apps'
        // if needed.
    }

    /**
     * Stops any load first, then drops the cached list and unregisters the receiver. Nulling the
     * receiver lets a later start create a fresh one.
     */
    @Override protected void onReset() {

        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'apps'
        // if needed.
        if (apps != null) {
            apps = null;
        }


        if (packageReceiver != null) {
            getContext().unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    /**
     * A holder for the last seen configuration and density, updated in place by onStartLoading.
     */
    public static final class ConfigTracker {
        final Configuration configuration = new Configuration();
        int densityDpi;
    }
}
