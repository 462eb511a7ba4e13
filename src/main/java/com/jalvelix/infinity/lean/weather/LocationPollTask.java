package com.jalvelix.infinity.lean.weather;

import android.os.Handler;

import com.jalvelix.infinity.lean.info.InfoFragment;

import java.lang.ref.WeakReference;

/**
 * Posted from the main thread. Once InfoFragment.lastLocation is set, it starts a fetch. Until
 * then it reposts itself every 3000 ms, with no retry limit.
 */
public final class LocationPollTask implements Runnable {
    private final WeakReference<WeatherFragment> fragmentRef;


    public LocationPollTask(WeatherFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public final void run() {
        if (InfoFragment.lastLocation != null) {
            final WeatherFetchTask task = new WeatherFetchTask(fragmentRef.get());
            task.execute(InfoFragment.lastLocation.getLatitude(), InfoFragment.lastLocation.getLongitude());
        } else {
            // new Handler() binds to the current thread's Looper, so repeats stay on the same
            // thread.
            final Handler handler = new Handler();
            handler.postDelayed(this, 3000);
        }
    }
}
