/*
 * Builds the rows of the icon pack picker from a list of IconPackItem and the package name of the
 * pack in use. getView turns a position into the list entry at that index and copies the entry's
 * icon and label into the row, marking it only when its package name is the one in use. The
 * constructor's arguments are fixed for the adapter's lifetime, so a different selection needs a
 * new adapter.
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

/**
 * Custom ArrayAdapter class
 */
public final class IconPackItemAdapter extends ArrayAdapter<IconPackItem> {

    /**
     * Row adapter for the icon pack picker. Each row is inflated once and its views are cached in
     * the tag as an IconPackViewHolder.
     */
    private final List<IconPackItem> packs;
    private final Activity activity;
    private final String selectedPack;

    public IconPackItemAdapter(Activity activity, List<IconPackItem> packs, String selectedIconPack) {
        // The layout passed to ArrayAdapter is the one getView inflates, and the same list object
        // backs both, so the row count follows the list that getView indexes.
        super(activity, R.layout.iconpack_image, packs);
        this.activity = activity;
        this.packs = packs;
        this.selectedPack = selectedIconPack;
    }

    /**
     * The checkmark shows only for the pack whose package name equals selectedPack. Both branches
     * set visibility because recycled rows keep their last state.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflated without a parent, so layout params on the row's root are ignored.
            rowView = inflater.inflate(R.layout.iconpack_image, null);
            IconPackViewHolder viewHolder = new IconPackViewHolder();
            viewHolder.labelView = (TextView) rowView.findViewById(R.id.iconpack_name);
            viewHolder.iconView = (ImageView) rowView.findViewById(R.id.iconpack_image);
            viewHolder.selectedView = (ImageView) rowView.findViewById(R.id.iconpack_selected);
            rowView.setTag(viewHolder);
        }

        // Every row that reaches this point carries a holder, either set just above or set when
        // the recycled row was first inflated here.
        IconPackViewHolder holder = (IconPackViewHolder) rowView.getTag();
        // equals is called on the item's name, so a null selectedPack matches nothing and every
        // row hides its checkmark.
        if(packs.get(position).packageName.equals(selectedPack)) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
        }
        holder.iconView.setImageDrawable(packs.get(position).icon);
        holder.labelView.setText(packs.get(position).label);

        return rowView;
    }
}
