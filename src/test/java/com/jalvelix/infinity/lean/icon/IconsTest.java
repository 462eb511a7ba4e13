/*
 * Covers icon pack support: finding installed packs, reading a pack's component-to-drawable
 * mapping, drawing app icons from a pack or onto its background with its mask, and per-app
 * overrides. It also covers the pack, icon and picker screens, which hand their choice back
 * through activity results. setUp resets the IconPackManager singleton and installs one pack plus
 * a Camera and a Music app. The tests then choose a pack through IconPackManager or preferences
 * and check pixels of the bitmaps that result.
 */
package com.jalvelix.infinity.lean.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalvelix.infinity.Host;
import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.quicklaunch.AppEntry;
import com.jalvelix.infinity.lean.quicklaunch.AppListLoader;
import com.jalvelix.infinity.lean.settings.LeanSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconsTest {

    /**
     * Package of the pack that setUp installs through Host.installIconPack.
     */
    private static final String PACK = "com.example.iconpack";
    private Application app;

    @Before
    public void setUp() {
        Host.runTasksInline();
        // Clears IconPackManager's static instance field before each test, because the tests
        // change the selected pack and read it back through getInstance.
        Host.resetStatic(IconPackManager.class, "instance");
        app = RuntimeEnvironment.getApplication();
        Host.installIconPack(app);
        // The pack maps Camera but not Music, so the two apps take the two icon paths checked
        // below.
        Host.installApp(app, "com.example.camera", "com.example.camera.Camera", "Camera");
        Host.installApp(app, "com.example.music", "com.example.music.Music", "Music");
    }

    /**
     * Looks up the installed activity info that AppEntry is built from.
     */
    private ActivityInfo activity(String pkg, String name) throws Exception {
        return app.getPackageManager().getActivityInfo(new ComponentName(pkg, name), 0);
    }

    @Test
    public void findsInstalledPacksAndReadsTheirMapping() {
        List<String> packs = new ArrayList<>();
        for (IconPackEntry entry : IconPackManager.getIconPacks(app, false)) {
            packs.add(entry.packageName);
        }
        // The system pack is listed ahead of the installed one.
        assertEquals(List.of("com.jalvelix.systemiconpack", PACK), packs);
        // The mapping is keyed with the class name in lower case, com.example.camera.camera,
        // although the installed activity is named Camera.
        assertEquals("camera_icon", IconPackManager.getInstance(app).loadIconPackMappings(app, PACK)
                .get(new ComponentName("com.example.camera", "com.example.camera.camera")));
    }

    @Test
    public void appIconsComeFromThePackOrAreDrawnOnItsBackWithItsMask() throws Exception {
        IconPackManager.setSelectedIconPack(app, PACK);
        // The loader is built before the manager is read; afterwards the manager is expected to
        // carry the selected pack's scale of 0.8.
        new AppListLoader(app);
        IconPackManager manager = IconPackManager.getInstance(app);
        assertEquals(0.8f, manager.iconScale, 0f);

        Drawable camera = new AppEntry(app, activity("com.example.camera", "com.example.camera.Camera")).getIcon();
        // Camera is mapped, so its icon is the pack's own drawable, checked at one pixel near the
        // corner.
        assertEquals(Color.rgb(0, 0xC8, 0x53), ((BitmapDrawable) camera).getBitmap().getPixel(4, 4));

        // Music has no mapping, so its bitmap is composed on the pack's background; the test
        // checks one colour at the centre and another at the corner (0, 0).
        Drawable music = new AppEntry(app, activity("com.example.music", "com.example.music.Music")).getIcon();
        Bitmap drawn = ((BitmapDrawable) music).getBitmap();
        assertEquals(Color.rgb(0xD5, 0, 0), drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
        assertEquals(Color.rgb(0x29, 0x62, 0xFF), drawn.getPixel(0, 0));
    }

    @Test
    public void anOverrideChoosesThePackIconForOneApp() throws Exception {
        // No pack is selected here: the override alone gives Camera the pack icon. That override
        // is the component in overwritten_icons plus an icon_ key naming the pack.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet("overwritten_icons", java.util.Set.of("com.example.camera/com.example.camera.camera"))
                .putString("icon_com.example.camera/com.example.camera.camera", PACK).commit();
        Drawable camera = new AppEntry(app, activity("com.example.camera", "com.example.camera.Camera")).getIcon();
        assertEquals(Color.rgb(0, 0xC8, 0x53), ((BitmapDrawable) camera).getBitmap().getPixel(4, 4));
    }

    @Test
    public void packListChecksTheCurrentPackAndReturnsTheChosenOne() {
        IconPackManager.setSelectedIconPack(app, PACK);
        IconPackListActivity list = Robolectric.buildActivity(IconPackListActivity.class).setup().get();
        ListView view = list.getListView();
        shadowOf(view).populateItems();
        // Two rows, matching the two packs found above; row 1 is the selected pack and shows its
        // check.
        assertEquals(2, view.getCount());
        assertEquals(android.view.View.VISIBLE, view.getChildAt(1).findViewById(R.id.iconpack_selected).getVisibility());
        // Clicking a row sets RESULT_OK with that row's package in EXTRA_ICON_PACK.
        shadowOf(view).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(PACK, shadowOf(list).getResultIntent().getStringExtra(IconPackListActivity.EXTRA_ICON_PACK));
    }

    @Test
    public void aPackChosenInSettingsReachesTheOpenHomeScreensListAndSlots() {
        // position_0 puts Camera in the first quick-launch slot, written as package, class and
        // label joined by "!".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("chosenConfig", true)
                .putString("position_0", "com.example.camera!com.example.camera.Camera!Camera").commit();
        // The home screen is built before any pack is chosen, so the assertions show that an open
        // screen picks up the change.
        Infinity infinity = Robolectric.buildActivity(Infinity.class).setup().get();
        Host.settle(300);
        IconPackListActivity list = Robolectric.buildActivity(IconPackListActivity.class).setup().get();
        shadowOf(list.getListView()).populateItems();
        shadowOf(list.getListView()).performItemClick(1);
        LeanSettings settings = Robolectric.buildActivity(LeanSettings.class).setup().get();
        // The list's result intent is passed straight to the settings fragment in
        // android.R.id.content, as a returned activity result would be.
        settings.getFragmentManager().findFragmentById(android.R.id.content)
                .onActivityResult(1, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        Host.settle(300);

        Bitmap camera = shown(infinity.appsFragment.quickLauncher.getChildAt(0).findViewById(R.id.quickLaunchIcon));
        assertEquals(Color.rgb(0, 0xC8, 0x53), camera.getPixel(4, 4));
        Bitmap music = shown(Host.drawerApp(infinity, "Music").findViewById(R.id.applicationIconView));
        assertEquals(Color.rgb(0xD5, 0, 0), music.getPixel(music.getWidth() / 2, music.getHeight() / 2));
    }

    private static Bitmap shown(ImageView view) {
        // Checks the type first so a different drawable fails as an assertion rather than a
        // ClassCastException.
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void iconListOffersThePacksThatMapTheAppAndReturnsTheChoice() {
        Intent intent = new Intent(app, IconListActivity.class).putExtra("component", "com.example.camera/com.example.camera.Camera");
        IconListActivity list = Robolectric.buildActivity(IconListActivity.class, intent).setup().get();
        ListView view = list.findViewById(R.id.change_icon_list);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Adapter items are IconPackEntry objects; their package names are kept in adapter
            // order so indexOf gives a row position.
            offered.add(((IconPackEntry) view.getAdapter().getItem(i)).packageName);
        }
        assertTrue(offered.toString(), offered.contains(PACK));
        shadowOf(view).performItemClick(offered.indexOf(PACK));
        assertEquals(PACK, shadowOf(list).getResultIntent().getStringExtra("overwrite_iconpack"));
        assertEquals("com.example.camera/com.example.camera.Camera", shadowOf(list).getResultIntent().getStringExtra("overwrite_componentname"));

        Intent music = new Intent(app, IconListActivity.class).putExtra("component", "com.example.music/com.example.music.Music");
        ListView other = Robolectric.buildActivity(IconListActivity.class, music).setup().get().findViewById(R.id.change_icon_list);
        // Music has no mapping in the pack, so the pack must not be offered for it.
        for (int i = 0; i < other.getAdapter().getCount(); i++) {
            assertTrue(!PACK.equals(((IconPackEntry) other.getAdapter().getItem(i)).packageName));
        }

        list = Robolectric.buildActivity(IconListActivity.class, intent).setup().get();
        // Clicking the othericonpack row does not finish the screen but starts an activity for a
        // result. The pack returned there starts a second activity, whose selected_resource,
        // written package|resource, completes the choice.
        shadowOf((ListView) list.findViewById(R.id.change_icon_list)).performItemClick(offered.indexOf("com.jalvelix.othericonpack"));
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(IconPackListActivity.EXTRA_ICON_PACK, PACK));
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("selected_resource", PACK + "|camera_icon"));
        // Only after the second result does the screen finish, with the returned pack and the
        // original component.
        assertTrue(list.isFinishing());
        assertEquals(PACK, shadowOf(list).getResultIntent().getStringExtra("overwrite_iconpack"));
        assertEquals("com.example.camera/com.example.camera.Camera", shadowOf(list).getResultIntent().getStringExtra("overwrite_componentname"));
    }

    @Test
    public void pickerShowsThePacksIconsAndReturnsOne() {
        Intent intent = new Intent(app, IconPickerActivity.class).putExtra("package", PACK);
        IconPickerActivity picker = Robolectric.buildActivity(IconPickerActivity.class, intent).setup().get();
        GridView grid = picker.findViewById(R.id.icon_grid_view);
        int overlay = 0;
        // Scans the adapter for the item labelled iconupon; if none existed getItem would run past
        // the end.
        while (!"iconupon".equals(((IconPickerActivity.IconItem) grid.getAdapter().getItem(overlay)).label)) {
            overlay++;
        }
        shadowOf(grid).performItemClick(overlay);
        // The result carries package|resource and the icon bitmap under "bitmap".
        assertEquals(PACK + "|iconupon", shadowOf(picker).getResultIntent().getStringExtra("selected_resource"));
        assertNotNull(shadowOf(picker).getResultIntent().getParcelableExtra("bitmap"));

        // populateItems builds the grid's child views; the count of four is read after the settle.
        shadowOf(grid).populateItems();
        Host.settle(100);
        assertEquals(4, grid.getCount());
        shadowOf(grid).performItemClick(0);
        String selected = shadowOf(picker).getResultIntent().getStringExtra("selected_resource");
        assertTrue(selected, selected.startsWith(PACK + "|"));
    }
}
