/*
 * Checks what the application does at start under Robolectric. AppContext is the application and
 * sets its static appContext, the image loader is initialized, and the location client is started.
 * MainActivity opens LoginFragment by default, or the screen named by EXTRA_FRAGMENT. A second
 * test checks that a crash on a worker thread still reaches the default handler installed before
 * startup.
 */
package com.zalneno.smw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.fragment.AboutFragment;
import com.zalneno.smw.ui.fragment.LoginFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the application and the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static final List<Throwable> crashes = new ArrayList<Throwable>();

	/** Stands for the platform's handler, which ends the process; runs before the app starts. */
	@BeforeClass
	public static void recordCrashes() {
		// A handler the app installs itself must pass crashes on to this one for the second test
		// to see them.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
	}

	@Test
	public void appStartsWholeAndOpensTheNamedScreen() {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		assertSame(app, AppContext.appContext);
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(app.mLocationClient.isStarted());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.currentFragment instanceof LoginFragment);
		// The default screen is the only entry on the back stack.
		assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

		Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_FRAGMENT, "AboutFragment");
		MainActivity about = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertTrue(about.currentFragment instanceof AboutFragment);
	}

	@Test
	public void aCrashReachesThePlatformHandler() throws InterruptedException {
		Thread worker = new Thread(() -> {
			// The exception goes uncaught on the worker thread. The handler runs on that thread
			// before it ends, so after join the list already holds the crash.
			throw new IllegalStateException("crash");
		});
		worker.start();
		worker.join();
		assertEquals("crash", crashes.get(0).getMessage());
	}
}
