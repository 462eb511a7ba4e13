/*
 * Shows the launcher's app drawer as one vertical list: a quick launcher header, then one row per
 * first-letter section, each row holding a four-column grid of apps. The loader delivers app
 * entries, and onLoadFinished filters out hidden and quick-launch components and groups the rest
 * into sections. It then lights the matching letters on the side alphabet bar and refreshes
 * SectionsAdapter. Lifecycle order matters. onAttach stores the activity, onCreateView reads the
 * filter sets from the default SharedPreferences, and onActivityCreated wires the alphabet bar,
 * creates the adapter and starts loader 0. A long press offers icon change, hide, uninstall or
 * add-to-quick-launcher, and these write back to the same preferences.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.InfinityApplication;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.icon.IconListActivity;
import com.jalvelix.infinity.lean.icon.IconPackManager;
import com.jalvelix.infinity.lean.settings.ThemeMode;
import com.jalvelix.infinity.lean.util.LeanLayoutHelper;

import java.lang.reflect.InvocationTargetException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Loader 0 is the only loader this fragment uses. Its result replaces the sections list, which
 * backs adapter positions 1 onward.
 */
public class AppsFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<AppEntry>> {

    /**
     * Set only when SectionsAdapter inflates the header item. Until then it is null, yet the touch
     * and click handlers dereference it.
     */
    public QuickLauncher quickLauncher;
    public RecyclerView appsView;
    /**
     * Created once, in the first onLoadFinished, and bound to alphabetView.
     */
    public ScrollOffsetListener scrollListener;
    /**
     * Found in the activity's layout in onActivityCreated, not in this fragment's own view.
     */
    public AlphabetContainer alphabetView;
    /**
     * Position 0 is the quick launcher header, and position n holds sections.get(n - 1).
     */
    SectionsAdapter appsAdapter;
    SharedPreferences preferences;
    private View rootView;
    private ThemeMode theme;
    private Activity activity;
    /**
     * Each inner list is non-empty and shares one first letter. An optional catch-all section for
     * other labels sits at index 0.
     */
    private List<List<AppEntry>> sections = new ArrayList<>();
    private AppsPreferenceListener preferenceListener;
    /**
     * Flattened component names of apps pinned to the quick launcher. These are left out of the
     * drawer, in the paid version only and when "hide_quick_launch_items" is on.
     */
    private Set<String> quickLaunchComponents;
    /**
     * Flattened component names the user chose to hide. The set mirrors the "hide_list"
     * preference.
     */
    private Set<String> hiddenItems;
    /**
     * Lazily filled cache, mapping "#" and the lowercase letters "a" to "z" to the alphabet bar's
     * views.
     */
    private HashMap<String, TextView> letterViews;

    @Override
    public Loader<List<AppEntry>> onCreateLoader(int id, Bundle args) {
        // The loader is built on the attached activity, so this must run after onAttach.
        return new AppListLoader(activity);
    }

    /**
     * Rebuilds sections from scratch on every load. Hidden and quick-launch apps are dropped
     * first. An app whose trimmed label starts with a letter primary-equal to one of A–Z joins
     * that letter's section, and every other app goes to one catch-all section.
     */
    @Override
    public void onLoadFinished(Loader<List<AppEntry>> loader, List<AppEntry> allApps) {
        // A new list, not a clear(), because the adapter reads this field on every bind.
        sections = new ArrayList<>();
        List<AppEntry> section = new ArrayList<>();
        List<AppEntry> otherAppsSection = new ArrayList<>();

        // At PRIMARY strength, case and accents are ignored, so "A", "a" and "á" all compare equal
        // to "a".
        Collator collator = Collator.getInstance(Locale.US);
        collator.setStrength(Collator.PRIMARY); //To sort 'ë' at the same place as 'e'

        // nextLetter only moves forward. Grouping is correct only when allApps arrives ordered by
        // label, because a letter that has already been passed is never revisited.
        char nextLetter = 'a';
        int i;

        for (AppEntry app : allApps) {
            // Calling flattenToString here means every entry that reaches a section has a non-null
            // component. AppAdapter's stable ids rely on that.
            if (!hiddenItems.contains(app.launchIntent.getComponent().flattenToString()) &&
                    !quickLaunchComponents.contains(app.launchIntent.getComponent().flattenToString())) {

                // Null and empty labels, and labels starting with a digit or symbol, all go to the
                // catch-all section.
                if (app.label != null && !app.label.isEmpty() && Character.isLetter(app.label.trim().charAt(0))) {
                    // Letters such as Greek or CJK characters are letters but match none of A–Z,
                    // so they also land in the catch-all section.
                    if (isAlphabetLetter(app.label.trim().charAt(0))) {
                        // The label's first char matches the current letter, so the app extends
                        // the open section.
                        if (collator.compare("" + app.label.trim().charAt(0), "" + nextLetter) == 0) {
                            section.add(app);
                        } else {
                            // A new letter starts. The finished section is stored, and only if it
                            // is non-empty, so letters with no apps make no section.
                            if (section.size() > 0) {
                                sections.add(section);
                                section = new ArrayList<>();
                            }

                            // Steps nextLetter until it matches the label's first char. Example:
                            // with nextLetter 'a' and label "Ébay", the loop passes 'b', 'c' and
                            // 'd' and stops at 'e'. "eBook" then compares equal and joins the same
                            // section.
                            if (nextLetter <= 'z') {
                                i = nextLetter + 1;
                                nextLetter = (char) i;
                                while (collator.compare("" + app.label.trim().charAt(0), "" + nextLetter) != 0) {
                                    i = nextLetter + 1;
                                    nextLetter = (char) i;
                                }
                            }
                            // Only reached when the search ran past 'z' without a match. The app
                            // is then treated as having no alphabet letter.
                            if (nextLetter > 'z') {
                                otherAppsSection.add(app);
                            } else {
                                section.add(app);
                            }
                        }
                    } else {
                        otherAppsSection.add(app);
                    }
                } else {
                    otherAppsSection.add(app);
                }
            }
        }

        // Flushes the last open section, which the loop itself never stores.
        if (section.size() > 0) {
            sections.add(section);
        }

        // The catch-all section goes in front, so it is the first row below the quick launcher.
        if (otherAppsSection.size() > 0) {
            sections.add(0, otherAppsSection);
        }

        // The bar is refreshed from the new sections before the adapter is notified.
        updateAlphabetBar();

        // onActivityCreated normally creates the adapter already. These guards cover the case
        // where it has not, and keep the scroll listener from being added twice.
        if (appsAdapter == null) {
            appsAdapter = new SectionsAdapter();
            appsView.setAdapter(appsAdapter);
        }
        if (scrollListener == null) {
            scrollListener = new ScrollOffsetListener(alphabetView);
            appsView.addOnScrollListener(scrollListener);
        }
        // With stable ids, rows whose letter persists keep their identity across reloads.
        appsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<AppEntry>> loader) {
        // Only the backing list is emptied. The adapter is not notified here.
        sections.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The listener is registered here and is kept as a field so it stays reachable while
        // registered.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferenceListener = new AppsPreferenceListener(this);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

        rootView = inflater.inflate(R.layout.lean_applications_list_list, container, false);

        //Intercept click on background to put the quicklauncher back in normal mode
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes the touch only when it ends a mode. Otherwise it returns false so the
                // touch passes through.
                if (quickLauncher.addMode) {
                    quickLauncher.setAddMode(false);
                    return true;
                } else if (quickLauncher.moveMode) {
                    quickLauncher.setMoveMode(false);
                    return true;
                }
                return false;
            }
        });

        ((ViewGroup) rootView).setClipToPadding(false);
        ((ViewGroup) rootView).setClipChildren(false);

        // appsAdapter may still be null on first creation. onActivityCreated sets the real
        // adapter.
        appsView = (RecyclerView) rootView.findViewById(R.id.recycler_apps_view);
        appsView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        appsView.setAdapter(appsAdapter);

        // On KitKat and later the list starts below a top margin. With clipToPadding off, rows can
        // still be drawn into that padding while scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            appsView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.lean_ql_top_margin), 0, 0);
        }

        appsView.setClipToPadding(false);
        appsView.setClipChildren(false);
        // Defaults to empty sets, so the free version filters nothing out of the drawer.
        quickLaunchComponents = new HashSet<>();
        hiddenItems = new HashSet<>();

        // The set from SharedPreferences is copied, because the instance the framework returns
        // must not be modified, and the hide action adds to this set.
        if (Infinity.isPaidVersion()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            hiddenItems = new HashSet<>(prefs.getStringSet("hide_list", new HashSet<String>()));

            // This preference defaults to true, so pinned apps are hidden from the drawer unless
            // the user turns this off.
            if (preferences.getBoolean("hide_quick_launch_items", true)) {
                quickLaunchComponents = loadQuickLaunchComponents();
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The bar lives in the activity's layout, so it can only be looked up once the activity's
        // views exist.
        alphabetView = (AlphabetContainer) activity.findViewById(R.id.alfabet_list);

        // Maps a touch on the bar to the letter view under the finger.
        alphabetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Event coordinates are relative to alphabetView, and getHitRect gives each
                // child's bounds in the same parent coordinates, so the two can be compared
                // directly.
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Loop through all children and check if event is performed on it
                for (int i = 0; i < alphabetView.getChildCount(); i++) {
                    View child = alphabetView.getChildAt(i);
                    Rect hitRect = new Rect();
                    child.getHitRect(hitRect);

                    // If more than one child contains the point, each match scrolls in turn, and
                    // the last child checked decides the final position.
                    if (hitRect.contains(x, y)) {
                        scrollToLetter(((TextView) child).getText().toString());
                    }
                }

                // Returning true for every event claims the whole gesture, so dragging along the
                // bar keeps scrolling the list.
                return true;
            }
        });

        // A fresh adapter each time the activity is created, so its holders refer to this
        // fragment's current views.
        appsAdapter = new SectionsAdapter();

        appsView.setAdapter(appsAdapter);

        // initLoader reuses an existing loader 0 and its last result if one exists. reload()
        // forces a new load instead.
        LoaderManager lm = getLoaderManager();
        lm.initLoader(0, null, this);
    }

    /**
     * restartLoader discards loader 0's current data and loads again, so filter or icon changes
     * reach the drawer.
     */
    public void reload() {
        // restartLoader needs an attached fragment, so reloading before attach or after detach
        // only refreshes the quick launcher. The new loader loads the chosen icon pack, so it
        // comes before the quick launcher, whose icons come from that pack.
        if (activity != null && isAdded() && getLoaderManager() != null) {
            LoaderManager lm = getLoaderManager();
            lm.restartLoader(0, null, AppsFragment.this);
        }

        if (quickLauncher != null) {
            quickLauncher.refreshApps();
        }
    }

    /**
     * Finds the navigation bar by comparing the usable window size with the physical screen size.
     * The result is the bar's width and height, or (0, 0) when the sizes match.
     */
    public static Point getNavigationBarSize(Context context) {
        Point appUsableSize = getWindowSize(context);
        Point realScreenSize = getRealSize(context);

        // navigation bar on the right
        if (appUsableSize.x < realScreenSize.x) {
            // Example: a real size of 1920x1080 and a usable size of 1794x1080 give (126, 1080), a
            // bar on the right.
            return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
        }

        // navigation bar at the bottom
        if (appUsableSize.y < realScreenSize.y) {
            // Example: a real size of 1080x1920 and a usable size of 1080x1794 give (1080, 126), a
            // bar at the bottom.
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }

        // navigation bar is not present
        return new Point();
    }

    /**
     * Display.getSize reports the area apps can use, which excludes system decorations such as the
     * navigation bar.
     */
    public static Point getWindowSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        Point p = new Point();
        d.getSize(p);
        return p;
    }

    /**
     * Returns the full physical display size, or (0, 0) when it cannot be read. With (0, 0),
     * getNavigationBarSize reports no bar.
     */
    public static Point getRealSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        Point p = new Point();
        // getRealSize exists from API 17. Before that, on API 14 to 16, the hidden getRawWidth and
        // getRawHeight methods are called by reflection.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealSize(p);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Any reflection failure is swallowed and leaves the affected coordinate at 0.
            try {
                p.x = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
                p.y = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }
        return p;
    }

    /**
     * Scrolls so that the section for the tapped bar letter sits at the top of the list.
     */
    public void scrollToLetter(String letter) {
        // Stays 0 when no section matches, so "#" and any unmatched letter scroll to adapter
        // position 1. That is the catch-all section when one exists.
        int position = 0;
        for (List<AppEntry> appList : sections) {
            // The match is against the first char of the section's first label, in either case.
            // An accented first letter will not match a plain A–Z letter from the alphabet bar.
            if (("" + appList.get(0).label.trim().charAt(0)).equalsIgnoreCase(letter)) {
                position = sections.indexOf(appList);
            }
        }

        if (appsView != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) appsView.getLayoutManager();
            // +1 skips the quick launcher header at adapter position 0. The offset of 0 puts the
            // row's top edge at the list's top.
            linearLayoutManager.scrollToPositionWithOffset(position + 1, 0);
        }
    }

    /**
     * Brings the quick launcher header back into view and lines the alphabet bar up below it.
     */
    public void scrollToTop() {
        if (appsView != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) appsView.getLayoutManager();
            linearLayoutManager.scrollToPositionWithOffset(0, 0);

            // The margin is changed in place, with no setLayoutParams call, so it shows the next
            // time the bar is laid out.
            if (alphabetView != null && appsView.getLayoutManager().getChildAt(0) != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) alphabetView.getLayoutParams();
                params.topMargin = appsView.getLayoutManager().getChildAt(0).getHeight();
            }
        }
    }

    public ThemeMode getTheme() {
        // The paid version reuses the cached theme. The free version rereads the preference on
        // every call, and the default label is "light".
        if (theme == null || !Infinity.isPaidVersion()) {
            theme = ThemeMode.fromLabel(preferences.getString("theme", "light"));
        }
        return theme;
    }

    /**
     * Stores the set under "hide_list", the same key the drawer's filter is read from.
     */
    public static void saveHiddenItems(Context context, Set<String> hiddenItems) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putStringSet("hide_list", hiddenItems);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Collects the flattened components of the apps pinned to the quick launcher slots.
     * onLoadFinished uses the result to leave those apps out of the drawer.
     */
    private Set<String> loadQuickLaunchComponents() {
        String value;
        Set<String> quickLaunchComponents = new HashSet<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        PackageManager packageManager = activity.getPackageManager();

        // Slot count comes from the nr_of_quick_launch_buttons integer resource. Each slot is
        // stored under the key "position_" plus its index, starting at 0.
        for (int position = 0; position < activity.getResources().getInteger(R.integer.nr_of_quick_launch_buttons); position++) {
            value = prefs.getString("position_" + position, null);
            // Empty slots, and stored values with no "!" separator, are skipped.
            if (value != null && value.contains("!")) {
                String[] items = value.split("!");
                // QuickLaunchLoader resolves the split fields to an entry. Entries that resolve to
                // nothing, or have no launch component, add nothing to the set.
                AppEntry entry = QuickLaunchLoader.resolveItem(activity, items, packageManager, position);
                if (entry != null && entry.launchIntent != null && entry.launchIntent.getComponent() != null) {
                    quickLaunchComponents.add(entry.launchIntent.getComponent().flattenToString());
                }
            }
        }

        return quickLaunchComponents;
    }

    /**
     * Returns a modifiable copy of "hide_list". The result is empty when nothing has been hidden.
     */
    public static Set<String> getHiddenItems(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return new HashSet<>(prefs.getStringSet("hide_list", new HashSet<String>()));
    }

    /**
     * This overload is the one called on older API levels. The Context overload below covers newer
     * ones, so the activity field is set either way.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof android.app.Activity)
            this.activity = (android.app.Activity) context;
    }

    /**
     * Handles the result of the icon picker started from the long-press menu with request code
     * 1233.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Other request codes, including 13 for uninstall, are ignored here.
            case 1233:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        if (Infinity.isPaidVersion()) {
                            String iconPack = data.getStringExtra("overwrite_iconpack");
                            String componentName = data.getStringExtra("overwrite_componentname");

                            // All stored component names are lowercased into a new set. This keeps
                            // lookups case-insensitive and avoids editing the set the framework
                            // returned.
                            Set<String> storedIcons = preferences.getStringSet("overwritten_icons", new HashSet<String>());
                            Set<String> overwrittenIcons = new HashSet<>();
                            for (String icon : storedIcons) {
                                overwrittenIcons.add(icon.toLowerCase());
                            }

                            // The marker value "com.jalvelix.choseniconpack" means the app's
                            // override is removed. Any other pack name records the app as
                            // overridden.
                            if (iconPack != null && !iconPack.isEmpty()) {
                                if ("com.jalvelix.choseniconpack".equals(iconPack)) {
                                    overwrittenIcons.remove(componentName.toLowerCase());
                                } else {
                                    overwrittenIcons.add(componentName.toLowerCase());
                                }
                            }

                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putStringSet("overwritten_icons", overwrittenIcons);

                            // The per-app key "icon_" plus the lowercased component holds the
                            // chosen pack. It is kept in step with the "overwritten_icons" set.
                            if (iconPack != null && !iconPack.isEmpty()) {
                                if ("com.jalvelix.choseniconpack".equals(iconPack)) {
                                    editor.remove("icon_" + componentName.toLowerCase());
                                } else {
                                    editor.putString("icon_" + componentName.toLowerCase(), iconPack);
                                }
                            }

                            // commit() writes synchronously, so the loadOverwrittenIcons call
                            // below reads the updated values.
                            editor.commit();

                            IconPackManager.getInstance(activity).loadOverwrittenIcons();
                        }
                    } catch (Exception ex) {
                        // Any failure in this block is only logged, and the stored icon settings
                        // may then stay unchanged.
                        ex.printStackTrace();
                    }


                }
                break;
        }
    }

    /**
     * Turns off clipping on the view and every descendant, so content such as the quick launcher
     * can draw past its parents' bounds.
     */
    public void applyClipping(View rootView) {
        if (rootView instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) rootView;
            container.setClipToPadding(false);
            container.setClipChildren(false);
            for (int i = 0; i < container.getChildCount(); i++) {
                applyClipping(container.getChildAt(i));
            }
        }
    }

    /**
     * Two item types: position 0 holds the quick launcher header, and positions 1..n hold one
     * section each.
     */
    final class SectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int SECTION_ITEM = 1;
        private static final int HEADER_ITEM = 2;

        public SectionsAdapter() {
            // Stable ids let the RecyclerView match rows across notifyDataSetChanged calls instead
            // of rebinding all of them blindly.
            setHasStableIds(true);
        }

        /**
         * A section's id is the hash of its letter, which is one string per section.
         */
        @Override
        public long getItemId(int position) {

            if (position == 0) {
                return "quicklauncher".hashCode();
            } else {
                List<AppEntry> apps = sections.get(position - 1);
                // The id is "#" only when the first char is not a letter. A catch-all section
                // starting with, say, a Greek letter gets that letter's hash instead.
                String characterLabel = !Character.isLetter(apps.get(0).label.trim().toLowerCase().charAt(0)) ? "#" : "" + apps.get(0).label.trim().toUpperCase().charAt(0);
                return characterLabel.hashCode();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();

            RecyclerView.ViewHolder viewHolder = null;

            switch (viewType) {
                case SECTION_ITEM:

                    View v = null;
                    // The left-handed choice is read when the row is inflated. Rows already
                    // created keep their layout until they are created again.
                    boolean leftHanded = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("left_handed", false);

                    if (leftHanded) {
                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.applications_list_left_handed, parent, false);
                    } else {
                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.applications_list, parent, false);
                    }

                    viewHolder = new SectionViewHolder(v);
                    break;
                case HEADER_ITEM:

                    // Holds extra top padding in pixels, not a row count. It stays 0 unless the
                    // app button is on.
                    int nrOfQLRows = 0;

                    // Creating the header is what assigns the fragment's quickLauncher field.
                    // Every later use of that field depends on this having run.
                    quickLauncher = (QuickLauncher) LayoutInflater.from(context).inflate(R.layout.fragment_lean_quicklauncher_header, parent, false);
                    QuickLaunchLoader ql = new QuickLaunchLoader(quickLauncher, activity);
                    quickLauncher.setAppsFragment(AppsFragment.this);
                    // Buttons are loaded before any sizing, because the header's content comes
                    // only from this call.
                    quickLauncher.setQuickLaunchButtons(ql.loadButtons());

                    // With the app button on, the top padding grows by the extra FAB padding, and
                    // the same amount is added to the header height below.
                    if (preferences.getBoolean("app_button", false)) {
                        nrOfQLRows = getResources().getDimensionPixelSize(R.dimen.ql_fab_extra_padding);
                        quickLauncher.setPadding(quickLauncher.getPaddingLeft(),
                                getResources().getDimensionPixelSize(R.dimen.ql_padding_top) + getResources().getDimensionPixelSize(R.dimen.ql_fab_extra_padding),
                                quickLauncher.getPaddingRight(),
                                quickLauncher.getPaddingBottom());
                    }

                    int screenHeightDp = getResources().getConfiguration().screenHeightDp;

                    // Number of quick launcher rows, defaulting to 4.
                    int nr = preferences.getInt("qlrows", 4);
                    Log.d("rows", "nrOfQLRows : " + nr);
                    // Example: 4 rows of 100 px each plus a 126 px navigation bar, with no app
                    // button, gives 0 + (4*100 + 126) = 526 px.
                    int quicklauncherHeight = nrOfQLRows + (nr * LeanLayoutHelper.getRowHeight((Infinity) getActivity()) + LeanLayoutHelper.getNavigationBarHeight(getActivity()));
                    Log.d("rows", "quicklauncherHeight : " + quicklauncherHeight);
                    Log.d("rows", "oldQuicklauncherheight : " + getResources().getDimensionPixelSize(R.dimen.quicklauncher_height_normal));

                    // Only the bar's height is used. A side bar reports the full screen height
                    // here, so it adds nothing below.
                    int navigationbarheight = AppsFragment.getNavigationBarSize(activity).y;
                    boolean systembarsTranslucent = true;
                    // The free version always counts the bars as opaque. The paid version treats
                    // any "system_bars" value other than "opaque" as translucent.
                    if (Infinity.isPaidVersion()) {
                        systembarsTranslucent = !"opaque".equals(preferences.getString("system_bars", "opaque"));
                    } else {
                        systembarsTranslucent = false;
                    }

                    // Below 10 px counts as no bar detected. In that case, or with translucent
                    // bars, the bar height is added again, for example 526 + 126 = 652 px.
                    if (navigationbarheight < 10 || systembarsTranslucent) {
                        quicklauncherHeight += LeanLayoutHelper.getNavigationBarHeight(activity);
                    }

                    // Clipping is turned off across the activity's "apps" tree so the enlarged
                    // header can draw past its parents.
                    applyClipping(activity.findViewById(R.id.apps));

                    quickLauncher.setMinimumHeight(quicklauncherHeight);
                    quickLauncher.getLayoutParams().height = quicklauncherHeight;
                    quickLauncher.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    quickLauncher.setClipToPadding(false);
                    quickLauncher.setClipChildren(false);

                    // The cast means the list's parent must be a FrameLayout.
                    FrameLayout.LayoutParams recyclerParams = (FrameLayout.LayoutParams) appsView.getLayoutParams();
                    RecyclerView.LayoutParams qlParams = (RecyclerView.LayoutParams) quickLauncher.getLayoutParams();

                    // Clears the margin on the side the alphabet bar does not use, keeping the
                    // margin on the bar's side. That is the left for left-handed users and the
                    // right otherwise.
                    if (preferences.getBoolean("left_handed", false)) {
                        recyclerParams.rightMargin = 0;
                        qlParams.rightMargin = 0;
                    } else {
                        recyclerParams.leftMargin = 0;
                        qlParams.leftMargin = 0;
                    }

                    appsView.setLayoutParams(recyclerParams);
                    quickLauncher.setLayoutParams(qlParams);
                    quickLauncher.invalidate();

                    viewHolder = new HeaderViewHolder(quickLauncher);

                    break;

                // Only SECTION_ITEM and HEADER_ITEM are ever returned by getItemViewType, so this
                // runs only if the two methods drift apart.
                default:
                    throw new RuntimeException("There is no type that matches the type "
                            + viewType + " + make sure your using types    correctly");
            }
            return viewHolder;
        }

        /**
         * Binds only section rows. The header is filled once, when it is created.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            boolean isHeader = position == 0;

            // This is where we fill-in the views with our model data. Nothing fancy here.
            if (!isHeader && holder instanceof SectionViewHolder) {

                SectionViewHolder sectionHolder = (SectionViewHolder) holder;

                // Minus one because the header occupies adapter position 0.
                int sectionPosition = position - 1;
                List<AppEntry> apps = sections.get(sectionPosition);

                sectionHolder.apps = apps;
                // A new grid adapter on each bind, so a recycled row shows its new section's apps
                // and not the old ones.
                sectionHolder.appAdapter = sectionHolder.new AppAdapter();

                sectionHolder.appsView.setAdapter(sectionHolder.appAdapter);

                // The section label is "#" for the catch-all section. Otherwise it is the plain
                // A–Z letter, for example "ébay" becomes 'É', which is shown as "E".
                if (!isAlphabetLetter(apps.get(0).label.trim().toLowerCase().charAt(0))) {
                    sectionHolder.characterLabel.setText("#");
                } else {
                    sectionHolder.characterLabel.setText(toAlphabetLetter(apps.get(0).label.trim().toUpperCase().charAt(0)));
                }

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sectionHolder.appsView.getLayoutParams();
                int rowHeight = 0;

                if (!preferences.getBoolean("app_drawer_labels", true)) {
                    rowHeight = getResources().getDimensionPixelSize(R.dimen.app_row_height_no_label);
                } else {
                    rowHeight = getResources().getDimensionPixelSize(R.dimen.app_row_height);
                }

                // Sizes the inner grid to hold every row, rounding up to whole rows of 4. Example:
                // 9 apps give 9/4 + 1 = 3 rows, and 8 apps give 2 rows.
                if ((sectionHolder.apps.size() % 4) == 0) {
                    params.height = (sectionHolder.apps.size() / 4) * rowHeight;
                } else {
                    params.height = ((sectionHolder.apps.size() / 4) + 1) * rowHeight;
                }

                // The theme is applied again on bind because recycled rows may have been styled
                // under an earlier theme.
                switch (getTheme()) {
                    case LIGHT:
                    case TRANSPARENT_WHITE_LETTERS:
                        if (sectionHolder.ruler != null) {
                            sectionHolder.ruler.setImageResource(R.drawable.nopaper_background);
                        }
                        break;
                    case DARK:
                    case BLACK:
                    case TRANSPARENT_BLACK_LETTERS:
                        if (sectionHolder.ruler != null) {
                            sectionHolder.ruler.setImageResource(R.drawable.nopaper_background_dark);
                        }
                        break;
                }

                // The letter's color and alpha follow the theme. Transparent-white uses full
                // alpha, while the other themes use 0.87.
                switch (getTheme()) {
                    case LIGHT:
                    case TRANSPARENT_BLACK_LETTERS:
                        sectionHolder.characterLabel.setTextColor(getResources().getColor(R.color.lighttheme_textcolor));
                        sectionHolder.characterLabel.setAlpha(0.87f);
                        break;
                    case DARK:
                    case BLACK:
                        sectionHolder.characterLabel.setTextColor(getResources().getColor(R.color.darktheme_textcolor));
                        sectionHolder.characterLabel.setAlpha(0.87f);
                        break;
                    case TRANSPARENT_WHITE_LETTERS:
                        sectionHolder.characterLabel.setTextColor(getResources().getColor(R.color.darktheme_textcolor));
                        sectionHolder.characterLabel.setAlpha(1.0f);
                        break;
                }

                sectionHolder.appsView.setLayoutParams(params);
            }
        }


        @Override
        public int getItemCount() {
            // Always at least 1, so the header shows even before the first load or when every app
            // is filtered out.
            return (sections == null ? 0 : sections.size()) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            boolean isHeader = position == 0;
            return isHeader ? HEADER_ITEM : SECTION_ITEM;
        }

        /**
         * Holds a section: its letter and the grid of its applications
         */
        final class SectionViewHolder extends RecyclerView.ViewHolder {
            AppAdapter appAdapter;
            List<AppEntry> apps;
            ImageView ruler;
            TextView characterLabel;
            RecyclerView appsView;

            public SectionViewHolder(View itemView) {
                super(itemView);

                appsView = (RecyclerView) itemView.findViewById(R.id.recycler_app_view);
                appsView.setClipChildren(false);
                appsView.setClipToPadding(false);

                // 4 columns. This must match the divisor used in onBindViewHolder's height
                // calculation.
                appsView.setLayoutManager(new GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false));
                // appAdapter is still null at this point. The section's real adapter is set on
                // bind.
                appsView.setAdapter(appAdapter);

                ruler = (ImageView) itemView.findViewById(R.id.applications_list_ruler);
                characterLabel = (TextView) itemView.findViewById(R.id.apps_character);

                switch (getTheme()) {
                    case LIGHT:
                    case TRANSPARENT_WHITE_LETTERS:
                        if (ruler != null) {
                            ruler.setImageResource(R.drawable.nopaper_background);
                        }
                        break;
                    case DARK:
                    case BLACK:
                    case TRANSPARENT_BLACK_LETTERS:
                        if (ruler != null) {
                            ruler.setImageResource(R.drawable.nopaper_background_dark);
                        }
                        break;
                }

                switch (getTheme()) {
                    case LIGHT:
                    case TRANSPARENT_BLACK_LETTERS:
                        characterLabel.setTextColor(getResources().getColor(R.color.lighttheme_textcolor));
                        characterLabel.setAlpha(0.87f);
                        break;
                    case DARK:
                    case BLACK:
                        characterLabel.setTextColor(getResources().getColor(R.color.darktheme_textcolor));
                        characterLabel.setAlpha(0.87f);
                        break;
                    case TRANSPARENT_WHITE_LETTERS:
                        characterLabel.setTextColor(getResources().getColor(R.color.darktheme_textcolor));
                        characterLabel.setAlpha(1.0f);
                        break;
                }
            }

            /**
             * Adapter for one section's grid. It reads the enclosing holder's apps list, which
             * onBindViewHolder replaces for each section.
             */
            final class AppAdapter extends RecyclerView.Adapter {

                public AppAdapter() {
                    setHasStableIds(true);
                }

                @Override
                public long getItemId(int position) {
                    // The component hash is used as the stable id. It is non-null, because
                    // onLoadFinished already called flattenToString on it.
                    return apps.get(position).launchIntent.getComponent().hashCode();
                }

                @Override
                public int getItemCount() {
                    return apps.size();
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.application_icon, parent, false);
                    return new AppViewHolder(v);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

                    AppViewHolder appHolder = (AppViewHolder) holder;

                    AppEntry app = apps.get(position);

                    appHolder.app = app;
                    // Icon loading is left to AppEntry.getIcon.
                    appHolder.icon.setImageDrawable(app.getIcon());
                    appHolder.label.setText(app.label);

                    // The row height chosen here must match the one used for the section's height
                    // in SectionsAdapter.onBindViewHolder. Otherwise rows get clipped or leave
                    // gaps.
                    if (!preferences.getBoolean("app_drawer_labels", true)) {
                        appHolder.label.setVisibility(View.GONE);
                        appHolder.itemRoot.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.app_row_height_no_label);
                    } else {
                        appHolder.label.setVisibility(View.VISIBLE);
                        appHolder.itemRoot.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.app_row_height);
                    }


                    // Click and long-click handlers read the entry back from this tag.
                    appHolder.itemRoot.setTag(appHolder.app);


                    switch (getTheme()) {
                        case LIGHT:
                        case TRANSPARENT_BLACK_LETTERS:
                            appHolder.label.setTextColor(getResources().getColor(R.color.lighttheme_textcolor));
                            appHolder.label.setAlpha(1.0f);
                            break;
                        case DARK:
                        case BLACK:
                            appHolder.label.setTextColor(getResources().getColor(R.color.darktheme_textcolor));
                            appHolder.label.setAlpha(0.87f);
                            break;
                        case TRANSPARENT_WHITE_LETTERS:
                            appHolder.label.setTextColor(getResources().getColor(R.color.darktheme_textcolor));
                            appHolder.label.setAlpha(1.0f);
                            break;
                    }
                }

                /**
                 * Holds a view representing an app in the grid of a section
                 */
                final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

                    View itemRoot;
                    ImageView icon;
                    TextView label;
                    AppEntry app;

                    /**
                     * Registers itself for both click and long click on the whole cell.
                     */
                    public AppViewHolder(View itemView) {

                        super(itemView);

                        itemRoot = itemView;
                        itemRoot.setOnClickListener(this);
                        itemRoot.setOnLongClickListener(this);

                        icon = (ImageView) itemView.findViewById(R.id.applicationIconView);
                        label = (TextView) itemView.findViewById(R.id.applicationTextView);

                        switch (getTheme()) {
                            case LIGHT:
                            case TRANSPARENT_BLACK_LETTERS:
                                label.setTextColor(getResources().getColor(R.color.lighttheme_textcolor));
                                label.setAlpha(1.0f);
                                break;
                            case DARK:
                            case BLACK:
                                label.setTextColor(getResources().getColor(R.color.darktheme_textcolor));
                                label.setAlpha(0.87f);
                                break;
                            case TRANSPARENT_WHITE_LETTERS:
                                label.setTextColor(getResources().getColor(R.color.darktheme_textcolor));
                                label.setAlpha(1.0f);
                                break;

                        }
                    }

                    /**
                     * Leaves any quick launcher mode, then still launches the app.
                     */
                    @Override
                    public void onClick(View v) {
                        if (quickLauncher.addMode) {

                            quickLauncher.setAddMode(false);
                            quickLauncher.refreshApps();
                        }
                        if (quickLauncher.moveMode) {
                            quickLauncher.setMoveMode(false);
                            quickLauncher.refreshApps();
                        }

                        // The tag is set on every bind. The null check only matters before the
                        // first bind.
                        if (v.getTag() != null) {
                            try {
                                v.getContext().startActivity(((AppEntry) v.getTag()).launchIntent);
                            } catch (ActivityNotFoundException anfe) {
                                // Reloads the drawer and the quick launcher, then shows the label
                                // followed by the not-installed string.
                                reload();
                                Toast.makeText(v.getContext(), ((AppEntry) v.getTag()).label + getResources().getString(R.string.activity_not_installed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    /**
                     * Builds the per-app popup menu. Each action reads the target entry from the
                     * view's tag when it is picked, not when the menu opens.
                     */
                    @Override
                    public boolean onLongClick(final View v) {
                        PopupMenu popup = new PopupMenu(activity, v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.menu_popup, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {

                                AppEntry target = (AppEntry) v.getTag();

                                switch (item.getItemId()) {

                                    case R.id.action_change_icon:

                                        // In the free version, icon change and hide return false,
                                        // so the click counts as not handled.
                                        if (Infinity.isPaidVersion()) {

                                            if (target != null) {
                                                if (target.launchIntent.getComponent() != null) {
                                                    if (Infinity.isPaidVersion()) {
                                                        Intent intent = new Intent(activity, IconListActivity.class);
                                                        intent.putExtra("component", target.launchIntent.getComponent().flattenToString());
                                                        intent.putExtra("activityname", target.label);

                                                        Tracker tracker = ((InfinityApplication) activity.getApplication()).getTracker();
                                                        tracker.setScreenName("ListIcons");
                                                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                                                        // Started from the fragment, so the result arrives
                                                        // in this fragment's onActivityResult with code
                                                        // 1233.
                                                        startActivityForResult(intent, 1233);
                                                    }
                                                }
                                            }

                                            return true;
                                        } else {
                                            return false;
                                        }

                                    case R.id.action_hide:

                                        if (Infinity.isPaidVersion()) {
                                            if (target != null) {
                                                if (target.launchIntent.getComponent() != null) {
                                                    if (Infinity.isPaidVersion()) {
                                                        // The in-memory set is updated first, and then a new
                                                        // set with the same contents is written under
                                                        // "hide_list".
                                                        hiddenItems.add(target.launchIntent.getComponent().flattenToString());

                                                        Set<String> hide = new HashSet<>();

                                                        for (String hiddenItem : hiddenItems) {
                                                            hide.add("" + hiddenItem);
                                                        }

                                                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                                                        SharedPreferences.Editor editor = prefs.edit();
                                                        editor.putStringSet("hide_list", hide);
                                                        editor.apply();

                                                        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                                                        // Reread from preferences so the field matches what
                                                        // was stored. The drawer list itself is not rebuilt
                                                        // in this branch.
                                                        hiddenItems = new HashSet<>(prefs.getStringSet("hide_list", new HashSet<String>()));
                                                    }
                                                }
                                            }

                                            return true;
                                        } else {
                                            return false;
                                        }


                                    case R.id.action_uninstall:

                                        if (target != null) {

                                            if (target.activityInfo.packageName != null) {
                                                Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                                                uninstallIntent.setData(Uri.parse("package:" + target.activityInfo.packageName));
                                                uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                                                // Started from the activity with code 13, so its
                                                // result goes to the activity, not to this fragment.
                                                activity.startActivityForResult(uninstallIntent, 13);
                                            }
                                        }

                                        return true;

                                    case R.id.action_add_to_quick:

                                        // Scrolls to the top first, so the quick launcher is
                                        // visible while it waits in add mode for a slot.
                                        scrollToTop();
                                        quickLauncher.setAddMode(true);
                                        quickLauncher.setAddEntry(target);
                                        quickLauncher.invalidate();

                                        return true;

                                    default:
                                        return false;
                                }
                            }
                        });
                        popup.show();
                        // Consumed, so lifting the finger doesn't also launch the app.
                        return true;
                    }
                }
            }
        }


        /**
         * Holds the quick launcher header
         */
        final class HeaderViewHolder extends RecyclerView.ViewHolder {

            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Tries A to Z in order and returns true on the first one that is primary-equal to the char.
     * Examples: 'ç' matches 'C'; 'Ω' matches none and returns false.
     */
    private static boolean isAlphabetLetter(char letter) {
        boolean letterFound = false;

        Collator collator = Collator.getInstance(Locale.US);
        collator.setStrength(Collator.PRIMARY); //To sort 'ë' at the same place as 'e'

        Character test;
        test = 'A';
        while (test <= 'Z' && !letterFound) {
            if (collator.compare(test.toString(), String.valueOf(letter)) == 0) {
                letterFound = true;
            } else {
                test++;
            }
        }

        // Case is ignored at PRIMARY strength, so callers may pass either case.
        return letterFound;
    }

    /**
     * Maps a char to the uppercase A–Z letter it is primary-equal to, for example 'é' becomes "E".
     */
    private static String toAlphabetLetter(char letter) {
        boolean letterFound = false;

        Collator collator = Collator.getInstance(Locale.US);
        collator.setStrength(Collator.PRIMARY); //To sort 'ë' at the same place as 'e'

        Character test;
        test = 'A';
        while (test <= 'Z' && !letterFound) {
            if (collator.compare(test.toString(), String.valueOf(letter)) == 0) {
                letterFound = true;
            } else {
                test++;
            }
        }

        // With no match, test has run one past 'Z' and "[" is returned. Callers avoid this by
        // checking isAlphabetLetter first or passing only ASCII letters.
        return test.toString();
    }

    private HashMap<String, TextView> getLetterViews() {

        // Built once and cached for the fragment's lifetime, from views in the activity's layout.
        if (letterViews == null) {
            letterViews = new HashMap<>();

            letterViews.put("#", (TextView) activity.findViewById(R.id.alphabet_numbers));
            letterViews.put("a", (TextView) activity.findViewById(R.id.alphabet_letter_a));
            letterViews.put("b", (TextView) activity.findViewById(R.id.alphabet_letter_b));
            letterViews.put("c", (TextView) activity.findViewById(R.id.alphabet_letter_c));
            letterViews.put("d", (TextView) activity.findViewById(R.id.alphabet_letter_d));
            letterViews.put("e", (TextView) activity.findViewById(R.id.alphabet_letter_e));
            letterViews.put("f", (TextView) activity.findViewById(R.id.alphabet_letter_f));
            letterViews.put("g", (TextView) activity.findViewById(R.id.alphabet_letter_g));
            letterViews.put("h", (TextView) activity.findViewById(R.id.alphabet_letter_h));
            letterViews.put("i", (TextView) activity.findViewById(R.id.alphabet_letter_i));
            letterViews.put("j", (TextView) activity.findViewById(R.id.alphabet_letter_j));
            letterViews.put("k", (TextView) activity.findViewById(R.id.alphabet_letter_k));
            letterViews.put("l", (TextView) activity.findViewById(R.id.alphabet_letter_l));
            letterViews.put("m", (TextView) activity.findViewById(R.id.alphabet_letter_m));
            letterViews.put("n", (TextView) activity.findViewById(R.id.alphabet_letter_n));
            letterViews.put("o", (TextView) activity.findViewById(R.id.alphabet_letter_o));
            letterViews.put("p", (TextView) activity.findViewById(R.id.alphabet_letter_p));
            letterViews.put("q", (TextView) activity.findViewById(R.id.alphabet_letter_q));
            letterViews.put("r", (TextView) activity.findViewById(R.id.alphabet_letter_r));
            letterViews.put("s", (TextView) activity.findViewById(R.id.alphabet_letter_s));
            letterViews.put("t", (TextView) activity.findViewById(R.id.alphabet_letter_t));
            letterViews.put("u", (TextView) activity.findViewById(R.id.alphabet_letter_u));
            letterViews.put("v", (TextView) activity.findViewById(R.id.alphabet_letter_v));
            letterViews.put("w", (TextView) activity.findViewById(R.id.alphabet_letter_w));
            letterViews.put("x", (TextView) activity.findViewById(R.id.alphabet_letter_x));
            letterViews.put("y", (TextView) activity.findViewById(R.id.alphabet_letter_y));
            letterViews.put("z", (TextView) activity.findViewById(R.id.alphabet_letter_z));
        }
        return letterViews;
    }

    /**
     * Shows on the bar only the letters that have a section, gives those the bar's height, and
     * styles every letter for the current theme.
     */
    private void updateAlphabetBar() {
        List<List<AppEntry>> sections = this.sections;
        Set<String> activeLetters = new HashSet<>();

        final LinearLayout alphabetBar = (LinearLayout) activity.findViewById(R.id.alfabet_list);
        // The bar is hidden while its letters change and shown again at the end.
        alphabetBar.setVisibility(View.GONE);
        Map<String, TextView> letterViews = getLetterViews();

        // Each section is judged by its first entry, which is safe because sections are never
        // empty.
        for (List<AppEntry> section : sections) {
            AppEntry app = section.get(0);

            // Only an ASCII letter lights its own letter. Any other first char lights "#", so a
            // section starting with 'É' lights "#" even though its row header shows "E".
            if (app.label.length() != 0 && org.apache.commons.lang3.CharUtils.isAscii(app.label.trim().charAt(0))
                    && Character.isLetter(app.label.trim().charAt(0))) {
                TextView letterView = letterViews.get(toAlphabetLetter(app.label.trim().toLowerCase().charAt(0)).toLowerCase());
                if (letterView != null) {
                    letterView.setVisibility(View.VISIBLE);
                    activeLetters.add("" + toAlphabetLetter(app.label.trim().toLowerCase().charAt(0)).toLowerCase());
                }
            } else {
                letterViews.get("#").setVisibility(View.VISIBLE);
                activeLetters.add("#");
            }
        }

        // Covers every letter view, both active and inactive, so letters that were active after
        // the previous load are reset.
        for (Map.Entry<String, TextView> letterView : getLetterViews().entrySet()) {
            if (!activeLetters.contains(letterView.getKey())) {
                letterView.getValue().setAlpha(0);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) letterView.getValue().getLayoutParams();
                // Weight 0 gives an inactive letter no share of the bar's height, so the active
                // letters, at weight 1 each, split the height evenly.
                params.weight = 0.0f;
            } else {
                letterView.getValue().setAlpha(1);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) letterView.getValue().getLayoutParams();
                params.weight = 1.0f;
            }

            int color = 0;

            switch (getTheme()) {
                case LIGHT:
                case TRANSPARENT_BLACK_LETTERS:
                default:
                    color = getResources().getColor(R.color.lighttheme_textcolor);
                    break;
                case DARK:
                case BLACK:
                    color = getResources().getColor(R.color.darktheme_textcolor);
                    break;
                case TRANSPARENT_WHITE_LETTERS:
                    color = getResources().getColor(R.color.darktheme_textcolor);
                    break;
            }

            letterView.getValue().setTextColor(color);
            letterView.getValue().setAlpha(0.87f);
        }

        alphabetBar.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) alphabetBar.getLayoutParams();
        // Matches the list's current height, which is 0 if the list has not been laid out yet.
        params.height = appsView.getHeight();

        // The bar sits on the left for left-handed users and on the right otherwise, opposite the
        // side whose margins were cleared for the header.
        if (preferences.getBoolean("left_handed", false)) {

            params.gravity = Gravity.TOP | Gravity.LEFT;
        } else {
            params.gravity = Gravity.TOP | Gravity.RIGHT;
        }

        alphabetBar.setLayoutParams(params);
    }
}
