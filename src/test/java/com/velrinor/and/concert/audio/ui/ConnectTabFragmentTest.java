/*
 * Exercises the Connect tab of MainActivity under Robolectric. It covers the profile rows the tab
 * draws, how it reacts to a priority broadcast and to the normal-profile preference, the editor a
 * tap opens, and the switch that stops and starts AudioConcertService behind a confirm dialog.
 * Each test gets a freshly set-up activity and the application shadow from start(), and reads rows
 * through items(), label() and highlighted().
 */
package com.velrinor.and.concert.audio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrinor.and.concert.audio.R;
import com.velrinor.and.concert.audio.device.AudioPrefs;
import com.velrinor.and.concert.audio.device.SettingsPrefs;
import com.velrinor.and.concert.audio.device.VolumeController;
import com.velrinor.and.concert.audio.provider.AudioProfile;
import com.velrinor.and.concert.audio.service.AudioConcertService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ConnectTabFragmentTest {
	private MainActivity activity;
	/**
	 * Records started and stopped service intents in order; each getNext call takes one entry off
	 * its queue.
	 */
	private ShadowApplication app;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		app = shadowOf(RuntimeEnvironment.getApplication());
	}

	private ViewGroup items() {
		return (ViewGroup) activity.findViewById(R.id.connect_items_list);
	}

	/**
	 * A row counts as current when its color strip is painted in the accent color. A background
	 * that is not a ColorDrawable throws ClassCastException here rather than giving false.
	 */
	private boolean highlighted(View item) {
		int color = ((ColorDrawable) item.findViewById(R.id.list_item_color).getBackground()).getColor();
		return color == activity.getResources().getColor(R.color.accent_material_light);
	}

	private static String label(View item) {
		return ((TextView) item.findViewById(R.id.list_item_text)).getText().toString();
	}

	@Test
	public void listsTheProfilesWithTheCurrentOneHighlighted() {
		ViewGroup items = items();
		// Five children hold three profiles at even positions, so profile id n sits at child 2n:
		// Normal 0 at child 0, Headset 1 at child 2, Bluetooth 2 at child 4.
		assertEquals(5, items.getChildCount());
		assertEquals("Normal", label(items.getChildAt(0)));
		assertEquals("Headset", label(items.getChildAt(2)));
		assertEquals("Bluetooth", label(items.getChildAt(4)));
		assertTrue(highlighted(items.getChildAt(0)));
		assertFalse(highlighted(items.getChildAt(2)));

		// A priority change moves the highlight; a locked profile shows its lock.
		VolumeController controller = VolumeController.create(activity);
		AudioProfile bluetooth = controller.getProfile(2);
		// Turning autoSync off and applying the profile is what makes Bluetooth the locked row
		// checked below.
		bluetooth.autoSync = false;
		controller.applyProfile(bluetooth);
		// The priority is stored before the broadcast goes out, so the tab already reads 2 when it
		// receives it. Idling the main looper then delivers the broadcast.
		AudioPrefs.setConnectPriority(activity, 2);
		activity.sendBroadcast(new Intent("com.velrinor.and.concert.audio.ACTION_CONNECT_PRIORITY_CHANGED")
				.putExtra("profile_id", 2));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(highlighted(items.getChildAt(0)));
		assertTrue(highlighted(items.getChildAt(4)));
		// Index 2 of getCompoundDrawables is the right-hand drawable, where the lock shows.
		// Headset kept autoSync on, so it has none.
		assertNotNull(((TextView) items.getChildAt(4).findViewById(R.id.list_item_text)).getCompoundDrawables()[2]);
		assertNull(((TextView) items.getChildAt(2).findViewById(R.id.list_item_text)).getCompoundDrawables()[2]);

		// Without the normal profile only Headset and Bluetooth are listed.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean("connect_use_normal_profile", false).commit();
		// No idle is needed here because commit on the main thread notifies preference listeners
		// at once. The list must therefore already be rebuilt, with Headset at child 0 and
		// Bluetooth at child 2.
		assertEquals(3, items().getChildCount());
		assertEquals("Headset", label(items().getChildAt(0)));
	}

	@Test
	public void tappingAProfileOpensItsEditor() {
		items().getChildAt(2).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProfileDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Child 2 is Headset, so the editor gets profile id 1. The -1 default tells a missing
		// extra apart from profile 0.
		assertEquals(1, intent.getIntExtra("profile_id", -1));
	}

	@Test
	public void switchStopsAndStartsTheConnectService() {
		// The stored service flag starts the service from MainActivity.
		assertEquals(AudioConcertService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		SwitchCompat serviceSwitch = (SwitchCompat) activity.findViewById(R.id.connect_service_switch);
		assertTrue(serviceSwitch.isChecked());

		serviceSwitch.performClick();
		// Turning the switch off only asks first: it stays checked until the positive button is
		// pressed and the looper is idled.
		assertTrue(serviceSwitch.isChecked());
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AudioConcertService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertFalse(serviceSwitch.isChecked());
		assertFalse(SettingsPrefs.isConnectServiceEnabled(activity));

		// Turning it back on asks nothing: the service starts and the flag is saved at once, with
		// no idle.
		serviceSwitch.performClick();
		assertEquals(AudioConcertService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertTrue(serviceSwitch.isChecked());
		assertTrue(SettingsPrefs.isConnectServiceEnabled(activity));
	}
}
