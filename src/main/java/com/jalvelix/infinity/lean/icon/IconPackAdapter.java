/*
 * Supplies the rows of a list of icon pack entries, each showing the entry's icon and label, plus
 * a marker that is visible only for the entry whose package name equals the package given at
 * construction. Inflated rows are reused through a holder kept as the view's tag.
 */
package com.jalvelix.infinity.lean.icon;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvelix.infinity.free.R;

import java.util.List;

public final class IconPackAdapter extends ArrayAdapter<IconPackEntry> {
    private final List<IconPackEntry> items;
    private final Activity activity;
    /**
     * Compared with equals against each entry's packageName, so a null value marks no row.
     */
    private final String selectedPackage;

    public IconPackAdapter(final Activity activity, final List<IconPackEntry> items, final String selectedPackage) {
        super(activity, R.layout.iconpack_image, items);
        this.activity = activity;
        this.items = items;
        this.selectedPackage = selectedPackage;
    }

    /**
     * Caches the three child views found once per inflated row, so recycled rows skip the
     * findViewById lookups.
     */
    static final class ViewHolder {
        protected TextView label;
        protected ImageView iconView;
        protected ImageView selectedView;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = null;

        if (convertView == null) {
            final LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.iconpack_image, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.label = (TextView) view.findViewById(R.id.iconpack_name);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.iconpack_image);
            viewHolder.selectedView = (ImageView) view.findViewById(R.id.iconpack_selected);
            // The tag set here is read back below for both new and recycled rows.
            view.setTag(viewHolder);
        } else {
            view = convertView;
        }

        final ViewHolder holder = (ViewHolder) view.getTag();

        if (items.get(position).packageName.equals(selectedPackage)) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            // Both branches set visibility, because a recycled row keeps whatever visibility it
            // had for its previous entry.
            holder.selectedView.setVisibility(View.GONE);
        }

        holder.iconView.setImageDrawable(items.get(position).icon);
        holder.label.setText(items.get(position).label);

        return view;
    }
}
