/*
 * Renders icon pack entries as list rows showing a label, an icon and a mark on the row whose
 * package name equals the selectedPackage given at construction. A row is inflated only when no
 * view is offered for reuse, and its ViewHolder is kept as the view's tag for later binds.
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

public final class IconPackChoiceAdapter extends ArrayAdapter<IconPackEntry> {

    private final Activity activity;
    private final List<IconPackEntry> packs;
    /**
     * May be null or match no entry; equals then returns false for every row and nothing is
     * marked.
     */
    private final String selectedPackage;

    public IconPackChoiceAdapter(Activity activity, List<IconPackEntry> packs, String selectedPackage) {

        super(activity, R.layout.iconpack_image, packs);
        this.activity = activity;
        this.packs = packs;
        this.selectedPackage = selectedPackage;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View rowView = view;

        if (view == null) {

            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.iconpack_image, null);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView)rowView.findViewById(R.id.iconpack_name);
            viewHolder.image = (ImageView)rowView.findViewById(R.id.iconpack_image);
            viewHolder.selectedMark = (ImageView)rowView.findViewById(R.id.iconpack_selected);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        // Visibility is set in both branches because a recycled row may still carry the mark from
        // the position it showed before.
        if ( packs.get(position).packageName.equals(selectedPackage) )
            holder.selectedMark.setVisibility(View.VISIBLE);
        else
            holder.selectedMark.setVisibility(View.GONE);

        // Entries whose icon was never resolved have a null drawable, which clears the image.
        holder.image.setImageDrawable(packs.get(position).icon);
        holder.name.setText(packs.get(position).label);

        return rowView;
    }

    static final class ViewHolder {
        protected TextView name;
        protected ImageView image;
        protected ImageView selectedMark;
    }
}
