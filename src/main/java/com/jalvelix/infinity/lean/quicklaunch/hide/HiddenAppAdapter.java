/*
 * Adapter for the list of hidden apps that shows each app's icon and label. It reuses the icon
 * pack row layout and caches that row's views in an ItemViewHolder stored as the view's tag.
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
import com.jalvelix.infinity.lean.quicklaunch.AppInfo;

import java.util.List;

/**
 * Hidden app adapter.
 */
public final class HiddenAppAdapter extends ArrayAdapter<AppInfo> {

    private final Activity activity;
    private final List<AppInfo> items;

    public HiddenAppAdapter(Activity activity,
                            List<AppInfo> items) {
        // The same list is kept in items, so any change to it shows up in both the adapter and
        // getView.
        super(activity, R.layout.iconpack_image, items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // Only a new row is inflated and given a holder; a recycled view already carries its
        // holder in its tag.
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.iconpack_image, null);
            ItemViewHolder viewHolder = new ItemViewHolder();
            viewHolder.name = view
                    .findViewById(R.id.iconpack_name);
            viewHolder.image = view
                    .findViewById(R.id.iconpack_image);
            viewHolder.selectedIcon = view
                    .findViewById(R.id.iconpack_selected);
            view.setTag(viewHolder);
        }
        final ItemViewHolder holder = (ItemViewHolder) view.getTag();
        // Every row shows the selected marker, since each app in this list is hidden.
        holder.selectedIcon.setVisibility(View.VISIBLE);
        holder.image.setImageDrawable(items.get(position).getIcon());
        holder.name.setText(items.get(position).label);
        return view;
    }

}
