/*
 * Shows the current volume of six audio streams as bar images on a home-screen widget. onUpdate
 * only starts AudioWidgetService, and refreshWidget, given that running service, builds the view.
 * refreshWidget reads each stream from AudioManager, maps it to a level from 0 to 5, picks the
 * matching drawable, makes a tap open MainActivity, and pushes the result to every widget of this
 * provider. onDisabled stops the service, and getInstance hands out one lazily created shared
 * instance.
 */
package com.velrinor.and.concert.audio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.RemoteViews;

import com.velrinor.and.concert.audio.R;
import com.velrinor.and.concert.audio.ui.MainActivity;

/**
 * 基本的なSetting音量状態を同時に表示するWidget。
 *
 */
public class AudioWidgetProvider extends AppWidgetProvider {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AudioWidgetProvider instance;
    /**
     * Indexed directly by the level from getVolumeLevel, so it needs six entries, one for each
     * level from 0 to 5.
     */
    private int barResIds[] = {
            R.drawable.basic_bars_0,
            R.drawable.basic_bars_1,
            R.drawable.basic_bars_2,
            R.drawable.basic_bars_3,
            R.drawable.basic_bars_4,
            R.drawable.basic_bars_5
    };

    /**
     * Maps a stream's volume onto the six bar levels. Silence is 0 and the stream's maximum is 5.
     * Any other volume falls into level 1 to 4 by comparing it with quarter marks of maxVolume -
     * 1.
     */
    private int getVolumeLevel(AudioManager audioManager, int streamType) {
        int maxVolume = audioManager.getStreamMaxVolume(streamType);
        int currentVolume = audioManager.getStreamVolume(streamType);

        // 最小レベルを1として、4レベルの間に音量を配置します。
        int fourthMaxVolume = ((maxVolume - 1) * 1 / 4);
        // With maxVolume 15 the marks are 3, 7 and 10. So 1–3 gives 1, 4–7 gives 2, 8–10 gives 3,
        // 11–14 gives 4, and 15 gives 5.
        int halfMaxVolume = ((maxVolume - 1) * 2 / 4);
        int threeFourthMaxVolume = ((maxVolume - 1) * 3 / 4);

        // 音量からレベルを算出する
        int level = (currentVolume == 0) ? 0
                : (currentVolume == maxVolume) ? 5
                : (currentVolume > threeFourthMaxVolume) ? 4
                : (currentVolume > halfMaxVolume) ? 3
                : (currentVolume > fourthMaxVolume) ? 2 : 1;
        return level;
    }

    /**
     * synchronized so that two threads racing on the first call still create only one instance.
     */
    static synchronized AudioWidgetProvider getInstance() {
        if (instance == null) {
            instance = new AudioWidgetProvider();
        }

        return instance;
    }

    private void bindMainClick(Context context, RemoteViews rv) {
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 and flags 0, so every refresh builds a PendingIntent for the same
        // MainActivity intent.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        rv.setOnClickPendingIntent(R.id.audio_widget_main, pi);
    }

    /**
     * A null id array updates every widget registered under this provider's runtime class rather
     * than a chosen subset.
     */
    private void pushUpdate(Context context, int[] appWidgetIds, RemoteViews views) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        if(appWidgetIds != null) {
            awm.updateAppWidget(appWidgetIds, views);
        } else {
            awm.updateAppWidget(new ComponentName(context, getClass()), views);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // The appWidgetIds are ignored here; the service is left to produce the views.
        Intent serviceIntent = new Intent(context, AudioWidgetService.class);
        context.startService(serviceIntent);
    }

    void refreshWidget(AudioWidgetService service){
        // A fresh RemoteViews is built on each refresh. All six images and the click handler are
        // set before it is pushed, since the push sends this whole view.
        RemoteViews rv = new RemoteViews(service.getPackageName(), R.layout.widget_basic);

        AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        rv.setImageViewResource(R.id.alarm, barResIds[getVolumeLevel(audioManager, AudioManager.STREAM_ALARM)]);
        rv.setImageViewResource(R.id.media, barResIds[getVolumeLevel(audioManager, AudioManager.STREAM_MUSIC)]);
        rv.setImageViewResource(R.id.alert, barResIds[getVolumeLevel(audioManager, AudioManager.STREAM_NOTIFICATION)]);
        rv.setImageViewResource(R.id.ring, barResIds[getVolumeLevel(audioManager, AudioManager.STREAM_RING)]);
        rv.setImageViewResource(R.id.system, barResIds[getVolumeLevel(audioManager, AudioManager.STREAM_SYSTEM)]);
        rv.setImageViewResource(R.id.voice, barResIds[getVolumeLevel(audioManager, AudioManager.STREAM_VOICE_CALL)]);
        bindMainClick(service, rv);
        // Passing null ids gives every placed widget the same view.
        pushUpdate(service, null, rv);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last widget is removed, so the service stops only once no widget needs
        // refreshing.
        super.onDisabled(context);
        Intent serviceIntent = new Intent(context, AudioWidgetService.class);
        context.stopService(serviceIntent);
    }
}
