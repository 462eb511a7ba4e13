/*
 * Exercises the app drawer, alphabet bar, quick-launch slots and hidden-apps screen of the
 * Infinity home screen under Robolectric on a tall 400x1600dp screen. setUp stores a layout of one
 * header row, no calendar rows and one quick-launch row, and puts Notes in slot 0. It then
 * installs five fake apps and builds the home screen, and every test acts on that shared infinity
 * and prefs. Actions go through long-press popup menus, taps on slot overlays or synthetic drop
 * events. Each test checks both the views and the position_N or hide_list preferences they write.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalvelix.infinity.Host;
import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.quicklaunch.hide.ManageHiddenListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AppsTest {

    private Application app;
    private SharedPreferences prefs;
    private Infinity infinity;

    @Before
    public void setUp() {
        Host.runTasksInline();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Preferences are written before the activity is built so the first build reads them; a
        // slot value joins package, activity class and label with '!'.
        prefs.edit().putBoolean("chosenConfig", true).putInt("headrows", 1).putInt("calrows", 0).putInt("qlrows", 1)
                .putString("position_0", "com.example.notes!com.example.notes.Notes!Notes").commit();
        install("com.example.notes", "Notes");
        install("com.example.camera", "Camera");
        install("com.example.calc", "Calculator");
        install("com.example.puzzle", "2048");
        install("com.example.music", "Music");
        infinity = Robolectric.buildActivity(Infinity.class).setup().get();
        // settle is called after setup, as after every reload in these tests, before any view is
        // read.
        Host.settle(300);
    }

    private void install(String pkg, String label) {
        // The activity class is the package plus the label with every non-letter turned into X, so
        // "2048" gives com.example.puzzle.XXXX while Notes gives com.example.notes.Notes.
        Host.installApp(app, pkg, pkg + "." + label.replaceAll("[^A-Za-z]", "X"), label);
    }

    private List<String> drawer() {
        List<String> texts = new ArrayList<>();
        collect(infinity.appsFragment.appsView, texts);
        return texts;
    }

    /**
     * Depth-first walk that gathers section letters and app labels in view order. The
     * QuickLauncher's subtree is skipped so slot labels do not mix into the drawer list.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getId() == R.id.apps_character || view.getId() == R.id.applicationTextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup && !(view instanceof QuickLauncher)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private View drawerApp(String label) {
        return Host.drawerApp(infinity, label);
    }

    private View slot(int position) {
        return infinity.appsFragment.quickLauncher.getChildAt(position);
    }

    private void menu(View view, int item) {
        // The long press must be handled, and then the newest popup's listener is invoked with the
        // chosen item, as a tap on that item would do.
        assertTrue(view.performLongClick());
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        Host.settle(200);
    }

    @Test
    public void drawerListsAppsInLetterSectionsWithOtherFirstAndLaunchesThem() {
        // Labels without a leading letter go into a "#" section placed before the letters, and the
        // launcher itself also appears under I.
        assertEquals(List.of("#", "2048", "C", "Calculator", "Camera", "I", "Infinity Launcher", "M", "Music", "N", "Notes"),
                drawer());
        drawerApp("Camera").performClick();
        assertEquals("com.example.camera", shadowOf(infinity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void tappingARemovedAppReloadsTheListAndSaysSo() {
        // The activity is removed only from the package manager, so the drawer still shows Camera
        // until the tap; checkActivities makes starting a missing activity fail.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.example.camera", "com.example.camera.Camera"));
        shadowOf(app).checkActivities(true);
        drawerApp("Camera").performClick();
        Host.settle(200);
        // The toast joins the label and the not-installed string with no separator, and the failed
        // launch leads to a reload that drops the entry.
        assertEquals("Camera" + infinity.getString(R.string.activity_not_installed), ShadowToast.getTextOfLatestToast());
        assertFalse(drawer().contains("Camera"));
    }

    @Test
    @Config(qualifiers = "w400dp-h640dp")
    public void alphabetBarShowsTheLettersWithAppsAndScrollsToOne() {
        // The lower-case label "ferry times" adds an app whose entry the bar must match to the F
        // letter.
        install("com.example.ferry", "ferry times");
        infinity.appsFragment.reload();
        Host.settle(300);
        TextView c = infinity.findViewById(R.id.alphabet_letter_c);
        TextView b = infinity.findViewById(R.id.alphabet_letter_b);
        // Letters with apps get weight 1 and letters without get weight 0, so only letters that
        // can be jumped to take space; the numbers entry has 2048.
        assertEquals(1f, ((LinearLayout.LayoutParams) c.getLayoutParams()).weight, 0f);
        assertEquals(0f, ((LinearLayout.LayoutParams) b.getLayoutParams()).weight, 0f);
        assertEquals(1f, ((LinearLayout.LayoutParams) infinity.findViewById(R.id.alphabet_numbers).getLayoutParams()).weight, 0f);

        View bar = infinity.findViewById(R.id.alfabet_list);
        long now = SystemClock.uptimeMillis();
        // Touching inside C scrolls the list so that C's section is first fully visible; with #
        // and 2048 at positions 0 and 1, C's header is position 2.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, c.getLeft() + 1, c.getTop() + 1, 0));
        Host.settle(100);
        assertEquals(2, ((android.support.v7.widget.LinearLayoutManager) infinity.appsFragment.appsView.getLayoutManager())
                .findFirstCompletelyVisibleItemPosition());

        TextView f = infinity.findViewById(R.id.alphabet_letter_f);
        // A move event while the finger is down retargets the scroll without a fresh ACTION_DOWN,
        // and the first fully visible item changes from 2 to 3.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, f.getLeft() + 1, f.getTop() + 1, 0));
        Host.settle(100);
        assertEquals(3, ((android.support.v7.widget.LinearLayoutManager) infinity.appsFragment.appsView.getLayoutManager())
                .findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void installingAPackageReloadsTheList() {
        install("com.example.atlas", "Atlas");
        // The broadcast carries the package in a package: Uri, and the drawer is expected to list
        // the new app after it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.atlas")));
        Host.settle(300);
        assertTrue(drawer().contains("Atlas"));
    }

    @Test
    public void appMenuUninstallsOrAddsTheAppToQuickLaunch() {
        // The uninstall item starts ACTION_UNINSTALL_PACKAGE for the app's package, for result.
        menu(drawerApp("Music"), R.id.action_uninstall);
        Intent uninstall = shadowOf(infinity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.example.music", uninstall.getDataString());

        // Adding to quick launch puts the launcher in addMode and shows a position overlay on each
        // slot. Tapping slot 2's overlay stores Music there and leaves addMode.
        menu(drawerApp("Music"), R.id.action_add_to_quick);
        QuickLauncher launcher = infinity.appsFragment.quickLauncher;
        assertTrue(launcher.addMode);
        assertEquals(View.VISIBLE, slot(2).findViewById(R.id.quicklaunchPositionOverlay).getVisibility());
        slot(2).findViewById(R.id.quicklaunchPositionOverlay).performClick();
        Host.settle(200);
        assertFalse(launcher.addMode);
        assertEquals("com.example.music!com.example.music.Music!Music", prefs.getString("position_2", null));

        menu(drawerApp("Music"), R.id.action_hide);
        // The hide item leaves hide_list unwritten in this setup.
        assertFalse(prefs.contains("hide_list"));
    }

    @Test
    public void quickLaunchShowsSlotsAndLaunchesOrReportsAMissingApp() {
        // One quick-launch row gives four slots; only slot 0 is filled, and empty slots show an
        // empty label.
        assertEquals(4, infinity.appsFragment.quickLauncher.getChildCount());
        assertEquals("Notes", ((TextView) slot(0).findViewById(R.id.quicklaunchTextView)).getText().toString());
        assertEquals("", ((TextView) slot(1).findViewById(R.id.quicklaunchTextView)).getText().toString());
        slot(0).performClick();
        assertEquals("com.example.notes", shadowOf(infinity).getNextStartedActivity().getComponent().getPackageName());

        // After the app's activity is removed, tapping its slot shows the not-found message
        // formatted with the stored label.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.example.notes", "com.example.notes.Notes"));
        slot(0).performClick();
        assertEquals(String.format(infinity.getString(R.string.application_not_found), "Notes"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void slotMenuMovesAnAppByTappingTheTargetOverlay() {
        // Move mode reuses the overlays: tapping slot 3 writes Notes to position_3 and removes
        // position_0, so the app occupies only one slot.
        menu(slot(0), R.id.action_move);
        assertTrue(infinity.appsFragment.quickLauncher.moveMode);
        slot(3).findViewById(R.id.quicklaunchPositionOverlay).performClick();
        Host.settle(200);
        assertEquals("com.example.notes!com.example.notes.Notes!Notes", prefs.getString("position_3", null));
        assertNull(prefs.getString("position_0", null));

        menu(slot(3), R.id.action_uninstall);
        // The moved entry keeps its menu, and its uninstall targets the stored package.
        assertEquals("package:com.example.notes", shadowOf(infinity).getNextStartedActivityForResult().intent.getDataString());
    }

    @Test
    public void droppingAnAppOnASlotStoresIt() throws Exception {
        // A drop carries the app as a ClipData intent; a clip with a single item fills the target
        // slot.
        ClipData clip = ClipData.newIntent("app", new Intent().setClassName("com.example.camera", "com.example.camera.Camera"));
        drop(1, clip);
        Host.settle(100);
        assertEquals("com.example.camera!com.example.camera.Camera!Camera", prefs.getString("position_1", null));

        ClipData swap = ClipData.newIntent("app", new Intent().setClassName("com.example.camera", "com.example.camera.Camera"));
        // A second item holding "1" names slot 1 as the source, so dropping on slot 0 swaps the
        // two entries.
        swap.addItem(new ClipData.Item("1"));
        drop(0, swap);
        assertEquals("com.example.camera!com.example.camera.Camera!Camera", prefs.getString("position_0", null));
        assertEquals("com.example.notes!com.example.notes.Notes!Notes", prefs.getString("position_1", null));

        ClipData gone = ClipData.newIntent("app", new Intent().setClassName("com.example.gone", "com.example.gone.Gone"));
        // An app that is not installed is refused. With one item nothing is stored, and with
        // source slot 0 the existing slots stay as they were.
        drop(2, gone);
        assertNull(prefs.getString("position_2", null));
        gone.addItem(new ClipData.Item("0"));
        drop(1, gone);
        assertEquals("com.example.camera!com.example.camera.Camera!Camera", prefs.getString("position_0", null));
        assertEquals("com.example.notes!com.example.notes.Notes!Notes", prefs.getString("position_1", null));
    }

    @Test
    public void aSlotWhoseAppHasNoLauncherActivityStaysEmpty() throws Exception {
        ComponentName sync = new ComponentName("com.example.sync", "com.example.sync.Sync");
        Host.installApp(app, sync.getPackageName(), sync.getClassName(), "Sync");
        // Marking the activity unexported and clearing its intent filters leaves it installed but
        // not launchable, so after reload the stored slot must resolve to null.
        ActivityInfo info = app.getPackageManager().getActivityInfo(sync, 0);
        info.exported = false;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(sync);
        prefs.edit().putString("position_0", "com.example.sync!com.example.sync.Sync!Sync").commit();
        infinity.appsFragment.reload();
        Host.settle(300);
        // entries is read directly to see the slot's resolved value, not just its view.
        assertNull(((QuickLaunchAdapter) infinity.appsFragment.quickLauncher.getAdapter()).entries[0]);
    }

    @Test
    public void hiddenAppsScreenDropsGoneAppsAndReturnsTheOnesStillHidden() {
        // hide_list stores package/class pairs. The gone app is dropped when the screen opens,
        // from both the list and the stored set, leaving 2.
        prefs.edit().putStringSet("hide_list", java.util.Set.of("com.example.music/com.example.music.Music",
                "com.example.camera/com.example.camera.Camera", "com.example.gone/com.example.gone.Gone")).commit();
        ManageHiddenListActivity hidden = Robolectric.buildActivity(ManageHiddenListActivity.class).setup().get();
        assertEquals(2, hidden.getListView().getCount());
        assertEquals(2, prefs.getStringSet("hide_list", null).size());
        shadowOf(hidden.getListView()).populateItems();
        // Clicking item 0 unhides it, so the result's unhideExtra holds the one app still hidden.
        shadowOf(hidden.getListView()).performItemClick(0);
        java.util.ArrayList<String> still = shadowOf(hidden).getResultIntent().getStringArrayListExtra(ManageHiddenListActivity.unhideExtra);
        assertEquals(1, still.size());

        com.jalvelix.infinity.lean.settings.LeanSettings settings =
                Robolectric.buildActivity(com.jalvelix.infinity.lean.settings.LeanSettings.class).setup().get();
        // Request code 10 feeds that result to the settings fragment, which is expected to make
        // hide_list exactly the entries still hidden.
        settings.getFragmentManager().findFragmentById(android.R.id.content).onActivityResult(10, android.app.Activity.RESULT_OK,
                shadowOf(hidden).getResultIntent());
        assertEquals(java.util.Set.copyOf(still), prefs.getStringSet("hide_list", null));
    }

    private void drop(int position, ClipData clip) throws Exception {
        QuickLaunchAdapter adapter = (QuickLaunchAdapter) infinity.appsFragment.quickLauncher.getAdapter();
        // The drag listener is called directly on the target slot with a synthetic drop event,
        // without going through a drag started on a view.
        new QuickLaunchDragListener(adapter).onDrag(slot(position), drag(DragEvent.ACTION_DROP, clip));
    }

    /** DragEvent has no public factory; the hidden obtain(...) is called with the action and the clip. */
    private static DragEvent drag(int action, ClipData clip) throws Exception {
        // The first obtain with more than four parameters is used, and its arguments are filled by
        // parameter type rather than by position.
        for (Method method : DragEvent.class.getDeclaredMethods()) {
            if (method.getName().equals("obtain") && method.getParameterCount() > 4) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                boolean actionSet = false;
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == int.class) {
                        // Only the first int parameter receives the action; any later int gets 0.
                        args[i] = actionSet ? 0 : action;
                        actionSet = true;
                    } else if (types[i] == float.class) {
                        args[i] = 0f;
                    } else if (types[i] == boolean.class) {
                        args[i] = false;
                    } else if (types[i] == ClipData.class) {
                        // Parameters of any other type stay null in args.
                        args[i] = clip;
                    }
                }
                // obtain is not public, so it is made accessible before the static invoke with a
                // null receiver.
                method.setAccessible(true);
                return (DragEvent) method.invoke(null, args);
            }
        }
        // Reached only when no obtain with more than four parameters exists.
        throw new IllegalStateException("no DragEvent.obtain");
    }
}
