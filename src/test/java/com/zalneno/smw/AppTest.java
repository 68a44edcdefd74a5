/*
 * Base class for the screen tests. It starts the local AppServer on port 18360 when a test needs
 * one, and opens MainActivity on the screen named by EXTRA_FRAGMENT through Robolectric. Views are
 * found by resource name, then typed into or tapped. The server answers on other threads, so
 * helpers either run the main looper until a toast or screen change appears, or join the UserProxy
 * threads after the user has left. Higher-level helpers combine these into the register-then-login
 * path and into storing a selected city.
 */
package com.zalneno.smw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.fragment.CaptchaFragment;
import com.zalneno.smw.ui.fragment.LoginFragment;
import com.zalneno.smw.utils.SpUtils;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** What the screen tests share: the server replacement, MainActivity on a screen, typing and taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Replaced by every open. The controller is kept alongside so a test can recreate the same
	 * activity.
	 */
	protected MainActivity main;
	protected ActivityController<MainActivity> controller;

	protected static AppServer server() throws Exception {
		return AppServer.start(18360);
	}

	protected MainActivity open(String screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra(MainActivity.EXTRA_FRAGMENT, screen);
		controller = Robolectric.buildActivity(MainActivity.class, intent);
		// setup runs create, start, resume and visible, so the named fragment is already shown
		// when this returns.
		return main = controller.setup().get();
	}

	protected <T extends android.view.View> T view(String id) {
		// The id is resolved by name in the app's package. A misspelled name gives id 0, so the
		// test fails where the view is used.
		return main.findViewById(main.getResources().getIdentifier(id, "id", main.getPackageName()));
	}

	protected void type(String id, String text) {
		// setText still fires the field's text watchers. PasswordTest relies on this when it
		// checks that the button becomes clickable.
		this.<TextView>view(id).setText(text);
	}

	protected void tap(String id) {
		view(id).performClick();
		// Runs the work the click posted to the main looper, such as fragment transactions, before
		// returning.
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as the server's answers come in. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times with 10 ms sleeps, about five seconds in all, running main-looper
		// tasks between polls. The assert below reports timed out if the condition never held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Taps, leaves the screen with the back key, then lets the server's answers come and be handled. */
	protected void tapAndLeave(String id) throws InterruptedException {
		view(id).performClick();
		// Back is pressed straight after the click, with no looper run between them, so the answer
		// can only arrive after the user has left.
		main.onBackPressed();
		// Joins every live thread named UserProxy and then runs the looper so their posted results
		// are handled. It repeats the scan until a pass finds no such thread, so threads started
		// while handling are waited for too.
		for (boolean busy = true; busy; idle()) {
			busy = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if ("UserProxy".equals(thread.getName())) {
					thread.join();
					busy = true;
				}
			}
		}
		assertTrue(main.isFinishing());
	}

	/** Stores a city with this hotline and selects it. */
	protected void selectCity(String serviceTel) {
		// Inserts through the app's provider URI, using ProviderTest.values. The code goes to the
		// same preference file SpUtils reads, and commit writes it synchronously, before the next
		// open.
		main.getContentResolver().insert(Uri.parse("content://com.zalneno.nantong.database.accounts/citylist"),
				ProviderTest.values("city_code", "320600", "service_tel", serviceTel));
		main.getSharedPreferences(SpUtils.SP_NAME, 0).edit().putString("selected_city_code", "320600").commit();
	}

	/** Taps and checks that a call to the number starts. */
	protected void tapCalls(String id, String number) {
		tap(id);
		// Robolectric records started intents. The next one must be ACTION_CALL with the number as
		// a tel: URI.
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number, call.getDataString());
	}

	/** Taps and returns the text of the toast that answers, once it has come. */
	protected String tapForToast(String id) throws InterruptedException {
		// Clearing first makes the returned text come from a toast shown after this tap, not an
		// earlier one.
		ShadowToast.reset();
		tap(id);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** On LoginFragment; returns the toast that answers. */
	protected String logIn(String phone, String password) throws InterruptedException {
		type("et_phone", phone);
		type("et_password", password);
		return tapForToast("btn_login");
	}

	/** Registers the number from RegistFragment with the code that the server sent, then logs in. */
	protected void registerAndLogIn(String phone, String password) throws Exception {
		AppServer server = server();
		open("RegistFragment");
		type("etUsername", phone);
		type("etPassword", password);
		tap("btnRegist");
		// Registration answers asynchronously, so the test waits until the captcha screen is
		// current before typing the code the server recorded for this number.
		waitFor(() -> main.currentFragment instanceof CaptchaFragment);
		type("et_captcha", server.lastCode(phone));
		assertEquals("注册成功", tapForToast("btn_submit"));
		assertTrue(main.currentFragment instanceof LoginFragment);
		assertEquals("登录成功", logIn(phone, password));
	}
}
