/*
 * Loads one image URL as a bitmap on a background thread and sends it to the watch as the cover
 * image. The context and the client are held weakly, so the task does nothing once either has been
 * collected.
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

public final class CoverImageTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<GoogleApiClient> clientRef;
    private WeakReference<Context> contextRef;
    private final String imageUrl;

    public CoverImageTask(Context context, GoogleApiClient client, String imageUrl) {
        clientRef = new WeakReference<GoogleApiClient>(client);
        contextRef = new WeakReference<Context>(context);
        this.imageUrl = imageUrl;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        return loadCoverImage();
    }

    private Void loadCoverImage() {

        try {
            // Nothing is loaded or sent once the context or the client has been collected.
            if (contextRef.get() == null || clientRef.get() == null) {
                return null;
            }
            // Blocks until Glide delivers a bitmap center-cropped to the size currently stored in
            // WearImageSender; the disk cache is bypassed, so each run reloads the source.
            Bitmap bitmap = Glide.with(contextRef.get())
                    .load(imageUrl).asBitmap().centerCrop().dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(WearImageSender.imageWidth, WearImageSender.imageHeight)
                    .get();

            WearImageSender.sendCoverImage(bitmap, clientRef.get());

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }
}
