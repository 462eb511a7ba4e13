/*
 * Loads a profile image and a cover image as bitmaps on a background thread and sends both to the
 * watch in one data item. The context and the client are weak references, so nothing happens once
 * either has been collected.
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

public final class ProfileAndCoverTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<GoogleApiClient> clientRef;
    private WeakReference<Context> contextRef;
    private final String profileImageUrl;
    private final String coverImageUrl;
    /**
     * Always null, because the only constructor sets it so; WearImageSender then creates a new
     * item at the image path instead of rewriting an existing one.
     */
    private final DataMapItem dataItem;

    public ProfileAndCoverTask(Context context, GoogleApiClient client, String profileImageUrl, String coverImageUrl) {

        clientRef = new WeakReference<GoogleApiClient>(client);
        contextRef = new WeakReference<Context>(context);
        this.profileImageUrl = profileImageUrl;
        this.coverImageUrl = coverImageUrl;
        dataItem = null;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        return loadAndSendImages();
    }

    private Void loadAndSendImages() {

        try {
            // Nothing is loaded or sent once the context or the client has been collected.
            if (contextRef.get() == null || clientRef.get() == null) {
                return null;
            }
            // The two loads run one after the other and block this thread; both use the size
            // currently held by WearImageSender, only the cover is center-cropped, and the disk
            // cache is skipped for both.
            Bitmap profileBitmap = Glide.with(contextRef.get())
                    .load(profileImageUrl).asBitmap().dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(WearImageSender.imageWidth, WearImageSender.imageHeight)
                    .get();

            Bitmap coverBitmap = Glide.with(contextRef.get())
                    .load(coverImageUrl).asBitmap().centerCrop().dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(WearImageSender.imageWidth, WearImageSender.imageHeight)
                    .get();

            WearImageSender
                    .sendProfileAndCover(profileBitmap, coverBitmap, clientRef.get(), dataItem);

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }
}
