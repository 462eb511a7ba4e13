/*
 * Converts bitmaps to PNG assets and puts them into the data item at /infinity/image for the
 * watch, as a profile image, a cover image or both. The shared imageWidth and imageHeight fields
 * set the size at which the loading tasks fetch bitmaps. WearListenerService can change them when
 * the watch asks for images.
 */
package com.jalvelix.infinity.lean.util.wear;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;

import org.joda.time.DateTime;

public final class WearImageSender {

    /**
     * Static and mutable, so a size set by one image request applies to every later load in the
     * process until it is changed again.
     */
    public static int imageWidth = 320;
    public static int imageHeight = 200;

    public static void sendProfileImage(Bitmap bitmap, GoogleApiClient client) {

        Asset asset = toAsset(bitmap);

        PutDataMapRequest dataMap = PutDataMapRequest.create("/infinity/image");
        dataMap.setUrgent();
        dataMap.getDataMap().putAsset("profileImage", asset);
        // The current time makes each put differ from the previous one, so sending the same image
        // again still changes the item and the watch sees it.
        dataMap.getDataMap().putLong("timestamp", DateTime.now().getMillis());

        PutDataRequest request = dataMap.asPutDataRequest();
        Wearable.DataApi.putDataItem(client, request)
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {

                    @Override
                    public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {

                    }
                });
    }

    /**
     * A null dataItem creates a fresh item at the image path; a given item is rewritten at its own
     * path, and its other keys are kept.
     */
    public static void sendProfileAndCover(Bitmap profile, Bitmap cover, GoogleApiClient client, DataMapItem dataItem) {

        Asset profileAsset = toAsset(profile);
        Asset coverAsset = toAsset(cover);

        PutDataMapRequest dataMap;
        if(dataItem == null) {
            dataMap = PutDataMapRequest.create("/infinity/image");
        }
        else {
            dataMap = PutDataMapRequest.createFromDataMapItem(dataItem);
        }
        dataMap.setUrgent();
        dataMap.getDataMap().putAsset("profileImage", profileAsset);
        dataMap.getDataMap().putAsset("coverImage", coverAsset);
        dataMap.getDataMap().putLong("timestamp", DateTime.now().getMillis());

        PutDataRequest request = dataMap.asPutDataRequest();
        Wearable.DataApi.putDataItem(client, request)
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {

                    @Override
                    public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {

                    }
                });
    }

    public static void sendCoverImage(Bitmap bitmap, GoogleApiClient client) {

        Asset asset = toAsset(bitmap);

        // A map built by create holds only the keys added here, so this put carries the cover and
        // the timestamp but no profile image.
        PutDataMapRequest dataMap = PutDataMapRequest.create("/infinity/image");
        dataMap.setUrgent();
        dataMap.getDataMap().putAsset("coverImage", asset);
        dataMap.getDataMap().putLong("timestamp", DateTime.now().getMillis());

        PutDataRequest request = dataMap.asPutDataRequest();
        Wearable.DataApi.putDataItem(client, request)
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {

                    @Override
                    public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {

                    }
                });
    }

    /**
     * Returns null for a null bitmap; otherwise it encodes the bitmap losslessly as PNG, where the
     * quality argument of 100 has no effect.
     */
    private static Asset toAsset(Bitmap bitmap) {

        Asset asset = null;

        if(bitmap != null) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            asset = Asset.createFromBytes(byteStream.toByteArray());
        }

        return asset;
    }
}
