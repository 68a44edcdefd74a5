/*
 * Base for content providers that wrap every insert, update and delete in one transaction on the
 * helper's writable database. Subclasses do the work in the *InTransaction methods and record the
 * URIs to announce with addNotifyChangeUri. A single lock on the provider serializes all three
 * calls, so the shared mDb and URI set are never used by two writes at once. The helper is fetched
 * lazily from getHelper on the first write.
 */
package com.zalneno.smw.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Runs each insert, update and delete in one transaction on mDb, then notifies the URIs that the
 * work collected with addNotifyChangeUri.
 */
public abstract class BaseContentProvider extends ContentProvider {
	/**
	 * Stays null while getHelper returns null, and writes then return their default without
	 * touching a database.
	 */
	protected SQLiteOpenHelper mOpenHelper;
	/**
	 * Subclasses may rely on this only inside the *InTransaction methods, while the transaction is
	 * open.
	 */
	protected SQLiteDatabase mDb;
	/**
	 * A LinkedHashSet drops repeated URIs and keeps the order they were added, so each URI is
	 * notified once per call.
	 */
	private final Set<Uri> mNotifyChangeUris = new LinkedHashSet<Uri>();

	protected abstract SQLiteOpenHelper getHelper();

	protected abstract Uri insertInTransaction(Uri uri, ContentValues values);

	protected abstract int updateInTransaction(Uri uri, ContentValues values, String where, String[] whereArgs);

	protected abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs);

	protected boolean checkDBHelperAvailable() {
		if (mOpenHelper == null) {
			mOpenHelper = getHelper();
		}
		return mOpenHelper != null;
	}

	protected void addNotifyChangeUri(Uri uri) {
		mNotifyChangeUris.add(uri);
	}

	/** Adds "column=?" to the clause with AND. */
	protected String appendWhereClause(String where, String column) {
		String clause = column + "=?";
		// Parentheses keep an OR in the old clause from binding to the new term: "a=? OR b=?" with
		// "c" gives "(a=? OR b=?) AND c=?".
		return TextUtils.isEmpty(where) ? clause : "(" + where + ") AND " + clause;
	}

	/** The arguments followed by more, in the order that the clauses were appended. */
	protected String[] updateArgs(String[] args, String[] more) {
		// With no earlier arguments the second array is returned itself. Otherwise {"x"} and {"y"}
		// give {"x","y"}, matching the clause order from appendWhereClause.
		if (args == null || args.length == 0) {
			return more;
		}
		String[] all = new String[args.length + more.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(more, 0, all, args.length, more.length);
		return all;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return inTransaction(null, () -> insertInTransaction(uri, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		return inTransaction(0, () -> updateInTransaction(uri, values, where, whereArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return inTransaction(0, () -> deleteInTransaction(uri, selection, selectionArgs));
	}

	private interface Work<T> {
		T run();
	}

	/** Returns none without a helper; notifies only after the work has committed. */
	private synchronized <T> T inTransaction(T none, Work<T> work) {
		if (!checkDBHelperAvailable()) {
			return none;
		}
		// Cleared first, so URIs left by an earlier call that threw are not sent now.
		mNotifyChangeUris.clear();
		mDb = mOpenHelper.getWritableDatabase();
		mDb.beginTransaction();
		T result;
		try {
			result = work.run();
			// If work throws, this is skipped and endTransaction rolls back. The exception then
			// leaves before any notification is sent.
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		for (Uri uri : mNotifyChangeUris) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		mNotifyChangeUris.clear();
		return result;
	}
}
