/*
 * Opens profiles.db and, when it is first created, builds the audio_profile table and seeds two
 * rows. Their names come from entries 1 and 2 of the profiles string array. insertProfile is the
 * provider's insert path and turns the new row id into an item content URI. onUpgrade keeps
 * version-1 data and rebuilds from any other version.
 */
package com.velrinor.and.concert.audio.provider;

import android.bluetooth.BluetoothDevice;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.velrinor.and.concert.audio.R;

/**
 * Audio profile database helper
 */
class ProfileDbHelper extends SQLiteOpenHelper {
	
	private Context context;
	
	public ProfileDbHelper(Context context) {
		// SQLiteOpenHelper opens the database lazily, so onCreate or onUpgrade runs on the first
		// getWritableDatabase or getReadableDatabase call.
		super(context, ProfileContract.DATABASE_NAME, null,
				ProfileContract.DATABASE_VERSION);
		this.context = context;
	}

	Uri insertProfile(ContentValues values) {
		// ACTION is the null-column hack: with empty values a row is still inserted, with a null
		// action. insert returns -1 on failure, which leads to the SQLException.
		long id = getWritableDatabase().insert(ProfileContract.TABLE,
				ProfileContract.Profile.ACTION, values);
		if (id >= 0)
			return ContentUris.withAppendedId(
					ProfileContract.contentUri, id);
		throw new SQLException("Failed to insert row");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + ProfileContract.TABLE + " ("
				+ ProfileContract.Profile._ID + " INTEGER PRIMARY KEY, "
				+ ProfileContract.Profile.NAME + " TEXT, "
				+ ProfileContract.Profile.TYPE + " INTEGER, "
				+ ProfileContract.Profile.REMOVABLE + " INTEGER, "
				+ ProfileContract.Profile.ALARM + " INTEGER, "
				+ ProfileContract.Profile.MEDIA + " INTEGER, "
				+ ProfileContract.Profile.RING + " INTEGER, "
				+ ProfileContract.Profile.NOTIFICATION + " INTEGER, "
				+ ProfileContract.Profile.SYSTEM + " INTEGER, "
				+ ProfileContract.Profile.VOICE + " INTEGER, "
				+ ProfileContract.Profile.RINGER_MODE + " INTEGER, "
				+ ProfileContract.Profile.ACTION + " TEXT);");
				// profile table
				
		String[] profiles = context.getResources().getStringArray(R.array.profiles);
		String insertCMD = "INSERT INTO " + ProfileContract.TABLE
				+ " ("
				+ ProfileContract.Profile.NAME + ", "
				+ ProfileContract.Profile.TYPE + ", "
				+ ProfileContract.Profile.REMOVABLE + ", "
				+ ProfileContract.Profile.ALARM + ", "
				+ ProfileContract.Profile.MEDIA + ", "
				+ ProfileContract.Profile.RING + ", "
				+ ProfileContract.Profile.NOTIFICATION + ", "
				+ ProfileContract.Profile.SYSTEM + ", "
				+ ProfileContract.Profile.VOICE + ", "
				+ ProfileContract.Profile.RINGER_MODE + ", "
				+ ProfileContract.Profile.ACTION + ") VALUES ";
		
		// Values follow the column list: name, type 100, removable 0, alarm through voice 1 each,
		// ringer_mode 2, and the headset-plug action. The second row below uses 2 for each volume
		// and the Bluetooth ACL-connected action.
		insertCMD = insertCMD
				+ "('" + profiles[1] + "', 100, 0, 1, 1, 1, 1, 1, 1, 2, '"
						+ Intent.ACTION_HEADSET_PLUG + "'" + ");";
		db.execSQL(insertCMD);
		insertCMD = "INSERT INTO " + ProfileContract.TABLE
				+ " ("
				+ ProfileContract.Profile.NAME + ", "
				+ ProfileContract.Profile.TYPE + ", "
				+ ProfileContract.Profile.REMOVABLE + ", "
				+ ProfileContract.Profile.ALARM + ", "
				+ ProfileContract.Profile.MEDIA + ", "
				+ ProfileContract.Profile.RING + ", "
				+ ProfileContract.Profile.NOTIFICATION + ", "
				+ ProfileContract.Profile.SYSTEM + ", "
				+ ProfileContract.Profile.VOICE + ", "
				+ ProfileContract.Profile.RINGER_MODE + ", "
				+ ProfileContract.Profile.ACTION + ") VALUES ";
		insertCMD = insertCMD
				+ "('" + profiles[2] + "', 100, 0, 2, 2, 2, 2, 2, 2, 2, '"
						+ BluetoothDevice.ACTION_ACL_CONNECTED + "'" + ");";
		db.execSQL(insertCMD);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The switch has no effect. The if below decides: from version 1 nothing changes, and from
		// any other version the table is dropped and recreated, losing its rows.
		switch (oldVersion) {
		case 1:
			break;
		}
		if (oldVersion != 1) {
			db.execSQL("DROP TABLE IF EXISTS " + ProfileContract.TABLE);
			onCreate(db);
		}
	}

}
