/*
 * Feeds the quick launcher grid from a fixed array of slots, where a null slot shows an add icon.
 * Each slot view carries its index in its tag and gets click, long-click and drag listeners that
 * read or change this adapter's entries. The per-slot position overlay handles taps in add and
 * move mode. savePosition stores a single slot in the default shared preferences.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.settings.ThemeStyle;

import java.lang.ref.WeakReference;

public final class QuickLaunchAdapter extends BaseAdapter {

    /**
     * Fragment held weakly. Every use calls get() without a null check, so the adapter must only
     * be used while the fragment is alive.
     */
    final WeakReference<AppsFragment> fragmentRef;
    final QuickLauncher launcher;
    /**
     * Slot array. The listeners write into it directly and then persist the slot through
     * savePosition.
     */
    AppEntry[] entries;
    int highlightColor = Color.parseColor("#2196F3");

    public QuickLaunchAdapter(AppsFragment fragment, QuickLauncher launcher, AppEntry[] entries) {
        fragmentRef = new WeakReference<>(fragment);
        this.launcher = launcher;
        this.entries = entries;
    }

    @Override
    public final int getCount() {
        if (entries == null) {
            return 0;
        }
        return entries.length;
    }

    @Override
    public final Object getItem(int position) {
        return entries[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // Set image and position
        FrameLayout container = (FrameLayout) view;

        // The position number, overlay listener and overlay visibility are set only when a new
        // view is inflated, not when a view is reused.
        if (view == null) {
            // Inflate
            LayoutInflater inflater = (LayoutInflater) fragmentRef.get().getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            container = (FrameLayout) inflater.inflate(R.layout.lean_quicklaunchicon, parent, false);

            if (Infinity.isImmersive(fragmentRef.get().getActivity())) {
                // Get height of displays
                int navHeight = 0;
                // Resolves the platform navigation bar height by resource name. An id of 0 means
                // the resource is absent, so navHeight stays 0.
                int navHeightId = fragmentRef.get().getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (navHeightId > 0) {
                    navHeight = fragmentRef.get().getResources().getDimensionPixelSize(navHeightId);
                }
                // 4 because of weight-sum
                navHeight = navHeight / 4;
                // Set height of view
                ViewGroup.LayoutParams params = container.getLayoutParams();
                // Grows the slot height by a quarter of the navigation bar height. For example, a
                // 144px bar adds 36px.
                params.height+=navHeight;
            }

            TextView textViewPosition = (TextView) container.findViewById(R.id.quicklaunchPositionNr);
            // Shows the slot number counting from 1, so slot 0 reads "1".
            textViewPosition.setText(position + 1 + "");

            View frame = container.findViewById(R.id.quicklaunchPositionOverlay);

            frame.setOnClickListener(new QuickLaunchPositionClickListener(this, position));

            // The overlay is visible only in add or move mode, where taps on it go to
            // QuickLaunchPositionClickListener instead of launching the app.
            if (launcher.addMode || launcher.moveMode)
                container.findViewById(R.id.quicklaunchPositionOverlay).setVisibility(View.VISIBLE);
            else
                container.findViewById(R.id.quicklaunchPositionOverlay).setVisibility(View.GONE);
        }

        // Apply icon data
        ImageView imageView = (ImageView) container.findViewById(R.id.quickLaunchIcon);
        TextView tv = (TextView) container.findViewById(R.id.quicklaunchTextView);

        // An empty slot shows the add placeholder and a blank label.
        if (entries[position] == null) {
            imageView.setImageDrawable(fragmentRef.get().getResources().getDrawable(R.drawable.ic_add_grey600_48dp));
            tv.setText("");
        } else {
            imageView.setImageDrawable(entries[position].getIcon());
            tv.setText(entries[position].label);
        }

        // Check if icon was tapped
        container.setOnClickListener(new QuickLaunchIconClickListener(this));

        // Set long click listener
        container.setOnLongClickListener(new QuickLaunchLongClickListener(this, position));

        int size = fragmentRef.get().getResources().getDimensionPixelSize(R.dimen.iconSize);

        imageView.setMinimumHeight(size);
        imageView.setMinimumWidth(size);
        imageView.setMaxHeight(size);
        imageView.setMaxWidth(size);
        // Both tags hold the slot index. The icon click listener and the popup menu listener read
        // it back from the container's tag.
        imageView.setTag(position);

        container.setOnDragListener(new QuickLaunchDragListener(this));
        container.setTag(position);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragmentRef.get().getActivity());
        // Black is the default text colour; the theme switch below overrides it for every
        // ThemeStyle case listed.
        tv.setTextColor(Color.BLACK);

        if (!(prefs.getBoolean("quicklauncher_labels", true))){
            // INVISIBLE rather than GONE keeps the label's space, so icons stay aligned when
            // labels are hidden.
            tv.setVisibility(View.INVISIBLE);
        }

        ThemeStyle theme = ThemeStyle.fromKey(prefs.getString("theme", "light"));

        switch (theme) {
            case DARK:
            case BLACK:
                // For optimal contrast, text is white and with 87%  opacity.
                tv.setTextColor(fragmentRef.get().getResources().getColor(R.color.darktheme_textcolor));
                tv.setAlpha(0.87f);
                break;
            case TRANSPARENT_WHITE_LETTERS:
                tv.setTextColor(fragmentRef.get().getResources().getColor(R.color.darktheme_textcolor));
                tv.setAlpha(1f);
                break;
            case TRANSPARENT_BLACK_LETTERS:
            case LIGHT:
                // For optimal contrast, text is dark with 87%  opacity.
                tv.setTextColor(fragmentRef.get().getResources().getColor(R.color.lighttheme_textcolor));
                tv.setAlpha(0.87f);
                break;
        }

        // Return view
        return container;
    }

    /**
     * Writes one slot under key "position_" plus the index, with the value package!class!label.
     * For example, slot 2 is stored under "position_2". A null slot stores null, which the editor
     * treats as removing the key. A non-null slot needs a launch intent with a component. apply()
     * writes in the background.
     */
    final void savePosition(int position) {
        // Store in preference manager
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(fragmentRef.get().getActivity()).edit();
        if (entries[position] != null) {
            edit.putString("position_" + position, entries[position].launchIntent.getComponent().getPackageName() + "!" + entries[position].launchIntent.getComponent().getClassName() + "!" + entries[position].label);
        } else {
            // Delete key
            edit.putString("position_" + position, null);
        }
        edit.apply();
    }

}
