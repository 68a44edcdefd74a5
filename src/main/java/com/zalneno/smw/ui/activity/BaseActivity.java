/*
 * Base for the app's activities. Each one sits on AppContext's activity stack for its lifetime,
 * and the current fragment gets the first chance at key presses.
 */
package com.zalneno.smw.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.ui.fragment.BaseFragment;

/**
 * Pushes itself on AppContext's activity stack (and leaves it when destroyed) and hands keys to the
 * current fragment first.
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * When null, keys go straight to the activity.
	 */
	public BaseFragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((AppContext) getApplication()).pushContext(this);
	}

	@Override
	protected void onDestroy() {
		((AppContext) getApplication()).popContext(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A fragment returning true consumes the key, for example to keep back from reaching the
		// activity.
		if (currentFragment != null && currentFragment.onkeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
