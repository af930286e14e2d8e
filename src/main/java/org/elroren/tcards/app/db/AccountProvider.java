/*
 * Exposes the Account table through a content URI with query and insert on the whole table; the
 * database helper and authority come from BaseProvider.
 */
package org.elroren.tcards.app.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 登录过的账号: the Account table (_id, accountname) of BaseProvider's database.
 */
public class AccountProvider extends BaseProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/account");

	private static final String TABLE = "Account";

	@Override
	public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Queries the whole table with the caller's selection; a null sortOrder falls back to
		// BaseConstants.DEFAULT_SORT_ORDER.
		return mOpenHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
				null, null, sortOrder == null ? BaseConstants.DEFAULT_SORT_ORDER : sortOrder);
	}

	@Override
	public Uri insert(Uri url, ContentValues values) {
		long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure, and that value then becomes the last
		// segment of the returned URI.
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}
}
