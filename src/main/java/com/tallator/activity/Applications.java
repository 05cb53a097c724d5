/*
 * Keeps two process-wide flags in static fields so any class can read them without a Context, and
 * reloads them from SharedPreferences each time the process starts.
 */
package com.tallator.activity;

import android.app.Application;
import android.content.Context;

/**
 * Holds the two save-folder flags that FileAdapter sets, restored from its settings at start.
 */
public class Applications extends Application {
	/** True until a folder is chosen on the folder screen. */
	public static boolean isSetDefaultPath = true;
	/** True once a folder is chosen: photos and videos then go into CurName. */
	public static boolean isSetSavePath = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Each flag sits in its own preferences file named after its key. The defaults match the
		// field initializers, so a first run keeps true and false.
		isSetDefaultPath = getSharedPreferences("IsSetDefaultPath", Context.MODE_PRIVATE)
				.getBoolean("IsSetDefaultPath", true);
		isSetSavePath = getSharedPreferences("IsSetSavePath", Context.MODE_PRIVATE)
				.getBoolean("IsSetSavePath", false);
	}
}
