/*
 * Drives PersonaliseActivity and the Infinity home screen under Robolectric with native graphics.
 * The tests check the preview that reacts to name and switch changes, the pick-then-crop flow for
 * cover and profile images, and what OK and Cancel persist. They also check how a cover image's
 * colours feed the toolbar and the app button. Each test reads and writes the app's default
 * SharedPreferences through the prefs field set before it. Real PNG files are written with the
 * image helper, so cropping and colour extraction have actual pixels to work on.
 */
package com.jalvelix.infinity.lean.personalise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;
import com.jalvelix.infinity.Host;
import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.util.image.CircleCropTransformation;
import com.jalvelix.infinity.lean.util.image.GlideConfiguration;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonaliseTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // This is called before any activity is built in each test, so the setting is already in
        // place when the activities start their work.
        Host.runTasksInline();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Writes a 64x32 bitmap filled with one colour to the file as PNG and returns the same file.
     * Tests get a decodable image whose every pixel is known, for example Color.BLUE everywhere.
     */
    private static File image(File file, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the stored pixels keep the exact colour; the quality argument
            // has no effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private PersonaliseActivity personalise() {
        // setup() runs the full create, start and resume sequence, so the views and listeners
        // exist before the test touches them.
        return Robolectric.buildActivity(PersonaliseActivity.class).setup().get();
    }

    @Test
    public void longPressOnTheHeaderOpensPersonaliseAndItsNameOrClockShowsOnReturn() {
        Infinity infinity = Robolectric.buildActivity(Infinity.class).setup().get();
        infinity.findViewById(R.id.header).performLongClick();
        ShadowActivity.IntentForResult started = shadowOf(infinity).getNextStartedActivityForResult();
        // Other activities may be started for result first, so the queue is drained until the one
        // aimed at PersonaliseActivity appears; if none appears, started becomes null and the loop
        // ends the test with an exception.
        while (!PersonaliseActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
            started = shadowOf(infinity).getNextStartedActivityForResult();
        }
        // Request code 44 is asserted here and reused later, when the header refresh is triggered
        // directly through onActivityResult.
        assertEquals(44, started.requestCode);

        // The preference is written before the result is delivered, so the name shown afterwards
        // proves the header rereads preferences on return.
        prefs.edit().putString("name", "Ada").commit();
        shadowOf(infinity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertEquals("Ada", ((TextView) infinity.findViewById(R.id.name)).getText().toString());

        // With showclock on, the header shows the time in time_format. The quoted literal 'h'
        // makes the text end in " h", which is checked instead of a time that keeps changing.
        prefs.edit().putBoolean("showclock", true).putString("time_format", "HH:mm 'h'").commit();
        shadowOf(infinity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertTrue(((TextView) infinity.findViewById(R.id.name)).getText().toString().endsWith(" h"));
    }

    @Test
    public void switchesAndTheNameChangeThePreview() {
        PersonaliseActivity activity = personalise();
        TextView preview = activity.findViewById(R.id.personalise_name);
        ((EditText) activity.findViewById(R.id.personalise_name_edit)).setText("Grace");
        assertEquals("Grace", preview.getText().toString());

        ((Switch) activity.findViewById(R.id.clock_switch)).setChecked(true);
        // Turning the clock on replaces the name with a two-digit hours:minutes time and disables
        // the name field.
        assertTrue(preview.getText().toString().matches("\\d\\d:\\d\\d"));
        assertFalse(activity.findViewById(R.id.personalise_name_edit).isEnabled());

        ((Switch) activity.findViewById(R.id.hide_profile_switch)).setChecked(true);
        // Hiding the profile uses INVISIBLE, not GONE, so the layout space is kept; the cover
        // stays visible and the cover switch is locked.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.profileImage).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cover).getVisibility());
        assertFalse(activity.findViewById(R.id.show_cover_switch).isEnabled());
    }

    @Test
    public void onTransparentThemesTheCoverSwitchHidesTheCoverAndTheWallpaperCanBeChanged() {
        // The theme is stored before the activity is built, so it is read at creation; on this
        // theme the cover switch starts checked.
        prefs.edit().putString("theme", "transparent_white_letters").commit();
        PersonaliseActivity activity = personalise();
        Switch showCover = activity.findViewById(R.id.show_cover_switch);
        assertTrue(showCover.isChecked());
        showCover.setChecked(false);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cover).getVisibility());
        activity.findViewById(R.id.personalise_change_background_button).performClick();
        // The wallpaper button starts the system wallpaper chooser with a plain start, not for
        // result.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aPickedCoverIsCroppedAndOkSavesEverything() throws IOException {
        PersonaliseActivity activity = personalise();
        activity.findViewById(R.id.personalise_change_cover_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Picking a cover uses request code 30 and the crop that follows uses 31; the profile flow
        // uses 35 and 36.
        assertEquals(30, pick.requestCode);

        File picked = image(new File(app.getCacheDir(), "picked.png"), Color.BLUE);
        // Returning the picked file's Uri must lead straight to a crop request aimed at
        // CropImageActivity with a positive aspect_x.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(31, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertTrue(crop.intent.getIntExtra("aspect_x", 0) > 0);

        // The cropped image is returned in the output extra, the key the crop library reads
        // results from.
        File cropped = image(new File(app.getCacheDir(), "cover_cropped"), Color.BLUE);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("output", Uri.fromFile(cropped)));
        // An error result carries the exception in the error extra, and its message is shown as a
        // toast. It arrives after the good crop, and the saved cover is still expected to exist
        // afterwards.
        shadowOf(activity).receiveResult(crop.intent, Crop.RESULT_ERROR, new Intent().putExtra("error", new IOException("No room")));
        assertEquals("No room", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.personalise_name_edit)).setText("Grace");
        ((Switch) activity.findViewById(R.id.hide_profile_switch)).setChecked(true);
        // onOkClick writes the name and switches and copies the cover into the app's files as
        // InfinityCoverImage.png; show_cover is expected true after a cover was chosen.
        activity.onOkClick(null);
        assertEquals("Grace", prefs.getString("name", null));
        assertTrue(prefs.getBoolean("hide_profile", false));
        assertTrue(prefs.getBoolean("show_cover", false));
        assertTrue(app.getFileStreamPath("InfinityCoverImage.png").exists());
        // RESULT_OK is the result code the home screen receives in onActivityResult before it
        // refreshes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aPickedProfileImageIsCroppedSquareAndCancelSavesNothing() throws IOException {
        PersonaliseActivity activity = personalise();
        activity.findViewById(R.id.personalise_change_profile_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(35, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image(new File(app.getCacheDir(), "me.png"), Color.GREEN))));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(36, crop.requestCode);
        // A profile crop is forced square, aspect 1 by 1, while the cover only requires a positive
        // aspect_x.
        assertEquals(1, crop.intent.getIntExtra("aspect_x", 0));
        assertEquals(1, crop.intent.getIntExtra("aspect_y", 0));

        ((EditText) activity.findViewById(R.id.personalise_name_edit)).setText("Nobody");
        // Cancel discards the typed name and the picked image: neither the name preference nor
        // InfinityProfileImage.png is written.
        activity.onCancelClick(null);
        assertFalse(prefs.contains("name"));
        assertFalse(app.getFileStreamPath("InfinityProfileImage.png").exists());
    }

    @Test
    public void aCustomCoverColoursTheToolbarAndTheAppButtonAndANewOneRecoloursThem() throws IOException {
        // The cover file is written straight into the app's files before the home screen starts,
        // so the first build extracts colours from a purple image.
        image(app.getFileStreamPath("InfinityCoverImage.png"), Color.rgb(120, 40, 160));
        prefs.edit().putBoolean("app_button", true).commit();
        Infinity infinity = Robolectric.buildActivity(Infinity.class).setup().get();
        // Colour extraction may finish after setup, so the test waits for app_button_color before
        // reading any colour key.
        waitForColours();
        assertTrue(prefs.contains("content_scrim_color"));
        int scrim = prefs.getInt("content_scrim_color", 0);
        // The status bar scrim is the toolbar scrim darkened to three quarters per channel with
        // integer division; for example, a scrim of rgb(120, 40, 160) would give rgb(90, 30, 120).
        assertEquals(Color.rgb(Color.red(scrim) * 3 / 4, Color.green(scrim) * 3 / 4, Color.blue(scrim) * 3 / 4),
                prefs.getInt("statusbar_scrim_color", 0));
        int button = prefs.getInt("app_button_color", 0);
        // The app button takes a colour derived from the cover instead of the primary colour
        // resource.
        assertNotEquals(app.getResources().getColor(R.color.primary), button);

        image(app.getFileStreamPath("InfinityCoverImage.png"), Color.rgb(30, 150, 60));
        // Removing app_button_color lets waitForColours detect the second extraction; otherwise
        // the wait would end at once on the old value.
        prefs.edit().remove("app_button_color").commit();
        // Calling onActivityResult with request 44 stands in for returning from the personalise
        // screen and makes the home screen reload the cover and recolour.
        infinity.onActivityResult(44, Activity.RESULT_OK, new Intent());
        waitForColours();
        assertNotEquals(button, prefs.getInt("app_button_color", 0));
        Bitmap shown = ((GlideBitmapDrawable) ((ImageView) infinity.findViewById(R.id.cover)).getDrawable()).getBitmap();
        // The cover view must show the new green bitmap rather than the earlier purple one.
        assertEquals(Color.rgb(30, 150, 60), shown.getPixel(0, 0));
    }

    /**
     * Polls up to 50 times, settling 100 each time, and stops as soon as app_button_color exists.
     * It never fails by itself, so a timeout shows up as the assertions that follow failing.
     */
    private void waitForColours() {
        for (int i = 0; i < 50 && !prefs.contains("app_button_color"); i++) {
            Host.settle(100);
        }
    }

    @Test
    public void circleCropKeepsTheCentredCircleAndGlideUsesTheModule() {
        Bitmap source = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // A 30x20 red source cropped to 20x20 keeps the centred circle: the middle pixel (10, 10)
        // stays red, and the corner (0, 0), outside the circle, becomes transparent.
        Bitmap circle = new CircleCropTransformation(app)
                .transform(BitmapResource.obtain(source, new BitmapPoolAdapter()), 20, 20).get();
        assertEquals(20, circle.getWidth());
        assertEquals(Color.RED, circle.getPixel(10, 10));
        assertEquals(Color.TRANSPARENT, circle.getPixel(0, 0));

        // Glide modules are read from the manifest metadata, and the first one found must be
        // GlideConfiguration.
        List<GlideModule> modules = new ManifestParser(app).parse();
        assertTrue(modules.get(0) instanceof GlideConfiguration);
    }
}
