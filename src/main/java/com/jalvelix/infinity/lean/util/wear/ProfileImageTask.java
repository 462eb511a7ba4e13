/*
 * Loads one image URL as a bitmap on a background thread and sends it to the watch as the profile
 * image. Weak references to the context and the client turn the task into a no-op once either has
 * been collected.
 */
package com.jalvelix.infinity.lean.util.wear;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

public final class ProfileImageTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<GoogleApiClient> clientRef;
    private WeakReference<Context> contextRef;
    private final String imageUrl;

    public ProfileImageTask(Context context, GoogleApiClient client, String imageUrl) {
        clientRef = new WeakReference<GoogleApiClient>(client);
        contextRef = new WeakReference<Context>(context);
        this.imageUrl = imageUrl;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        return loadAndSendProfileImage();
    }

    private Void loadAndSendProfileImage() {

        try {
            // Nothing is loaded or sent once the context or the client has been collected.
            if (contextRef.get() == null || clientRef.get() == null) {
                return null;
            }
            // Blocks until Glide returns the bitmap at the size held in WearImageSender; unlike
            // the cover loads no center crop is applied, and the disk cache is skipped.
            Bitmap bitmap = Glide.with(contextRef.get())
                    .load(imageUrl).asBitmap().dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(WearImageSender.imageWidth, WearImageSender.imageHeight)
                    .get();

            WearImageSender.sendProfileImage(bitmap, clientRef.get());

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }
}
