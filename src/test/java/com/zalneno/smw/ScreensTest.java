/*
 * Covers the about and agreement screens, AppContext's location fix and network observers,
 * MainActivity's back-key handling, and killContext. The NantongGeocoder shadow applies to every
 * test here through @Config. It turns any coordinates into one fixed address, so the location
 * result is predictable.
 */
package com.zalneno.smw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.receiver.NetworkStateReceiver;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.fragment.AgreementFragment;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.RegistFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** About and agreement screens, location, network, activities and back. */
@Config(shadows = ScreensTest.NantongGeocoder.class)
public class ScreensTest extends AppTest {
	/** A geocoder that places every fix in Nantong. */
	@Implements(Geocoder.class)
	public static class NantongGeocoder {
		@Implementation
		protected static boolean isPresent() {
			// Reports a geocoder as present, so code that checks this goes on to call
			// getFromLocation.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, "江苏省南通市崇川区");
			address.setLocality("南通市");
			return List.of(address);
		}
	}

	@Test
	public void aboutShowsVersionAndCallsTheHotline() {
		open("AboutFragment");
		assertEquals("v5.0.12", this.<TextView>view("tv_version").getText().toString());
		// With no city selected, tv_tel shows 0000-12345678. Once selectCity stores a city and the
		// screen is opened again, tv_tel shows that city's hotline.
		assertEquals("0000-12345678", this.<TextView>view("tv_tel").getText().toString());

		selectCity("0513-12345");
		open("AboutFragment");
		assertEquals("0513-12345", this.<TextView>view("tv_tel").getText().toString());
		tapCalls("tv_tel", "0513-12345");
		// The title bar's left button leaves the only screen and finishes the activity.
		tap("btn_topleft");
		assertTrue(main.isFinishing());
	}

	@Test
	public void agreementShowsTheTextOfItsFlag() throws Exception {
		open("RegistFragment");
		// The link opens the registration agreement. Its text arrives later, so waitFor polls
		// until it starts with the agreement's name and a line break.
		tap("tvLink");
		assertTrue(main.currentFragment instanceof AgreementFragment);
		assertEquals("我的南通注册及隐私协议", this.<TextView>view("tv_toptitle").getText().toString());
		waitFor(() -> this.<TextView>view("tv_content").getText().toString().startsWith("我的南通注册及隐私协议\n"));

		// A second AgreementFragment, built with false, shows the other agreement on top of the
		// first.
		main.currentFragment.pushFragment(new AgreementFragment(false));
		idle();
		assertEquals("我的南通实名认证服务协议", this.<TextView>view("tv_toptitle").getText().toString());
		waitFor(() -> this.<TextView>view("tv_content").getText().toString().startsWith("我的南通实名认证服务协议\n"));
		// After recreation, as on a configuration change, the title still names the second
		// agreement, so the flag survives.
		main = controller.recreate().get();
		assertEquals("我的南通实名认证服务协议", this.<TextView>view("tv_toptitle").getText().toString());
		tap("btn_topleft");
		// Two left-button taps pop both agreements and return to RegistFragment.
		tap("btn_topleft");
		assertTrue(main.currentFragment instanceof RegistFragment);
	}

	@Test
	public void locationReachesAppContext() {
		AppContext app = AppContext.appContext;
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(32.0);
		fix.setLongitude(120.9);
		// The shadowed location manager returns this as the last known GPS fix, and the geocoder
		// shadow turns it into the fixed address.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		assertFalse(app.isLocationed);
		app.requestLocation();
		// The asserts follow requestLocation with no looper run, so all fields are filled
		// synchronously here.
		assertTrue(app.isLocationed);
		assertEquals(120.9, app.Longitude, 0);
		assertEquals(32.0, app.Latitude, 0);
		assertEquals("江苏省南通市崇川区", app.address);
		assertEquals("南通市", app.locationCity);
	}

	@Test
	public void networkObserversAreToldUntilUnregistered() {
		AppContext app = AppContext.appContext;
		assertTrue(app.getNetworkAvailable());
		List<Integer> told = new ArrayList<Integer>();
		// NetworkObserver takes one int, so told::add records each state code it is given.
		NetworkStateReceiver.NetworkObserver observer = told::add;
		app.registerNetworkObserver(observer);
		// getNetworkAvailable turns false at once, but observers hear of the change only when the
		// connectivity broadcast is delivered and the looper runs.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(app.getNetworkAvailable());
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(List.of(NetworkStateReceiver.NETWORK_NONE), told);
		app.unregisterNetworkObserver(observer);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// After unregistering, a second broadcast adds nothing.
		assertEquals(1, told.size());
	}

	@Test
	public void backKeyGoesToTheFragmentFirst() {
		open("AboutFragment");
		final List<Integer> keys = new ArrayList<Integer>();
		BaseFragment about = main.currentFragment;
		// The anonymous fragment is never attached and consumes every key by returning true from
		// onkeyDown.
		main.currentFragment = new BaseFragment() {
			protected void findView() {
			}

			protected void setListener() {
			}

			public String getUmsAgentPageName() {
				return null;
			}

			public boolean onkeyDown(int keyCode, KeyEvent event) {
				keys.add(keyCode);
				return true;
			}
		};
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		// MainActivity passed the back key to the current fragment once. Because the fragment
		// consumed it, the activity stays.
		assertEquals(List.of(KeyEvent.KEYCODE_BACK), keys);
		assertFalse(main.isFinishing());

		// With the real fragment back, the key is not consumed, the last back-stack entry is
		// popped and the activity finishes.
		main.currentFragment = about;
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(main.isFinishing());
	}

	@Test
	public void killContextFinishesEveryActivity() {
		MainActivity gone = open("AboutFragment");
		// This activity is destroyed first. It does not report finishing afterwards, so
		// killContext reaches only activities still alive.
		controller.pause().stop().destroy();
		MainActivity first = open("AboutFragment");
		MainActivity second = open("LoginFragment");
		AppContext.appContext.killContext();
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
		assertFalse(gone.isFinishing());
	}
}
