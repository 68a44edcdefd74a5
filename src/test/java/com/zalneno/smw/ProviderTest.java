/*
 * Tests the app's content provider directly through the application's ContentResolver, with no
 * activity. Rows are inserted into accounts, citylist and messages by URI, then read back through
 * list, lookup and thread URIs, and through the AccountsDbAdapter and CityListDbAdapter readers.
 * The message test also records change notifications and checks how messages roll up into threads
 * with unread counts.
 */
package com.zalneno.smw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.utils.CityListCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** AccountsProvider's URIs through the content resolver. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private static Uri uri(String path) {
		return Uri.parse("content://com.zalneno.nantong.database.accounts/" + path);
	}

	/**
	 * Takes alternating column names and values and stores every value as a string. For example,
	 * values("userid", 1, "isactive", 0) stores "1" and "0". An odd number of arguments throws on
	 * the last name. AppTest.selectCity also uses it.
	 */
	static ContentValues values(Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return values;
	}

	/** The column of every row, in order. */
	private List<String> column(Uri uri, String column) {
		List<String> found = new ArrayList<String>();
		// With a null projection, selection and order, the rows come back in the provider's own
		// order, so the asserts check that order.
		Cursor cursor = resolver.query(uri, null, null, null, null);
		while (cursor.moveToNext()) {
			// getColumnIndexOrThrow fails the test when the column is absent.
			found.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
		}
		cursor.close();
		return found;
	}

	@Test
	public void accounts() {
		resolver.insert(uri("accounts"), values("userid", 1, "username", "a", "isactive", 0));
		resolver.insert(uri("accounts"), values("userid", 2, "username", "b", "isactive", 0));
		// Both accounts were inserted inactive, so there is no active account yet.
		assertNull(AccountsDbAdapter.getInstance(RuntimeEnvironment.getApplication()).getActiveAccount());
		// Exactly one row changes, and afterwards the active account is the one with userid 2 and
		// username b.
		assertEquals(1, resolver.update(uri("accounts/2"), values("isactive", 1), null, null));
		assertEquals(List.of("b"), column(uri("accounts/active"), "username"));
		assertEquals("2", AccountsDbAdapter.getInstance(RuntimeEnvironment.getApplication()).getActiveAccount().getmUserid());
	}

	@Test
	public void cities() {
		resolver.insert(uri("citylist"), values("city_code", "320600", "city_name", "南通", "city_name_key", "nantong", "service_tel", "0513-1"));
		resolver.insert(uri("citylist"), values("city_code", "320200", "city_name", "无锡", "city_name_key", "wuxi"));
		resolver.insert(uri("citylist"), values("city_code", "320100", "city_name", "南京", "city_name_key", "nanjing"));
		// The list comes back neither in insertion order nor in city_code order.
		assertEquals(List.of("南京", "南通", "无锡"), column(uri("citylist/list"), "city_name"));
		// A bare path segment is looked up as a city name.
		assertEquals(List.of("320200"), column(uri("citylist/无锡"), "city_code"));
		assertEquals(List.of("南通"), column(uri("citylist/code/320600"), "city_name"));
		CityListDbAdapter cities = CityListDbAdapter.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("0513-1", cities.searchSingleCityByCode("320600").getServiceTel());
		// An unknown code gives null rather than throwing.
		assertNull(cities.searchSingleCityByCode("999999"));
		assertEquals(1, resolver.update(uri("citylist/320200"), values("service_tel", "0510-1"), null, null));
		assertEquals("0510-1", cities.searchSingleCityByCode("320200").getServiceTel());
		// The cache is reloaded after the update. Its first entry is 南京, the same first city as
		// citylist/list.
		CityListCache.init(RuntimeEnvironment.getApplication());
		assertEquals("南京", CityListCache.cityList.get(0).getCityName());
	}

	private void message(String peer, String title, long time) {
		// The peer goes both in the URI and in the values. createTime sets each message's place in
		// the ordering.
		resolver.insert(uri("messages/thread_key/" + peer), values("peer", peer, "title", title, "createTime", time));
	}

	@Test
	public void messagesAndThreads() {
		final List<Uri> changed = new ArrayList<Uri>();
		// Watches the provider's root URI and its descendants, so every notification is recorded
		// with its exact URI.
		resolver.registerContentObserver(uri(""), true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				changed.add(uri);
			}
		});
		message("88888888", "a", 1);
		message("99999999", "b", 2);
		message("p1", "first", 3);
		message("p1", "second", 4);
		message("p1", "third", 5);
		// Inserting messages also notifies thread URIs, not only message URIs.
		assertTrue(changed.contains(uri("message_threads/3")));
		// Threads come newest first by latest message time: p1 at 5, then 99999999 at 2, then
		// 88888888 at 1. list/1/1 skips one thread and returns one.
		assertEquals(List.of("p1", "99999999", "88888888"), column(uri("message_threads/list/0/10"), "peer"));
		assertEquals(List.of("99999999"), column(uri("message_threads/list/1/1"), "peer"));
		// The two fixed peers get fixed thread names. Another peer's thread is named after the
		// title of its first message and counts all three messages as unread.
		assertEquals(List.of("市民网通知"), column(uri("message_threads/singlethread/88888888"), "thread_name"));
		assertEquals(List.of("回复我的"), column(uri("message_threads/singlethread/99999999"), "thread_name"));
		assertEquals(List.of("first"), column(uri("message_threads/singlethread/p1"), "thread_name"));
		assertEquals(List.of("3"), column(uri("message_threads/singlethread/p1"), "unread_count"));

		// Skipping one and taking one gives the middle of the three messages.
		assertEquals(List.of("second"), column(uri("messages/list/p1/1/1"), "title"));
		// Unread messages are listed newest first.
		assertEquals(List.of("third", "second", "first"), column(uri("messages/unreadlist/p1"), "title"));
		assertEquals(1, resolver.update(uri("messages/thread_reply/4"), values("is_reply", 1), null, null));
		// Only the unread p1 rows the selection matches are marked read. The thread's unread_count
		// follows, dropping from 3 to 2.
		assertEquals(1, resolver.update(uri("messages/thread_unread/p1"), values("is_read", 1), "title=?", new String[] { "first" }));
		assertEquals(List.of("third", "second"), column(uri("messages/unreadlist/p1"), "title"));
		assertEquals(List.of("2"), column(uri("message_threads/singlethread/p1"), "unread_count"));
		assertEquals(2, resolver.update(uri("messages/thread_unread/p1"), values("is_read", 1), null, null));
		// The projection is an SQL aggregate that the provider passes through. The sum is 2
		// because p1 has nothing unread left and each other thread still has one unread message.
		Cursor total = resolver.query(uri("message_threads/all_thread_unread"), new String[] { "SUM(unread_count)" }, null, null, null);
		total.moveToFirst();
		assertEquals(2, total.getInt(0));
		total.close();

		changed.clear();
		// Deleting by peer removes one thread row and notifies only that thread's URI.
		assertEquals(1, resolver.delete(uri("message_threads/jid/p1"), null, null));
		assertEquals(List.of(uri("message_threads/jid/p1")), changed);
		assertEquals(List.of(), column(uri("message_threads/singlethread/p1"), "peer"));
		// An unknown path inserts nothing and gives null rather than throwing.
		assertNull(resolver.insert(uri("nothing"), values("peer", "x")));
	}
}
