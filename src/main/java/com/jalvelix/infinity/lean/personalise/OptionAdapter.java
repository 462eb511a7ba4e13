/*
 * Renders each LayoutOption as a stacked phone mock-up. The mock-up is a top piece, a header image
 * picked by the head-row count, one calendar strip per calendar row, one app strip per
 * quick-launch row, and a bottom piece. Row views are recycled through a holder kept in the view
 * tag, but the images inside the container are rebuilt on every bind. The option equal to the one
 * given at construction gets a dark background, marking it as the current choice.
 */
package com.jalvelix.infinity.lean.personalise;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvelix.infinity.free.R;

import java.util.List;

public final class OptionAdapter extends ArrayAdapter<LayoutOption> {

    private final Activity activity;
    private final List<LayoutOption> options;
    /**
     * Compared with equals against each option, so highlighting follows LayoutOption's own
     * equality. Under the usual equals contract, a null value highlights no row.
     */
    private LayoutOption selected;

    public OptionAdapter(final Activity activity, final List<LayoutOption> options,
                         final LayoutOption selected) {
        super(activity, R.layout.layout_option_layout, options);
        this.activity = activity;
        this.options = options;
        this.selected = selected;
    }

    @Override
    public final View getView(final int position, final View view, final ViewGroup parent) {
        View currentView = view;
        OptionViewHolder holder = null;

        // A null view means there is nothing to recycle, so a fresh row is inflated and its
        // container lookup is cached in a holder stored as the tag. Recycled rows get that holder
        // back from the tag.
        if (currentView == null) {

            final LayoutInflater inflater = activity.getLayoutInflater();
            currentView = inflater.inflate(R.layout.layout_option_layout, null);

            holder = new OptionViewHolder();
            holder.container = (LinearLayout) currentView.findViewById(R.id.layoutoption_selected);
            currentView.setTag(holder);

        } else {
            holder = (OptionViewHolder) currentView.getTag();
        }

        // Both branches set the background because a recycled row may still carry the highlight
        // from the position it showed before.
        if (options.get(position).equals(selected)){
            holder.container.setBackgroundColor(activity.getResources().getColor(R.color.primary_dark));
        } else{
            holder.container.setBackgroundColor(Color.TRANSPARENT);
        }

        // A recycled container still holds the images from its last bind. Without clearing it
        // first, images would pile up on every scroll.
        holder.container.removeAllViews();

        ImageView top = new ImageView(activity);
        top.setImageResource(R.drawable.top_phone);

        holder.container.addView(top);

        ImageView header = new ImageView(activity);
        // Only head-row counts 1 to 3 have an image. Any other value still adds the header
        // ImageView, but with no image set.
        switch (options.get(position).headRows) {
            case 1:
                header.setImageResource(R.drawable.header_one);
                break;
            case 2:
                header.setImageResource(R.drawable.header_two);
                break;
            case 3:
                header.setImageResource(R.drawable.header_three);
                break;
            default:
                break;
        }
        holder.container.addView(header);

        // With calRows 2 and quickLaunchRows 3, the container ends up with eight children: top,
        // header, 2 calendars, 3 app rows and bottom.
        for (int i =0; i< options.get(position).calRows; i++) {
            ImageView calendar = new ImageView(activity);
            calendar.setImageResource(R.drawable.one_calendar);

            holder.container.addView(calendar);
        }

        for (int i =0; i< options.get(position).quickLaunchRows; i++) {
            ImageView launch = new ImageView(activity);
            launch.setImageResource(R.drawable.one_app_row);

            holder.container.addView(launch);
        }

        ImageView bottom = new ImageView(activity);
        bottom.setImageResource(R.drawable.bottom_phone);
        holder.container.addView(bottom);

        return currentView;
    }

    /**
     * Caches the container lookup so that recycled rows skip findViewById.
     */
    static final class OptionViewHolder {
        protected LinearLayout container;
    }
}
