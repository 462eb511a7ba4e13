/*
 * Drives the Next button of the first-run screen. The first tap finishes the activity when no
 * permissions are pending; otherwise it flips to the next page. Each later tap requests the
 * pending permissions with request code 123.
 */
package com.jalvelix.infinity.lean.once;

import android.support.v4.app.ActivityCompat;
import android.view.View;

final class NextClickListener implements View.OnClickListener {
	NextClickListener(FirstTimeRunActivity activity) { this.activity = activity; }
	final FirstTimeRunActivity activity;

	@Override
	public final void onClick(View view) {
		if (activity.hasAdvanced) {
			if (activity.pendingPermissions.length > 0) {
				ActivityCompat.requestPermissions(activity, activity.pendingPermissions, 123);
			}
		}
		else {
			if (activity.pendingPermissions.length > 0) {
				activity.hasAdvanced = true;
				activity.flipper.showNext();
			}
			else {
				activity.finish();
			}
		}
	}
}
