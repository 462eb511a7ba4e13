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

/**
 * This class represents application information to be displayed in app drawer
 * It manages loading of the app label and icon
 */
public final class AppInfo {
    public String label;

    /**
     * Package-private so AppListLoader can replace it with an overwritten icon after construction.
     */
    Drawable icon;
    public Intent launchIntent;
    /**
     * Whether this apk exists decides if the label and icon are reloaded; while it is missing, the
     * label falls back to the package name.
     */
    private final File sourceFile;
    final ActivityInfo activityInfo;
    private final PackageManager packageManager;

    /**
     * Held weakly so cached app lists do not keep the context alive; get() may return null once it
     * is collected.
     */
    private WeakReference<Context> contextRef;

    // true when the apk was found at the last label or icon load
    private boolean loaded;

    // icon size in pixels used when composing icons with the icon pack mask
    private int iconSize;

    private boolean initialized = false;

    /**
     * Create an object that hold information about a specific application
     * this is performing the following things:
     * <p>
     * <ol>
     * <li>Load app icon</li>
     * <li>Load app label</li>
     * </ol>
     * </p>
     * @param context context application context
     * @param info The ActivityInfo represent application data we are working on
     */
    public AppInfo(Context context, ActivityInfo info) {

        packageManager = context.getPackageManager();
        contextRef = new WeakReference<>(context);
        // Read before the icon load at the end of the constructor, because composing an icon with
        // the pack overlays uses this size.
        iconSize = context.getResources().getDimensionPixelSize(R.dimen.iconSize);

        activityInfo = info;

        sourceFile = new File(info.applicationInfo.sourceDir);

        final ComponentName activity = new ComponentName(
                activityInfo.applicationInfo.packageName, activityInfo.name);

        // The label is loaded before the icon because loadLabel sets loaded to true when the apk
        // exists. The icon load does not set the flag itself, so later getIcon calls reuse the
        // icon only because of this order.
        createLaunchIntent(activity);

        // load app label
        loadLabel(contextRef.get());
        // load app icon
        loadIconIfNeeded();

    }

    /**
     * Same as the other constructor, but icons are loaded through the given PackageManager;
     * loadLabel still uses the context's own.
     */
    public AppInfo(Context context, PackageManager manager, ActivityInfo info) {
        // cache the package manager for later use
        packageManager = manager;

        contextRef = new WeakReference<Context>(context);
        iconSize = contextRef.get().getResources().getDimensionPixelSize(R.dimen.iconSize);

        activityInfo = info;

        sourceFile = new File(info.applicationInfo.sourceDir);

        final ComponentName activity = new ComponentName(
                activityInfo.applicationInfo.packageName, activityInfo.name);

        createLaunchIntent(activity);

        // load app label
        loadLabel(contextRef.get());
        // load app icon
        loadIconIfNeeded();
    }

    /**
     * Builds a launcher-style intent for exactly this activity. NEW_TASK is needed because it is
     * started from a view context. RESET_TASK_IF_NEEDED brings an already running task back to its
     * launch state.
     */
    private void createLaunchIntent(ComponentName activity) {
        launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setComponent(activity);

        launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Returns the app icon, loading it again if the apk was missing at the last load.
     * Falls back to the system default app icon when the apk does not exist.
     * @return the icon we are placing on this instance of shortcut
     */
    public final Drawable getIcon() {
        IconPackManager manager = IconPackManager.getInstance(contextRef.get());

        // Icons are resolved in this order: overwritten icon, then the icon pack's icon, then the
        // default composed with the pack overlays, then the plain default icon.
        if (icon == null) {
            if (sourceFile.exists()) {

                if (contextRef.get() != null) {
                    // 1) try finding overwritten icon
                    if (manager.hasOverwrittenIcon(activityInfo)) {
                        icon = manager.getOverwrittenIconDrawable(activityInfo);

                        if (icon == null)
                            icon = loadDefaultIcon();

                    } else if (manager.isInitialized()) {
                        try {
                            Drawable appIcon = manager.getIconDrawable(activityInfo);

                            if (appIcon != null) {
                                // 2) if icon pack contains icon use it
                                icon = appIcon;
                            }

                        } catch (Resources.NotFoundException e) {
                            // 5) compose the default icon with the icon pack overlays
                            if (manager.hasCustomLayers()) {
                                icon = manager.renderIcon(loadDefaultIcon(), contextRef.get(), iconSize);
                            } else {
                                icon = loadDefaultIcon();
                            }
                        }
                    }

                    // 3) default
                    else {
                        icon = loadDefaultIcon();
                    }

                } else {
                    // place default icon for now
                    icon = loadDefaultIcon();
                }

                return icon;

            } else {
                // apk not found, load again on the next call
                loaded = false;
            }
        } else {
            // Once loaded, the cached icon is returned without checking the apk again.
            if (loaded) {
                return icon;
            } else {
                // The icon was set while the apk was missing, so it is resolved again now that the
                // apk exists, and marked loaded so later calls reuse it.
                if (sourceFile.exists()) {

                    loaded = true;

                    if (contextRef.get() != null) {
                        // 1) try finding overwritten icon
                        if (manager.hasOverwrittenIcon(activityInfo)) {
                            icon = manager.getOverwrittenIconDrawable(activityInfo);

                            if (icon == null)
                                icon = loadDefaultIcon();

                        } else if (manager.isInitialized()) {
                            try {
                                Drawable appIcon = manager.getIconDrawable(activityInfo);

                                if (appIcon != null) {
                                    // 2) if icon pack contains icon use it
                                    icon = appIcon;
                                }

                            } catch (Resources.NotFoundException e) {
                                // 5) compose the default icon with the icon pack overlays
                                if (manager.hasCustomLayers()) {
                                    icon = manager.renderIcon(loadDefaultIcon(), contextRef.get(), iconSize);
                                } else {
                                    icon = loadDefaultIcon();
                                }
                            }
                        }

                        // 3) default
                        else {
                            icon = loadDefaultIcon();
                        }

                    } else {
                        // place default icon for now
                        icon = loadDefaultIcon();
                    }

                    return icon;
                }
            }
        }

        // Reached only when the apk does not exist. The system default is returned but not cached,
        // so the next call tries again.
        return Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon);
    }

    /**
     * Load default icon from activity info
     */
    private Drawable loadDefaultIcon() {
        // The activity's icon as the package manager reports it, loaded without any icon pack.
        return activityInfo.loadIcon(packageManager);
    }

    /**
     * Loads the app icon when it is not set yet, or again when the apk was missing at the last load
     */
    private void loadIconIfNeeded() {
        // At construction the icon is always null, so this branch runs then; whether the icon
        // counts as loaded comes from loadLabel.
        if (icon == null) {
            if (sourceFile.exists()) {
                // Without a context, icon pack lookups are skipped, but the default icon still
                // loads through the cached PackageManager.
                if (contextRef.get() != null) {
                    IconPackManager manager = IconPackManager.getInstance(contextRef.get());

                    // 1) try finding overwritten icon
                    if (manager.hasOverwrittenIcon(activityInfo)) {
                        icon = manager.getOverwrittenIconDrawable(activityInfo);

                        if (icon == null)
                            icon = loadDefaultIcon();

                    } else if (manager.isInitialized()) {
                        try {
                            Drawable appIcon = manager.getIconDrawable(activityInfo);

                            if (appIcon != null) {
                                // 2) if icon pack contains icon use it
                                icon = appIcon;
                            }

                        } catch (Resources.NotFoundException e) {
                            // 5) compose the default icon with the icon pack overlays
                            if (manager.hasCustomLayers()) {
                                icon = manager.renderIcon(loadDefaultIcon(), contextRef.get(), iconSize);
                            } else {
                                icon = loadDefaultIcon();
                            }
                        }
                    }

                    // 3) default
                    else {
                        icon = loadDefaultIcon();
                    }

                } else {
                    // place default icon for now
                    icon = loadDefaultIcon();
                }
            } else {
                // apk not found, load again on the next call
                loaded = false;
            }
        } else if (!loaded) {
            if (sourceFile.exists()) {

                loaded = true;

                if (contextRef.get() != null) {
                    IconPackManager manager = IconPackManager.getInstance(contextRef.get());

                    // 1) try finding overwritten icon
                    if (manager.hasOverwrittenIcon(activityInfo)) {
                        icon = manager.getOverwrittenIconDrawable(activityInfo);

                        if (icon == null)
                            icon = loadDefaultIcon();

                    } else if (manager.isInitialized()) {
                        try {
                            Drawable appIcon = manager.getIconDrawable(activityInfo);

                            if (appIcon != null) {
                                // 2) if icon pack contains icon use it
                                icon = appIcon;
                            }

                        } catch (Resources.NotFoundException e) {
                            // 5) compose the default icon with the icon pack overlays
                            if (manager.hasCustomLayers()) {
                                icon = manager.renderIcon(loadDefaultIcon(), contextRef.get(), iconSize);
                            } else {
                                icon = loadDefaultIcon();
                            }
                        }
                    }

                    // 3) default
                    else {
                        icon = loadDefaultIcon();
                    }

                } else {
                    // place default icon for now
                    icon = loadDefaultIcon();
                }

            }
        }
    }

    /**
     * Returns the label, which the constructor always sets, so an entry prints as its label.
     */
    @Override
    public final String toString() {
        return label;
    }

    /**
     * Loads the label when it is not set yet or the apk was missing at the last load;
     * falls back to the package name when the apk does not exist or has no label
     */
    private void loadLabel(Context context) {
        // Runs again while the apk is missing; each call with no apk keeps loaded false, so the
        // next call retries.
        if (label == null || !loaded) {
            if (!sourceFile.exists()) {
                loaded = false;

                label = activityInfo.packageName;

            } else {
                loaded = true;

                // The context must not be null here; the constructors pass it right after storing
                // it.
                CharSequence labelSequence = activityInfo.loadLabel(context.getPackageManager());

                if (labelSequence != null) {
                    label = labelSequence.toString();
                } else {
                    label = activityInfo.packageName;
                }
            }
        }
    }
}
