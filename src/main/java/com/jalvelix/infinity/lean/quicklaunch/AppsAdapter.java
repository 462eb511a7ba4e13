/*
 * Feeds one section's app list to its grid, and each position indexes section.apps. Binding sets
 * the icon and the label, shows or hides the label and sets the row height from the
 * app_drawer_labels preference, and applies the theme text colour. It also stores the AppInfo as
 * the row tag that AppViewHolder reads on click. Stable ids come from the hash of the launch
 * component.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvelix.infinity.free.R;

final class AppsAdapter extends RecyclerView.Adapter {

    final AppsSectionHolder section;

    public AppsAdapter(AppsSectionHolder section) {
        super();
        this.section = section;
        setHasStableIds(true);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the hash of the launch ComponentName, so an app keeps its id when the list is
        // reordered.
        return new Long(section.apps.get(position).launchIntent.getComponent().hashCode());
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.application_icon, parent, false);
        return new AppViewHolder(section, view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder appViewHolder = (AppViewHolder) holder;
        AppInfo currentElement = section.apps.get(position);
        appViewHolder.appInfo = currentElement;
        // getIcon may resolve the icon through IconPackManager here if it was not loaded before.
        appViewHolder.iconView.setImageDrawable(currentElement.getIcon());
        appViewHolder.labelView.setText(currentElement.label);

        // Labels show by default. When app_drawer_labels is false, the label is removed and the
        // row uses the shorter app_row_height_no_label. Both branches set the height because
        // recycled rows keep the height from their last bind.
        final boolean hideLabel = !section.fragment.prefs.getBoolean("app_drawer_labels", true);

        if (hideLabel) {
            appViewHolder.labelView.setVisibility(View.GONE);
            appViewHolder.rowView.getLayoutParams().height = section.fragment.getResources().getDimensionPixelSize(R.dimen.app_row_height_no_label);

        } else {
            appViewHolder.labelView.setVisibility(View.VISIBLE);
            appViewHolder.rowView.getLayoutParams().height = section.fragment.getResources().getDimensionPixelSize(R.dimen.app_row_height);
        }

        // Set after appInfo so the click and menu listeners read the item bound at this position.
        appViewHolder.rowView.setTag(appViewHolder.appInfo);

        // Reapplied on every bind, so bound rows follow the fragment's current theme.
        switch (appViewHolder.section.fragment.getTheme()) {
            case DARK:
            case BLACK:
                appViewHolder.labelView.setTextColor(appViewHolder.section.fragment.getResources().getColor(R.color.darktheme_textcolor));
                appViewHolder.labelView.setAlpha(0.87f);
                break;
            case TRANSPARENT_WHITE_LETTERS:
                appViewHolder.labelView.setTextColor(appViewHolder.section.fragment.getResources().getColor(R.color.darktheme_textcolor));
                appViewHolder.labelView.setAlpha(1f);
                break;
            case TRANSPARENT_BLACK_LETTERS:
            case LIGHT:
                appViewHolder.labelView.setTextColor(appViewHolder.section.fragment.getResources().getColor(R.color.lighttheme_textcolor));
                appViewHolder.labelView.setAlpha(1f);
                break;
        }
    }

    @Override
    public final int getItemCount() {
        return section.apps.size();
    }
}
