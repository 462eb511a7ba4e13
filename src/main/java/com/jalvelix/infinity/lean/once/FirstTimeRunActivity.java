/*
 * Shows a first-run welcome page and, when any of calendar, fine location or external storage
 * reads is still ungranted, a second page that asks for them. onCreate works out which of the
 * three are missing and stores them in pendingPermissions. The Next button first moves the flipper
 * to the second page; pressing it again there fires the system request with code 123.
 * onRequestPermissionsResult sets up calendar selection if the calendar read was granted, then
 * closes the activity whatever the outcome. With nothing pending, the first Next press just
 * finishes.
 */
package com.jalvelix.infinity.lean.once;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.util.AppUtils;

public class FirstTimeRunActivity extends AppCompatActivity {

    ViewFlipper flipper;
    /**
     * Permissions still to ask for, in request order, and empty when all three are already
     * granted. It is set once in onCreate and only read afterwards.
     */
    String[] pendingPermissions;
    /**
     * True once the welcome page has been left; from then on Next asks for permissions instead of
     * advancing.
     */
    boolean hasAdvanced;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first_time_run);

        // Loads the Lobster title font from the app's bundled assets.
        Typeface titleFont = Typeface.createFromAsset(getAssets(), "fonts/Lobster.otf");
        ((TextView)this.findViewById(R.id.infinity_launcher_title)).setTypeface(titleFont);

        flipper = (ViewFlipper) findViewById(R.id.viewFlipper);

        TextView welcomeText = (TextView)findViewById(R.id.welcome_text);
        // Makes links in the welcome text respond to taps.
        welcomeText.setMovementMethod(LinkMovementMethod.getInstance());

        boolean calendarGranted = ContextCompat
                .checkSelfPermission(this,
                        Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED;
        boolean locationGranted = ContextCompat
                .checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean storageGranted = ContextCompat
                .checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

        // Only the permissions that are not granted yet get requested
        pendingPermissions = new String[] {};
        // The chain covers each mix of granted and missing permissions. For example, calendar
        // granted with location and storage missing fails the first three tests and reaches the
        // fourth, which yields location then storage. All granted matches no branch and leaves the
        // empty array.
        if (!calendarGranted && !locationGranted && !storageGranted)
            pendingPermissions =
                    new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_CALENDAR,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                    };

        else if (!calendarGranted && !locationGranted)
            pendingPermissions =
                    new String[] {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.READ_CALENDAR };

        else if (!calendarGranted && !storageGranted)
            pendingPermissions =
                    new String[] {Manifest.permission.READ_CALENDAR, Manifest.permission.READ_EXTERNAL_STORAGE};
        else if (calendarGranted && !locationGranted && !storageGranted)
            pendingPermissions =
                    new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE};

        else if (!calendarGranted)
            pendingPermissions = new String[] {Manifest.permission.READ_CALENDAR};
        else if (!locationGranted)
            pendingPermissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
        else if (!storageGranted)
            pendingPermissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE};

        hasAdvanced = false;

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // hasAdvanced is set only when pendingPermissions is non-empty, so here the
                // request is always made; the activity then waits for onRequestPermissionsResult
                // to close it.
                if (hasAdvanced)
                {
                    if (pendingPermissions.length > 0) {
                        ActivityCompat.requestPermissions(FirstTimeRunActivity.this,
                                pendingPermissions,
                                123);
                    }
                }
                else
                {
                    // On the first press, move to the permissions page only if something is
                    // missing; otherwise close straight away.
                    if (pendingPermissions.length > 0) {
                        hasAdvanced = true;
                        flipper.showNext();
                    }
                    else
                        FirstTimeRunActivity.this.finish();
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Other request codes skip the calendar step but still close the activity.
        if (requestCode == 123) {
            // grantResults follows the order of permissions, so the calendar's result is the one
            // at READ_CALENDAR's index. Without it the calendar setup is skipped.
            int calendarIndex = java.util.Arrays.asList(permissions).indexOf(Manifest.permission.READ_CALENDAR);
            if (calendarIndex >= 0 && grantResults[calendarIndex] == PackageManager.PERMISSION_GRANTED) {
                // Calendar selection is set up only after the calendar read has been granted.
                AppUtils.initCalendarSelection(this,true);
            }
        }
        // Closes after any result, a denial included.
        finish();
    }

}
