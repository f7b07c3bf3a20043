/*
 * The watchdog keeps one background thread for the whole process. start sets the listener, resets
 * the count and queues the first tick. Each tick is handled on that thread, and stop clears the
 * running flag, so the next queued tick is dropped.
 */
package com.velrinor.and.concert.audio.device;

import android.content.Context;
import android.os.Build;
import android.os.HandlerThread;

/**
 * Process-wide singleton that posts a tick every 2 seconds on its own HandlerThread and stops
 * itself once the tick count passes maxTicks.
 */
public class Watchdog {
	static Watchdog instance;
	static Object instanceLock = new Object();

	int tickCount = 0;
	int maxTicks = 8;

	final Context appContext;
	final Object stateLock = new Object();
	boolean running;
	TickListener listener;
	
	final WatchdogHandler handler;
	final HandlerThread thread;

	private Watchdog(Context context) {
		appContext = context.getApplicationContext();
		running = false;
		
		// Create background thread and watchdog handler
		thread = new HandlerThread("RunningState:AudioConcertBackground");
		thread.start();
		handler = new WatchdogHandler(this, thread.getLooper());
	}

	static Watchdog getInstance(Context context) {
		synchronized(instanceLock) {
			if (instance == null) {
				instance = new Watchdog(context);
			}
		}
		return instance;
	}

	void stop() {
		synchronized(stateLock) {
			running = false;
			listener = null;
		}
	}
	
	void start(TickListener listener){
		synchronized(stateLock) {
			running = true;
			
			this.listener = listener;
			
			tickCount = 0;
			// With 8 ticks the listener hears ticks at 0, 2, … 14 seconds. The ninth tick stops
			// the watchdog and clears the listener before it is read. PANTECH devices get 12
			// ticks, which last through 22 seconds.
			if ("PANTECH".equals(Build.MANUFACTURER)) {
				maxTicks = 12;
			} else {
				maxTicks = 8;
			}
			// If a tick is still pending, a restart reuses it rather than starting a second chain
			// that would tick twice as often.
			if (!handler.hasMessages(WatchdogHandler.MSG_RUN_BACKGROUND)) {
				handler.sendEmptyMessage(WatchdogHandler.MSG_RUN_BACKGROUND);
			}
		}
	}
}
