/*
 * Base class for the screen tests. It launches activities through Robolectric controllers and
 * records which threads existed before each test. Afterwards it destroys every launched screen and
 * joins any new thread named Thread-*, failing if one is still alive after five seconds. waitFor
 * polls a condition while draining the main looper, so messages that background threads post to
 * handlers are delivered during the wait.
 */
package com.tallator.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import camerastub.ShadowICameraOperation;

/** Starts screens as the app does, with the camera stand-in, and ends every thread they start. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	protected final Context context = RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> open = new ArrayList<>();
	/**
	 * Snapshot of live threads taken at the start of a test and again after closeScreens, so that
	 * only threads started since then are checked.
	 */
	private Set<Thread> before;

	@Before
	public void resetCamera() {
		ShadowICameraOperation.reset();
		before = new HashSet<>(Thread.getAllStackTraces().keySet());
	}

	@After
	public void closeAll() throws InterruptedException {
		while (!open.isEmpty()) {
			// Pausing, stopping and destroying, in that order, runs onDestroy, where the screens
			// stop their threads.
			open.remove(0).pause().stop().destroy();
		}
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only threads with the default Thread- name prefix are checked; other threads are
			// left alone.
			if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
				thread.join(5000);
				assertFalse(thread + " still runs", thread.isAlive());
			}
		}
	}

	protected <T extends Activity> T launch(Class<T> type) {
		// setup runs create, start and resume, so work done in onResume, such as FileActivity's
		// list, is already finished.
		ActivityController<T> controller = Robolectric.buildActivity(type).setup();
		open.add(controller);
		return controller.get();
	}

	/** Closes every open screen, as leaving them does, and waits for their threads. */
	protected void closeScreens() throws InterruptedException {
		closeAll();
		// A fresh snapshot lets a test launch more screens and have their threads checked on their
		// own.
		before = new HashSet<>(Thread.getAllStackTraces().keySet());
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Drains the main looper on each round; without this, messages from background threads
			// would never reach the handlers.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails after 10 seconds and polls every 20 ms until then.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected void setting(String name, Object value) {
		// Each setting lives in its own preferences file named after its key, the same layout
		// Applications reads.
		android.content.SharedPreferences.Editor edit = context.getSharedPreferences(name, 0).edit();
		if (value instanceof Boolean) {
			edit.putBoolean(name, (Boolean) value);
		} else if (value instanceof Integer) {
			edit.putInt(name, (Integer) value);
		} else {
			edit.putString(name, (String) value);
		}
		edit.commit();
	}
}
