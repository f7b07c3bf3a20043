/*
 * Clears VolumeController's shared ignore-changes flag when a delayed RESET_FLAGS message arrives,
 * ending the quiet window opened after each batch of volume writes.
 */
package com.velrinor.and.concert.audio.device;

import android.os.Handler;
import android.os.Message;

class ResetHandler extends Handler {
	final VolumeController controller;
	static final int RESET_FLAGS = 1;	
	
	ResetHandler(VolumeController controller) {
		this.controller = controller;
	}
	
	@Override  
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case RESET_FLAGS:                
            	removeMessages(RESET_FLAGS);
            	VolumeController.setIgnoreChanges(false);
                break;
        }
    }
}
