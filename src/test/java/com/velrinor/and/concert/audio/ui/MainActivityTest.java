/*
 * Exercises MainActivity under Robolectric: its two action-bar tabs, its three-item drawer and
 * what each item opens, argument passing through tabManager, the volume bars, the volume tab on a
 * device without telephony, and the reset-defaults dialog. Every test starts from an activity
 * fully set up in start(). clickDrawerItem drives the drawer as a user would.
 */
package com.velrinor.and.concert.audio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.SeekBar;

import com.velrinor.and.concert.audio.R;
import com.velrinor.and.concert.audio.device.VolumeController;
import com.velrinor.and.concert.audio.provider.AudioProfile;
import com.velrinor.and.concert.audio.ui.dialog.ResetDefaultsDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void clickDrawerItem(int position) {
		// The drawer is opened first, without animation, so the click happens in the state a user
		// would be in. The click passes no view and uses the position as its id. Idling afterwards
		// runs whatever the handler posts, such as showing a dialog.
		ListView drawer = (ListView) activity.findViewById(R.id.start_drawer);
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(drawer, false);
		drawer.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsWithVolumeAndConnectTabsAndThreeDrawerItems() {
		ActionBar bar = activity.getSupportActionBar();
		assertEquals(2, bar.getTabCount());
		assertEquals("Volume", bar.getTabAt(0).getText());
		assertEquals("Connect", bar.getTabAt(1).getText());
		ListView drawer = (ListView) activity.findViewById(R.id.start_drawer);
		assertEquals(3, drawer.getAdapter().getCount());
		assertEquals("Settings", drawer.getAdapter().getItem(0));
		assertEquals("Upgrade", drawer.getAdapter().getItem(1));
		assertEquals("About", drawer.getAdapter().getItem(2));

		// Item 0, Settings, must start AudioPreferencesActivity.
		clickDrawerItem(0);
		assertEquals(AudioPreferencesActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void argumentsGivenWithATabReachItsFragment() {
		Bundle args = new Bundle();
		args.putInt("index", 1);
		// The new tab comes after Volume and Connect, so its fragment is item 2 and must carry the
		// bundle given here.
		activity.tabManager.addTab(activity.getSupportActionBar().newTab().setText("Extra"), ConnectTabFragment.class, args);
		assertEquals(1, activity.tabManager.getItem(2).getArguments().getInt("index"));
	}

	@Test
	public void movingAVolumeBarSetsItsStream() {
		SeekBar media = (SeekBar) activity.findViewById(R.id.seek_media);
		// The listener is called directly with fromUser true. Progress 9 must become music volume
		// 9, so bar positions map one to one onto stream indexes.
		shadowOf(media).getOnSeekBarChangeListener().onProgressChanged(media, 9, true);
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(9, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void volumeTabWithoutTelephonyResumesBeforeHoneycomb() {
		// The phone type is set before a second activity is built, because the one from start()
		// has already laid out its rows. Without telephony the ring row header is left out.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		VolumeTabFragment fragment = (VolumeTabFragment) activity.tabManager.instantiateItem(activity.viewPager, 0);
		assertNull(fragment.getView().findViewById(R.id.row_ring_header));
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is a static shared by every test in the run, so it is forced to API 10 only
		// around onResume and put back in finally. The test passes if onResume throws nothing on
		// that path.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.GINGERBREAD_MR1);
		try {
			fragment.onResume();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void upgradeItemOpensTheStorePage() {
		clickDrawerItem(1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Item 1 shows a confirm dialog first; only its positive button sends the ACTION_VIEW
		// intent for the app's market page.
		assertEquals("Upgrade", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.velrinor.and.concert.audio", store.getDataString());
	}

	@Test
	public void aboutShowsTheVersionAndItsEmailButtonWritesAMail() {
		clickDrawerItem(2);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("About Audio profiles 1.0", shadowOf(dialog).getTitle());
		// The neutral button writes the mail. Its subject repeats the dialog title, with version
		// 1.0, and its body starts with a device line.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals("mailto:support@example.com", mail.getDataString());
		assertEquals("About Audio profiles 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Device: "));
	}

	@Test
	public void resetDialogBringsBackTheDefaultProfiles() {
		VolumeController controller = VolumeController.create(activity);
		AudioProfile headset = controller.getProfile(1);
		// Headset, profile 1, gets a non-default music level so the reset has something to undo;
		// the expected default is 1.
		headset.musicVolume = 9;
		controller.applyProfile(headset);

		ResetDefaultsDialogFragment.newInstance().show(activity.getSupportFragmentManager(), "reset");
		// show commits a fragment transaction that runs later, so the looper is idled before the
		// dialog is looked up. After the reset, the profile is read again from the controller
		// rather than reusing the edited object.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, controller.getProfile(1).musicVolume);
	}
}
