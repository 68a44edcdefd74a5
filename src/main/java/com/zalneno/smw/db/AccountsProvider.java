/*
 * Serves one SQLite database through a content provider, routing each request URI to one of four
 * tables: accounts, citylist, messages or message_threads. A static UriMatcher turns the URI into
 * a code, and getTableName maps that code to a table. The query, update, delete and insert methods
 * use the same code to add row filters, a sort order or a LIMIT read from path segments. Writes
 * run through the inTransaction hooks of BaseContentProvider on mDb and queue change URIs only
 * when rows were affected. Inserting a message first makes sure its peer has a row in
 * message_threads.
 */
package com.zalneno.smw.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalneno.smw.db.dbtable.DBTableMessageThreads;

/**
 *  The account data base , which is used to store user's accounts informations.
 */
public class AccountsProvider extends BaseContentProvider {
    private static final String TAG = "AccountsProvider";
    /**
     * Shared by every request method; NO_MATCH makes an unknown URI yield -1, which getTableName
     * turns into a null table.
     */
    private static final UriMatcher ACCOUNTS_URIMATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Match codes for the accounts and citylist paths; their values only need to be distinct from
     * one another.
     */
    private static final int PROFILE = 1000;
    private static final int PROFILE_LIST = 1002;
    private static final int PROFILE_ID = 1003;
    private static final int PROFILE_UID = 1004;
    private static final int PROFILE_ACTIVE = 1005;
    private static final int CITYS = 1006;
    private static final int CITYS_QUERY_LIST = 1007;
    private static final int CITYS_SINGLE = 1008;
    private static final int CITYS_SINGLE_BY_CODE = 1009;
    /**
     * Match codes for the messages paths; getTableName routes CODE_DELETE_MESSAGE to
     * message_threads, not messages.
     */
    private static final int CODE_MESSAGES = 9000;
    private static final int CODE_MESSAGE_DISPLAY_LIST = 9001;
    private static final int CODE_MESSAGE_UNREAD_LIST = 9002;
    private static final int CODE_SET_THREAD_ISREAD = 9007;
    private static final int CODE_THREAD_SINGLETHREAD = 9008;
    private static final int CODE_DELETE_MESSAGE = 9009;
    private static final int CODE_SET_THREAD_ISREPLY = 9010;

    /**
     * Match codes for two more message_threads paths; both resolve to that table in getTableName.
     */
    private static final int CODE_THREAD_LIST = 8001;
    private static final int CODE_THREAD_UNREAD_COUNT = 8002;

    static {
        // In UriMatcher a # segment matches only digits, and * matches any single segment.
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "accounts", PROFILE);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "accounts/list", PROFILE_LIST);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "accounts/#", PROFILE_ID);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "accounts/uid/*", PROFILE_UID);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "accounts/active", PROFILE_ACTIVE);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "citylist", CITYS);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "citylist/list", CITYS_QUERY_LIST);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "citylist/code/*", CITYS_SINGLE_BY_CODE);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "citylist/*", CITYS_SINGLE);

        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "messages/thread_key/*", CODE_MESSAGES);
        // The two # segments are the page index and the page size, which createLimitByUri reads at
        // positions 2 and 3.
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "message_threads/list/#/#", CODE_THREAD_LIST);
        // The segments after messages/list are peer, offset and row count; query copies the last
        // two into the LIMIT text unchanged.
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "messages/list/*/#/#", CODE_MESSAGE_DISPLAY_LIST);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "messages/unreadlist/*", CODE_MESSAGE_UNREAD_LIST);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "messages/thread_unread/*", CODE_SET_THREAD_ISREAD);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "messages/thread_reply/*", CODE_SET_THREAD_ISREPLY);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "message_threads/all_thread_unread", CODE_THREAD_UNREAD_COUNT);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "message_threads/singlethread/*", CODE_THREAD_SINGLETHREAD);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "message_threads/jid/*", CODE_DELETE_MESSAGE);
    }

    @Override
    public boolean onCreate() {
        // Does no setup beyond logging; returning true reports a successful start.
        Log.d(TAG, "account provider -- onCreate()");
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * Returns the table behind a URI, or null for a null URI or one the matcher does not
     * recognise; for example, citylist/code/123 gives citylist.
     */
    private String getTableName(Uri uri) {
        String tableName = null;
        if (uri != null) {
            int code = ACCOUNTS_URIMATCHER.match(uri);
            switch (code) {
                case PROFILE:
                case PROFILE_ID:
                case PROFILE_UID:
                case PROFILE_ACTIVE:
                case PROFILE_LIST:
                    tableName = "accounts";
                    break;
                case CITYS:
                case CITYS_QUERY_LIST:
                case CITYS_SINGLE:
                case CITYS_SINGLE_BY_CODE:
                    tableName = "citylist";
                    break;
                case CODE_MESSAGES:
                case CODE_MESSAGE_DISPLAY_LIST:
                case CODE_MESSAGE_UNREAD_LIST:
                case CODE_SET_THREAD_ISREAD:
                case CODE_SET_THREAD_ISREPLY:
                    tableName = "messages";
                    break;
                case CODE_THREAD_LIST:
                case CODE_THREAD_UNREAD_COUNT:
                case CODE_THREAD_SINGLETHREAD:
                case CODE_DELETE_MESSAGE:
                    tableName = "message_threads";
                    break;
                default:
                    break;
            }
        }
        return tableName;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    	if(!checkDBHelperAvailable()){
    		return null;
    	}
    	String limit = null;
        String tableName = getTableName(uri);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tableName);

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        int match = ACCOUNTS_URIMATCHER.match(uri);
        switch (match) {
            case PROFILE_ACTIVE:
                // SQLiteQueryBuilder ANDs this fixed condition with any selection the caller
                // passed.
                queryBuilder.appendWhere("isactive=1");
                break;
            case CITYS_SINGLE:
                // appendWhereEscapeString quotes the name, so a name containing a quote still
                // forms one literal; % or _ in it still act as LIKE wildcards.
                String cityname = uri.getLastPathSegment();
                queryBuilder.appendWhere("city_name LIKE ");
                queryBuilder.appendWhereEscapeString(cityname);
                break;
            case CITYS_SINGLE_BY_CODE:
            	String citycode = uri.getLastPathSegment();
            	// Filters on city_code equal to the last segment, using the same appendWhereClause
            	// and updateArgs pair as every keyed filter below.
            	selection = appendWhereClause(selection, "city_code");
				selectionArgs = updateArgs(selectionArgs, new String[] { citycode });
                break;
            case CITYS_QUERY_LIST:
                // Replaces any sort order from the caller; the LOCALIZED collation orders names by
                // the device locale.
                sortOrder = "city_name_key COLLATE LOCALIZED";
                break;
            case CODE_MESSAGE_DISPLAY_LIST:
                // Segment 2 is the peer; for example, messages/list/abc/0/20 filters on peer abc,
                // newest first, with LIMIT 0,20 (offset 0, 20 rows).
                String peer = uri.getPathSegments().get(2);
                sortOrder = "createTime DESC";
                selection = appendWhereClause(selection, "peer");
                selectionArgs = updateArgs(selectionArgs, new String[]{peer});
                limit = uri.getPathSegments().get(3) + "," + uri.getPathSegments().get(4);
                break;
            case CODE_MESSAGE_UNREAD_LIST:
                peer = uri.getPathSegments().get(2);
                sortOrder = "createTime DESC";
                // Builds peer = '<escaped peer>' AND is_read=0 inside the builder's own WHERE,
                // which is ANDed with any selection from the caller.
                queryBuilder.appendWhere("peer = ");
                queryBuilder.appendWhereEscapeString(peer);
                queryBuilder.appendWhere(" AND is_read=0");
                break;
            case CODE_THREAD_LIST:
            	// Example: message_threads/list/2/20 gives LIMIT 40,20, the third page of 20
            	// threads ordered by the last-message time.
            	sortOrder = "lm_create_time DESC";
            	limit = createLimitByUri(uri, 2, 3);
            	break;
            case CODE_THREAD_SINGLETHREAD:
            	String jid = uri.getLastPathSegment();
            	selection = appendWhereClause(selection, "peer");
				selectionArgs = updateArgs(selectionArgs, new String[] { jid });
            	break;
        }
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null,
                null, sortOrder, limit);
        if (cursor != null) {
            // Registers the request URI so that a change notified on it later tells observers of
            // this cursor to requery.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    private String createLimitByUri(Uri uri, int pageIndexInUri, int pageSizeInUri) {
    	// Reads the page index and size from the given segment positions; Integer.valueOf throws
    	// NumberFormatException for a digit run too large for int.
    	int pageIndex = Integer.valueOf(uri.getPathSegments().get(pageIndexInUri));
        int pageSize = Integer.valueOf(uri.getPathSegments().get(pageSizeInUri));
        return createLimitByPageInfo(pageIndex, pageSize);
	}

    private String createLimitByPageInfo(int pageIndex, int pageSize) {
    	// Converts a zero-based page into SQLite's offset,count form; a page size of zero or less
    	// returns null, which means no LIMIT. Example: page 3 with size 10 gives 30,10.
    	String limit = null;
    	if(pageSize > 0){
    		limit = pageIndex * pageSize + "," + pageSize ;
    	}
    	return limit;
	}

	@Override
    protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        int code = ACCOUNTS_URIMATCHER.match(uri);
        switch (code) {
            case CODE_DELETE_MESSAGE:
				String jid = uri.getLastPathSegment();
				selection = appendWhereClause(selection, "peer");
				selectionArgs = updateArgs(selectionArgs, new String[] { jid });
				break;
        }
        int result = mDb.delete(tableName, selection, selectionArgs);
        // A change URI is queued only when rows were removed, so an empty delete notifies no
        // observer.
        if(result > 0) addNotifyChangeUri(uri);
        return result;
    }

    @Override
    protected int updateInTransaction(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // A null values set returns 0 without touching the database.
        if (values == null) {
        	Log.w(TAG, "Nothing to be updated.");
            return 0;
        }
        int result = 0;
        String tableName = getTableName(uri);
        int match_code = ACCOUNTS_URIMATCHER.match(uri);
        switch (match_code) {
            case PROFILE_ID:
                // On accounts/<number> the update filters on userid equal to the numeric segment,
                // not on the _id column.
                String sid = uri.getLastPathSegment();
                where = appendWhereClause(where, "userid");
				whereArgs = updateArgs(whereArgs, new String[] { sid });
                break;
            case CITYS_SINGLE:
                // On update, citylist/<segment> filters by city_code, whereas query treats the
                // same path as a city name.
                sid = uri.getLastPathSegment();
                where = appendWhereClause(where, "city_code");
				whereArgs = updateArgs(whereArgs, new String[] { sid });
                break;
            case CODE_SET_THREAD_ISREAD:
            	where = appendWhereClause(where, "is_read");
                String Jid = uri.getLastPathSegment();
            	where = appendWhereClause(where, "peer");
				// The arguments follow the order of the two appendWhereClause calls above: 0 binds
				// to is_read and the peer binds to peer, so only that peer's unread messages
				// change.
				whereArgs = updateArgs(whereArgs, new String[] { "0", Jid });
                break;
            case CODE_SET_THREAD_ISREPLY:
                Jid = uri.getLastPathSegment();
                where = appendWhereClause(where, "_id");
                whereArgs = updateArgs(whereArgs, new String[] { Jid });
                break;
        }
        result = mDb.update(tableName, values, where, whereArgs);
        if (result > 0) {
            addNotifyChangeUri(uri);
        }
        return result;
    }

    @Override
    protected Uri insertInTransaction(Uri uri, ContentValues values) {
    	// Null values make insert return null without writing.
    	if (values == null) {
        	Log.w(TAG, "Nothing to be inserted.");
            return null;
        }
    	Uri resultUri = null;
        String tableName = getTableName(uri);
        int code = ACCOUNTS_URIMATCHER.match(uri);
        switch (code) {
        case CODE_MESSAGES:
        	String peer = uri.getLastPathSegment();
        	// The thread row must exist before the message is stored; on failure the null table
        	// name skips the insert and null is returned.
        	if(!createNewMessageThread(peer, values)){
        		tableName = null;
        		Log.w(TAG, "Insert message failed, because message table can not be created.");
        	}
        	break;
        }
        if(!TextUtils.isEmpty(tableName)){
            long id = mDb.insert(tableName, null, values);
            // SQLiteDatabase.insert returns -1 on failure, so only a real row id produces a result
            // URI and a change notification.
            if (id > 0) {
                resultUri = ContentUris.withAppendedId(uri, id);
                addNotifyChangeUri(resultUri);
            }
        }
        return resultUri;
    }

	/**
     * Creates the message thread for the peer if it does not exist yet.
     */
	private synchronized boolean createNewMessageThread(String peer, ContentValues values) {
		
		// The method is synchronized on the provider, so two concurrent first messages for one
		// peer cannot both find no thread and each insert one; an empty peer returns false at
		// once.
		if(TextUtils.isEmpty(peer)){
			Log.w(TAG, "Can not create a new message thread for empty peer.");
	    	return false;
	    }
		// The check runs on mDb, the same handle that insertInTransaction writes with.
		String selection = "(peer=?)" ;
        String[] selectionArgs = { peer };
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("message_threads");
		
		Cursor cursor = null;
		try {
			// A failed query is treated like a failed thread creation, which cancels the message
			// insert.
			cursor = queryBuilder.query(mDb, null, selection, selectionArgs, null, null, null, null);
		} catch (Exception e) {
			Log.w(TAG, "Check if thread exist failed. ");
			return false;
		}

		if(cursor!= null){
			// moveToFirst returns false only when no thread row has this peer; the cursor is
			// closed before any write in either case.
			boolean thread_is_exist = cursor.moveToFirst();
			cursor.close();
			if(!thread_is_exist){
				ContentValues v = new ContentValues();
				v.put("peer", peer);
				v.put("unread_count", 0);
				// Peers with either of these two fixed prefixes get a preset thread name and
				// pinning flag; any other peer takes its thread name from the message's title
				// value, which may be null.
				if(peer.startsWith("88888888")){
					v.put("thread_name", "市民网通知");
					v.put("is_top", 1);
				}else if(peer.startsWith("99999999")){
					v.put("thread_name", "回复我的");
					v.put("is_top", 0);
				}else{
					v.put("thread_name", values.getAsString("title"));
				}
				try {
					// Only a thrown exception returns false; an insert that returns -1 still lets
					// the message be stored.
					long id = mDb.insert("message_threads", null, v);
					if (id > 0) {
						Uri threadUri = ContentUris.withAppendedId(DBTableMessageThreads.URI_TABLE_MESSAGE_THREADS, id);
						addNotifyChangeUri(threadUri);
					}
				} catch (Exception e) {
					Log.w(TAG, "Insert new message thread failed. ");
					return false;
				}
			}
		}
		// Also reached when the query returned a null cursor, in which case no thread is created.
		return true;
	}

	@Override
	protected SQLiteOpenHelper getHelper() {
		// Supplies the helper the base class opens the database from; all four tables share the
		// database from AccountsDBHelper.getInstance.
		return AccountsDBHelper.getInstance(getContext());
	}
    
}
