/*
 * Holds the accounts provider's content authority and the base content URI built from it.
 */
package com.zalneno.smw.db;

import android.net.Uri;

/**
 *  The basicinfo interface
 */
interface DbBasicInfo {
	
	interface Accounts{
		 String AUTHORITY = "com.zalneno.nantong.database.accounts";
	     Uri AUTHORITY_URI = Uri.parse("content://" +AUTHORITY);
	}
	
}
