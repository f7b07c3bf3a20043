/*
 * Plain holder for one profile: id, name, type, six stream volumes and an autoSync flag. serialize
 * and the String constructor are inverses over ten colon-separated fields in a fixed order. copy
 * duplicates every field, and equals compares every field.
 */
package com.velrinor.and.concert.audio.provider;

public class AudioProfile{
	
	public int id;
	public String name;
	public int type;
	
	// stream volume setting
	public int alarmVolume;
	public int musicVolume;
	public int notificationVolume;
	public int ringVolume;
	public int systemVolume;
	public int voiceCallVolume;
	public boolean autoSync;
	
	public AudioProfile(){
		// An id of -1 marks a profile with no stored row. The parsing constructor also sets it on
		// failure.
		id = -1;
	}
	
	public AudioProfile(String serializedString) {
		try {
			// "3:Home:100:5:7:5:5:5:4:1" gives id 3, name Home, type 100, volumes 5, 7, 5, 5, 5
			// and 4, and autoSync true. Fewer than ten tokens or a non-number throws, id becomes
			// -1, and fields parsed before the failure keep their values.
			String[] tokens = serializedString.split(":");
			id = Integer.valueOf(tokens[0]);
			name = tokens[1];
			type = Integer.valueOf(tokens[2]);
			alarmVolume = Integer.valueOf(tokens[3]);
			musicVolume = Integer.valueOf(tokens[4]);
			notificationVolume = Integer.valueOf(tokens[5]);
			ringVolume = Integer.valueOf(tokens[6]);
			systemVolume = Integer.valueOf(tokens[7]);
			voiceCallVolume = Integer.valueOf(tokens[8]);
			// Any autoSync value other than 1 reads as false.
			autoSync = Integer.valueOf(tokens[9]) == 1;
		} catch (Exception e) {
			id = -1;
		}
	}

	public AudioProfile copy(){
		AudioProfile profile = new AudioProfile();
		profile.id = this.id;
		profile.name = this.name;
		profile.type = this.type;
		profile.alarmVolume = this.alarmVolume;
		profile.musicVolume = this.musicVolume;
		profile.notificationVolume = this.notificationVolume;
		profile.ringVolume = this.ringVolume;
		profile.systemVolume = this.systemVolume;
		profile.voiceCallVolume = this.voiceCallVolume;
		profile.autoSync = this.autoSync;
		return profile;
	}
	
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		
		sb.append(id).append(":");
		sb.append(name).append(":");
		sb.append(type).append(":");
		sb.append(alarmVolume).append(":");
		sb.append(musicVolume).append(":");
		sb.append(notificationVolume).append(":");
		sb.append(ringVolume).append(":");
		sb.append(systemVolume).append(":");
		sb.append(voiceCallVolume).append(":");
		// The flag is written as 1 or 0 so the parsing constructor can read it back.
		sb.append(autoSync ? 1 : 0);
		
		return sb.toString();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof AudioProfile) {
			AudioProfile previousProfile = (AudioProfile) o;
			try {
				// A null name on this side throws NullPointerException, which is caught, so the
				// result is false.
				return (id == previousProfile.id)
						&& name.equals(previousProfile.name)
						&& type == previousProfile.type
						&& alarmVolume == previousProfile.alarmVolume
						&& musicVolume == previousProfile.musicVolume 
						&& notificationVolume == previousProfile.notificationVolume
						&& ringVolume == previousProfile.ringVolume
						&& systemVolume == previousProfile.systemVolume
						&& voiceCallVolume == previousProfile.voiceCallVolume
						&& autoSync == previousProfile.autoSync;
			} catch (Exception e) {
				return false;
			}
		} 
		// Any other type falls back to Object.equals.
		return super.equals(o);
	}
}
