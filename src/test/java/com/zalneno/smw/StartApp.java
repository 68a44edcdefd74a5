/*
 * Runs the app under Robolectric as a manual tool, not a check. It starts AppServer and opens
 * MainActivity on the screen given by the screen system property. It then prints the current
 * fragment's class name and walks the window's view tree, printing every visible text view.
 */
package com.zalneno.smw;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.smw.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

/**
 * Not a test: starts the app as the README says (mvn -B test -Dtest=StartApp -Dscreen=NAME) with the
 * server replacement, opens the screen NAME (LoginFragment when none) and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppServer.start(18360);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra(MainActivity.EXTRA_FRAGMENT, System.getProperty("screen"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		System.out.println("== " + main.currentFragment.getClass().getSimpleName());
		print(main.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Buttons and edit texts are TextViews, so they print too. A hint is added in brackets
			// only when set, which shows the prompts of empty fields.
			System.out.println(view.getClass().getSimpleName() + ": " + text.getText()
					+ (text.getHint() == null ? "" : " [" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
