/*
 * Fetches the profile and cover pictures as bitmaps on a background thread, sized to
 * WearImages.imageWidth by imageHeight with Glide's disk cache turned off. It then passes both
 * bitmaps to WearImages.sendProfileAndCoverImages, which stores them as PNG assets in an urgent
 * data item. The context and client are held only weakly, so the task does not keep them alive.
 */
package com.jalvelix.infinity.lean.util.wear;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMapItem;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

public final class ProfileCoverImageTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<GoogleApiClient> clientRef;
    private WeakReference<Context> contextRef;
    private final String profileUrl;
    private final String coverUrl;
    private final DataMapItem dataItem;

    public ProfileCoverImageTask(Context context, GoogleApiClient client, String profileUrl, String coverUrl) {
        this.clientRef = new WeakReference<>(client);
        this.contextRef = new WeakReference<>(context);
        this.profileUrl = profileUrl;
        this.coverUrl = coverUrl;
        // A null item makes sendProfileAndCoverImages create a new /infinity/image request instead
        // of building one from an existing data item.
        this.dataItem = null;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return loadAndSendImages();
    }

    private Void loadAndSendImages() {

        Bitmap profileImage;
        Bitmap coverImage;

        // The image size comes from the /infinity/imagerequest width and height params
        try {
            // Nothing is loaded or sent once the context or the client has been collected.
            if (this.contextRef.get() == null || this.clientRef.get() == null) {
                return null;
            }
            // The get() call blocks until the image is decoded, which is why this runs in
            // doInBackground. The cover is center-cropped to fill the box, while the profile is
            // not.
            profileImage  = Glide.with(this.contextRef.get()).load(this.profileUrl).asBitmap().dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).into(WearImages.imageWidth, WearImages.imageHeight).get();
            coverImage    = Glide.with(this.contextRef.get()).load(this.coverUrl).asBitmap().centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).into(WearImages.imageWidth, WearImages.imageHeight).get();

            WearImages.sendProfileAndCoverImages(profileImage, coverImage, this.clientRef.get(), this.dataItem);

        } catch (InterruptedException e) {
            // If either load is interrupted or fails, the send is skipped and nothing reaches the
            // wearable.
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }
}
