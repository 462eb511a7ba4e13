/*
 * Builds and runs the launcher's home screen around a single default SharedPreferences store,
 * which its fragments, helper classes and registered listeners also read. On creation it fills in
 * missing layout row counts and, once per install, writes first-run defaults: weather units, the
 * weather service and up to twelve quick-launch slots named position_0 to position_11. It then
 * finds the fragments, registers preference listeners and the minute-tick clock receiver, and
 * applies the theme and toolbar. Later lifecycle calls reset the view state, refresh location and
 * calendars, and record analytics screen views. onDestroy unregisters the clock receiver that
 * setupClock registered.
 */
package com.jalvelix.infinity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.AboutActivity;
import com.jalvelix.infinity.lean.calendar.CalendarEventFragment;
import com.jalvelix.infinity.lean.calendar.CalendarFragment;
import com.jalvelix.infinity.lean.help.HelpActivity;
import com.jalvelix.infinity.lean.info.InfoFragment;
import com.jalvelix.infinity.lean.once.FirstTimeRunActivity;
import com.jalvelix.infinity.lean.personalise.CoverLongClickListener;
import com.jalvelix.infinity.lean.personalise.LayoutOption;
import com.jalvelix.infinity.lean.personalise.LayoutOptionsListActivity;
import com.jalvelix.infinity.lean.quicklaunch.AppsFragment;
import com.jalvelix.infinity.lean.quicklaunch.QuickLauncher;
import com.jalvelix.infinity.lean.settings.InfinityPrefsListener;
import com.jalvelix.infinity.lean.settings.LeanSettings;
import com.jalvelix.infinity.lean.settings.ThemeMode;
import com.jalvelix.infinity.lean.util.AppUtils;
import com.jalvelix.infinity.lean.util.LeanLayoutHelper;
import com.jalvelix.infinity.lean.util.clock.ClockTickReceiver;
import com.jalvelix.infinity.lean.util.image.ProfileImages;
import com.jalvelix.infinity.lean.util.wear.WearDataSender;
import com.jalvelix.infinity.lean.weather.PreferenceChangeListener;
import com.jalvelix.infinity.lean.weather.WeatherFragment;
import com.jalvelix.infinity.lean.weather.WeatherFragmentListener;

import jonathanfinerty.once.Once;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Infinity extends AppCompatActivity implements
        CalendarEventFragment.OnEventFragmentListener,
        CalendarFragment.OnCalendarFragmentListener,
        InfoFragment.OnFragmentInteractionListener,
        WeatherFragmentListener {


    private QuickLauncher quickLauncher;
    public AppsFragment appsFragment;
    private InfoFragment infoFragment;

    private WeatherFragment weatherFragment;
    private Tracker tracker;
    /**
     * Registered in setupClock and unregistered in onDestroy; clockShown records whether it is
     * currently registered, so onDestroy unregisters it at most once.
     */
    public ClockTickReceiver clockReceiver;
    public Toolbar toolbar;
    /**
     * Cache filled on the first call to getMarketIntent and then reused for the life of this
     * activity.
     */
    private Intent marketIntent;
    public boolean clockShown;
    public CalendarFragment calendarFragment;
    /**
     * Stays null unless WearDataSender.isWearInstalled returned true during onCreate.
     */
    public WearDataSender wearHelper;
    /**
     * Held in a field because SharedPreferences does not keep a strong reference to registered
     * change listeners; an unreferenced listener could be garbage collected and stop receiving
     * changes.
     */
    public InfinityPrefsListener settingsListener;
    /**
     * Assigned in onCreate from R.id.app_fab through setAppButton, before onResume reads its tag.
     */
    public FloatingActionButton appButton;
    /**
     * Kept in a field for the same reason as settingsListener: the preference store holds
     * listeners only weakly.
     */
    private PreferenceChangeListener weatherPrefsListener;
    /**
     * Layout Options
     */
    private int[] defaultRows = {1, 2, 1};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        InfinityApplication application = (InfinityApplication) getApplication();
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();

        float pixelDensity = outMetrics.density;
        int dynamicHeight = outMetrics.heightPixels;
        float dynamicWidth = outMetrics.density * outMetrics.widthPixels;

        Configuration configuration = getResources().getConfiguration();

        // -1 is the default returned for a missing key, so it serves as the "not stored yet"
        // marker for all three counts.
        int headRows = preferences.getInt("headrows", -1);
        int calRows = preferences.getInt("calrows", -1);
        int qlRows = preferences.getInt("qlrows", -1);

        // If any one of the counts is missing, all three are reset. For example, a stored headrows
        // of 3 with no calrows becomes headrows 1, calrows 2, qlrows 1. apply() updates the
        // in-memory values at once, so later reads in this method already see them.
        if (headRows == -1 || calRows == -1 || qlRows == -1) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("headrows", defaultRows[0]);
            editor.putInt("calrows", defaultRows[1]);
            editor.putInt("qlrows", defaultRows[2]);
            editor.apply();
        }


        // The application creates the tracker on its first request. It must be set here, before
        // the screen-view hits sent below and in onStart and onResume.
        tracker = application.getTracker();

        // Must come before any findViewById call, including the one on the next line; without the
        // layout those lookups return null.
        setContentView(R.layout.activity_lean);

        setAppButton(findViewById(R.id.app_fab));

        // The whole first-run block is guarded by the "setDefaultsTag" check, and the same tag is
        // passed to Once.markDone after the block. Keep both strings identical.
        if (!Once.beenDone("setDefaultsTag")) {
            // Set up default settings

            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(this);



            // A missing weather_service value is taken to mean these defaults were never written,
            // so values the user has already chosen are not overwritten.
            String weatherServicePref = settings.getString("weather_service",
                    null);

            if (weatherServicePref == null) {
                SharedPreferences.Editor editor = settings.edit();

                /* Weather Fragment Settings */
                if (Locale.getDefault().equals(Locale.US)) {
                    // Locale.equals compares language, country and variant, so only exactly en_US
                    // gets Fahrenheit. A device set to es_US or en_CA gets Celsius.
                    editor.putBoolean("celsius_fahrenheit", false); // fahrenheit
                } else {
                    editor.putBoolean("celsius_fahrenheit", true); // celsius
                    // (metric)
                }
                editor.putBoolean("calendar_all_day_events", true);
                editor.putString("weather_service", "openweathermap");
                editor.apply();

            }

            // Without the permission, calendar selection is deferred to
            // onRequestPermissionsResult, which calls the same helper with true once request 123
            // is granted.
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {

                // If we have read calendar permissions set the calendars to selected
                AppUtils.initCalendarSelection(this,false);

            }


            // Get Sharedpreferences for fab buttons
            SharedPreferences preferencesFAB = PreferenceManager
                    .getDefaultSharedPreferences(this);

            // Edit shared preferences
            SharedPreferences.Editor editor = preferencesFAB.edit();




            // If the editor is available
            if (editor != null) {

                // If 0 app and fab position is not stored
                if (preferencesFAB.getString("position_0", null) == null) {

                    // Resolve the default map app
                    Uri gmmIntentUri = Uri.parse("geo:12,34?q=" + Uri.encode("12,34" + "("	+ "Test" + ")"));
                    // The coordinates and label only form a valid geo: URI; what is kept is
                    // whichever app handles it.
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    PackageManager mapPackageManager = this.getPackageManager();
                    // With flags 0, resolveActivity returns the default handler; the system
                    // chooser, whose class name contains ResolverActivity, when several apps match
                    // and none is default; or null when none match. The test below stores an entry
                    // only in the first case.
                    ResolveInfo resolveInfo = mapPackageManager.resolveActivity(mapIntent, 0);

                    // If intent resolved and maps installed
                    if (resolveInfo != null && (!resolveInfo.activityInfo.name.contains("ResolverActivity"))) {

                        // Get the main activity of app
                        Intent mapPackageNameActivity = mapPackageManager.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
                        // The slot records the maps package's launcher activity rather than the
                        // activity that handles geo: URIs, so the slot opens the app's start
                        // screen.
                        ResolveInfo resolveAppInfo = mapPackageManager.resolveActivity(mapPackageNameActivity, 0);

                        // Get label for app
                        CharSequence mapTitle = resolveAppInfo.loadLabel(getPackageManager());

                        // Save app in sharedPref
                        editor.putString("position_0", resolveAppInfo.activityInfo.packageName	+ "!" + resolveAppInfo.activityInfo.name	+ "!" + mapTitle);

                    }

                    // else set the position 0 to null
                    else {
                        // Passing null to putString removes the key, so the slot stays unset and
                        // the null check on this key matches again on any later run of this block.
                        editor.putString("position_0", null);
                    }
                }

                // If 1 app and fab not set
                if (preferencesFAB.getString("position_1", null) == null) {

                    // If Instagram is installed
                    if(AppUtils.isAppInstalled("com.instagram.android", this)) {

                        // Store in sharepref
                        editor.putString("position_1", "com.instagram.android!com.instagram.android.activity.MainTabActivity!Instagram");

                    }

                    // Else set null
                    else {
                        editor.putString("position_1", null);
                    }
                }

                // If position 2 not set
                if (preferencesFAB.getString("position_2", null) == null) {

                    // If snapchat installed
                    if(AppUtils.isAppInstalled("com.snapchat.android", this)) {
                        editor.putString("position_2", "com.snapchat.android!com.snapchat.android.LandingPageActivity!Snapchat");
                    }

                    // Else set null
                    else {
                        editor.putString("position_2", null);
                    }
                }

                // If position 3 not set
                if (preferencesFAB.getString("position_3", null) == null) {

                    // Default action for images is VIEW
                    Intent viewIntent = new Intent();
                    viewIntent.setAction (Intent.ACTION_VIEW);
                    // A VIEW intent with only a MIME type and no data URI asks for the default
                    // image viewer, whose handler activity is stored directly instead of a
                    // launcher activity.
                    viewIntent.setType("image/*");
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    PackageManager viewPackageManager = this.getPackageManager();
                    ResolveInfo viewResolveInfo = viewPackageManager.resolveActivity(viewIntent, 0);

                    // If a handler was found
                    if (viewResolveInfo != null && (!viewResolveInfo.activityInfo.name.contains("ResolverActivity"))) {

                        // Get label of app
                        CharSequence viewTitle = viewResolveInfo.loadLabel(getPackageManager());

                        // Save in shared pref
                        editor.putString("position_3",viewResolveInfo.activityInfo.packageName + "!" + viewResolveInfo.activityInfo.name	+ "!" + viewTitle);

                    }

                    // else set to null
                    else {
                        editor.putString("position_3", null);
                    }
                }

                // If position 4 not set
                if (preferencesFAB.getString("position_4", null) == null) {

                    // If whatsapp installed
                    if(AppUtils.isAppInstalled("com.whatsapp", this)) {

                        // Set in shared prefs
                        editor.putString("position_4","com.whatsapp!com.whatsapp.Main!WhatsApp");

                    }

                    // else to null
                    else {
                        editor.putString("position_4", null);
                    }
                }

                // If position 9 not set
                if (preferencesFAB.getString("position_9", null) == null) {

                    // Default sms intent
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    // An sms: URI with no number selects the default messaging app without
                    // starting a message to anyone.
                    smsIntent.setData(Uri.parse("sms:"));

                    PackageManager smsPackageManager = this.getPackageManager();
                    ResolveInfo resolveInfo = smsPackageManager.resolveActivity(smsIntent, 0);

                    // If resolved
                    if (resolveInfo != null && (!resolveInfo.activityInfo.name.contains("ResolverActivity"))
                            && smsPackageManager.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName) != null) {

                        // Get the launch activity of the sms app
                        Intent mainActivity = smsPackageManager.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
                        ResolveInfo mainActivityRes = smsPackageManager.resolveActivity(mainActivity, 0);

                        // Get label for sms app
                        CharSequence smsTitle = mainActivityRes.loadLabel(getPackageManager());

                        // store in shared prefs
                        editor.putString("position_9",mainActivityRes.activityInfo.packageName + "!" + mainActivityRes.activityInfo.name	+ "!" + smsTitle);

                    }

                    // else (no handler, or one without a launcher activity) null
                    else {
                        editor.putString("position_9", null);
                    }
                }

                // If position 5 is not set
                if (preferencesFAB.getString("position_5", null) == null) {

                    // If hangouts installed
                    if(AppUtils.isAppInstalled("com.google.android.talk", this)) {

                        // Set in shared prefs as package!activity!label
                        editor.putString("position_5", "com.google.android.talk!com.google.android.talk.SigningInActivity!Hangouts");
                    }

                    // else add null
                    else {
                        editor.putString("position_5", null);
                    }
                }

                // If postion 6 not set
                if (preferencesFAB.getString("position_6", null) == null) {

                    // If google plus installed
                    if(AppUtils.isAppInstalled("com.google.android.apps.plus", this)) {
                        editor.putString("position_6", "com.google.android.apps.plus!com.google.android.apps.plus.phone.HomeActivity!Google+");
                    }

                    // else its null
                    else {
                        editor.putString("position_6", null);
                    }
                }


                // True when position 7 already holds an entry or the block below stores a Facebook
                // entry. It is read right after that block.
                boolean found = preferencesFAB.getString("position_7", null) != null;

                // Postion 7 not set
                if (preferencesFAB.getString("position_7", null) == null) {

                    // Facebook installed
                    if(AppUtils.isAppInstalled("com.facebook.katana", this)) {

                        PackageManager pm = this.getPackageManager();
                        // Unlike the fixed strings used for the other apps, this entry is built
                        // from the package's resolved launcher activity and its own label.
                        Intent intent = pm .getLaunchIntentForPackage("com.facebook.katana");
                        if (intent != null) {

                            // Resolve the main activity
                            ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
                            if (resolveInfo != null) {


                                // Get app label
                                CharSequence fbTitle = resolveInfo.loadLabel(getPackageManager());
                                editor.putString("position_7", resolveInfo.activityInfo.packageName	+ "!" + resolveInfo.activityInfo.name	+ "!" + fbTitle);
                                found = true;
                            }
                        }
                    }

                    // Else null
                    else {
                        editor.putString("position_7", null);
                    }
                }

                if (!found) {
                    editor.putString("position_7", null);
                }

                // Postion 8 not set
                if (preferencesFAB.getString("position_8", null) == null) {

                    // Default action for dialler is DIAL
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);

                    PackageManager callPackageManager = this.getPackageManager();
                    ResolveInfo resolveInfo = callPackageManager.resolveActivity(callIntent, 0);
                    if (resolveInfo != null && (!resolveInfo.activityInfo.name.contains("ResolverActivity"))) {

                        // Get the label of activity and save it in shared prefs
                        CharSequence callTitle	= resolveInfo.loadLabel(getPackageManager());
                        editor	.putString("position_8", resolveInfo.activityInfo.packageName	+ "!" + resolveInfo.activityInfo.name	+ "!" + callTitle	);

                    }

                    // else null
                    else {
                        editor.putString("position_8", null);
                    }
                }

                // Position 10 not set
                if (preferencesFAB.getString("position_10", null) == null) {

                    // Default VIEW INTENT for google.com
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    // Any http URL picks out the default browser; only the resolved activity and
                    // label are kept.
                    browserIntent.setData(Uri.parse("http://www.google.com"));

                    PackageManager browserPackageManager = this.getPackageManager();
                    ResolveInfo resolveInfo = browserPackageManager.resolveActivity(browserIntent, 0);
                    if (resolveInfo != null && (!resolveInfo.activityInfo.name.contains("ResolverActivity"))) {

                        // Get the label of activity and save it in shared prefs
                        CharSequence browserTitle = resolveInfo.loadLabel(getPackageManager());
                        editor.putString("position_10", resolveInfo.activityInfo.packageName + "!" + resolveInfo.activityInfo.name	+ "!" + browserTitle);

                    }

                    // else null
                    else {
                        editor.putString("position_10", null);
                    }
                }

                // Position not set
                if (preferencesFAB.getString("position_11", null) == null) {

                    // Resolve the mail app through a mailto VIEW intent
                    Intent emailIntent = new Intent(Intent.ACTION_VIEW);
                    // The recipient, subject and body only make a well-formed mailto: URI; only
                    // the resolved mail app is used.
                    emailIntent.setData(Uri.parse("mailto:xyz@abc.com?subject=Feedback&body="));

                    PackageManager emailPackageManager = this.getPackageManager();
                    ResolveInfo resolveInfo = emailPackageManager.resolveActivity(emailIntent, 0);
                    if (resolveInfo != null
                            && (!resolveInfo.activityInfo.name.contains("ResolverActivity"))) {

                        // Get the main activity intent
                        Intent mainActivity = emailPackageManager.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
                            /*
                            Some apps return no launch activity; then the position
                            is left empty
                             */
                        if (mainActivity != null) {

                            // Get the main activity info
                            ResolveInfo mainActivityInfo = emailPackageManager .resolveActivity (mainActivity, 0);

                            // Get the label of activity and save it in shared prefs
                            CharSequence	emailTitle = mainActivityInfo.loadLabel(getPackageManager());
                            // As for the maps and SMS slots, the mail app's launcher activity is
                            // stored, not the handler that answered the mailto: URI.
                            editor	.putString ("position_11",mainActivityInfo.activityInfo.packageName	+ "!"
                                    + mainActivityInfo.activityInfo.name	+ "!" + emailTitle	);

                        }

                        // Apps that do not return a main activity
                        else {
                            editor.putString("position_11", null);
                        }
                    }

                    // else null
                    else {
                        editor.putString("position_11", null);
                    }
                }

                // Apply changes
                editor.apply();
            }

            tracker.setScreenName("FirstTimeRun");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            // The first-run screen starts above this activity, and the rest of onCreate still runs
            // underneath it.
            startActivity(new Intent(Infinity.this, FirstTimeRunActivity.class));

            // The tag is marked only after the block has run. If the process dies before this
            // point, the block runs again on the next launch; slots already stored are kept and
            // empty ones are resolved again.
            Once.markDone("setDefaultsTag");
        }

        boolean wearInstalled = WearDataSender.isWearInstalled(this);

        if (wearInstalled) {
            wearHelper = new WearDataSender(this);
        }

        //noinspection ConstantConditions
        if (!Once.beenDone("layoutTag") && Infinity.isPaidVersion()) {
            // Request code 22 is the one onActivityResult reads back to store the chosen row
            // counts.
            startActivityForResult(
                    new Intent(Infinity.this, LayoutOptionsListActivity.class),
                    22);

            // Marked as soon as the picker is started, so cancelling the picker does not bring it
            // back on a later launch.
            Once.markDone("layoutTag");
        }

        quickLauncher = (QuickLauncher) findViewById(R.id.quickLauncher);
        // These are framework fragments from the static layout. Any of them can be null in a
        // layout that omits it, which is why later code tests them before use.
        appsFragment = (AppsFragment) getFragmentManager().findFragmentById(R.id.leanAppFragment);
        infoFragment = (InfoFragment) getFragmentManager().findFragmentById(R.id.leanInfoFragment);
        weatherFragment = (WeatherFragment) getFragmentManager().findFragmentById(R.id.leanWeatherFragment);
        calendarFragment = (CalendarFragment) getFragmentManager().findFragmentById(R.id.calendarFragment);

        // Needs the info and weather fragments found just above, so it must stay after those
        // lookups.
        weatherPrefsListener = new PreferenceChangeListener(infoFragment, weatherFragment);
        preferences.registerOnSharedPreferenceChangeListener(weatherPrefsListener);
        // Bleiben die System Bars angezeigt oder verschwinden sie?
        LeanLayoutHelper.applySystemBars(this);


        // Die App Kachel aur dem Hauptbildschirm modifizieren
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        // Runs after the row-count defaults above have been applied to the in-memory preferences,
        // so it never sees them missing.
        LeanLayoutHelper.adjustLayout(this, settings);

        settingsListener = new InfinityPrefsListener(this);
        settings.registerOnSharedPreferenceChangeListener(settingsListener);

        // The stored scrim colours fall back to the theme's primary and primary-dark colours until
        // the user picks others.
        int contentScrim = settings.getInt("content_scrim_color",getResources().getColor(R.color.primary));
        int statusbarScrim = settings.getInt("statusbar_scrim_color",getResources().getColor(R.color.primary_dark));
        CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        appBarLayout.setContentScrimColor(contentScrim);
        appBarLayout.setStatusBarScrimColor(statusbarScrim);

        // An unset theme preference is read as "light".
        LeanLayoutHelper.applyTheme(this, ThemeMode.fromLabel(settings.getString("theme", "light")));
        LeanLayoutHelper.setupToolbar(this);


        // Must run after setContentView, because it looks up the name, header, profile image and
        // toolbar views.
        setupClock();

        ProfileImages.updateProfile(this);


        findViewById(R.id.rootView).invalidate();

        if (infoFragment != null) {
            // onResume makes the same call, so on a fresh start the location is fetched twice:
            // once here and once in the onResume that follows.
            infoFragment.fetchLocation(weatherFragment);
        }
    }

    /**
     * Starts the minute-driven clock on the name view and sets up the taps around it: long-presses
     * on header, profile image and toolbar open the cover options, and taps on the clock open the
     * alarm app.
     */
    private void setupClock() {

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);

        // "H:mm" is used only when the user has not set a time format.
        String timeFormat = settings.getString("time_format", "H:mm");

        clockReceiver = new ClockTickReceiver(this,
                (TextView) findViewById(R.id.name), timeFormat);
        // ACTION_TIME_TICK is broadcast once a minute and reaches only receivers registered at
        // runtime, which is why it is registered here and not in the manifest.
        this.registerReceiver(clockReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // Lets onDestroy know there is a receiver to unregister.
        clockShown = true;

        List<View> clockViews = new ArrayList<>();

        clockViews.add(findViewById(R.id.header));
        clockViews.add(findViewById(R.id.profileImage));

        for(View view : clockViews) {
            view.setClickable(true);
            view.setOnLongClickListener(new CoverLongClickListener(this));
        }

        // The toolbar touch handling is set up only on Lollipop and later; earlier versions rely
        // on the click listener on the name view alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.toolbar).setOnLongClickListener(new CoverLongClickListener(this));
            findViewById(R.id.toolbar).setClickable(true);
            findViewById(R.id.toolbar).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Read on every touch, so switching showclock takes effect without rebuilding
                    // the listener.
                    final boolean clock = PreferenceManager.getDefaultSharedPreferences(view.getContext()).getBoolean("showclock", false);
                    int top = (findViewById(R.id.name)).getTop();
                    int bottom = (findViewById(R.id.name)).getBottom();
                    int left = (findViewById(R.id.name)).getLeft();
                    int right = (findViewById(R.id.name)).getRight();

                    // Example: if the name view spans left 40 to right 200 and top 10 to bottom
                    // 60, a touch at (100, 30) with showclock on is consumed. A touch at x = 40 is
                    // not, because the bounds test uses strict comparisons.
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    // Only touches inside the bounds of the clock text, and only while "showclock"
                    // is on, are consumed; the finger-up of such a tap opens the alarm list.
                    // Returning false otherwise lets the toolbar's long-click listener still see
                    // the event.
                    if (x > left && x < right && y > top
                            && y < bottom
                            && clock) {
                        Log.d("clock", "consumed");
                        // Down and move events are also consumed, but only the finger-up starts
                        // the alarm list, so one tap opens it once.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            Intent alarmIntent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
                            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(alarmIntent);
                        }
                        return true;

                    } else {
                        Log.d("clock", "not consumed");
                        return false;
                    }
                }
            });
        }

        findViewById(R.id.name).setClickable(true);
        Log.d("clock", "setting on click listener");
        // A click on the clock text opens the set-alarm screen, while a tap on the same area
        // through the toolbar listener opens the alarm list.
        findViewById(R.id.name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("clock", "onClick");
                Intent alarmIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
                alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.d("clock", "launching clock");
                startActivity(alarmIntent);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lean, menu);

        // Toolbar setup runs again here, now that the menu has been inflated; onCreate also calls
        // it.
        LeanLayoutHelper.setupToolbar(this);

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            case R.id.action_settings:
                tracker.setScreenName("Settings");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
                startActivity(new Intent(this, LeanSettings.class));
                return true;
            case R.id.action_market:
                // The market intent is built on the first use and cached in marketIntent.
                startActivity(getMarketIntent());
                return true;
            case R.id.action_main_settings:
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                return true;
            case R.id.action_about:
                tracker.setScreenName("About");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case R.id.action_help:
                tracker.setScreenName("Help");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
                startActivity(new Intent(this, HelpActivity.class));
                return true;
        }

        // False tells the framework this item was not handled here, so other handlers may still
        // process it.
        return false;
    }

    /**
     * Compares two string constants, so the result is fixed at build time and never changes at run
     * time.
     */
    public static boolean isPaidVersion() {
        //noinspection ConstantConditions
        return "paid".equals("free");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request codes 13, 22 and 44 are handled; any other result is ignored.
        switch (requestCode) {
            case 44:
                // Back from Personalise, where onActivityReenter does not run: show what it saved.
                ProfileImages.updateProfile(this);
                break;
            case 13:
                if(resultCode == RESULT_OK){
                    Log.d("TAG","onActivityResult: user accepted the (un)install");
                } else if(resultCode == RESULT_CANCELED){
                    Log.d("TAG","onActivityResult: user canceled the (un)install");
                } else if(resultCode == RESULT_FIRST_USER){
                    Log.d("TAG","onActivityResult: failed to (un)install");
                }
                break;
            case 22:

                if (resultCode == RESULT_OK) {
                    // data is read only for RESULT_OK; this code takes the extra to be the
                    // serialized option string the LayoutOption constructor parses.
                    LayoutOption selectedOption = new LayoutOption(
                            data.getStringExtra(LayoutOptionsListActivity.EXTRA_LAYOUT_OPTION));
                    Log.d("rows", "new LayoutOption : " + selectedOption.serialize());

                    SharedPreferences preferences = PreferenceManager
                            .getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = preferences.edit();
                    // The same three keys checked in onCreate. Writing them notifies the listeners
                    // registered on these preferences in onCreate.
                    editor.putInt("headrows", selectedOption.headRows);
                    editor.putInt("calrows", selectedOption.calRows);
                    editor.putInt("qlrows", selectedOption.quickLaunchRows);
                    editor.apply();
                }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        // The button is reset only when the search_button preference is on and the button's tag is
        // still "search_icon"; a null tag counts as not on search.
        if (preferences.getBoolean("search_button",false)) {
            if (appButton.getTag() != null && appButton.getTag().equals("search_icon")) {
                Log.d("fab", "Still on search");

                // Set the button back
                LeanLayoutHelper.updateAppButton(this);

            }
            else {
                Log.d("fab", "not on search");
            }
        }

        tracker.setScreenName("Infinity Resume 2246");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Reapplied on every resume, so the system-bar mode is restored after other screens have
        // changed it.
        LeanLayoutHelper.applySystemBars(this);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        // Expands the collapsing app bar with animation, so the header is fully shown on every
        // return to the home screen.
        appBarLayout.setExpanded(true, true);

        if (appsFragment != null) {
            appsFragment.scrollToTop();
            // Leaves quick-launch add mode, so returning to the screen never lands in it.
            if(appsFragment.quickLauncher != null) appsFragment.quickLauncher.setAddMode(false);
        }

        if (infoFragment != null) {
            Log.d("info","mInfoFragment != null");
            infoFragment.fetchLocation(weatherFragment);
        }
        else {
            Log.d("info","mInfoFragment == null");
        }


        if(calendarFragment != null) {
            // Calendars are reloaded on every resume, so events changed elsewhere show up on
            // return.
            calendarFragment.loadCalendars();
        }

    }

    public static boolean isImmersive(Context context) {
        // Returns true only when system_bars is "immersive"; an unset value reads as "opaque" and
        // gives false.
        return "immersive"
                .equals(PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("system_bars", "opaque"));
    }

    /**
     * Back resets the system bars, expands the app bar, scrolls the apps list to the top and
     * leaves add mode. Every key returns false, so the default key handling still runs afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                LeanLayoutHelper.applySystemBars(this);
                AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
                appBarLayout.setExpanded(true, true);
                if (appsFragment != null) {
                    appsFragment.scrollToTop();
                    if(appsFragment.quickLauncher != null) appsFragment.quickLauncher.setAddMode(false);
                }
            default:
                break;
        }
        return false;
    }

    public final CoordinatorLayout getCoordinatorLayout() {
        // Looks the view up again on every call instead of caching it.
        return (CoordinatorLayout) findViewById(R.id.coordinator_layout);
    }

    public final Intent getMarketIntent() {
        if(marketIntent == null) {
            // A market: search URI is used only to find which store app handles it; the intent
            // built below launches that app's activity directly.
            Intent marketFinderIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q="));
            PackageManager pm = getPackageManager();
            ResolveInfo resolveInfo = pm.resolveActivity(marketFinderIntent, 0);
            if( resolveInfo != null && (!resolveInfo.activityInfo.name.contains("ResolverActivity")) ) {
                marketIntent = new Intent(Intent.ACTION_MAIN);
                marketIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // The component is the exact activity that resolved, started as a launcher entry.
                // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED brings the store to its start state if it
                // already has a task.
                marketIntent.setComponent( new ComponentName(resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name) );
                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            } else {
                // Used when no store app is the default handler, either because none is installed
                // or because only the chooser resolved; the intent opens the web store instead.
                marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/"));
            }
        }

        return marketIntent;
    }

    public void setAppButton(View view) {
        // The view must be a FloatingActionButton, or the cast throws ClassCastException.
        appButton = (FloatingActionButton) view;
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tick receiver registered in setupClock goes with the activity.
        if (clockShown) {
            unregisterReceiver(clockReceiver);
            clockShown = false;
        }
    }

    /**
     * onCreate always runs before the first onStart, so settingsListener is set by the time it is
     * used here.
     */
    @Override
    public void onStart() {
        super.onStart();

        tracker.setScreenName("Infinity Start 2246");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Refreshes views from the current preferences each time the activity becomes visible.
        settingsListener.refreshViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // response for calendar request
            case 123: {

                // If the result is permitted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // When permission is granted set the calendars to default values
                    AppUtils.initCalendarSelection(this,true);

                    // Load the calendar events
                    calendarFragment.loadCalendars();

                }

            }
        }
    }

    @Override
    public void onActivityReenter(final int resultCode, final Intent data) {
        // Start processing the delayed shared element transition by
        // loading the content
        super.onActivityReenter(resultCode, data);
        // postponeEnterTransition exists only from Lollipop on; below that, the profile is not
        // refreshed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
            ProfileImages.updateProfile(this);
        }
    }

}
