/*
 * Exposes the profile table through content URIs. Code 1 is the whole table and code 2 is one row,
 * whose id is path segment 1. Every operation takes its database from ProfileDbHelper. Deletes,
 * inserts and updates notify observers of the URI they touched, and query registers its cursor for
 * those notifications.
 */
package com.velrinor.and.concert.audio.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Content provider for audio profiles.
 */
public class AudioConcertProvider extends ContentProvider {

	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(ProfileContract.AUTHORITY, ProfileContract.PROFILES,
				1);
		uriMatcher.addURI(ProfileContract.AUTHORITY, ProfileContract.PROFILES
				+ "/#", 2);
	}

	private ProfileDbHelper dbHelper;


	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		int delCount = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case 1:
			delCount = db.delete(ProfileContract.TABLE, where, selectionArgs);
			break;

		case 2:
			// The caller's where clause is ANDed in parentheses, so it can only narrow the row.
			// For example, id 7 with name='x' becomes "_id=7 AND (name='x')".
			long rowId = Long.parseLong(uri.getPathSegments().get(1));
			delCount = db.delete(ProfileContract.TABLE,
					ProfileContract.Profile._ID + "=" + rowId
					+ (!TextUtils.isEmpty(where) ? " AND ("
							+ where + ")" : ""), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + uri);
		}
		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return delCount;
	}

	@Override
	public String getType(Uri uri) {
		String ret;
		switch (uriMatcher.match(uri)) {
		case 1:
			ret = "vnd.velrinor.cursor.dir/vnd.ac.profile";
			break;

		case 2:
			ret = "vnd.velrinor.cursor.item/vnd.ac.profile";
			break;

		default:
			throw new IllegalArgumentException("Unknown URL");
		}
		return ret;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri insertUri;

		switch (uriMatcher.match(uri)) {
		case 1:
			// Only the table URI accepts inserts. Observers are notified on the new row's URI, not
			// the table URI.
			insertUri = dbHelper.insertProfile(values);
			break;

		default:
			throw new IllegalArgumentException("Cannot insert into URL: " + uri);
		}
		getContext().getContentResolver().notifyChange(insertUri, null);
		return insertUri;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new ProfileDbHelper(getContext());
		return dbHelper != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String where,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case 1:
			queryBuilder.setTables(ProfileContract.TABLE);
			break;

		case 2:
			queryBuilder.setTables(ProfileContract.TABLE);
			// SQLiteQueryBuilder ANDs this id clause with the caller's where argument.
			queryBuilder.appendWhere(ProfileContract.Profile._ID + "=");
			queryBuilder.appendWhere(uri.getPathSegments().get(1));
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor c = queryBuilder.query(db, projection, where, selectionArgs,
				null, null, sortOrder);
		if (c != null) {
			// Register Cursor to observe for events
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] selectionArgs) {

		int updateCount = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		// Only single-row URIs can be updated. The caller's where clause and selectionArgs are
		// ignored, and the table URI throws.
		case 2:
			long rowId = Long.parseLong(uri.getPathSegments().get(1));
			updateCount = db.update(ProfileContract.TABLE, values,
					ProfileContract.Profile._ID + "=" + rowId, null);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		default:
			throw new UnsupportedOperationException("Cannot update URL: " + uri);
		}

		return updateCount;
	}

}
