package com.velrinor.and.concert.audio.provider;

/**
 * Plain holder for one profile; an id of -1 marks a profile that is unset or failed to parse.
 */
public class AudioProfile{
	
	public int id;
	public String name;
	public int type;
	public int removable;
	
	// stream volume setting
	public int alarmVolume;
	public int mediaVolume;
	public int ringVolume;
	public int notificationVolume;
	public int systemVolume;
	public boolean voice;
	
	public AudioProfile(){
		id = -1;
	}
	
	/**
	 * Parses the serialize() format, for example "3:Home:100:0:1:1:1:1:1:1". A null input, too few
	 * tokens or a non-number leaves id at -1, and fields read before the failure keep their
	 * values.
	 */
	public AudioProfile(String serializedString) {
		try {
			String[] tokens = serializedString.split(":");
			id = Integer.valueOf(tokens[0]);
			name = tokens[1];
			type = Integer.valueOf(tokens[2]);
			removable = Integer.valueOf(tokens[3]);
			alarmVolume = Integer.valueOf(tokens[4]);
			mediaVolume = Integer.valueOf(tokens[5]);
			ringVolume = Integer.valueOf(tokens[6]);
			notificationVolume = Integer.valueOf(tokens[7]);
			systemVolume = Integer.valueOf(tokens[8]);
			// Any voice value other than 1 reads as false.
			voice = Integer.valueOf(tokens[9]) == 1;
		} catch (Exception e) {
			id = -1;
		}
	}

	public AudioProfile copy(){
		AudioProfile profile = new AudioProfile();
		profile.id = this.id;
		profile.name = this.name;
		profile.type = this.type;
		profile.removable = this.removable;
		profile.alarmVolume = this.alarmVolume;
		profile.mediaVolume = this.mediaVolume;
		profile.ringVolume = this.ringVolume;
		profile.notificationVolume = this.notificationVolume;
		profile.systemVolume = this.systemVolume;
		profile.voice = this.voice;
		return profile;
	}
	
	/**
	 * Fields are joined by ':', so a name containing ':' shifts every later token when parsed
	 * back. A null name is written as "null".
	 */
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		
		sb.append(id).append(":");
		sb.append(name).append(":");
		sb.append(type).append(":");
		sb.append(removable).append(":");
		sb.append(alarmVolume).append(":");
		sb.append(mediaVolume).append(":");
		sb.append(ringVolume).append(":");
		sb.append(notificationVolume).append(":");
		sb.append(systemVolume).append(":");
		sb.append(voice ? 1 : 0);
		
		return sb.toString();
	}
	
	@Override
	public boolean equals(Object o) {
		// A null name throws inside the try and compares as false. Objects that are not an
		// AudioProfile fall back to identity.
		if (o instanceof AudioProfile) {
			AudioProfile previousProfile = (AudioProfile) o;
			try {
				return (id == previousProfile.id)
						&& name.equals(previousProfile.name)
						&& type == previousProfile.type
						&& removable == previousProfile.removable
						&& alarmVolume == previousProfile.alarmVolume 
						&& mediaVolume == previousProfile.mediaVolume
						&& ringVolume == previousProfile.ringVolume
						&& notificationVolume == previousProfile.notificationVolume
						&& systemVolume == previousProfile.systemVolume
						&& voice == previousProfile.voice;
			} catch (Exception e) {
				return false;
			}
		} 
		return super.equals(o);
	}
}
