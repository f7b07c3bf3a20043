/*
 * Forwards every broadcast it gets to the owning service's refreshWidget, without looking at the
 * intent.
 */
package com.velrinor.and.concert.audio.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Redraws the widgets on each volume or ringer-mode change.
 */
class WidgetRefreshReceiver extends BroadcastReceiver {
	final AudioWidgetService service;

	WidgetRefreshReceiver(AudioWidgetService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.refreshWidget();
	}
}
