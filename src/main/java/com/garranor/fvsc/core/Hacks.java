package com.garranor.fvsc.core;

import android.os.Build;

/** Differences between Android versions that the app works around. */
public final class Hacks {

	private Hacks() {
	}

	/** Before Android 1.6 the speaker is chosen with AudioManager.setRouting. */
	public static boolean needRoutingAPI() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT;
	}
}
