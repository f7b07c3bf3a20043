/*
 * Shared names for the profile store: authority, content URI, database file and version, table,
 * and column names. The provider and the database helper both use these names. columns lists the
 * twelve columns in the order the table is created.
 */
package com.velrinor.and.concert.audio.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract values for Profile Database
 */
public class ProfileContract implements BaseColumns {

	static final String [] columns = new String [] {
		Profile._ID,
		Profile.NAME,
		Profile.TYPE,
		Profile.REMOVABLE,
		Profile.ALARM,
		Profile.MEDIA,
		Profile.RING,
		Profile.NOTIFICATION,
		Profile.SYSTEM,
		Profile.VOICE,
		Profile.RINGER_MODE,
		Profile.ACTION,
	};
	
	static final String AUTHORITY = "com.velrinor.and.concert.audio";

	static final String PROFILES = "profile";

	public static final Uri contentUri = Uri.parse("content://"
			+ AUTHORITY + "/" + PROFILES);
	
	static final String DATABASE_NAME = "profiles.db";
	/**
	 * Raising this makes the helper's onUpgrade run, which drops and rebuilds the table unless the
	 * old version was 1.
	 */
	static final int DATABASE_VERSION = 1;
	
	static final String TABLE = "audio_profile";

    protected static final class Profile {
        /**
         * Column name for the ID column
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String _ID = BaseColumns._ID;
    	
    	public static final String NAME = "name";
    	public static final String TYPE = "type";
    	
    	/**
    	 * Existing databases created the table with this exact column name, so the string must
    	 * stay as written.
    	 */
    	public static final String REMOVABLE = "removabled";
		public static final String ALARM = "alarm";
    	public static final String MEDIA = "media";
    	public static final String RING = "ring";
    	public static final String NOTIFICATION = "notification";
    	public static final String SYSTEM = "system";
    	public static final String VOICE = "voice";
    	public static final String RINGER_MODE = "ringer_mode";
    	public static final String ACTION = "action";
    }
}
