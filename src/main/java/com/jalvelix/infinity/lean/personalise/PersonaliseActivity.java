/*
 * Edits the home screen header: the shown name or a clock, the cover image, the profile image, and
 * whether each image is visible, previewing every change in place. Current values come from the
 * default SharedPreferences (name, showclock, show_cover, hide_profile, theme) and from two fixed
 * files in app storage. Picking an image takes two rounds through onActivityResult: a pick (30 or
 * 35), then a crop (31 or 36) into the cache directory, whose Uri is kept in a field. Nothing is
 * stored until onOkClick, which writes the preferences, copies any pending crops over the saved
 * files and sends them to a wear app if one is present. onCancelClick just closes.
 */
package com.jalvelix.infinity.lean.personalise;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.soundcloud.android.crop.Crop;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.quicklaunch.AppsFragment;
import com.jalvelix.infinity.lean.settings.ThemeMode;
import com.jalvelix.infinity.lean.util.LeanLayoutHelper;
import com.jalvelix.infinity.lean.util.image.CircleCropTransformation;
import com.jalvelix.infinity.lean.util.wear.CoverImageTask;
import com.jalvelix.infinity.lean.util.wear.ProfileImageTask;
import com.jalvelix.infinity.lean.util.wear.WearDataSender;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.joda.time.DateTime;

public class PersonaliseActivity  extends AppCompatActivity {

    TextView nameText;
    private Switch clockSwitch;
    private Switch showCoverSwitch;
    private Switch hideProfileSwitch;
    ImageView coverImage;
    private ImageView profileImage;

    /**
     * Created only when a wear app is installed; onOkClick reads its client under the same check.
     */
    private WearDataSender wearHelper;

    /**
     * Cropped cover waiting to be saved; null means no new cover was chosen in this session.
     */
    private Uri coverImageUri;
    /**
     * Cropped profile image waiting to be saved; null means none was chosen.
     */
    private Uri profileImageUri;

    EditText nameEdit;
    /**
     * Aspect ratio for the cover crop, passed in as the extras CoverWidth and CoverHeight. The
     * defaults are the screen's real width and the normal header height in pixels.
     */
    private int coverWidth;
    private int coverHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalise);

        coverImage = (ImageView)this.findViewById(R.id.cover);
        profileImage = (ImageView)this.findViewById(R.id.profileImage);

       SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
       // When nothing is stored, the cover is shown and the profile is not hidden.
       Boolean showCover = sp.getBoolean("show_cover", true);
        Boolean hideProfile = sp.getBoolean("hide_profile",false);

        // As on the home screen, the cover is hidden only when it is switched off on a
        // transparent theme.
        if (coverImage != null)
              if (!showCover && LeanLayoutHelper.isTransparentTheme(sp))
              coverImage.setVisibility(View.INVISIBLE);
            else
              coverImage.setVisibility(View.VISIBLE);
        // A true hide_profile value hides the profile image.
        if (profileImage != null)
            if (hideProfile)
                profileImage.setVisibility(View.INVISIBLE);
            else
                profileImage.setVisibility(View.VISIBLE);
        ThemeMode theme = ThemeMode.fromLabel(sp.getString("theme", "light"));
        // Postpones the enter transition on Lollipop and later; the listeners attached to the
        // image loads below are given this activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            this.postponeEnterTransition();

        if (WearDataSender.isWearInstalled(this))
            this.wearHelper = new WearDataSender(this);

        this.coverWidth=getIntent().getIntExtra("CoverWidth", AppsFragment.getRealSize(this).x);
        this.coverHeight=getIntent().getIntExtra("CoverHeight", getResources().getDimensionPixelSize(R.dimen.lean_header_height_normal));


        this.nameEdit = (EditText) findViewById(R.id.personalise_name_edit);
        this.nameText = (TextView) findViewById(R.id.personalise_name);
        this.clockSwitch = (Switch) findViewById(R.id.clock_switch);
        this.showCoverSwitch= (Switch) findViewById(R.id.show_cover_switch);
        this.hideProfileSwitch= (Switch) findViewById(R.id.hide_profile_switch);

        // The wallpaper button and cover switch are usable only on the two transparent themes. On
        // other themes the switch still shows the stored value but cannot be toggled.
        if (ThemeMode.TRANSPARENT_BLACK_LETTERS.equals(theme)
                || ThemeMode.TRANSPARENT_WHITE_LETTERS.equals(theme)) {
            findViewById(R.id.personalise_change_background_button).setVisibility(View.VISIBLE);
            showCoverSwitch.setEnabled(true);
        }
        else
        {
            findViewById(R.id.personalise_change_background_button).setVisibility(View.GONE);
            showCoverSwitch.setEnabled(false);
        }

        // The name cannot be edited while the clock is on.
        this.nameEdit.setEnabled(!sp.getBoolean("showclock",false));
        this.clockSwitch.setChecked(sp.getBoolean("showclock",false));


        // The preview shows the time once, such as 14:07; nothing here refreshes it.
        if (clockSwitch.isChecked())
            this.nameText.setText(new DateTime().toString("HH:mm"));

        this.clockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked)
            {
                // Turning the clock off puts the typed name back into the preview.
                if (isChecked)
                {
                    nameText.setText(new DateTime().toString("HH:mm"));
                    nameEdit.setEnabled(false);
                }
                else
                {
                    nameEdit.setEnabled(true);
                    nameText.setText(nameEdit.getText());
                }
            }
        });

        this.showCoverSwitch.setChecked(showCover);
        this.showCoverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked)
            {
                // This changes the preview only; the choice is stored by onOkClick.
                if (coverImage != null) {
                    if (isChecked)
                        coverImage.setVisibility(View.VISIBLE);
                    else
                        coverImage.setVisibility(View.INVISIBLE);
                }
            }
        });

        this.hideProfileSwitch.setChecked(hideProfile);
        this.hideProfileSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked)
            {
                if (profileImage != null) {
                    // This is inverted compared with the cover switch: checked hides the image.
                    if (isChecked)
                        profileImage.setVisibility(View.INVISIBLE);
                    else
                        profileImage.setVisibility(View.VISIBLE);
                }
            }
        });

        Button changeBackgroundButton = (Button) findViewById(R.id.personalise_change_background_button);
        changeBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system wallpaper chooser; this activity does not store the wallpaper.
                Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
                startActivity(intent);
            }
        });
        Button changeCoverButton = (Button) findViewById(R.id.personalise_change_cover_button);
        changeCoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 30 makes onActivityResult start the cover crop.
                Crop.pickImage(PersonaliseActivity.this, 30);
            }
        });
        Button changeProfileImageButton = (Button) findViewById(R.id.personalise_change_profile_button);
        changeProfileImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 35 leads to a square crop for the profile image.
                Crop.pickImage(PersonaliseActivity.this, 35);
            }
        });


        String nameValue = sp.getString("name", getResources().getString(R.string.unknown_username));

        // With the clock on, the preview keeps the time, but the edit field still receives the
        // saved name, so switching the clock off restores it.
        if (!this.clockSwitch.isChecked())
            nameText.setText(nameValue);
        nameEdit.setText(nameValue);

        this.nameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Mirrors every keystroke into the preview.
                nameText.setText(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The saved profile image is read from its fixed file; if that file is missing, the
        // default user icon is loaded. Both are circle-cropped and skip the disk cache, so a file
        // replaced under the same path is read again.
        String picturePath = getProfileImagePath();
        File f = new File(picturePath);
        if (f.exists()) {
            Glide.with(this).load(picturePath)
                    .listener(new PostponedEnterListener(profileImage, PersonaliseActivity.this))
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new BitmapTransformation[] { new CircleCropTransformation(this) })
                    .into(profileImage);

        }
        else
            {
            // The default image uses the Alt listener variant.
            Glide.with(this).load(Integer.valueOf(R.drawable.icon_user_default))
                    .listener(new PostponedEnterListenerAlt(profileImage, PersonaliseActivity.this))
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new BitmapTransformation[] { new CircleCropTransformation(this) })
                    .into(profileImage);

        }

        String backgroundPath = getCoverImagePath();
        f = new File(backgroundPath);
        DrawableRequestBuilder<?> coverRequest ;
        // The cover listener is attached only when the cover is shown; with the cover hidden, the
        // load runs without one.
        if (f.exists()) {
            coverRequest = Glide.with(this).load(backgroundPath);

            if (showCover)
                coverRequest = coverRequest.listener(new PostponedEnterListener(coverImage, PersonaliseActivity.this));

        }
        else
            {
            coverRequest = Glide.with(this).load(Integer.valueOf(R.drawable.cover_default));
            if (showCover)
                coverRequest = coverRequest.listener(new PostponedEnterListenerAlt(coverImage, PersonaliseActivity.this));
        }

        // Both cover sources share these options.
        coverRequest.dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).into(coverImage);


        ThemeMode tm = ThemeMode.fromLabel(sp.getString("theme", "light"));
        View rootContainer = findViewById(R.id.rootContainer);

        // The window background follows the theme: the dark colour for DARK and
        // TRANSPARENT_WHITE_LETTERS, black for BLACK, and the light colour for LIGHT and
        // TRANSPARENT_BLACK_LETTERS.
        switch (tm)
        {
            case DARK:
            case TRANSPARENT_WHITE_LETTERS:
                rootContainer.setBackgroundColor(getResources().getColor(R.color.dark_background));
                break;
            case BLACK:
                rootContainer.setBackgroundColor(Color.BLACK);
                break;
            case LIGHT:
            case TRANSPARENT_BLACK_LETTERS:
                rootContainer.setBackgroundColor(getResources().getColor(R.color.light_background));
                break;
        }
        this.applySwitchTextColor(R.id.clock_switch, tm);
        this.applySwitchTextColor(R.id.show_cover_switch, tm);
        this.applySwitchTextColor(R.id.hide_profile_switch, tm);

        // The name field uses the same theme grouping as the switches; the dark group also gets a
        // white selection highlight.
        switch (tm)
        {
            case DARK:
            case TRANSPARENT_WHITE_LETTERS:
            case BLACK:
                ((EditText) findViewById(R.id.personalise_name_edit)).setTextColor(getResources().getColor(R.color.darktheme_textcolor));
                ((EditText)findViewById(R.id.personalise_name_edit)).setHighlightColor(Color.WHITE);
                break;
            case LIGHT:
            case TRANSPARENT_BLACK_LETTERS:
                ((EditText) findViewById(R.id.personalise_name_edit)).setTextColor(getResources().getColor(R.color.lighttheme_textcolor));
                break;
        }
    }

    /**
     * Sets a switch's text to the dark-theme colour for DARK, TRANSPARENT_WHITE_LETTERS and BLACK,
     * and to the light-theme colour for LIGHT and TRANSPARENT_BLACK_LETTERS.
     */
    private void applySwitchTextColor(int id, ThemeMode tm)
    {
        switch (tm)
        {
            case DARK:
            case TRANSPARENT_WHITE_LETTERS:
            case BLACK:
                ((Switch)findViewById(id)).setTextColor(getResources().getColor(R.color.darktheme_textcolor));
                break;
            case LIGHT:
            case TRANSPARENT_BLACK_LETTERS:
                ((Switch)findViewById(id)).setTextColor(getResources().getColor(R.color.lighttheme_textcolor));
                break;
        }
    }
    /**
     * Closes with the exit transition without touching preferences or files and without setting a
     * result; picked crops stay in the cache.
     */
    public void onCancelClick(View v)
    {
        PersonaliseActivity.this.supportFinishAfterTransition();
    }

    /**
     * Saves the edited header and returns RESULT_OK.
     */
    public void onOkClick(View v)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        // With the clock on, only showclock is written, so a name typed meanwhile is dropped and
        // the stored name stays.
        if (this.clockSwitch.isChecked())
        {
            editor.putBoolean("showclock", true);
            ((TextView) findViewById(R.id.personalise_name)).setText(DateTime.now().toString("HH:mm"));
        }
        else
        {
            editor.putString("name", String.valueOf(nameEdit.getText()));
            editor.putBoolean("showclock", false);
        }
        if (showCoverSwitch.isChecked())
            editor.putBoolean("show_cover",true);
        else
            editor.putBoolean("show_cover",false);
        if (hideProfileSwitch.isChecked())
            editor.putBoolean("hide_profile",true);
        else
            editor.putBoolean("hide_profile",false);

        // apply writes to disk in the background, while readers in this process see the new values
        // at once.
        editor.apply();

        try
        {
            // The cropped cover is copied over the saved cover file, reloaded into the preview
            // and, if a wear app is present, sent on by CoverImageTask.
            if (coverImageUri != null)
            {
                copyFile(new File(coverImageUri.getPath()), new File(getCoverImagePath()));

                Glide.with(this).load(coverImageUri.getPath())
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(coverImage);
                if (WearDataSender.isWearInstalled(this))
                    new CoverImageTask(this, wearHelper.client, coverImageUri.getPath()).execute();

            }
            // The profile image follows the same steps, with the circle crop and ProfileImageTask.
            if (profileImageUri != null)
            {
                copyFile(new File(profileImageUri.getPath()), new File(getProfileImagePath()));

               Glide.with(this).load(profileImageUri.getPath())
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new BitmapTransformation[]{new CircleCropTransformation(this)})
                        .into(profileImage);
                if (WearDataSender.isWearInstalled(this))
                    new ProfileImageTask(this, wearHelper.client, profileImageUri.getPath()).execute();
            }
        } catch (IOException ex)
        {
            // An IOException from the cover copy also skips the profile step.
            ex.printStackTrace();
        }

       // RESULT_OK is sent whether or not the copies succeeded.
       setResult(RESULT_OK, new Intent());

        PersonaliseActivity.this.supportFinishAfterTransition();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Pick results (30, 35) start a crop; crop results (31, 36) store the output Uri and
        // preview it. Other codes are ignored.
        switch (requestCode) {

            case 30:
                if (resultCode == RESULT_OK) {
                    // The cropped cover goes to cover_cropped in the cache directory at a
                    // coverWidth:coverHeight ratio, so it matches the header's shape.
                    Crop cropper = Crop.of(result.getData(), Uri.fromFile(new File(getCacheDir(), "cover_cropped")));
                    cropper.withAspect(coverWidth, coverHeight);
                    cropper.start(PersonaliseActivity.this, 31);
                }
                break;
            case 35:
                if (resultCode == RESULT_OK) {
                    // The profile crop is square, 1:1, written to profile_cropped.
                    Crop cropper = Crop.of(result.getData(), Uri.fromFile(new File(getCacheDir(), "profile_cropped")));
                    cropper.withAspect(1, 1);
                    cropper.start(PersonaliseActivity.this, 36);

                }
                break;
            case 31:
                if (resultCode == RESULT_OK) {
                    // Kept until onOkClick copies it into the saved file.
                    coverImageUri = Crop.getOutput(result);

                    // The time-stamped query makes each load string unique, so Glide does not
                    // reuse a cached result for the same cache file from an earlier crop.
                    Glide.with(this)
                            .load(Crop.getOutput(result) + "?dummy=" + System.currentTimeMillis())
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(coverImage);
                } else if (resultCode == Crop.RESULT_ERROR) {

                    // A crop failure shows the error message; a cancelled crop leaves any earlier
                    // choice in place.
                    Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            case 36:
                if (resultCode == RESULT_OK) {
                    profileImageUri = Crop.getOutput(result);
                    Glide.with(this)
                            .load(Crop.getOutput(result) + "?dummy=" + System.currentTimeMillis())
                            .dontAnimate()
                            .transform(new BitmapTransformation[] { new CircleCropTransformation(this) })
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(profileImage);
                } else if (resultCode == Crop.RESULT_ERROR) {
                    Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }

    /**
     * Fixed names in the app's private file area; the same paths are read in onCreate and
     * overwritten in onOkClick.
     */
    private String getProfileImagePath() {
        return getFileStreamPath("InfinityProfileImage.png").getAbsolutePath();
    }

    private String getCoverImagePath() {
        return getFileStreamPath("InfinityCoverImage.png").getAbsolutePath();
    }

    /**
     * Copies src over dst, since FileOutputStream truncates dst, using one channel transfer from
     * offset 0; both channels are closed in the finally block.
     */
    private static void copyFile(File src, File dst) throws IOException {

        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            outChannel.close();
        }
    }
}
