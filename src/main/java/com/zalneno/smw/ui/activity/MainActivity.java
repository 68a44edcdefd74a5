/*
 * Hosts one screen fragment chosen by class name from an intent extra. It builds the fragment by
 * reflection, places it in the container as a back-stack entry, and finishes the activity when
 * back presses empty that stack.
 */
package com.zalneno.smw.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.ResUtil;

/**
 * The launcher: shows the fragment of ui.fragment named by the extra "fragment" (LoginFragment when
 * none) as the first back-stack entry, and finishes when the back stack empties.
 */
public class MainActivity extends BaseActivity {
	public static final String EXTRA_FRAGMENT = "fragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getResofR(this).getLayout("main_activity"));
		final FragmentManager fm = getSupportFragmentManager();
		// Only on a fresh start; after recreation the fragment manager restores the fragments and
		// back stack itself.
		if (savedInstanceState == null) {
			String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
			name = TextUtils.isEmpty(name) ? "LoginFragment" : name;
			Fragment fragment;
			try {
				// The name must be a simple class name in BaseFragment's package whose class has a
				// public no-argument constructor. For example "LoginFragment" loads that class
				// from the package. Any failure becomes an IllegalArgumentException.
				fragment = (Fragment) Class.forName(BaseFragment.class.getPackage().getName() + "." + name).newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("no screen " + name, e);
			}
			// Putting the first screen on the back stack is what lets the empty-stack check below
			// finish the activity when back pops it.
			fm.beginTransaction().addToBackStack(name)
					.replace(ResUtil.getResofR(this).getId("fragment_container"), fragment, name).commit();
		}
		// Added on every creation, including recreation, since the fragment manager does not
		// restore listeners.
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (fm.getBackStackEntryCount() == 0) {
					finish();
				}
			}
		});
	}
}
