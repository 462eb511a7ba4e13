/*
 * Builds the vertical apps list: position 0 is the quick launcher header, and each later position
 * shows one section from fragment.sections, with the section at index position - 1. Creating the
 * header view also sets it up in full: it is stored on the fragment, its saved buttons are loaded,
 * and its height, padding and margins are set from preferences, screen size and navigation bar
 * height. Binding only touches section rows. Each section row gets its letter, a fresh grid
 * adapter, a height sized to its rows and theme colours. Stable ids come from the same
 * section-letter rule used for the row heading.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.content.Context;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.util.HeaderLayoutHelper;

import java.util.List;

final class AppsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owning fragment. It supplies the sections, preferences, resources, activity and outer
     * recycler view, and it receives the header that this adapter creates.
     */
    final AppsFragment fragment;

    public AppsListAdapter(AppsFragment fragment) {
        this.fragment = fragment;
        // Stable ids require getItemId to return the same id for the same row across data changes;
        // here the id comes from the header key or the section letter.
        setHasStableIds(true);
    }

    @Override
    public final long getItemId(int position) {
        long r;
          if (position == 0) {
              // The header id is a hash of a fixed key, so it does not depend on any section
              // content.
              r = new Long("quicklauncher".hashCode());
          } else {
            List<AppInfo> part = fragment.sections.get(position - 1);

            // Error on first element in list
            // but we wouldn't be here if there were none
            String section = "#";
            // Expects each section to hold at least one app and its first label to be non-empty,
            // since charAt(0) throws otherwise. The test runs on the lowercased first character,
            // so digits, symbols and letters outside a-z all map to "#". For example, "Maps" gives
            // "M".hashCode() = 77 and "2048" gives "#".hashCode() = 35.
            Character c = part.get(0).label.toLowerCase().charAt(0);
            if (c>='a' && c<='z')
                section = "" + part.get(0).label.toUpperCase().charAt(0);
            r = new Long(section.hashCode());
        }

        return r;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;
        Context parentContext = parent.getContext();

        // If we are inflating a section of apps:
        if (viewType == 1) {
            // The left_handed preference chooses the mirrored section layout; both variants go
            // into the same AppsSectionHolder.
            boolean leftHanded = PreferenceManager.getDefaultSharedPreferences(fragment.activity).getBoolean("left_handed", false);
            View v2;
            if (leftHanded)
                v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.applications_list_left_handed, parent, false);
            else
                v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.applications_list, parent, false);
            result = new AppsSectionHolder(fragment, v2);
        }
        else if (viewType == 2) {
            // The inflated header is stored on the fragment so other code can reach the quick
            // launcher, and each new header holder replaces the earlier reference.
            fragment.quickLauncher = (QuickLauncher) LayoutInflater.from(parentContext).inflate(R.layout.fragment_lean_quicklauncher_header, parent, false);

            // Load the saved quick launch buttons
            LoadQuickLaunchTask task = new LoadQuickLaunchTask(fragment.quickLauncher, fragment.activity);

            fragment.quickLauncher.setAppsFragment(fragment);
            // Saved buttons are loaded by calling loadButtons directly, so they are in place
            // before the header holder is returned.
            fragment.quickLauncher.setQuickLaunchButtons(task.loadButtons());
            boolean app_button = fragment.prefs.getBoolean("app_button", false);
            // Add padding for floating action button if option is enabled
            if (app_button) {
                // With the app_button option, the top padding becomes ql_padding_top plus
                // ql_fab_extra_padding. This value may be recomputed further down when vertical
                // spacing is added.
                fragment.quickLauncher.setPadding(fragment.quickLauncher.getPaddingLeft(), fragment.getResources().getDimensionPixelSize(R.dimen.ql_padding_top) + fragment.getResources().getDimensionPixelSize(R.dimen.ql_fab_extra_padding), fragment.quickLauncher.getPaddingRight(), fragment.quickLauncher.getPaddingBottom());
            }

            // We need to make the quicklauncher of a certain height
            int size = fragment.getResources().getConfiguration().screenHeightDp;
            int qlHeight;
            // Picks the header height from screenHeightDp. For example, 720 gives the large
            // dimension, 280 gives the small one, and 600 gives the normal one.
            if (size > 690)
                qlHeight = fragment.getResources().getDimensionPixelSize(R.dimen.quicklauncher_height_large);
            else if (size < 300)
                qlHeight = fragment.getResources().getDimensionPixelSize(R.dimen.quicklauncher_height_small);
            else
                qlHeight = fragment.getResources().getDimensionPixelSize(R.dimen.quicklauncher_height_normal);

            // If the system bars are not opaque or the usable height is very small,
            // add the navigation bar height to the quicklauncher
            Point mUsableScreenSize = AppsFragment.getUsableScreenSize(fragment.activity);
            // In the free version the ternary yields false, so only a usable height below 10 adds
            // the navigation bar height. In the paid version, any system_bars value other than
            // "opaque" also adds it.
            if ((Infinity.isPaidVersion() ? !"opaque".equals(fragment.prefs.getString("system_bars", "opaque")) : false) || mUsableScreenSize.y < 10) {
                qlHeight += HeaderLayoutHelper.getNavigationBarHeight(fragment.activity);
            }
            fragment.disableClipping(fragment.activity.findViewById(R.id.apps));
            fragment.quickLauncher.setMinimumHeight(qlHeight);
            // Setting both the minimum height and the layout height keeps the header at qlHeight,
            // whatever its content.
            fragment.quickLauncher.getLayoutParams().height = qlHeight;
            fragment.quickLauncher.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            boolean needlessSpace = false;

            // Spacing is added only when the usable height is exactly 0. The paid version skips it
            // when system_bars is "immersive", while the free version always applies it. For
            // example, a 48px navigation bar gives 12px spacing.
            if (AppsFragment.getUsableScreenSize(fragment.activity).y == 0){
                if (Infinity.isPaidVersion() ? !"immersive".equals(fragment.prefs.getString("system_bars", "opaque")) : true) {
                    fragment.quickLauncher.setVerticalSpacing(fragment.getNavigationBarHeight() / 4);
                    needlessSpace = true;
                }
            }
            // Add extra top padding when the vertical spacing was set
            if (app_button) {
                if (needlessSpace) {
                    // Recomputes the whole top padding, adding the same quarter of the navigation
                    // bar height, so it replaces the value set for the floating button above.
                    fragment.quickLauncher.setPadding(fragment.quickLauncher.getPaddingLeft(), fragment.getResources().getDimensionPixelSize(R.dimen.ql_padding_top) + fragment.getResources().getDimensionPixelSize(R.dimen.ql_fab_extra_padding) + (fragment.getNavigationBarHeight() / 4), fragment.quickLauncher.getPaddingRight(), fragment.quickLauncher.getPaddingBottom());
                }
            } else if (needlessSpace) {
                // Without the floating button, the top padding becomes just the quarter of the
                // navigation bar height, so the layout's own top padding is replaced.
                fragment.quickLauncher.setPadding(fragment.quickLauncher.getPaddingLeft(), fragment.getNavigationBarHeight() / 4, fragment.quickLauncher.getPaddingRight(), fragment.quickLauncher.getPaddingBottom());
            }
            // Lets the header and its children draw outside its padding and bounds.
            fragment.quickLauncher.setClipToPadding(false);
            fragment.quickLauncher.setClipChildren(false);
            // Get margins to remove
            FrameLayout.LayoutParams apps_params = (FrameLayout.LayoutParams) fragment.recyclerView.getLayoutParams();
            RecyclerView.LayoutParams quicklauncherParams = (RecyclerView.LayoutParams) fragment.quickLauncher.getLayoutParams();
            // Drops the margin on the left side, or on the right side in left-handed mode, for
            // both the list and the header, so they reach that screen edge.
            if (fragment.prefs.getBoolean("left_handed", false)) {
                apps_params.rightMargin = 0;
                quicklauncherParams.rightMargin = 0;
            } else {
                apps_params.leftMargin = 0;
                quicklauncherParams.leftMargin = 0;
            }

            // Apply
            fragment.recyclerView.setLayoutParams(apps_params);
            fragment.quickLauncher.setLayoutParams(quicklauncherParams);
            fragment.quickLauncher.invalidate();
            result = new HeaderViewHolder(fragment, fragment.quickLauncher);
        }
        else
            throw new RuntimeException("There is no type that matches the type " + viewType + " + make sure your using types    correctly");

        return result;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header needs no binding because it was fully configured when created.
        boolean header = position == 0 ? true : false;
        if (!header && holder instanceof AppsSectionHolder) {
            // Convert to correct view holder
            AppsSectionHolder viewHolder  = (AppsSectionHolder) holder;
            List<AppInfo> sectionedApps = fragment.sections.get(position- 1);
            viewHolder.apps = sectionedApps;
            // A new grid adapter is made on every bind, so a recycled holder shows the apps of the
            // section now bound rather than an earlier one.
            viewHolder.gridAdapter = new AppsAdapter(viewHolder);
            viewHolder.recyclerView.setAdapter(viewHolder.gridAdapter);
            // Set the text to the first entry
            String section = "#";
            // Uses the same letter rule as getItemId, so the heading matches the row's stable id.
            Character c = sectionedApps.get(0).label.toLowerCase().charAt(0);
            if (c>='a' && c<='z')
                section = "" + sectionedApps.get(0).label.toUpperCase().charAt(0);
            viewHolder.characterView.setText(section);

            // Set height
            LinearLayout.LayoutParams layoutParamsRV = (LinearLayout.LayoutParams) viewHolder.recyclerView.getLayoutParams();
            int app_row_height;
            if (!(viewHolder.fragment.prefs.getBoolean("app_drawer_labels", true))) {
                app_row_height = viewHolder.fragment.getResources().getDimensionPixelSize(R.dimen.app_row_height_no_label);
            } else {
                app_row_height = viewHolder.fragment.getResources().getDimensionPixelSize(R.dimen.app_row_height);
            }
            // We calculate the height by making the height of amount of rows * size of rows
            int heightRows;
            // The row count is the ceiling of apps / 4, one row per four apps. For example, 8 apps
            // give 2 rows and 9 apps give 3.
            if (viewHolder.apps.size() % 4 == 0) {
                heightRows = viewHolder.apps.size() / 4;
            } else {
                // We need a extra row
                heightRows = viewHolder.apps.size() / 4 + 1;
            }
            // The grid height is rows times row height. For example, 3 rows of a 90px row height
            // give 270px.
            layoutParamsRV.height = heightRows * app_row_height;

            // If theme is dark change drawable
            switch (viewHolder.fragment.getTheme()) {
                case DARK:
                case BLACK:
                case TRANSPARENT_BLACK_LETTERS:
                    if (viewHolder.ruler != null) {
                        viewHolder.ruler.setImageResource(R.drawable.nopaper_background_dark);
                    }
                    break;

                case TRANSPARENT_WHITE_LETTERS:
                case LIGHT:
                    if (viewHolder.ruler != null) {
                        viewHolder.ruler.setImageResource(R.drawable.nopaper_background);
                    }
                    break;
            }

            // If theme is dark emphasize
            switch (viewHolder.fragment.getTheme()) {
                case DARK:
                case BLACK:
                    // For optimal contrast, text is white and with 87%  opacity.
                    viewHolder.characterView.setTextColor(viewHolder.fragment.getResources().getColor(R.color.darktheme_textcolor));
                    viewHolder.characterView.setAlpha(0.87f);
                    break;
                case TRANSPARENT_WHITE_LETTERS:
                    viewHolder.characterView.setTextColor(viewHolder.fragment.getResources().getColor(R.color.darktheme_textcolor));
                    viewHolder.characterView.setAlpha(1f);
                    break;
                case TRANSPARENT_BLACK_LETTERS:
                case LIGHT:

                    // For optimal contrast, text is dark with 87%  opacity.
                    viewHolder.characterView.setTextColor(viewHolder.fragment.getResources().getColor(R.color.lighttheme_textcolor));
                    viewHolder.characterView.setAlpha(0.87f);
                    break;
            }

            // Apply the height
            viewHolder.recyclerView.setLayoutParams(layoutParamsRV);
        }
        // Nothing. All stuff was done in onCreate
    }

    @Override
    public final int getItemCount() {
        // A null section list still counts 1, so the header is always shown.
        int tmpCount = fragment.sections == null ? 0 : fragment.sections.size();
        // Additionally we add 1, so we can create the section for the quicklauncher
        tmpCount+=1;
        return tmpCount;
    }

    @Override
    public final int getItemViewType(int position) {
        // If we have the position that should be the quicklauncher
        int result;
        // Position 0 is always the header (type 2); every other position is a section (type 1).
        if (position == 0)
            result = 2;
        else
            result = 1;

        return result;
    }
}
