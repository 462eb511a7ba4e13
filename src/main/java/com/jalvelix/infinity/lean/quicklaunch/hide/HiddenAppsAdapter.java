/*
 * Shows each hidden app as a row holding its icon, its label and a visible selection marker. Rows
 * are built from the iconpack_image layout. Child views are looked up only when a row is first
 * inflated, then cached in a ViewHolder tag for reuse.
 */
package com.jalvelix.infinity.lean.quicklaunch.hide;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.quicklaunch.AppEntry;

import java.util.List;

public final class HiddenAppsAdapter extends ArrayAdapter<AppEntry>
{
	/**
	 * Caches a row's three child views in the row's tag, so a recycled row needs no further
	 * findViewById calls.
	 */
	static final class ViewHolder
	{
		protected TextView label;
		protected ImageView icon;
		protected ImageView selected;
	}

	private final Activity activity;
	private final List<AppEntry> items;

	public HiddenAppsAdapter(final Activity activity, final List<AppEntry> items)
	{
		super(activity, R.layout.iconpack_image, items);
		this.activity = activity;
		this.items = items;
	}

	@Override
	public final View getView(final int position, final View view, final ViewGroup parent)
	{
		// A recycled row arrives with its ViewHolder already attached, so inflation runs only when
		// there is no view to reuse.
		View rowView = view;
		if (rowView == null)
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.iconpack_image, null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.label = (TextView) rowView.findViewById(R.id.iconpack_name);
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.iconpack_image);
			viewHolder.selected = (ImageView) rowView.findViewById(R.id.iconpack_selected);
			rowView.setTag(viewHolder);
		}

		if (items.get(position) != null)
		{
			ViewHolder holder = (ViewHolder) rowView.getTag();
			// The marker is shown on every filled row, since every listed app is currently hidden.
			holder.selected.setVisibility(View.VISIBLE);
			holder.icon.setImageDrawable(items.get(position).getIcon());
			holder.label.setText(items.get(position).label);
		}
		return rowView;
	}
}
