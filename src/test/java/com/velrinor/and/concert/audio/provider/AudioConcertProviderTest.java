/*
 * Drives the profile ContentProvider through the app's ContentResolver. It covers the two seeded
 * rows, insert, update and delete on a single-row URI, the MIME types, and the exceptions for
 * writes to the wrong kind of URI. A last test sends a profile through AudioProfileBackup and a
 * Parcel and back. nameOf reads one row's name and returns null once the row is gone.
 */
package com.velrinor.and.concert.audio.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioConcertProviderTest {

	private static String nameOf(ContentResolver resolver, Uri uri) {
		Cursor c = resolver.query(uri, new String[] {ProfileContract.Profile.NAME}, null, null, null);
		try {
			// moveToFirst is false on an empty cursor, which is how a deleted row shows up.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Test
	public void insertsQueriesUpdatesAndDeletesProfiles() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Sorted by _ID, the seeded rows come back in id order, so the last one is the Bluetooth
		// row, and its column 11 holds the ACL-connected action.
		Cursor seeded = resolver.query(ProfileContract.contentUri, ProfileContract.columns, null, null, ProfileContract.Profile._ID);
		assertEquals(2, seeded.getCount());
		seeded.moveToLast();
		assertEquals("Bluetooth", seeded.getString(1));
		assertEquals(BluetoothDevice.ACTION_ACL_CONNECTED, seeded.getString(11));
		seeded.close();

		ContentValues values = new ContentValues();
		values.put(ProfileContract.Profile.NAME, "Car");
		values.put(ProfileContract.Profile.ALARM, 4);
		Uri row = resolver.insert(ProfileContract.contentUri, values);
		// The first insert after the two seeded rows gets id 3.
		assertEquals(3, ContentUris.parseId(row));
		assertEquals("Car", nameOf(resolver, row));

		values.put(ProfileContract.Profile.NAME, "Office");
		assertEquals(1, resolver.update(row, values, null, null));
		assertEquals("Office", nameOf(resolver, row));

		// The where clause is added to the id match: the row is now named Office, so Car matches
		// nothing and 0 rows go, while with no clause the row is deleted.
		assertEquals(0, resolver.delete(row, ProfileContract.Profile.NAME + "=?", new String[] {"Car"}));
		assertEquals(1, resolver.delete(row, null, null));
		assertEquals(null, nameOf(resolver, row));

		assertEquals("vnd.velrinor.cursor.dir/vnd.ac.profile", resolver.getType(ProfileContract.contentUri));
		assertEquals("vnd.velrinor.cursor.item/vnd.ac.profile", resolver.getType(row));
	}

	@Test
	public void refusesWritesOutsideItsUris() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Same authority but a path the provider does not know.
		Uri unknown = Uri.parse("content://" + ProfileContract.AUTHORITY + "/other");
		try {
			// Insert accepts only the table URI, so a row URI raises IllegalArgumentException,
			// while update on the table URI raises UnsupportedOperationException instead.
			resolver.insert(ContentUris.withAppendedId(ProfileContract.contentUri, 1), new ContentValues());
			fail("insert on a row");
		} catch (IllegalArgumentException expected) {
		}
		try {
			resolver.update(ProfileContract.contentUri, new ContentValues(), null, null);
			fail("update on the table");
		} catch (UnsupportedOperationException expected) {
		}
		try {
			resolver.delete(unknown, null, null);
			fail("delete elsewhere");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void profileSurvivesAParcelRoundTrip() {
		// Ten colon-separated fields; the one holding 2 is read as music, and the final 0 clears
		// autoSync.
		AudioProfile profile = new AudioProfile("1:Headset:4:1:2:3:4:5:6:0");
		Parcel parcel = Parcel.obtain();
		new AudioProfileBackup(profile).writeToParcel(parcel, 0);
		// Rewinds the parcel so the creator reads from the start of what was written.
		parcel.setDataPosition(0);
		AudioProfile restored = AudioProfileBackup.CREATOR.createFromParcel(parcel).profile;
		parcel.recycle();
		assertTrue(profile.equals(restored));
		assertEquals(2, restored.musicVolume);
		assertFalse(restored.autoSync);

		// A stored form with too few fields gives no profile.
		assertEquals(-1, new AudioProfile("1:Headset:4").id);
	}
}
