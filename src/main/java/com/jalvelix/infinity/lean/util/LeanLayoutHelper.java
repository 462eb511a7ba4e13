/*
 * Sets up the launcher's home screen: the system bar mode, the row grid shared by header, calendar
 * and quick launcher, the app button and the theme colors of toolbar, header and lists. Row counts
 * come from the screen height in dp, divided into 80 dp rows, and a pixel row height is derived
 * from a similar count. adjustLayout turns the stored headrows, calrows and qlrows settings into
 * pixel heights and into positions for the profile, name, info and weather views. Most methods
 * read the default SharedPreferences and change views of the Infinity activity found by id, so its
 * layout must already be inflated. Several methods set the same views, such as the header ruler,
 * so the last call wins: applySystemBars ends with updateHeaderVisibility, adjustLayout ends with
 * updateCalendarRows and updateAppButton, and setupToolbar ends with applyTheme.
 */
package com.jalvelix.infinity.lean.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.AboutActivity;
import com.jalvelix.infinity.lean.calendar.CalendarEventFragment;
import com.jalvelix.infinity.lean.calendar.CalendarFragment;
import com.jalvelix.infinity.lean.help.HelpActivity;
import com.jalvelix.infinity.lean.quicklaunch.AppsFragment;
import com.jalvelix.infinity.lean.settings.LeanSettings;
import com.jalvelix.infinity.lean.settings.ThemeMode;

/**
 * Holds only static helpers and no state of its own. The shared state is on the Infinity activity
 * passed in: its toolbar, appButton, appsFragment and calendarFragment, which these methods read
 * and in part assign.
 */
public final class LeanLayoutHelper {

    /**
     * Applies the system_bars setting to the window, with opaque as the default. The infinity mode
     * lays content out behind a transparent status bar. Every other mode first resets bar colors,
     * window flags, system-UI visibility and the toolbar height, then adds its own flags. It ends
     * with updateHeaderVisibility, so header, ruler and profile visibility match the current
     * show_cover, theme and hide_profile settings.
     */
    public static void applySystemBars(final Infinity infinity) {
        final Window window = infinity.getWindow();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(infinity);
        String systemBars = sharedPreferences.getString("system_bars", "opaque");
        if("infinity".equals(systemBars)) {
            // KitKat up to, but not including, Lollipop gets see-through status through the window
            // flag, because setStatusBarColor only exists from Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                setTranslucentStatus(infinity, true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets content reach under the
                // status bar while the insets stay fixed as bars show or hide.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A status bar color has no effect while FLAG_TRANSLUCENT_STATUS is set, so the
                // flag is turned off before the transparent color is applied.
                setTranslucentStatus(infinity, false);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } else {
            // The other modes act only from Lollipop on, so older devices keep their default bars
            // and reach only the header update at the end.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Every one of these modes starts from a black navigation bar and a transparent
                // status bar; only transparent mode recolors the navigation bar below.
                window.setNavigationBarColor(infinity.getResources().getColor(android.R.color.black));

                window.setStatusBarColor(infinity.getResources().getColor(android.R.color.transparent));

                // Every flag a mode below may set, system-UI visibility included, is cleared
                // first, so switching between modes starts from a clean window.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                window.getDecorView().setSystemUiVisibility(0);

                // The toolbar goes back to its plain dimen height with no padding, so every mode
                // starts from the same toolbar size. The cast requires the toolbar to sit in a
                // CollapsingToolbarLayout, or it throws ClassCastException.
                int toolbarHeight = infinity.getResources().getDimensionPixelOffset(R.dimen.toolBarHeight);
                CollapsingToolbarLayout.LayoutParams toolBarlayoutParams =
                        (CollapsingToolbarLayout.LayoutParams)infinity.findViewById(R.id.toolbar).getLayoutParams();
                toolBarlayoutParams.height = toolbarHeight;
                infinity.findViewById(R.id.toolbar).setPadding(0,0,0,0);

                switch (systemBars) {
                    case "translucent":
                        // setFlags with the same value as mask turns just that bit on and leaves
                        // the other flags alone, so both translucent flags end up set.
                        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        break;
                    case "transparent":
                        // Transparent mode asks the window to draw bar backgrounds and drops
                        // layout limits so the window can extend under the bars, then colors both
                        // bars transparent.
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                        window.setNavigationBarColor(infinity.getResources().getColor(android.R.color.transparent));

                        window.setStatusBarColor(infinity.getResources().getColor(android.R.color.transparent));
                        break;

                    case "immersive":
                        // Immersive mode chooses flags by whether a navigation bar takes space.
                        // With none (y of 0) only sticky immersive is set; otherwise navigation
                        // and status bars are hidden and layout runs behind them, and the bars
                        // come back only briefly after a swipe. The size comes from AppsFragment's
                        // getNavigationBarSize, not from the private method of the same name in
                        // this class.
                        final Point navigationSize = AppsFragment.getNavigationBarSize(infinity);
                        if(navigationSize.y == 0) {
                            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        } else {
                            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }
                        break;

                    case "infinity":
                        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(infinity.getResources().getColor(android.R.color.transparent));
                        break;

                    default: //opaque
                        break;

                }
                // After the switch, every mode ends with translucent status set, opaque and
                // immersive included. Transparent mode alone has the flag cleared again, because
                // its transparent status bar color needs the flag off.
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if("transparent".equals(systemBars)) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        }
        // Runs for every mode and every SDK level.
        updateHeaderVisibility(infinity);
    }

    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit: on ORs it in, off ANDs it out, and all
     * other flag bits keep their values. Writing the attributes back with setAttributes is what
     * applies the change to the window.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Fits the stored row split to the screen and sizes the home views from it. Unless
     * chosenConfig is set, headrows, calrows and qlrows are adjusted to the getNrOfRowsOnScreen
     * count and saved. Next it sets the heights of header root, header, cover and calendar in
     * pixels from getRowHeight, places the profile image, name, info and weather views by header
     * row count, then colors and wires the app button. updateCalendarRows and updateAppButton run
     * last. Each view id it reads must exist, since the layout params are cast without checks.
     */
    public static void adjustLayout(final Infinity infinity, final SharedPreferences sharedPreferences) {

        DisplayMetrics metrics = new DisplayMetrics();
        infinity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Row height and row count depend only on screen, bars and the app_button setting, not on
        // the row settings, so they are computed before those are adjusted.
        int rowHeight = getRowHeight(infinity);
        int nrOfRowsOnScreen = getNrOfRowsOnScreen(infinity);

        Log.d("rows", "rowHeight : " + rowHeight);
        Log.d("rows", "nrOfRowsOnScreen : " + nrOfRowsOnScreen);

        // When chosenConfig is true, the saved split is used as it is, even if it no longer adds
        // up to the rows that fit.
        boolean chosenConfig = sharedPreferences.getBoolean("chosenConfig", false);

        // Defaults are one quick-launch row, two calendar rows and one header row.
        int qlRows = sharedPreferences.getInt("qlrows", 1);
        int calRows = sharedPreferences.getInt("calrows", 2);
        int headRows = sharedPreferences.getInt("headrows", 1);

        if(!chosenConfig) {
            Log.d("rows", "saved headRows : " + headRows);
            Log.d("rows", "saved calRows : " + calRows);
            Log.d("rows", "saved qlRows : " + qlRows);

            int activeRows = headRows + calRows + qlRows;
            int difference = 0;
            // With too few rows in use, the quick launcher takes every spare row. For example,
            // with 7 rows on screen and head 1, cal 2, ql 1, qlRows becomes 7 - 3 = 4 and only
            // qlrows is saved.
            if(activeRows < nrOfRowsOnScreen) {
                difference = nrOfRowsOnScreen - (headRows + calRows);
                qlRows = difference;

                sharedPreferences.edit().putInt("qlrows", qlRows).apply();
            } else if(activeRows > nrOfRowsOnScreen) {
                // With too many rows in use, rows are taken from the quick launcher first, down to
                // 1, then the header drops to 1, then the calendar drops to 1, and the overflow is
                // recomputed after each step. For example, 5 rows on screen with head 2, cal 3, ql
                // 3 gives an overflow of 3. ql falls to 1 (overflow 1), head falls to 1 (overflow
                // 0), and the calendar keeps 3, for 1 + 3 + 1 = 5. A calendar at 0 rows is never
                // changed here.
                difference = activeRows - nrOfRowsOnScreen;
                //first reduce qr rows
                while(qlRows > 1 && difference > 0) {
                    qlRows --;
                    difference = headRows + calRows + qlRows - nrOfRowsOnScreen;
                }
                //then head rows
                if(headRows > 1 && difference > 0) {
                    headRows = 1;
                    difference = headRows + calRows + qlRows - nrOfRowsOnScreen;
                }
                //then calrows
                if(calRows > 1 && difference > 0) {
                    calRows = 1;
                    difference = headRows + calRows + qlRows - nrOfRowsOnScreen;
                }

                // All three values are written back, so later readers such as updateCalendarRows
                // see the adjusted calrows. If the counts already match, nothing is saved.
                sharedPreferences.edit().putInt("headrows", headRows)
                        .putInt("qlrows", qlRows).putInt("calrows", calRows).apply();
            }

            Log.d("rows", "new headRows : " + headRows);
            Log.d("rows", "new calRows : " + calRows);
            Log.d("rows", "new qlRows : " + qlRows);
        }

        int screenHeight = metrics.heightPixels;

        // With no calendar rows the header ruler is hidden. updateHeaderVisibility and applyTheme
        // also set this view, so whichever runs last decides.
        if(calRows == 0) {
            infinity.findViewById(R.id.header_ruler).setVisibility(View.INVISIBLE);
        } else {
            infinity.findViewById(R.id.header_ruler).setVisibility(View.VISIBLE);
        }

        //(1) header root
        View headerRoot = infinity.findViewById(R.id.header_root);
        //(2) header linear layout
        View header = infinity.findViewById(R.id.header);
        //(3) cover
        View cover = infinity.findViewById(R.id.cover);
        //(4) calendar fragment
        View calendar = infinity.findViewById(R.id.calendarFragment);
        //(5) profile image
        View profileImage = infinity.findViewById(R.id.profileImage);

        // These casts fix each view's parent type: the header and calendar in LinearLayouts, the
        // header root and cover in FrameLayouts, and the profile image in a
        // CollapsingToolbarLayout. Any other parent makes the cast throw.
        LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams)header.getLayoutParams();
        FrameLayout.LayoutParams headerRootLayoutParams = (FrameLayout.LayoutParams)headerRoot.getLayoutParams();
        FrameLayout.LayoutParams coverLayoutParams = (FrameLayout.LayoutParams)cover.getLayoutParams();
        LinearLayout.LayoutParams calLinLayoutParams = (LinearLayout.LayoutParams)calendar.getLayoutParams();
        CollapsingToolbarLayout.LayoutParams profileImageParams = (CollapsingToolbarLayout.LayoutParams)profileImage.getLayoutParams();
        //adjust size header image

        int statusBarHeight = getStatusBarHeight(infinity);

        // The header covers its rows plus the status bar it sits under. For example, with
        // rowHeight 243 and a 72 px status bar, one header row gives 315 px; two calendar rows add
        // 486 px, for a header root of 801 px.
        int headerHeight = headRows * rowHeight + statusBarHeight;

        // A single header row with no calendar gets extra height from a dimen, so the header alone
        // is taller.
        if(headRows == 1 && calRows == 0) {
            headerHeight += infinity.getResources().getDimensionPixelSize(R.dimen.header_no_calendar_extra_height);
        }

        int calendarHeight = calRows * rowHeight;
        int totalHeaderHeight = headerHeight + calendarHeight;

        int navigationBarHeight = getNavigationBarHeight(infinity);

        int fabPadding = 0;
        if(isAppButtonEnabled(infinity)) {
            fabPadding = infinity.getResources().getDimensionPixelSize(R.dimen.ql_fab_extra_padding);
        }

        int quickLauncherHeight = qlRows * rowHeight + navigationBarHeight + fabPadding;

        Log.d("rows", "fabPadding : " + fabPadding);
        Log.d("rows", "rowHeight : " + rowHeight);
        Log.d("rows", "getStatusBarHeight(activity) : " + getStatusBarHeight(infinity));
        Log.d("rows", "getNavigationBarHeight(activity) : " + getNavigationBarHeight(infinity));
        Log.d("rows", "headerHeight : " + headerHeight);
        Log.d("rows", "calendarHeight : " + calendarHeight);
        Log.d("rows", "totalheaderHeight : " + totalHeaderHeight);
        Log.d("rows", "quicklauncherHeight : " + quickLauncherHeight);
        Log.d("rows", "totalHeight : " + (quickLauncherHeight + totalHeaderHeight));
        Log.d("rows", "screenHeight : " + screenHeight);

        // The header root spans header and calendar, while header and cover share the header
        // height, so the cover fills exactly the header area.
        headerRootLayoutParams.height = totalHeaderHeight;
        headerLayoutParams.height = headerHeight;
        coverLayoutParams.height = headerHeight;

        TextView name = (TextView) infinity.findViewById(R.id.name);
        FrameLayout.LayoutParams nameParams = (FrameLayout.LayoutParams)name.getLayoutParams();

        View infoFragmentLayout = infinity.findViewById(R.id.leanInfoFragment);
        FrameLayout.LayoutParams infoLayoutParams = (FrameLayout.LayoutParams)infoFragmentLayout.getLayoutParams();

        View leanWeatherFragment = infinity.findViewById(R.id.leanWeatherFragment);
        FrameLayout.LayoutParams weatherLayoutParams = (FrameLayout.LayoutParams)leanWeatherFragment.getLayoutParams();

        // hide_profile defaults to false, so the profile image is shown and its width counts in
        // the offsets below.
        boolean hideProfile = sharedPreferences.getBoolean("hide_profile", false);

        //depending on nr Of rows adjust size of profile layout
        switch (headRows) {
            // headRows picks the arrangement. One row puts the profile image at the left, with
            // name and info beside it. Two or three rows center the image and the name and stack
            // the info vertically. Any other value matches no case and leaves these params as they
            // were.
            case 1:
                if(calRows == 0) {
                    // Without a calendar the image scales with the taller header, at five eighths
                    // of its height; a 315 px header gives 1575 / 8 = 196 px. Its top margin
                    // follows the name's top margin plus 16 dp.
                    profileImageParams.width = profileImageParams.height = (headerHeight * 5)/8;
                    profileImageParams.topMargin = nameParams.topMargin + infinity.getResources()
                            .getDimensionPixelSize(R.dimen.sixteen_dp);
                } else {
                    // With a calendar the image is a square one row high, a quarter row below the
                    // status bar.
                    profileImageParams.height = rowHeight;
                    profileImageParams.width = rowHeight;
                    profileImageParams.topMargin = getStatusBarHeight(infinity) + rowHeight/4;
                }
                profileImageParams.leftMargin = infinity.getResources()
                        .getDimensionPixelSize(R.dimen.leanProfileImageMarginLeft_small);

                profileImageParams.gravity = Gravity.LEFT | Gravity.TOP;

                // removeAllViews empties infowrapper first, so the info and weather views can be
                // added again in this order when they were already its children, without the error
                // addView raises for a view that still has a parent.
                FrameLayout infoWrapper = (FrameLayout)infinity.findViewById(R.id.infowrapper);
                infoWrapper.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                infoWrapper.removeAllViews();
                infoWrapper.addView(infoFragmentLayout);
                infoWrapper.addView(leanWeatherFragment);

                int margin = infinity.getResources()
                        .getDimensionPixelSize(R.dimen.lean_info_leftmargin_noprofile);

                // The wrapper's left padding clears the profile image: margin plus image width, so
                // a 40 px margin and a 243 px image give 283 px. With the profile hidden, the
                // wrapper has no padding.
                int leftPadding = margin + profileImageParams.width;

                if(hideProfile) {
                    leftPadding = infinity.getResources()
                            .getDimensionPixelSize(R.dimen.lean_info_leftmargin_noprofile);
                    infoWrapper.setPadding(0,0,0,0);
                } else {
                    infoWrapper.setPadding(leftPadding,0,0,0);
                }
                //leanInfoFragment
                infoLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                // Info sits at the bottom left and weather at the bottom right of the wrapper,
                // each inset by the same side dimen and 32 dp from the bottom.
                infoLayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                infoLayoutParams.leftMargin = infinity.getResources()
                        .getDimensionPixelSize(R.dimen.lean_info_leftmargin_noprofile);
                infoLayoutParams.bottomMargin = infinity.getResources()
                        .getDimensionPixelSize(R.dimen.thirtytwo_dp);

                weatherLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                weatherLayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                weatherLayoutParams.rightMargin = infinity.getResources()
                        .getDimensionPixelSize(R.dimen.lean_info_leftmargin_noprofile);
                weatherLayoutParams.bottomMargin = infinity.getResources()
                        .getDimensionPixelSize(R.dimen.thirtytwo_dp);

                //name
                if(hideProfile) {
                    nameParams.leftMargin = infinity.getResources()
                            .getDimensionPixelSize(R.dimen.lean_info_leftmargin_noprofile);
                } else {
                    // The name starts past the image with the margin on both sides: 2 x margin +
                    // image width.
                    nameParams.leftMargin = 2*margin + profileImageParams.width;
                }
                nameParams.gravity = Gravity.LEFT | Gravity.TOP;

                break;
            case 2:
                // With two header rows the centered image is 6/5 of a row without a calendar, or
                // 3/2 with one, and sits two thirds of a row below the status bar. For example,
                // rowHeight 240 gives 288 or 360 px, with a top margin of 160 px plus the status
                // bar.
                if(calRows == 0) {
                    profileImageParams.width = profileImageParams.height
                            = (rowHeight * 6)/5;
                    profileImageParams.topMargin = getStatusBarHeight(infinity) + (rowHeight*2)/3;
                } else {
                    profileImageParams.width = profileImageParams.height
                            = (rowHeight * 3)/2;
                    profileImageParams.topMargin = getStatusBarHeight(infinity) + (rowHeight*2)/3;
                }
                // The left margin is cleared because the image is centered. The name is centered
                // too, both in its layout params and in its text gravity.
                profileImageParams.leftMargin = 0;

                profileImageParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

                FrameLayout infoWrapper2 = (FrameLayout)infinity.findViewById(R.id.infowrapper);
                infoWrapper2.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                infoWrapper2.removeAllViews();
                infoWrapper2.addView(infoFragmentLayout);
                infoWrapper2.addView(leanWeatherFragment);

                //leanInfoFragment
                infoLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                infoLayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                infoLayoutParams.leftMargin = infinity.getResources()
                        .getDimensionPixelSize(R.dimen.lean_info_leftmargin_noprofile);
                infoLayoutParams.bottomMargin = infinity.getResources()
                        .getDimensionPixelSize(R.dimen.thirtytwo_dp);

                weatherLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                weatherLayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                weatherLayoutParams.rightMargin = infinity.getResources()
                        .getDimensionPixelSize(R.dimen.lean_info_leftmargin_noprofile);
                weatherLayoutParams.bottomMargin = infinity.getResources()
                        .getDimensionPixelSize(R.dimen.thirtytwo_dp);

                ((LinearLayout)infoFragmentLayout).setOrientation(LinearLayout.VERTICAL);

                //name
                nameParams.leftMargin = 0;
                nameParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                name.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

                break;
            case 3:

                if(calRows == 0) {
                    // With three header rows the image is 5/6 of two rows without a calendar, or
                    // two full rows with one. For example, rowHeight 240 gives 2400 / 6 = 400 or
                    // 480 px, placed half a row plus 8 dp below the status bar.
                    profileImageParams.width = profileImageParams.height = (rowHeight * 2 * 5)/6;
                    profileImageParams.topMargin = getStatusBarHeight(infinity) + rowHeight/2
                            + infinity.getResources().getDimensionPixelSize(R.dimen.eight_dp);

                } else {
                    profileImageParams.width = profileImageParams.height = rowHeight * 2;
                    profileImageParams.topMargin = getStatusBarHeight(infinity) + rowHeight/2
                            + infinity.getResources().getDimensionPixelSize(R.dimen.eight_dp);
                }
                profileImageParams.leftMargin = 0;
                profileImageParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

                FrameLayout infoWrapper3 = (FrameLayout)infinity.findViewById(R.id.infowrapper);
                infoWrapper3.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;

                infoWrapper3.removeAllViews();
                infoWrapper3.addView(infoFragmentLayout);
                infoWrapper3.addView(leanWeatherFragment);

                //leanInfoFragment
                infoLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                infoLayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                infoLayoutParams.leftMargin = infinity.getResources()
                        .getDimensionPixelSize(R.dimen.lean_info_leftmargin_noprofile);
                // Three-row headers use their own bottom margin dimen for info and weather instead
                // of 32 dp.
                infoLayoutParams.bottomMargin = infinity.getResources()
                        .getDimensionPixelSize(R.dimen.header_bottom_margin_3_rows);

                weatherLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                weatherLayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                weatherLayoutParams.rightMargin = infinity.getResources()
                        .getDimensionPixelSize(R.dimen.lean_info_leftmargin_noprofile);
                weatherLayoutParams.bottomMargin = infinity.getResources()
                        .getDimensionPixelSize(R.dimen.header_bottom_margin_3_rows);

                ((LinearLayout)infoFragmentLayout).setOrientation(LinearLayout.VERTICAL);

                //name
                nameParams.leftMargin = 0;
                nameParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                name.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

                break;
        }
        // The button is found once and kept on the activity. Once updateAppButton has taken it out
        // of the coordinator, findViewById would no longer find it, so the stored reference must
        // be reused.
        if(infinity.appButton == null) {
            infinity.setAppButton((FloatingActionButton)infinity.findViewById(R.id.app_fab));
        }

        if(infinity.appButton != null) {
            if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.LOLLIPOP) {
                // Background tint and ripple color need Lollipop. The tint comes from
                // app_button_color, defaulting to the accent color, and the ripple uses a fixed
                // color.
                int color = sharedPreferences.getInt("app_button_color",
                        infinity.getResources().getColor(R.color.accent));

                infinity.appButton.setBackgroundTintList(ColorStateList.valueOf(color));
                infinity.appButton.setRippleColor(Color.parseColor("#42000000"));

            }

            // The listener reads search_button on each click, so changing that setting needs no
            // new listener. When it is off, the app bar collapses with animation, the apps list
            // jumps to position 1 at offset 0, the alphabet view's top margin is reset, the scroll
            // listener's offset becomes the first child's height, and the quick launcher leaves
            // add mode. When it is on, the assist intent is started.
            infinity.appButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!PreferenceManager.getDefaultSharedPreferences(infinity).getBoolean("search_button", false)) {
                        AppBarLayout layout = ((AppBarLayout) infinity.findViewById(R.id.app_bar_layout));
                        layout.setExpanded(false, true);
                        if (infinity.appsFragment != null) {
                            if (infinity.appsFragment.appsView != null) {
                                ((LinearLayoutManager)infinity.appsFragment.appsView.getLayoutManager()).scrollToPositionWithOffset(1,0);
                            }
                            if (infinity.appsFragment.appsView != null && infinity.appsFragment.scrollListener != null) {
                                FrameLayout.LayoutParams layoutParams =
                                        (FrameLayout.LayoutParams)infinity.appsFragment.alphabetView.getLayoutParams();
                                layoutParams.topMargin = 0;
                                infinity.appsFragment.scrollListener.offset = infinity.appsFragment.appsView.getLayoutManager().getChildAt(0).getHeight();
                            }

                            if (infinity.appsFragment.quickLauncher != null) {
                                infinity.appsFragment.quickLauncher.setAddMode(false);
                            }
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_ASSIST);
                        // Checking resolveActivity first keeps startActivity from throwing
                        // ActivityNotFoundException when no app handles the assist intent.
                        if (intent.resolveActivity(infinity.getPackageManager()) != null) {
                            infinity.startActivity(intent);
                        }
                    }
                }
            });
        }

        // The calendar gets calRows whole rows here; updateCalendarRows then splits that space
        // among the event rows.
        calLinLayoutParams.height = calendarHeight;

        // These run last, after appButton has been assigned above, because updateAppButton works
        // on infinity.appButton and on appsFragment.
        updateCalendarRows(infinity,sharedPreferences);
        updateAppButton(infinity);
    }

    /**
     * Returns the pixel height of one row: the screen height minus status bar, navigation bar and
     * FAB padding, divided by a row count computed in dp. This count sets aside 10 dp for the app
     * button (30 dp with no navigation bar) and never rounds up, unlike getNrOfRowsOnScreen, so
     * the two counts can differ. For example, a 640 dp screen with 48 dp navigation bar, 24 dp
     * status bar and no app button gives (640 - 48 - 24) / 80 = 7 rows, and 1920 - 72 - 144 = 1704
     * px gives 1704 / 7 = 243 px.
     */
    public static int getRowHeight (Infinity context) {
        Configuration configuration = context.getResources().getConfiguration();
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = configuration.screenHeightDp;
        int navigationBarHeight = getNavigationBarHeightDp(context);
        int statusBarHeight = getStatusBarHeightDp(context);

        boolean appButtonEnabled = isAppButtonEnabled(context);

        int fabPadding = 0;
        int extraHeight = 0;
        if(appButtonEnabled) {
            extraHeight = 10;
            fabPadding = context.getResources().getDimensionPixelSize(R.dimen.ql_fab_extra_padding_small);
            // Without a navigation bar the button needs more room, so both the dp allowance and
            // the pixel padding switch to their larger values.
            if(!hasNavigationBar(context)) {
                extraHeight = 30;
                fabPadding = context.getResources().getDimensionPixelSize(R.dimen.ql_fab_extra_padding_big);
            }

        }

        // Integer division drops the part of a row that does not fit.
        int nrOfRowsOnScreen = (screenHeight - navigationBarHeight - statusBarHeight - extraHeight) / 80;

        int rowHeight = (metrics.heightPixels - getStatusBarHeight(context) -
                getNavigationBarHeight(context) - fabPadding) / nrOfRowsOnScreen;

        return rowHeight;
    }

    //nr of rows which fit on the screen depending on device specs & app button setting
    //returns the max nr of rows which can be shown
    public static int getNrOfRowsOnScreen(Context context) {
        Configuration configuration = context.getResources().getConfiguration();

        // Rows are 80 dp each, counted in the height left after the navigation bar, the status bar
        // and 20 dp for the app button when it is enabled.
        int screenHeightDp = configuration.screenHeightDp;
        int navigationBarHeightDp = getNavigationBarHeightDp(context);
        int statusBarHeightDp = getStatusBarHeightDp(context);

        int appButtonHeightDp = 0;
        if(isAppButtonEnabled(context)) {
            appButtonHeightDp = 20;
        }

        Log.d("rows", "getNrOfRowsOnScreen - screenHeightDp : " + screenHeightDp);
        Log.d("rows", "getNrOfRowsOnScreen - navbarHeightDp : " + navigationBarHeightDp);
        Log.d("rows", "getNrOfRowsOnScreen - statusbarHeightDp : " + statusBarHeightDp);
        // The logged value is one 80 dp row converted to pixels with the display density.
        Log.d("rows", "getNrOfRowsOnScreen - 80 : " + 80 * context.getResources().getDisplayMetrics().density);

        int space = screenHeightDp - navigationBarHeightDp - statusBarHeightDp - appButtonHeightDp;

        // A remainder within 10 dp of a full row counts as another row. For example, 555 dp of
        // space gives 6 rows with 75 dp left, and 80 - 75 = 5 is under 10, so the result is 7.
        // With 548 dp, 68 dp are left and 80 - 68 = 12, so it stays 6.
        int nrOfRows = space / 80;
        int left = space % 80;
        if(80-left < 10) {
            nrOfRows ++;
        }
        Log.d("rows", "getNrOfRowsOnScreen - left : " + left);
        Log.d("rows", "getNrOfRowsOnScreen - nrOfRows : " + nrOfRows);

        return nrOfRows;
    }

    /**
     * Shows or hides the calendar by calrows and spreads those rows over its event views. At 0
     * rows the fragment view is GONE. Otherwise each of event fragments 1 through 10 gets the
     * calendar row height, and only the first calrows are visible. Sizing the events requires the
     * calendar permission; without it only the fragment view's visibility changes.
     */
    public static void updateCalendarRows(final Infinity infinity, final SharedPreferences sharedPreferences) {
        //get calrows & rowheight
        int calrows = sharedPreferences.getInt("calrows", 2);
        // At 0 rows nothing else runs, so the event views keep whatever heights they had before.
        if(calrows == 0) {
            if(infinity != null && infinity.calendarFragment != null && infinity.calendarFragment.getView() != null)
                infinity.calendarFragment.getView().setVisibility(View.GONE);
        } else {
            if(infinity != null && infinity.calendarFragment != null && infinity.calendarFragment.getView() != null)
                infinity.calendarFragment.getView().setVisibility(View.VISIBLE);

            int rowHeight = getRowHeight(infinity);

            int calMarginTop = infinity.getResources().getDimensionPixelSize(R.dimen.lean_calendar_top_padding);
            int calMarginBottom = infinity.getResources().getDimensionPixelSize(R.dimen.lean_calendar_top_padding);

            // Each event row gets calrows rows minus the top and bottom margins, split evenly; a
            // single row subtracts only half of each margin. For example, with rowHeight 243 and
            // 16 px margins, two rows give (486 - 32) / 2 = 227 px, and one row gives 243 - (8 +
            // 8) = 227 px.
            int adjust = calrows * rowHeight - (calMarginTop + calMarginBottom);

            int calendarRowHeight = adjust / calrows;

            if(calrows == 1) {
                int adjust2 = calrows * rowHeight - (calMarginTop/2 + calMarginBottom/2);
                calendarRowHeight = adjust2 / calrows;
            }

            Log.d("rows", "nr Of Cal Rows : " + calrows);
            Log.d("rows", "rowHeight : " + rowHeight);
            Log.d("rows", "calendarRowHeight : " + calendarRowHeight);

            if (infinity != null && infinity.calendarFragment != null && infinity.calendarFragment.getView() != null
                    && CalendarFragment.hasCalendarPermission(infinity)) {

                infinity.calendarFragment.getView().setVisibility(View.VISIBLE);

                CalendarFragment cal = infinity.calendarFragment;
                // Event fragments are looked up by index 1 to 10, so a calrows above 10 still
                // shows at most these ten. A null fragment or view is skipped.
                for (int i = 1; i < 11; i++) {
                    CalendarEventFragment eventFragment = cal.getEventFragment(i);
                    if (eventFragment != null && eventFragment.getView() != null) {
                        eventFragment.getView().getLayoutParams().height = calendarRowHeight;

                        if (i <= calrows) {
                            eventFragment.getView().setVisibility(View.VISIBLE);
                        } else {
                            eventFragment.getView().setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * The header is hidden only when show_cover is off and a transparent theme is active, and the
     * header ruler then shows in its place; otherwise the header shows and the ruler is hidden.
     * The profile image follows hide_profile and is made INVISIBLE, not GONE, so it keeps its
     * place in layout.
     */
    public static void updateHeaderVisibility(final Infinity infinity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(infinity);
        //cover visibility
        //based on theme + show cover setting
        boolean showCover = sharedPreferences.getBoolean("show_cover", true);

        if(!showCover && isTransparentTheme(sharedPreferences)) {
            infinity.findViewById(R.id.header).setVisibility(View.INVISIBLE);
            infinity.findViewById(R.id.header_ruler).setVisibility(View.VISIBLE);
        } else {
            infinity.findViewById(R.id.header).setVisibility(View.VISIBLE);
            infinity.findViewById(R.id.header_ruler).setVisibility(View.INVISIBLE);
        }

        if(sharedPreferences.getBoolean("hide_profile", false)) {
            infinity.findViewById(R.id.profileImage).setVisibility(View.INVISIBLE);
        } else {
            infinity.findViewById(R.id.profileImage).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the app button's icon and its presence in the coordinator layout, then reloads the apps
     * fragment. With search_button on, the icon comes from the activity that resolves
     * ACTION_ASSIST; otherwise the apps icon is used. The button is added when app_button is on
     * and removed when it is off, anchored bottom start or bottom end by left_handed.
     * infinity.appButton and appsFragment must already be set.
     */
    public static void updateAppButton(final Infinity infinity) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(infinity);

        Boolean appButton = sharedPreferences.getBoolean("app_button", false);

        boolean searchButton = sharedPreferences.getBoolean("search_button", false);
        if(searchButton) {
            PackageManager packageManager = infinity.getPackageManager();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_ASSIST);
            // Every assist handler found is only logged; the icon below comes from the single
            // resolved activity.
            List<ResolveInfo> allApps = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
            for (ResolveInfo app : allApps) {
                Log.d("fab", app.activityInfo.name);
            }

            // If no activity resolves the assist intent, nothing here runs and the button keeps
            // its previous icon and tag.
            if (intent.resolveActivity(infinity.getPackageManager()) != null) {
                ActivityInfo info = intent.resolveActivityInfo(packageManager, 0);
                ComponentName componentName = intent.resolveActivity(infinity.getPackageManager());

                Log.d("fab", "" + componentName);
                Log.d("fab", "info.packageName : " + info.packageName);
                Log.d("fab", "info.name : " + info.name);

                Drawable icon = null;
                String picked;
                // A resolved name containing ResolverActivity means no default handler is set and
                // the system would show a chooser, so a generic search icon is used and the tag is
                // search_icon. Three specific activity names get fixed drawables, any other
                // handler shows its own icon, and every branch except the first tags
                // no_search_icon.
                if(info != null && info.name.contains("ResolverActivity")) {
                    icon = infinity.getResources().getDrawable(R.drawable.ic_search_white_24dp);
                    picked = "search_icon";
                } else if("com.google.android.googlequicksearchbox.SearchActivity".equals(info.name)) {
                    icon = infinity.getResources().getDrawable(R.drawable.googleg);
                    picked = "no_search_icon";
                } else if(info.name.contains("microsoft")) {
                    icon = infinity.getResources().getDrawable(R.drawable.cortana);
                    picked = "no_search_icon";
                } else if(info.name.contains("org.mozilla.search.SearchActivity")) {
                    icon = infinity.getResources().getDrawable(R.drawable.ic_search_white_24dp);
                    picked = "no_search_icon";
                } else {
                    icon = info.loadIcon(packageManager);
                    picked = "no_search_icon";
                }

                // The tag records which kind of icon was chosen, next to the drawable itself.
                infinity.appButton.setTag(picked);
                infinity.appButton.setImageDrawable(icon);
            }
        } else {
            infinity.appButton.setImageDrawable(infinity.getResources().getDrawable(R.drawable.ic_apps_white_24dp));
        }

        Boolean leftHanded = sharedPreferences.getBoolean("left_handed", false);

        CoordinatorLayout coordinatorLayout =
                (CoordinatorLayout) infinity.findViewById(R.id.coordinator_layout);

        // The button is added only when it has no parent, so repeated calls never add it twice,
        // since addView throws for a view that already has one. Removal likewise checks for a
        // parent first.
        if(appButton) {
            //add button to coordinator layout
            if(infinity.appButton.getParent() == null) {
                coordinatorLayout.addView(infinity.appButton);
            }
            CoordinatorLayout.LayoutParams fabLayoutParams =
                    (CoordinatorLayout.LayoutParams)infinity.appButton.getLayoutParams();
            //set layoutparams dependend on left/right option
            if(leftHanded) {
                // anchorGravity puts the button at the bottom start of its anchor for left-handed
                // use, otherwise at the bottom end.
                fabLayoutParams.anchorGravity = Gravity.START|Gravity.BOTTOM;
            } else {
                fabLayoutParams.anchorGravity = Gravity.END|Gravity.BOTTOM;
            }
            // fall back when running on some pre lollipop device
            if (Build.VERSION.SDK_INT
                    < Build.VERSION_CODES.LOLLIPOP) {
                // Before Lollipop the button's left and right padding are copied into its margins.
                fabLayoutParams.leftMargin = infinity.appButton.getPaddingLeft();
                fabLayoutParams.rightMargin = infinity.appButton.getPaddingRight();
            }
        } else {
            if(infinity.appButton.getParent() != null) {
                coordinatorLayout.removeView(infinity.appButton);
            }
        }
        // The apps fragment is reloaded after every button change, whether the button was added,
        // removed or left in place.
        infinity.appsFragment.reload();
    }

    /**
     * Reads the platform's status_bar_height dimen by name, in pixels. getIdentifier returns 0
     * when no such resource exists, and the result is then 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * True when a bottom or side bar takes space. For a side bar, getNavigationBarSize puts the
     * display height in y, which is above 0, so side bars count too.
     */
    private static boolean hasNavigationBar(Context context) {
        Point navigationSize = getNavigationBarSize(context);
        return navigationSize.y > 0;
    }

    /**
     * Compares the usable window size with the real display size, both from AppsFragment. A width
     * gap means a side bar and a height gap a bottom bar, and width is checked first. For example,
     * a real size of 1080 x 2040 against a window of 1080 x 1920 gives (1080, 120). A zero Point
     * means no bar.
     */
    private static Point getNavigationBarSize(Context context) {
        final Point displaySize = AppsFragment.getWindowSize(context);
        final Point realSize = AppsFragment.getRealSize(context);
        // navigation bar on side
        if (displaySize.x < realSize.x) {
            return new Point(realSize.x - displaySize.x, displaySize.y);
        }
        // navigation bar at the bottom
        if (displaySize.y < realSize.y) {
            return new Point(displaySize.x, realSize.y - displaySize.y);
        }
        // navigation bar is not present
        return new Point();
    }

    /**
     * Pixel height from the platform navigation_bar_height dimen, but 0 when hasNavigationBar
     * finds no bar, so the row math gives up no space to a missing bar. A side bar still yields
     * this dimen, not the bar's width.
     */
    public static int getNavigationBarHeight(Context context) {
        if (hasNavigationBar(context)) {
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * Reads the app_button setting, off by default. Both row counts and adjustLayout's padding
     * depend on it.
     */
    private static boolean isAppButtonEnabled(Context context) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        boolean appButtonEnabled = sharedPreferences.getBoolean("app_button", false);
        return appButtonEnabled;
    }

    /**
     * The dimen divided by screen density and truncated to whole dp; 144 px at density 3.0 gives
     * 48 dp. It is 0 with no bar or no resource.
     */
    private static int getNavigationBarHeightDp(Context context) {
        int result = 0;
        if (hasNavigationBar(context)) {
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                float navResourceIdDim = context.getResources().getDimension(resourceId);
                result = (int) (navResourceIdDim
                        /context.getResources().getDisplayMetrics().density);
            }
        }
        return result;
    }

    /**
     * Same conversion for the status bar: 72 px at density 3.0 gives 24 dp, and a missing resource
     * gives 0.
     */
    private static int getStatusBarHeightDp(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            float statusBarHeight = context.getResources().getDimension(resourceId);
            result = (int) (statusBarHeight
                    /context.getResources().getDisplayMetrics().density);
        }
        return result;
    }

    /**
     * Finds the toolbar, stores it on the activity, inflates its menu and routes each item to
     * settings, about, help, the market intent or the system settings screen. The market and
     * system settings items start hidden. System bars are re-applied when they are transparent,
     * and applyTheme always runs last for the saved theme.
     */
    public static void setupToolbar(final Infinity infinity) {
        infinity.toolbar =
                (Toolbar) infinity.findViewById(R.id.toolbar);
        // tintToolbarIcons and tintOverflowIcon read infinity.toolbar, so it must be assigned here
        // before applyTheme runs.
        infinity.toolbar.inflateMenu(R.menu.menu_lean);

        infinity.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                if (id == R.id.action_settings) {
                    Intent intent = new Intent(
                            infinity, LeanSettings.class);
                    infinity.startActivity(intent);
                    return true;
                } else if (id == R.id.action_about) {
                    Intent intent = new Intent(
                            infinity, AboutActivity.class);
                    infinity.startActivity(intent);
                    return true;
                } else if (id == R.id.action_help) {
                    Intent intent = new Intent(
                            infinity, HelpActivity.class);
                    infinity.startActivity(intent);
                    return true;
                } else if (id == R.id.action_market) {
                    Intent goToMarket = infinity.getMarketIntent();
                    infinity.startActivity(goToMarket);
                    return true;
                } else if (id == R.id.action_main_settings) {
                    Intent i = new Intent(Settings.ACTION_SETTINGS);

                    infinity.startActivity(i);
                    return true;
                }
                // Returning false reports any other item as not handled by this listener.
                return false;
            }
        });
        final Menu menu = infinity.toolbar.getMenu();
        final MenuItem playstoreMenu = menu.findItem(R.id.action_market);
        final MenuItem settingsMenu = menu.findItem(R.id.action_main_settings);
        // Both items stay hidden unless the offset listener below makes them visible.
        settingsMenu.setVisible(false);
        playstoreMenu.setVisible(false);

        // build flavor of this build is "paid"
        boolean freeApp = "paid".equals("free");

        // When this listener is registered, it treats the app bar as collapsed once its visible
        // height equals the toolbar height, plus the status bar on Lollipop and later unless bars
        // are transparent. Collapsed, it shows the market and settings items as playstore_button
        // and settings_button allow (both default on) and hides the calendar under a transparent
        // theme. Expanded, it hides both items and shows the calendar. It re-applies the theme on
        // every offset change.
        if(freeApp) {
            ((AppBarLayout) infinity.findViewById(R.id.app_bar_layout)).addOnOffsetChangedListener(
                    new AppBarLayout.OnOffsetChangedListener() {
                        public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(infinity);
                            boolean transparentBars = "transparent".equals(sharedPreferences.getString("system_bars","opaque"));

                            Rect r = new Rect();
                            // getLocalVisibleRect gives the part of the app bar still on screen,
                            // whose height shrinks as the bar collapses.
                            layout.getLocalVisibleRect(r);
                            int currHeight = r.height();
                            ThemeMode themeMode = ThemeMode.fromLabel(sharedPreferences.getString("theme", "light"));

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                int statusBarHeight = getStatusBarHeight(infinity);
                                int toolbarHeight = transparentBars? infinity.toolbar.getHeight() :
                                        infinity.toolbar.getHeight() + statusBarHeight;

                                if (toolbarHeight == currHeight) {
                                    if(isTransparentTheme(sharedPreferences)) {
                                        infinity.calendarFragment.getView().setVisibility(View.INVISIBLE);
                                    }
                                    if (PreferenceManager.getDefaultSharedPreferences(
                                            infinity).getBoolean("playstore_button", true)) {
                                        playstoreMenu.setVisible(true);
                                    } else {
                                        playstoreMenu.setVisible(false);
                                    }
                                    if (PreferenceManager.getDefaultSharedPreferences(
                                            infinity).getBoolean("settings_button", true)) {
                                        settingsMenu.setVisible(true);
                                    } else {
                                        settingsMenu.setVisible(false);
                                    }
                                } else {
                                    playstoreMenu.setVisible(false);
                                    settingsMenu.setVisible(false);
                                    if(isTransparentTheme(sharedPreferences)) {
                                        infinity.calendarFragment.getView().setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                if(infinity.toolbar.getHeight() == currHeight) {
                                    if(isTransparentTheme(sharedPreferences)) {
                                        infinity.calendarFragment.getView().setVisibility(View.INVISIBLE);
                                    }
                                    if (PreferenceManager.getDefaultSharedPreferences(
                                            infinity).getBoolean("playstore_button", true)) {
                                        playstoreMenu.setVisible(true);
                                    } else {
                                        playstoreMenu.setVisible(false);
                                    }
                                    if (PreferenceManager.getDefaultSharedPreferences(
                                            infinity).getBoolean("settings_button", true)) {
                                        settingsMenu.setVisible(true);
                                    } else {
                                        settingsMenu.setVisible(false);
                                    }
                                } else {
                                    playstoreMenu.setVisible(false);
                                    settingsMenu.setVisible(false);
                                    if(isTransparentTheme(sharedPreferences)) {
                                        infinity.calendarFragment.getView().setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            applyTheme(infinity, themeMode);
                        }
                    });
        }

        // Of all bar modes, only transparent is re-applied from here.
        if(isTransparentBars(infinity)) {
            applySystemBars(infinity);
        }

        // The theme label defaults to light and is mapped to a ThemeMode by ThemeMode.fromLabel.
        String themeString = PreferenceManager.getDefaultSharedPreferences(infinity).getString("theme",
                "light");
        ThemeMode theme = ThemeMode.fromLabel(themeString);

        applyTheme(infinity, theme);
    }

    /**
     * Colors the home screen for a ThemeMode. Scrim colors come from content_scrim_color and
     * statusbar_scrim_color, with primary and primary_dark as defaults. The switch then sets the
     * backgrounds of root and app list, the ruler image and the scrims. Only the two transparent
     * themes show the header ruler again.
     */
    public static void applyTheme(final Infinity infinity, final ThemeMode theme) {
        TextView name = (TextView) infinity.findViewById(R.id.name);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(infinity);

        int contentScrimColor = sharedPreferences.getInt("content_scrim_color",
                infinity.getResources().getColor(R.color.primary));
        int statusBarScrimColor = sharedPreferences.getInt("statusbar_scrim_color",
                infinity.getResources().getColor(R.color.primary_dark));

        final View applicationsList = infinity.findViewById(R.id.apps);
        final View root = infinity.findViewById(R.id.rootView);

        final ImageView ruler = (ImageView) infinity.findViewById(R.id.main_screen_ruler);
        final ImageView headerRuler = (ImageView) infinity.findViewById(R.id.header_ruler);

        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) infinity.findViewById(R.id.collapsing_toolbar);

        // Backgrounds are reset to transparent and the header ruler hidden, so nothing from the
        // previous theme remains. Transparent themes then show the ruler again.
        collapsingToolbarLayout.setBackgroundColor(Color.TRANSPARENT);
        infinity.findViewById(R.id.app_bar_layout).setBackgroundColor(Color.TRANSPARENT);

        headerRuler.setVisibility(View.INVISIBLE);

        // Name text and toolbar icon tints depend only on the theme, so they are applied before
        // the switch, with the same calls for every case.
        applyTextStyle(infinity, name, theme);
        tintOverflowIcon(infinity,theme);
        tintToolbarIcons(infinity,theme);

        switch(theme) {
            case LIGHT:
                root.setBackgroundColor(infinity.getResources().getColor(R.color.light_background));
                applicationsList.setBackgroundColor(infinity.getResources().getColor(R.color.light_background));
                ruler.setImageResource(R.drawable.nopaper_background);

                // Light and dark use the user's scrim colors. Black replaces them with black and
                // also blackens the coordinator's status bar background. The transparent themes
                // use transparent scrims, so the collapsed bar covers nothing behind it.
                collapsingToolbarLayout.setContentScrimColor(contentScrimColor);
                collapsingToolbarLayout.setStatusBarScrimColor(statusBarScrimColor);
                break;
            case DARK:
                root.setBackgroundColor(infinity.getResources().getColor(R.color.dark_background));
                applicationsList.setBackgroundColor(infinity.getResources().getColor(R.color.dark_background));
                ruler.setImageResource(R.drawable.nopaper_background_dark);

                collapsingToolbarLayout.setContentScrimColor(contentScrimColor);
                collapsingToolbarLayout.setStatusBarScrimColor(statusBarScrimColor);
                break;
            case BLACK:
                root.setBackgroundColor(Color.BLACK);
                applicationsList.setBackgroundColor(Color.BLACK);
                ruler.setImageResource(R.drawable.nopaper_background_dark);

                collapsingToolbarLayout.setContentScrimColor(Color.BLACK);
                ((CoordinatorLayout) infinity.findViewById(R.id.coordinator_layout))
                        .setStatusBarBackgroundColor(Color.BLACK);

                collapsingToolbarLayout.setStatusBarScrimColor(Color.BLACK);
                break;
            case TRANSPARENT_WHITE_LETTERS:
                root.setBackgroundColor(Color.TRANSPARENT);
                applicationsList.setBackgroundColor(Color.TRANSPARENT);
                ruler.setImageResource(R.drawable.nopaper_background);
                headerRuler.setImageResource(R.drawable.nopaper_background);
                headerRuler.setVisibility(View.VISIBLE);

                infinity.findViewById(R.id.app_bar_layout).setBackgroundColor(Color.TRANSPARENT);

                collapsingToolbarLayout.setContentScrimColor(Color.TRANSPARENT);
                collapsingToolbarLayout.setStatusBarScrimColor(Color.TRANSPARENT);
                break;
            case TRANSPARENT_BLACK_LETTERS:
                root.setBackgroundColor(Color.TRANSPARENT);
                applicationsList.setBackgroundColor(Color.TRANSPARENT);
                ruler.setImageResource(R.drawable.nopaper_background_dark);
                headerRuler.setImageResource(R.drawable.nopaper_background_dark);

                headerRuler.setVisibility(View.VISIBLE);

                collapsingToolbarLayout.setContentScrimColor(Color.TRANSPARENT);
                collapsingToolbarLayout.setStatusBarScrimColor(Color.TRANSPARENT);
                break;
        }
    }

    /**
     * True only for the transparent system_bars mode, with opaque as the default.
     */
    private static boolean isTransparentBars(final Infinity infinity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(infinity);
        String systemBars = sharedPreferences.getString("system_bars", "opaque");
        return "transparent".equals(systemBars);
    }

    /**
     * True only for the two transparent themes; the label defaults to light, which is not
     * transparent.
     */
    public static boolean isTransparentTheme(final SharedPreferences sharedPreferences) {
        ThemeMode theme = ThemeMode.fromLabel(sharedPreferences.getString("theme", "light"));
        return theme.equals(ThemeMode.TRANSPARENT_BLACK_LETTERS) || theme.equals(ThemeMode.TRANSPARENT_WHITE_LETTERS);
    }

    /**
     * Every theme except transparent black letters uses the dark-theme text color with a shadow of
     * radius 5. Transparent black letters uses the light-theme color and a radius of 0, which
     * removes the shadow.
     */
    private static void applyTextStyle(final Infinity infinity, TextView name, ThemeMode theme) {

        switch(theme) {
            case DARK:
            case LIGHT:
            case BLACK:
                name.setTextColor(infinity.getResources().getColor(R.color.darktheme_textcolor));
                name.setShadowLayer(5, 0, 0, Color.parseColor("#77000000"));
                break;
            case TRANSPARENT_WHITE_LETTERS:
                name.setTextColor(infinity.getResources().getColor(R.color.darktheme_textcolor));
                name.setShadowLayer(5, 0, 0, Color.parseColor("#77000000"));
                break;
            case TRANSPARENT_BLACK_LETTERS:
                name.setTextColor(infinity.getResources().getColor(R.color.lighttheme_textcolor));
                name.setShadowLayer(0, 0, 0, Color.parseColor("#00000000"));
                break;
        }
    }

    /**
     * Walks the toolbar's direct children and color-filters the drawable of each ImageButton and
     * the compound drawables of each ActionMenuItemView inside an ActionMenuView. MULTIPLY with
     * opaque white leaves icon colors as they are, while black turns opaque pixels black. Each
     * call replaces the previous filter, so switching back to a white theme restores the icons.
     * Nothing happens while the toolbar is null.
     */
    private static void tintToolbarIcons(final Infinity infinity, ThemeMode themeMode) {
        final Toolbar toolbarView = infinity.toolbar;
        if (toolbarView != null) {
            Log.d("toolbar", "setting icon color");
            final PorterDuffColorFilter colorTheme;
            switch(themeMode) {
                case DARK:
                case LIGHT:
                case BLACK:
                    colorTheme = new PorterDuffColorFilter(
                            Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    break;
                case TRANSPARENT_WHITE_LETTERS:
                    colorTheme = new PorterDuffColorFilter(
                            Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    break;
                case TRANSPARENT_BLACK_LETTERS:
                    colorTheme = new PorterDuffColorFilter(
                            Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    break;
                default:
                    colorTheme = new PorterDuffColorFilter(
                            Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    break;
            }
            Log.d("toolbar", "toolbarView.getChildCount() : " + toolbarView.getChildCount());
            for (int i = 0; i < toolbarView.getChildCount(); i++) {
                final View v = toolbarView.getChildAt(i);

                //Step 1 : Changing the color of back button (or open drawer button).
                if (v instanceof ImageButton) {
                    //Action Bar back button
                    Log.d("toolbar", "ImageButton");
                    ((ImageButton) v).getDrawable().setColorFilter(colorTheme);
                }

                if (v instanceof ActionMenuView) {
                    Log.d("toolbar", "ActionMenuView");
                    for (int j = 0; j < ((ActionMenuView) v).getChildCount(); j++) {

                        //Step 2: Changing the color of any ActionMenuViews - icons that are not back button, nor text, nor overflow menu icon.
                        final View innerView = ((ActionMenuView) v).getChildAt(j);

                        if (innerView instanceof ActionMenuItemView) {
                            Log.d("toolbar", "InnerView ActionMenuView");
                            int drawablesCount = ((ActionMenuItemView) innerView).getCompoundDrawables().length;
                            for (int k = 0; k < drawablesCount; k++) {
                                // Compound drawable slots are null where unused, so only filled
                                // slots are tinted.
                                if (((ActionMenuItemView) innerView).getCompoundDrawables()[k] != null) {
                                    final int finalK = k;
                                    // The filter is applied in a posted task on the item view. The
                                    // index is copied into a final for it.
                                    innerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((ActionMenuItemView) innerView).getCompoundDrawables()[finalK].setColorFilter(colorTheme);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives the overflow icon the same MULTIPLY tint. Unlike tintToolbarIcons there is no default
     * case, so a ThemeMode not listed here leaves the icon as it was, and a null toolbar is
     * skipped.
     */
    private static void tintOverflowIcon(final Infinity infinity, ThemeMode theme) {
        Log.d("toolbar", "setting icon color");
        if (infinity.toolbar != null) {
            switch(theme) {
                case LIGHT:
                case DARK:
                case BLACK:
                    infinity.toolbar.getOverflowIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    break;
                case TRANSPARENT_WHITE_LETTERS:
                    infinity.toolbar.getOverflowIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    break;
                case TRANSPARENT_BLACK_LETTERS:
                    infinity.toolbar.getOverflowIcon().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    break;
            }
        }
    }
}
