/*
 * Ignores the result of the profile-only data item put made by WearImages.sendProfileImage.
 */
package com.jalvelix.infinity.lean.util.wear;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

final class ProfileResultCallback implements ResultCallback {
    @Override public final void onResult(final Result result) {}
}
