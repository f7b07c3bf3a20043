/*
 * Checks that AudioWidgetService draws one bar image per stream into a basic widget and redraws it
 * on a volume change. The ProviderUpdates shadow, registered through @Config, sends provider-wide
 * updates to each widget id so getViewFor sees them. bars() reads which drawable resource an
 * ImageView was filled from.
 */
package com.velrinor.and.concert.audio.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.velrinor.and.concert.audio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioWidgetServiceTest.ProviderUpdates.class)
public class AudioWidgetServiceTest {

	/** Robolectric tracks updates by widget id only: a provider-wide update goes to its ids. */
	@Implements(AppWidgetManager.class)
	public static class ProviderUpdates extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// getAppWidgetIds gives the ids createWidget made for this provider, so the update
			// reaches every one of them.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private static int bars(View widget, int id) {
		// The resource id the drawable was loaded from identifies which bar image was set.
		return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void serviceDrawsABarLevelForEachStream() {
		Application app = RuntimeEnvironment.getApplication();
		int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AudioWidgetProvider.class, R.layout.widget_basic);
		// Creating the widget only records the service start without running it. That is why the
		// service is built and started by hand once the levels are set.
		assertEquals(AudioWidgetService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 7, 0);
		audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 1, 0);
		audioManager.setStreamVolume(AudioManager.STREAM_RING, 4, 0);
		audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 2, 0);
		audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 5, 0);
		Robolectric.buildService(AudioWidgetService.class).create().startCommand(0, 1);

		View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
		// Levels set above and images expected: alarm 7 gives bars_5, notification 1 gives alert
		// bars_1, ring 4 gives bars_3, system 2 gives bars_2 and voice 5 gives bars_4. Media is
		// not set here and expects bars_0.
		assertEquals(R.drawable.basic_bars_5, bars(widget, R.id.alarm));
		assertEquals(R.drawable.basic_bars_0, bars(widget, R.id.media));
		assertEquals(R.drawable.basic_bars_1, bars(widget, R.id.alert));
		assertEquals(R.drawable.basic_bars_3, bars(widget, R.id.ring));
		assertEquals(R.drawable.basic_bars_2, bars(widget, R.id.system));
		assertEquals(R.drawable.basic_bars_4, bars(widget, R.id.voice));

		// A volume change redraws it.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
		// The redraw comes from the service built above; idling delivers the broadcast, after
		// which media at 15 must show bars_5.
		app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
		shadowOf(Looper.getMainLooper()).idle();
		widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
		assertEquals(R.drawable.basic_bars_5, bars(widget, R.id.media));
	}
}
