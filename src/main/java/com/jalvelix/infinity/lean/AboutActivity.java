/*
 * Shows the app's about screen: it puts a fixed version string on screen, makes the weather icons
 * credit text respond to link taps, and closes the screen when the toolbar's navigation icon is
 * pressed.
 */
package com.jalvelix.infinity.lean;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.jalvelix.infinity.free.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView tv;
        tv = (TextView) findViewById(R.id.version);
        tv.setText("Version : 2018 - 2.0.2246");

        tv = (TextView) findViewById(R.id.weather_icons_link);
        // LinkMovementMethod makes link spans in this text clickable; without it the links render
        // but ignore taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() closes this activity and returns to the screen beneath it.
                finish();
            }
        });

        // set the elevation for API 21+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(getResources().getDimensionPixelSize(R.dimen.toolbarElevation));
        }
    }

}
