/*
 * Describes one launchable activity: its launch intent, display label and icon. Both constructors
 * build the intent first, then the label, then the icon, because the icon fallback loads the
 * activity icon through launchIntent. The icon is chosen in this order: a per-app overwritten
 * icon, then an icon-pack icon, then, when the pack lacks this app, the pack's custom layers drawn
 * over the app icon, then the app's own activity icon. getIcon ends with the system default icon
 * when none of those applies. Whether the APK file exists decides whether label and icon are
 * loaded from the package at all.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.icon.IconPackManager;

import java.io.File;
import java.lang.ref.WeakReference;

public final class AppEntry {

    /**
     * An explicit MAIN/LAUNCHER intent for this component. It is also what the activity's own icon
     * is loaded from.
     */
    public Intent launchIntent;
    /**
     * Left package-private so AppListLoader can assign an overwritten icon directly. Null means no
     * icon has been resolved yet.
     */
    Drawable icon;
    public String label;
    /**
     * Overwrite and icon-pack lookups are keyed on this activity.
     */
    final ActivityInfo activityInfo;

    /**
     * Pixel size from the iconSize dimension. It is used only when pack layers are rendered over
     * an app icon.
     */
    private int iconSize;
    private WeakReference<Context> contextRef;
    private final PackageManager packageManager;
    /**
     * Path of the installed APK. Its existence gates every load of the label and icon from the
     * package.
     */
    private final File sourceFile;
    /**
     * Set true once the label or icon has been loaded while the APK existed, and false when the
     * APK is missing. getIcon returns an already-set icon without looking it up again only while
     * this is true.
     */
    private boolean iconChecked;
    private boolean initialised = false;

    /**
     * Uses the context's own PackageManager. The call order below matters because resolveIcon
     * reads launchIntent.
     */
    public AppEntry(final Context context, final ActivityInfo info) {

        packageManager = context.getPackageManager();
        this.contextRef = new WeakReference<>(context);

        this.iconSize = context.getResources().getDimensionPixelSize(R.dimen.iconSize);

        activityInfo = info;
        sourceFile = new File(activityInfo.applicationInfo.sourceDir);

        final ComponentName comp = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
        buildLaunchIntent(comp);

        loadLabel(contextRef.get());

        resolveIcon();
    }

    /**
     * Same steps as the other constructor, but with a PackageManager supplied by the caller.
     * AppListLoader passes one shared instance for every entry it builds.
     */
    public AppEntry(final Context context, final PackageManager packageManager, final ActivityInfo info) {

        this.packageManager = packageManager;
        this.contextRef = new WeakReference<>(context);

        this.iconSize = contextRef.get().getResources().getDimensionPixelSize(R.dimen.iconSize);

        activityInfo = info;
        sourceFile = new File(activityInfo.applicationInfo.sourceDir);

        final ComponentName comp = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
        buildLaunchIntent(comp);

        loadLabel(contextRef.get());

        resolveIcon();
    }

    private void buildLaunchIntent(ComponentName comp){
        // NEW_TASK is required when the intent is started from a context that is not an activity.
        // RESET_TASK_IF_NEEDED brings an existing task of the app back to its root, as a launcher
        // start does.
        launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        launchIntent.setComponent(comp);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /**
     * Returns the icon, looking it up first when it is unset or was set without the APK being
     * confirmed. Cases: icon null with the APK present gets resolved and returned. Icon set with
     * iconChecked true is returned as is. Icon set, iconChecked false, APK present gets resolved
     * again and marked checked. Icon set or null with the APK missing falls through to the system
     * default icon. A NameNotFoundException also ends at that default.
     */
    public Drawable getIcon() {

        try {
            final IconPackManager iconPackManager = IconPackManager.getInstance(contextRef.get());

            if (icon == null) {
                if (sourceFile.exists()) {
                    // make sure the context isn't null
                    if (contextRef.get() != null) {
                        // check for overwritten icons
                        if (iconPackManager.hasOverwrittenIcon(activityInfo)) {
                            icon = iconPackManager.getOverwrittenIconDrawable(activityInfo);
                            // overwritten icon is missing
                            if (icon == null) {
                                icon = loadActivityIcon();
                            }
                        } else {
                            // if there is an icon on an installed icon pack use it
                            if (iconPackManager.isInitialized()) {

                                try {
                                    // A null pack result keeps the icon as it was. Only a
                                    // NotFoundException leads to the layered or plain app icon.
                                    final Drawable packIcon = iconPackManager.getIconDrawable(activityInfo);
                                    if (packIcon != null) {
                                        icon = packIcon;
                                    }
                                } catch (Resources.NotFoundException e) {
                                    // no icon pack icon found
                                    if (iconPackManager.hasCustomLayers()) {
                                        // render the app icon with the custom layers
                                        icon = iconPackManager.renderIcon(loadActivityIcon(), contextRef.get(), iconSize);
                                    } else {
                                        // just load the app icon
                                        icon = loadActivityIcon();
                                    }
                                }
                            } else {
                                // no custom icon pack or activity based icon pack icon available
                                icon = loadActivityIcon();
                            }
                        }
                    } else {
                        // no context reference
                        icon = loadActivityIcon();
                    }
                    // iconChecked is not set on this path. So if it is still false, the next call
                    // with the APK present resolves the icon again.
                    return icon;
                } else {
                    // The icon stays null, so a later call tries again; this call returns the
                    // default icon.
                    iconChecked = false;
                }
            } else {
                if (iconChecked) {
                    return icon;
                }
                if (sourceFile.exists()) {
                    // Set before resolving, so calls after this pass return the cached icon
                    // straight away.
                    iconChecked = true;
                    // make sure the context isn't null
                    if (contextRef.get() != null) {
                        // check for overwritten icons
                        if (iconPackManager.hasOverwrittenIcon(activityInfo)) {
                            icon = iconPackManager.getOverwrittenIconDrawable(activityInfo);
                            // overwritten icon is missing
                            if (icon == null) {
                                icon = loadActivityIcon();
                            }
                        } else {
                            // if there is an icon on an installed icon pack use it
                            if (iconPackManager.isInitialized()) {

                                try {
                                    final Drawable packIcon = iconPackManager.getIconDrawable(activityInfo);
                                    if (packIcon != null) {
                                        icon = packIcon;
                                    }
                                } catch (Resources.NotFoundException e) {
                                    // no icon pack icon found
                                    if (iconPackManager.hasCustomLayers()) {
                                        // render the app icon with the custom layers
                                        icon = iconPackManager.renderIcon(loadActivityIcon(), contextRef.get(), iconSize);
                                    } else {
                                        // just load the app icon
                                        icon = loadActivityIcon();
                                    }
                                }
                            } else {
                                // no custom icon pack or activity based icon pack icon available
                                icon = loadActivityIcon();
                            }
                        }
                    } else {
                        // no context reference
                        icon = loadActivityIcon();
                    }
                    return icon;
                }
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the APK is missing, or when loading the activity icon threw
        // NameNotFoundException.
        return Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon);
    }

    /**
     * Loads the icon the package declares for the component in launchIntent, so buildLaunchIntent
     * must have run first. It throws when the package can't be found.
     */
    private Drawable loadActivityIcon() throws PackageManager.NameNotFoundException {

        return packageManager.getActivityIcon(launchIntent);
    }

    /**
     * Resolves the icon with the same order as getIcon, but only fills the icon field and returns
     * nothing. Unlike getIcon, it asks for IconPackManager only after confirming the context is
     * still there. When an icon is already set, it looks it up again only while iconChecked is
     * false. At construction time the icon is always null, so the first branch runs.
     */
    private void resolveIcon() {
        try {

            final IconPackManager iconPackManager;

            if (icon == null) {
                if (sourceFile.exists()) {
                    // make sure the context isn't null
                    if (contextRef.get() != null) {
                        iconPackManager = IconPackManager.getInstance(contextRef.get());
                        // check for overwritten icons
                        if (iconPackManager.hasOverwrittenIcon(activityInfo)) {
                            icon = iconPackManager.getOverwrittenIconDrawable(activityInfo);
                            // overwritten icon is missing
                            if (icon == null) {
                                icon = loadActivityIcon();
                            }
                        } else {
                            // if there is an icon on an installed icon pack use it
                            if (iconPackManager.isInitialized()) {

                                try {
                                    final Drawable packIcon = iconPackManager.getIconDrawable(activityInfo);
                                    if (packIcon != null) {
                                        icon = packIcon;
                                    }
                                } catch (Resources.NotFoundException e) {
                                    // no icon pack icon found
                                    if (iconPackManager.hasCustomLayers()) {
                                        // render the app icon with the custom layers
                                        icon = iconPackManager.renderIcon(loadActivityIcon(), contextRef.get(), iconSize);
                                    } else {
                                        // just load the app icon
                                        icon = loadActivityIcon();
                                    }
                                }
                            } else {
                                // no custom icon pack or activity based icon pack icon available
                                icon = loadActivityIcon();
                            }
                        }
                    } else {
                        // no context available
                        icon = loadActivityIcon();
                    }
                } else {
                    // With the APK missing the icon stays null, so getIcon later retries or hands
                    // out the system default.
                    iconChecked = false;
                }
            } else {
                if (!iconChecked) {
                    if (sourceFile.exists()) {
                        iconChecked = true;
                        // make sure the context isn't null
                        if (contextRef.get() != null) {
                            iconPackManager = IconPackManager.getInstance(contextRef.get());
                            // check for overwritten icons
                            if (iconPackManager.hasOverwrittenIcon(activityInfo)) {
                                icon = iconPackManager.getOverwrittenIconDrawable(activityInfo);
                                // overwritten icon is missing
                                if (icon == null) {
                                    icon = loadActivityIcon();
                                }
                            } else {
                                // if there is an icon on an installed icon pack use it
                                if (iconPackManager.isInitialized()) {

                                    try {
                                        final Drawable packIcon = iconPackManager.getIconDrawable(activityInfo);
                                        if (packIcon != null) {
                                            icon = packIcon;
                                        }
                                    } catch (Resources.NotFoundException e) {
                                        // no icon pack icon found
                                        if (iconPackManager.hasCustomLayers()) {
                                            // render the app icon with the custom layers
                                            icon = iconPackManager.renderIcon(loadActivityIcon(), contextRef.get(), iconSize);
                                        } else {
                                            // just load the app icon
                                            icon = loadActivityIcon();
                                        }
                                    }
                                } else {
                                    // no custom icon pack or activity based icon pack icon available
                                    icon = loadActivityIcon();
                                }
                            }
                        } else {
                            // no context available
                            icon = loadActivityIcon();
                        }
                    } else {
                        iconChecked = false;
                    }
                }
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Returns the label, so a list adapter that displays toString() shows the label.
        return label;
    }

    /**
     * Loads the label when none is set or the APK has not been confirmed. A missing APK gives the
     * package name and clears iconChecked; otherwise the manifest label is loaded and iconChecked
     * is set. The constructors call this with label still null, so it always loads there. It uses
     * the given context's PackageManager, so that context must not be null.
     */
    private void loadLabel(Context context) {

        if ((label == null) || (!iconChecked)) {
            if (!sourceFile.exists()) {
                label = activityInfo.packageName;
                iconChecked = false;
            } else {
                iconChecked = true;
                final CharSequence labelCS = activityInfo.loadLabel(context.getPackageManager());
                // A null label falls back to the package name, the same value used when the APK is
                // missing.
                label = (labelCS != null) ? labelCS.toString() : activityInfo.packageName;
            }
        }
    }
}
