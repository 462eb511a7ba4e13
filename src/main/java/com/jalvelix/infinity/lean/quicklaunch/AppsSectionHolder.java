/*
 * One section of the app drawer: a ruler image, a heading character and a four-column vertical
 * grid of the section's apps, all styled from the fragment's theme. The adapter and apps fields
 * are filled in outside this constructor. AppsAdapter reads apps and fragment through this holder.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvelix.infinity.free.R;

import java.util.List;

final class AppsSectionHolder extends RecyclerView.ViewHolder {

    final AppsFragment fragment;

    RecyclerView recyclerView;
    ImageView ruler;
    TextView characterView;
    AppsAdapter adapter;
    List<AppInfo> apps;

    public AppsSectionHolder(AppsFragment fragment, View v) {
        super(v);
        this.fragment = fragment;
        // Grid of the apps in this section
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_app_view);
        // Children and padding are not clipped, so icons can draw past their cell bounds and into
        // the grid's padding.
        recyclerView.setClipChildren(false);
        recyclerView.setClipToPadding(false);

        recyclerView.setLayoutManager(new GridLayoutManager(fragment.activity, 4, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        ruler = (ImageView) v.findViewById(R.id.applications_list_ruler);
        characterView = (TextView) v.findViewById(R.id.apps_character);

        // Only the ruler is null-checked; characterView is used without a check. Transparent black
        // letters get the dark ruler here, though the text switch below groups that theme with
        // LIGHT.
        switch (fragment.getTheme()) {
            case DARK:
            case BLACK:
            case TRANSPARENT_BLACK_LETTERS:
                if (ruler != null)
                    ruler.setImageResource(R.drawable.nopaper_background_dark);
                break;
            case TRANSPARENT_WHITE_LETTERS:
            case LIGHT:
                if (ruler != null)
                    ruler.setImageResource(R.drawable.nopaper_background);
                break;
        }

        // The heading uses 0.87 alpha for LIGHT and transparent black letters, while row labels in
        // those themes use full opacity.
        switch (fragment.getTheme()) {
            case DARK:
            case BLACK:
                characterView.setTextColor(fragment.getResources().getColor(R.color.darktheme_textcolor));
                characterView.setAlpha(0.87f);
                break;
            case TRANSPARENT_WHITE_LETTERS:
                characterView.setTextColor(fragment.getResources().getColor(R.color.darktheme_textcolor));
                characterView.setAlpha(1f);
                break;
            case TRANSPARENT_BLACK_LETTERS:
            case LIGHT:
                characterView.setTextColor(fragment.getResources().getColor(R.color.lighttheme_textcolor));
                characterView.setAlpha(0.87f);
                break;
        }
    }
}
