/*
 * Opens the last known location in a map app through an ACTION_VIEW geo URI. A tap does nothing
 * while no location has been recorded.
 */
package com.jalvelix.infinity.lean.info;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class MapOpenClickListener implements View.OnClickListener {
	MapOpenClickListener(InfoFragment fragment) { this.fragment = fragment; }
	final InfoFragment fragment;

	@Override
	public final void onClick(View view) {
		if (InfoFragment.lastLocation != null) {
			// For example, latitude 41.38 and longitude 2.17 give "geo:41.38,2.17?z=16".
			String geoUriString = "geo:" + InfoFragment.lastLocation.getLatitude() + "," + InfoFragment.lastLocation.getLongitude();
			// The z=16 query asks the map app for a fixed zoom level.
			Uri geoUri = Uri.parse(geoUriString  + "?z=16");
			Intent intent = new Intent(Intent.ACTION_VIEW, geoUri);
			fragment.activity.startActivity(intent);
		}
	}
}
