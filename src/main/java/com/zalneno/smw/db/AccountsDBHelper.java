/*
 * Creates the SQLite schema for accounts, the city list, messages and message threads, behind one
 * helper per application. Two triggers keep each thread's unread count and last-message time in
 * step with inserts and read-flag changes on messages. Because of them, writers only touch the
 * messages table, and a thread row must exist before its messages arrive.
 */
package com.zalneno.smw.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind AccountsProvider. A thread's unread_count and lm_create_time follow its
 * messages through the triggers below, since the provider creates each thread at zero.
 */
public class AccountsDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "accounts.db";
	/**
	 * SQLiteOpenHelper runs onCreate when the file is new, and onUpgrade when this number is
	 * higher than the one stored in the file.
	 */
	private static final int DB_VERSION = 1;
	private static AccountsDBHelper instance;
	private final Context context;

	private AccountsDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/** One helper for the application; a new application (as in a new test) gets a new one. */
	public static synchronized AccountsDBHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Compares by identity, so any other application context replaces the cached helper.
		if (instance == null || instance.context != app) {
			instance = new AccountsDBHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, username TEXT,"
				+ " access_ticket TEXT, isactive INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE citylist (_id INTEGER PRIMARY KEY AUTOINCREMENT, city_code TEXT, city_name TEXT,"
				+ " city_name_key TEXT, service_tel TEXT)");
		db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, peer TEXT, title TEXT,"
				+ " content TEXT, createTime INTEGER, is_read INTEGER DEFAULT 0, is_reply INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE message_threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, peer TEXT UNIQUE,"
				+ " thread_name TEXT, unread_count INTEGER DEFAULT 0, is_top INTEGER DEFAULT 0, lm_create_time INTEGER)");
		// (new.is_read = 0) is 1 or 0 in SQLite, so an unread message adds 1 and a read one adds
		// 0. lm_create_time takes the new message's createTime whatever order messages come in.
		// With no thread for the peer the UPDATE changes nothing; peer UNIQUE means at most one
		// thread changes.
		db.execSQL("CREATE TRIGGER message_added AFTER INSERT ON messages BEGIN UPDATE message_threads"
				+ " SET unread_count = unread_count + (new.is_read = 0), lm_create_time = new.createTime"
				+ " WHERE peer = new.peer; END");
		// Fires only on the step from 0 to non-zero, so moving is_read from 1 to 2 leaves the
		// count alone.
		db.execSQL("CREATE TRIGGER message_read AFTER UPDATE OF is_read ON messages"
				+ " WHEN old.is_read = 0 AND new.is_read != 0 BEGIN UPDATE message_threads"
				+ " SET unread_count = unread_count - 1 WHERE peer = new.peer; END");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only schema so far: nothing to upgrade from.
	}
}
