package com.velrinor.and.concert.audio.device;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class WatchdogHandler extends Handler {

	final static int MSG_RUN_BACKGROUND = 1;
	
	final Watchdog watchdog;

	public WatchdogHandler(Watchdog watchdog, Looper looper) {
		super(looper);
		this.watchdog = watchdog;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case MSG_RUN_BACKGROUND:
			// A stopped watchdog drops the message without reposting, which ends the tick chain.
			// The count and the listener are read under the lock that start and stop take.
			TickListener listener;
			synchronized (watchdog.stateLock) {
				if (!watchdog.running) {
					break;
				}

				watchdog.tickCount++;
				// With a limit of 8, counts 1 to 8 reach the listener; count 9 stops and clears the
				// listener, so there is no ninth call.
				if (watchdog.tickCount > watchdog.maxTicks) {
					watchdog.stop();
				}
				listener = watchdog.listener;
			}
			// Clearing queued ticks before reposting keeps exactly one pending tick.
			removeMessages(MSG_RUN_BACKGROUND);
			sendMessageDelayed(obtainMessage(MSG_RUN_BACKGROUND), 2000);
			
			// Notify the listener of this tick
			if(listener != null){
				listener.onTick();
			}
			break;
		}
	}
}
