/*
 * One grid cell of an app section: it holds the row's icon and label views and colours the label
 * for the fragment's theme. A tap launches the app and a long press opens the action popup. The
 * AppInfo to launch is read from the row view's tag, which AppsAdapter sets when binding, so a row
 * with no tag does nothing on tap. A tap first ends the quick launcher's add and move modes.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.content.ActivityNotFoundException;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvelix.infinity.free.R;

final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    final AppsSectionHolder section;

    View rowView;
    ImageView iconView;
    TextView labelView;
    AppInfo appInfo;

    public AppViewHolder(AppsSectionHolder section, View row) {
        super(row);
        this.section = section;

        rowView = row;
        rowView.setOnClickListener(this);
        rowView.setOnLongClickListener(this);

        iconView = (ImageView) row.findViewById(R.id.applicationIconView);
        labelView = (TextView) row.findViewById(R.id.applicationTextView);

        // Dark and black themes dim the label to 0.87 alpha and the other themes use full opacity,
        // the same values AppsAdapter applies on each bind.
        switch (section.fragment.getTheme()) {
            case DARK:
            case BLACK:
                labelView.setTextColor(section.fragment.getResources().getColor(R.color.darktheme_textcolor));
                labelView.setAlpha(0.87f);
                break;
            case TRANSPARENT_WHITE_LETTERS:
                labelView.setTextColor(section.fragment.getResources().getColor(R.color.darktheme_textcolor));
                labelView.setAlpha(1f);
                break;
            case TRANSPARENT_BLACK_LETTERS:
            case LIGHT:
                labelView.setTextColor(section.fragment.getResources().getColor(R.color.lighttheme_textcolor));
                labelView.setAlpha(1f);
                break;
        }
    }

    @Override
    public final void onClick(final View v) {

        // The two modes are checked separately, so if both are on, each is cleared and the quick
        // launcher is refreshed twice.
        if (section.fragment.quickLauncher.addMode) {
            section.fragment.quickLauncher.setAddMode(false);
            section.fragment.quickLauncher.refresh();
        }

        if (section.fragment.quickLauncher.moveMode) {
            section.fragment.quickLauncher.setMoveMode(false);
            section.fragment.quickLauncher.refresh();
        }

        if (v.getTag() != null) {

            try {
                // A launch intent whose activity no longer exists throws
                // ActivityNotFoundException. The fragment then reloads its app list, and the toast
                // is the label with the activity_not_installed string appended directly.
                v.getContext().startActivity(((AppInfo) v.getTag()).launchIntent);

            } catch (ActivityNotFoundException e) {
                // reload app list
                section.fragment.reload();

                String toast = ((AppInfo) v.getTag()).label + section.fragment.getResources().getString(R.string.activity_not_installed);

                Toast.makeText(v.getContext(), toast, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final boolean onLongClick(final View v) {
        // The popup is anchored to the long-pressed row. Its listener gets this holder, to reach
        // the section's fragment, and the row, to read its AppInfo tag.
        PopupMenu popupMenu = new PopupMenu(section.fragment.activity, v);

        // Inflate our menu res to be used as popup menu
        popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
        // handle menu item clicks

        popupMenu.setOnMenuItemClickListener(new AppMenuItemListener(this, v));
        popupMenu.show();

        // Consumed, so lifting the finger doesn't also launch the app.
        return true;
    }

}
