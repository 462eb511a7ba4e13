package com.jalvelix.infinity.lean.util.wear;

import android.graphics.Bitmap;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;

import org.joda.time.DateTime;

/**
 * Sends profile and cover bitmaps to the wearable as PNG Assets on /infinity/image.
 */
public final class WearImages {

    // Overwritten with the size sent along with /infinity/imagerequest
    public static int imageWidth  = 320;
    /**
     * Static and shared by all image tasks; the defaults of 320 by 200 hold until an image request
     * arrives with a positive width.
     */
    public static int imageHeight = 200;

    /*
        This method will send only the profile image.
     */
    public static void sendProfileImage(Bitmap image, GoogleApiClient googleApiClient) {
        // Convert the Bitmap to an Asset and put it into a PutDataRequest
        Asset asset = toAsset(image);
        // All three senders write the same path, and each put replaces the whole item there, so
        // sending only the profile drops a cover sent earlier.
        PutDataMapRequest dataMap = PutDataMapRequest.create("/infinity/image");
        // Urgent items are delivered right away instead of being batched.
        dataMap.setUrgent();
        dataMap.getDataMap().putAsset("profileImage", asset);
        // The timestamp makes every put differ, so resending the same image still reaches the
        // other side as a change.
        dataMap.getDataMap().putLong("timestamp", DateTime.now().getMillis());
        PutDataRequest request = dataMap.asPutDataRequest();

        Wearable.DataApi.putDataItem(googleApiClient, request)
                .setResultCallback(new ProfileResultCallback());
    }

    /*
        This method will send both images as Asset. If a DataMapItem is given, the request
        is built from it, else a new /infinity/image request is created.
     */
    public static void sendProfileAndCoverImages(Bitmap profileImage, Bitmap coverImage, GoogleApiClient googleApiClient, DataMapItem dataItem) {
        // Convert the Bitmaps to Assets and put them into a PutDataRequest
        Asset profile = toAsset(profileImage);
        Asset cover   = toAsset(coverImage);

        PutDataMapRequest dataMap;
        if(dataItem == null) {
            dataMap = PutDataMapRequest.create("/infinity/image");
        } else {
            // Reusing the request item keeps its URI and existing keys, so the images land on the
            // path the request came from.
            dataMap = PutDataMapRequest.createFromDataMapItem(dataItem);
        }
        dataMap.setUrgent();
        dataMap.getDataMap().putAsset("profileImage", profile);
        dataMap.getDataMap().putAsset("coverImage"  , cover);
        dataMap.getDataMap().putLong("timestamp", DateTime.now().getMillis());
        PutDataRequest request = dataMap.asPutDataRequest();

        Wearable.DataApi.putDataItem(googleApiClient, request)
                .setResultCallback(new ProfileCoverResultCallback());
    }

    public static void sendCoverImage(Bitmap image, GoogleApiClient googleApiClient) {
        // Convert the Bitmap to an Asset and put it into a PutDataRequest
        Asset asset = toAsset(image);
        PutDataMapRequest dataMap = PutDataMapRequest.create("/infinity/image");
        dataMap.setUrgent();
        dataMap.getDataMap().putAsset("coverImage", asset);
        dataMap.getDataMap().putLong("timestamp", DateTime.now().getMillis());
        PutDataRequest request = dataMap.asPutDataRequest();

        Wearable.DataApi.putDataItem(googleApiClient, request)
                .setResultCallback(new CoverResultCallback());
    }

    // Returns null for a null bitmap
    private static Asset toAsset(Bitmap bitmap) {
        Asset response = null;

        if(bitmap != null) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            response = Asset.createFromBytes(byteStream.toByteArray());
        }

        return response;
    }
}
