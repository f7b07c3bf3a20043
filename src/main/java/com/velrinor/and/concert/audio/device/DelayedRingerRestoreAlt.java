package com.velrinor.and.concert.audio.device;

/**
 * Puts back the ringer mode that was changed while the normal profile was first captured.
 */
class DelayedRingerRestoreAlt implements Runnable {
    final VolumeController controller;
    private final int ringerMode;
	
    DelayedRingerRestoreAlt(VolumeController controller, int ringerMode) {
        this.controller = controller;
        this.ringerMode = ringerMode;
	}
    @Override
        public void run() {
        	controller.audioManager.setRingerMode(ringerMode);
        }        	
}
