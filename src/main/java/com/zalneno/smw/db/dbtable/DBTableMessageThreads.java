/*
 * Holds the content URI of the message threads table for callers and observers.
 */
package com.zalneno.smw.db.dbtable;

import android.net.Uri;

public class DBTableMessageThreads {
	public static final Uri URI_TABLE_MESSAGE_THREADS = Uri.parse("content://com.zalneno.nantong.database.accounts/message_threads");
}
