package com.jalvelix.infinity.lean.info;

import android.os.Bundle;

/**
 * Replays onConnected for a fragment not yet added.
 */
final class ConnectedRunnable implements Runnable {
	ConnectedRunnable(InfoFragment fragment, Bundle bundle) {
		this.fragment = fragment;
		this.bundle = bundle;
	}

	final Bundle bundle;
	final InfoFragment fragment;

	@Override
	public final void run() {
		fragment.onConnected(bundle);
	}
}
