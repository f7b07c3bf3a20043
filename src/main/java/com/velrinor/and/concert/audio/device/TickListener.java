package com.velrinor.and.concert.audio.device;

/**
 * Receives the watchdog's periodic ticks.
 */

public interface TickListener{
    
	/**
	 * Called on the watchdog's background thread, not the main thread.
	 */
	void onTick();
	
}
