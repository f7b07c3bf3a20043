/*
 * Checks DeviceInfo's static helpers on the Robolectric application: Google account hashes, the
 * advertising-info map, the user agent, and the network type and carrier, which depend on
 * permissions.
 */
package net.daum.adam.common.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	@Test
	public void answersOnADeviceContext() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// No Google account gives null rather than an empty array; one account gives exactly one
		// fixed hash.
		assertNull(DeviceInfo.getGoogleAccountHashes(app));
		shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
		assertArrayEquals(new String[] {"63a710569261a24b3766275b7000ce8d7b32e2f7"}, DeviceInfo.getGoogleAccountHashes(app));

		Map info = DeviceInfo.getAdvertisingInfo(app);
		assertNotNull(info.get("androidId"));
		// A second call must give the same androidId, so the value holds across calls.
		assertEquals(info.get("androidId"), DeviceInfo.getAdvertisingInfo(app).get("androidId"));
		assertEquals(Boolean.FALSE, info.get("limitTracking"));

		// Built from the http.agent property followed by the package name and version name.
		assertEquals(System.getProperty("http.agent") + " com.velrinor.and.concert.audio 1.0", DeviceInfo.getUserAgent(app));
	}

	@Test
	public void networkAndCarrierNeedTheirPermissions() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("45005");
		shadowOf(app).denyPermissions("android.permission.ACCESS_NETWORK_STATE", "android.permission.READ_PHONE_STATE");
		// With both permissions denied, the helpers give "unknown" and an empty carrier instead of
		// throwing. Once they are granted, the carrier is the operator code set above, and a null
		// context still gives "unknown".
		assertEquals("unknown", DeviceInfo.getNetworkType(app));
		assertEquals("", DeviceInfo.getCarrierName(app));

		shadowOf(app).grantPermissions("android.permission.ACCESS_NETWORK_STATE", "android.permission.READ_PHONE_STATE");
		assertEquals("3g", DeviceInfo.getNetworkType(app));
		assertEquals("45005", DeviceInfo.getCarrierName(app));
		assertEquals("unknown", DeviceInfo.getNetworkType(null));
	}
}
