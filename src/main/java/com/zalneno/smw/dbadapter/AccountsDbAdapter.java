/*
 * Reads and writes the stored accounts through the content resolver. It keeps at most one row
 * active by clearing the flag on every row before setting it on the saved one.
 */
package com.zalneno.smw.dbadapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalneno.smw.model.UserModel;

/**
 * The stored accounts, through AccountsProvider's accounts URIs.
 */
public class AccountsDbAdapter {
	private static final Uri URI_ACCOUNTS = Uri.parse("content://com.zalneno.nantong.database.accounts/accounts");
	private final ContentResolver resolver;

	private AccountsDbAdapter(Context context) {
		resolver = context.getContentResolver();
	}

	public static AccountsDbAdapter getInstance(Context context) {
		return new AccountsDbAdapter(context);
	}

	/** The active account, or null when none is. */
	public UserModel getActiveAccount() {
		// Only the first row of the cursor is read.
		Cursor cursor = resolver.query(Uri.withAppendedPath(URI_ACCOUNTS, "active"), null, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			return new UserModel(cursor.getString(cursor.getColumnIndexOrThrow("userid")),
					cursor.getString(cursor.getColumnIndexOrThrow("username")),
					cursor.getString(cursor.getColumnIndexOrThrow("access_ticket")));
		} finally {
			cursor.close();
		}
	}

	/** Stores the account with its ticket as the only active one. */
	public void saveActiveAccount(UserModel user) {
		// Clears isactive on every row first, so after the save only the saved row is active. This
		// and the following write are separate provider calls, each in its own transaction.
		ContentValues inactive = new ContentValues();
		inactive.put("isactive", 0);
		resolver.update(URI_ACCOUNTS, inactive, null, null);
		ContentValues values = new ContentValues();
		values.put("userid", user.getmUserid());
		values.put("username", user.getmUsername());
		values.put("access_ticket", user.getmAccessTicket());
		values.put("isactive", 1);
		// Updates the row addressed by the user id. When no row changed, a new row is inserted, so
		// logging in again with the same id reuses its row.
		if (resolver.update(Uri.withAppendedPath(URI_ACCOUNTS, user.getmUserid()), values, null, null) == 0) {
			resolver.insert(URI_ACCOUNTS, values);
		}
	}
}
