/*
 * Ignores the result of the combined profile and cover put made by sendProfileAndCoverImages.
 */
package com.jalvelix.infinity.lean.util.wear;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

final class ProfileCoverResultCallback implements ResultCallback {
    @Override public final void onResult(final Result result) {}
}
