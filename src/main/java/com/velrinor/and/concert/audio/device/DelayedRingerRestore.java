package com.velrinor.and.concert.audio.device;

/**
 * Puts back the ringer mode that was changed to normal for the stream-link probe, or while the
 * normal profile was first captured.
 */
class DelayedRingerRestore implements Runnable {
    final VolumeController controller;
    private final int ringerMode;
	
    DelayedRingerRestore(VolumeController controller, int ringerMode) {
        this.controller = controller;
        this.ringerMode = ringerMode;
	}
    @Override
        public void run() {
        	controller.audioManager.setRingerMode(ringerMode);
        }        	
}
