/*
 * Loads the quick-launch slots off the UI thread and hands them to the launcher. doInBackground
 * runs loadButtons, which reads one "position_<i>" preference per slot, resolves it to an AppEntry
 * through resolveItem and swaps in an icon-pack icon where one applies. onPostExecute then passes
 * the array to the QuickLauncher on the UI thread. A slot stays null when its preference is
 * missing, has no "!", or names an app that cannot be found. resolveItem may rewrite a slot's
 * preference while loading it.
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
import android.util.Log;

import com.jalvelix.infinity.lean.icon.IconPackManager;

import java.lang.ref.WeakReference;

public final class QuickLaunchLoader extends AsyncTask<Object, Object, AppEntry[]>
{
	/**
	 * Held weakly, so the loader does not keep the context alive; each use calls get() again.
	 */
	private final WeakReference<Context> mAppContextRef;
	private final QuickLauncher launcher;

	public QuickLaunchLoader(final QuickLauncher launcher, final Context context)
	{
		this.launcher = launcher;
		this.mAppContextRef = new WeakReference<Context>(context);
	}

	public final AppEntry[] loadButtons()
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(launcher.getContext());

		// Each row holds four slots, so the default of 4 rows gives 16 slots and qlrows = 3 gives
		// 12.
		int qlrows = prefs.getInt("qlrows", 4);
		final int QL_ITEMS = 4 * qlrows;
		final String POSITION_KEY = "position_";
		final String SINGLE = "!";

		final AppEntry[] arrayApps = new AppEntry[QL_ITEMS];

		AppEntry entry;

		final PackageManager manager = launcher.getContext().getPackageManager();

		for (int i = 0; i < QL_ITEMS; i++)
		{
			Log.d("ql", "position : " + String.valueOf(i));
			// A slot with no stored value gives null and becomes an empty slot below.
			final String qlAppPosition = prefs.getString(POSITION_KEY + String.valueOf(i), null);

			if ((qlAppPosition != null) && (qlAppPosition.contains(SINGLE))) // only when value is not null and contains SINGLE "!"
			{
				// app_position is 'pkgName!className!label' ==> so we split by SINGLE ("!")
				final String[] quickLaunchItemParts = qlAppPosition.split(SINGLE);

				entry = resolveItem(mAppContextRef.get(), quickLaunchItemParts, manager, i);

				final IconPackManager iconpackManager = IconPackManager.getInstance(mAppContextRef.get());
				// An icon that the pack overrides for this activity wins. Otherwise the pack's
				// icon is used only when the manager is initialized. A NotFoundException from that
				// lookup keeps the entry's own icon.
				if (null != entry && iconpackManager.hasOverwrittenIcon(entry.activityInfo))
				{
					Drawable drawable = iconpackManager.getOverwrittenIconDrawable(entry.activityInfo);

					if (null != drawable)
						entry.icon = drawable;
				}
				else if (iconpackManager.isInitialized() && null != entry)
				{
					try
					{
						Drawable drawable = IconPackManager.getInstance(mAppContextRef.get()).getIconDrawable(entry.activityInfo);
						if (null != drawable)
							entry.icon = drawable;
					}
					catch (Resources.NotFoundException e)
					{
					}
				}

			}
			else
				entry = null;

			// Every index is written, so the array length always equals the slot count, with null
			// marking empty or unresolved slots.
			arrayApps[i] = entry;
		}

		return arrayApps;

	}

	@Override
	protected final void onPostExecute(final AppEntry[] result)
	{
		// Runs on the UI thread with the full slot array, including any null slots.
		launcher.setQuickLaunchButtons(result);
	}

	/**
	 * Builds the AppEntry for one slot from itemParts[0] (package) and itemParts[1] (class), so
	 * itemParts needs at least those two parts. Returns null when the package manager cannot find
	 * the component. i is the slot index, used only to rewrite that slot's preference.
	 */
	static AppEntry resolveItem(Context context, String[] itemParts, PackageManager packageManager, final int i)
	{
		AppEntry entry = null;

		ComponentName componentName = new ComponentName(itemParts[0], itemParts[1]);
		try
		{
			ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, 0);
			// For an unexported activity the package's launch activity is used instead, and the
			// slot preference is rewritten to point at it so later loads resolve it directly.
			if (!activityInfo.exported)
			{
				// Activity not exported: fall back to the package's launch activity
				Intent launchIntent = packageManager.getLaunchIntentForPackage(itemParts[0]);
				// A package without a launch activity is handled as a missing app.
				if (launchIntent == null)
					throw new PackageManager.NameNotFoundException(itemParts[0]);
				activityInfo = packageManager.getActivityInfo(launchIntent.getComponent(), 0);

				ActivityInfo launchedActivity = packageManager.getActivityInfo(launchIntent.getComponent(), 0);

				// Store unexported activity as launchable activity
				entry = new AppEntry(context, launchedActivity);
				SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context)
						.edit();
				// Written in the same pkg!class!label form that loadButtons splits on "!".
				final StringBuilder qlAppPosition = new StringBuilder()
						.append(launchIntent.getComponent().getPackageName()).append("!")
						.append(launchIntent.getComponent().getClassName()).append("!").append(entry.label);
				prefsEditor.putString("position_" + String.valueOf(i), qlAppPosition.toString());
				prefsEditor.apply();
			}

			// Reached in both cases; activityInfo is then either the stored activity or the launch
			// activity, so this entry replaces the one built above.
			entry = new AppEntry(context, activityInfo);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return entry;
	}

	@Override
	protected final AppEntry[] doInBackground(final Object... params)
	{
		return loadButtons();
	}

}
