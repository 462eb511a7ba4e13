/*
 * Takes the result of a background address lookup, delivered through a ResultReceiver, and hands
 * it to the fragment. The returned text is kept in a static field of InfoFragment, so it is shared
 * across fragment instances. When the result code is 0, the text is also saved under
 * "last_location", shown in the location view with the no-location view hidden, and sent on to a
 * wearable when the app's wear helper is present.
 */
package com.jalvelix.infinity.lean.info;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.util.wear.WearDataSender;

@SuppressLint("ParcelCreator")
class InfoFragment$AddressResultReceiver extends ResultReceiver {
    final InfoFragment outerFragment;

    public InfoFragment$AddressResultReceiver(InfoFragment outerFragment, Handler handler) {
        super(handler);
        this.outerFragment = outerFragment;
    }

    /**
     *  Receives data sent from FetchAddressIntentService and updates the fragment's UI.
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Keep the address string or error message sent from the intent service.
        InfoFragment.lastLocationText = resultData.getString("com.jalvelix.infinity.lean.fragment.RESULT_DATA_KEY");

        // Store and show the address if one was found.
        if (resultCode == 0) {
            // A detached fragment still gets the static text, but preferences and views are left
            // untouched.
            if (outerFragment.activity != null) {
                SharedPreferences sharedPrefs =
                        PreferenceManager.getDefaultSharedPreferences(outerFragment.activity);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("last_location", InfoFragment.lastLocationText);
                // apply() saves in the background, so this callback does not wait on disk.
                editor.apply();
                ((TextView) outerFragment.rootView.findViewById(R.id.location)).setText(
                        InfoFragment.lastLocationText);
                outerFragment.rootView.findViewById(R.id.no_location).setVisibility(View.GONE);
                // The cast assumes the hosting activity is Infinity; the null check on wearHelper
                // skips sending when no wear connection exists.
                if (outerFragment.activity != null && WearDataSender.isWearInstalled(outerFragment.activity) && ((Infinity) outerFragment.activity).wearHelper != null)
                    WearDataSender.sendLocation(outerFragment.activity, ((Infinity) outerFragment.activity).wearHelper.client, InfoFragment.lastLocationText);
            }
        }

        // Cleared for every result code and even when detached, so the fragment can start another
        // lookup.
        outerFragment.resultPending = false;
    }

}
