/*
 * Loads the quick launch buttons off the UI thread from default shared preferences and hands the
 * finished array back to the launcher. Each slot i is read from the key "position_i", whose value
 * holds a package and an activity class joined by "!". Each slot is resolved to an AppInfo through
 * resolveEntry, and its icon may then be replaced from the icon pack. doInBackground runs
 * loadButtons, and onPostExecute passes the result to QuickLauncher.setQuickLaunchButtons on the
 * UI thread.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.icon.IconPackManager;

import java.lang.ref.WeakReference;

/**
 * Async quick launch buttons (entries) loading.
 *
 */

public final class LoadQuickLaunchTask extends
        AsyncTask<Object, Object, AppInfo[]> {

    @Override
    protected final AppInfo[] doInBackground(Object... params) {
        return loadButtons();
    }

    @Override
    protected final void onPostExecute(final AppInfo[] entries) {
        // Runs on the UI thread, so the launcher can update its views with the loaded entries
        // here.
        launcher.setQuickLaunchButtons(entries);
    }

    private final QuickLauncher launcher;
    /**
     * The context is held only weakly, so a pending task does not keep it alive.
     */
    private final WeakReference<Context> contextRef;

    public LoadQuickLaunchTask(QuickLauncher launcher, Context ctx) {
        this.launcher = launcher;
        this.contextRef = new WeakReference<>(ctx);
    }

    /**
     * Loads quick launch buttons asynchronously.
     *
     * @return array of loaded quick launch buttons
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public final AppInfo[] loadButtons() {
        // The number of slots comes from a resource integer; slots with no usable preference stay
        // null in the returned array.
        AppInfo[] appInfos =
                new AppInfo[contextRef.get().getResources()
                        .getInteger(R.integer.nr_of_quick_launch_buttons)];

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(launcher.getContext());
        PackageManager pm = launcher.getContext().getPackageManager();
        for (int i = 0; i < appInfos.length; i++) {
            // A missing key or a value without "!" leaves the slot null. For example,
            // "pkg!pkg.Main!Label" splits into three parts, and only the first two are used.
            String value = pref.getString("position_" + i, null);
            if (value != null && value.contains("!")) {
                String[] splitVal = value.split("!");
                // splitVal[0] --> package, splitVal[1] -> Activity
                AppInfo info = resolveEntry(contextRef.get(), splitVal, pm, i);

                IconPackManager ipm = IconPackManager.getInstance(contextRef.get());
                // An icon overridden for this activity takes precedence. Because of the
                // short-circuit, a null info skips this check and falls to the icon pack branch,
                // where it is skipped again.
                if (info != null && ipm.hasOverwrittenIcon(info.activityInfo)) {
                    Drawable drawable = ipm.getOverwrittenIcon(info.activityInfo);
                    if (drawable != null) {
                        info.icon = drawable;
                    }
                } else if (ipm.isReady()) {
                    if (info != null) {
                        try {
                            Drawable drawable = IconPackManager
                                    .getInstance(contextRef.get())
                                    .getIconDrawable(info.activityInfo);
                            if (drawable != null) {
                                info.icon = drawable;
                            }
                        } catch (Resources.NotFoundException e) {
                            // keep the default icon
                        }
                    }
                }
                // Stores the resolved entry, or null when resolveEntry could not find the app.
                appInfos[i] = info;
            }
        }
        return appInfos;
    }

    /**
     * Resolves app info of a stored entry; if the stored activity is not
     * exported, the package's launch activity is used and stored instead.
     *
     * @return the resolved entry, or null if it cannot be found
     */
    static AppInfo resolveEntry(final Context context,
                                final String[] splitVal, final PackageManager pm, final int preferenceIndex) {
        // The lookup uses splitVal[0] as the package and splitVal[1] as the class, so the caller
        // must pass at least two parts.
        ActivityInfo activityInfo;
        AppInfo info = null;
        try {
            ComponentName componentName = new ComponentName(
                    splitVal[0], splitVal[1]);
            activityInfo = pm.getActivityInfo(componentName, 0);
            // A stored activity that is not exported is replaced by the package's launch activity.
            if (!activityInfo.exported) {
                Intent i = pm
                        .getLaunchIntentForPackage(splitVal[0]);
                // A package without a launch activity is handled as a missing app.
                if (i == null)
                    throw new PackageManager.NameNotFoundException(splitVal[0]);
                activityInfo = pm.getActivityInfo(
                        i.getComponent(), 0);
                // also update the preference
                ActivityInfo aInfo = pm
                        .getActivityInfo(i.getComponent(), 0);
                // The label written to the preference comes from this AppInfo built for the launch
                // activity.
                AppInfo appInfo = new AppInfo(context, aInfo);
                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .edit();
                // Rewrites slot preferenceIndex as package!class!label for the launch activity, so
                // the next load resolves it directly without this fallback.
                editor.putString("position_" + preferenceIndex, i
                        .getComponent().getPackageName()
                        + "!"
                        + i.getComponent().getClassName()
                        + "!" + appInfo.label);
                // apply() writes asynchronously; the entry returned below does not wait for the
                // write.
                editor.apply();
            }
            info = new AppInfo(context, activityInfo);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package or activity, or a package with no launch intent, ends here and the
            // method returns null.
            e.printStackTrace();
        }
        return info;
    }

}
