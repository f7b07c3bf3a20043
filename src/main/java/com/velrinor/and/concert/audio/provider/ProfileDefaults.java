package com.velrinor.and.concert.audio.provider;

/**
 * Interface fields are implicitly static and final, but the array elements can still be changed.
 */
public interface ProfileDefaults {
	
	// -1 marks an index without a mode
	public final int[] modes = {
			-1,
			2,
			0,
			1,
			-1,
	};
}
