/*
 * The service owns one WidgetRefreshReceiver for its whole life: registered in onCreate and
 * removed in onDestroy. Every start and every broadcast ends in the provider singleton's
 * refreshWidget.
 */
package com.velrinor.and.concert.audio.widget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;

/**
 * Keeps the widgets' bars in step with the streams: it redraws them when started and on each
 * volume or ringer-mode change, from the provider's first update until its last widget goes.
 */
public class AudioWidgetService extends Service {
	private BroadcastReceiver refreshReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		refreshReceiver = new WidgetRefreshReceiver(this);
		IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
		filter.addAction("android.media.VOLUME_CHANGED_ACTION");
		registerReceiver(refreshReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		refreshWidget();
		// Sticky, so a killed service is recreated and registers the receiver again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Package-private so that WidgetRefreshReceiver can call it.
	 */
	final void refreshWidget() {
		AudioWidgetProvider.getInstance().refreshWidget(this);
	}
}
