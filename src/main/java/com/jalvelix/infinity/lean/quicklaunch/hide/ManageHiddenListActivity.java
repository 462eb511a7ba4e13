/*
 * Lists the apps stored as hidden and lets the user unhide one with a single tap. On load, each
 * stored flattened component name is resolved through the package manager. Names that no longer
 * resolve are dropped, and the pruned set is saved back through AppsFragment.saveHiddenItems. A
 * tap removes that app and finishes with RESULT_OK. The result carries the remaining components
 * under the "unhide" extra, which the caller stores as the new hidden set.
 */
package com.jalvelix.infinity.lean.quicklaunch.hide;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.jalvelix.infinity.lean.quicklaunch.AppEntry;
import com.jalvelix.infinity.lean.quicklaunch.AppsFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ManageHiddenListActivity extends ListActivity
{
	/**
	 * Extra key that LeanSettings reads when it receives this activity's result.
	 */
	public static String unhideExtra = "unhide";

	List<AppEntry> hiddenItems;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		hiddenItems = new ArrayList<AppEntry>();

		loadHiddenItems();

		setListAdapter(new HiddenAppsAdapter(this, hiddenItems));

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The list left after this removal is the new hidden set, so each visit unhides
				// exactly one app before the activity closes.
				hiddenItems.remove(position);

				Intent result = new Intent();

				// Create String list with flattened component names, to pass in extra
				ArrayList<String> components = new ArrayList<String>();
				for (AppEntry it : hiddenItems)
				{
					// flattenToString gives the same form that loadHiddenItems unflattens, so the
					// returned strings can be stored straight back.
					components.add(it.launchIntent.getComponent().flattenToString());
				}

				result.putStringArrayListExtra(unhideExtra, components);
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}

	private void loadHiddenItems()
	{
		Set<String> hiddenList = AppsFragment.getHiddenItems(this);
		Set<String> cleanList = new HashSet<String>();
		PackageManager packageManager = getPackageManager();
		for (String it : hiddenList)
		{
			ComponentName item = ComponentName.unflattenFromString(it);
			AppEntry entry = loadItem(item, packageManager);
			if (entry != null)
			{
				hiddenItems.add(entry);
				cleanList.add(it);
			}
		}

		// Store list with only valid components
		if (hiddenList.size() != cleanList.size())
		{
			AppsFragment.saveHiddenItems(this, cleanList);
		}
	}

	/**
	 * Returns null when the component is no longer installed, which tells the caller to drop it.
	 */
	private AppEntry loadItem(ComponentName item, PackageManager packageManager)
	{
		AppEntry entry = null;

		try
		{
			ActivityInfo activityInfo = packageManager.getActivityInfo(item, 0);
			entry = new AppEntry(this, activityInfo);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return entry;
	}
}
