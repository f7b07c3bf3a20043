/*
 * Static helpers that collect device facts for requests: an emulator guess, a hash of the Google
 * account, the Android ID, advertising ID details, the network type, the carrier code and a
 * user-agent string. Most methods swallow their exceptions and return a fallback such as "", null,
 * "offline" or "unknown". getAdvertisingInfo instead lets its Play Services and IO exceptions
 * reach the caller. The user agent is built once and then cached in a static field.
 */
package net.daum.adam.common.device;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.daum.adam.publisher.log.AdLog;

/**
 * 디바이스의 정보를 담당하는 유틸리티 클래스
 * 
 * 
 */
public class DeviceInfo {
    /**
     * 현재 기기가 에뮬레이터인지 여부 판단
     * 
     * @return 에뮬레이터 여부
     */
    public static boolean isEmulator() {
        // Each check looks at one Build field. Any single match is enough to report an emulator.
        boolean checkProduct = "sdk".equals( android.os.Build.PRODUCT ) || "google_sdk".equals(android.os.Build.PRODUCT);
        boolean checkFingerPrint = android.os.Build.FINGERPRINT.startsWith("generic");
        // Build.HARDWARE exists only above API level 7, so older devices fall back to testing the
        // manufacturer for "unknown".
        boolean checkHardware = android.os.Build.VERSION.SDK_INT > 7 ? android.os.Build.HARDWARE.contains( "goldfish" ) : android.os.Build.MANUFACTURER.equals( "unknown" );
        boolean checkVendor = android.os.Build.BRAND.equalsIgnoreCase("generic");
        
        // All four flags are ORed, so their order does not change the result.
        boolean result = false;
        result |= checkVendor;
        result |= checkFingerPrint;
        result |= checkHardware;
        result |= checkProduct;
        return result;
    }

    /**
     * 단말 소유자의 구글 계정 SHA-1해쉬값을 구한다.
     *
     * @param context context
     * @return 계정 해시값
     */
    public static String[] getGoogleAccountHashes(Context context) {
        // The loop stops at the first Google account, so this set holds at most one hash.
        Set<String> emailHashes = new HashSet<String>();

        try {
            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccounts();
            for (Account account : accounts) {
                if ("com.google".equals(account.type)) {
                    // The account name is hashed with the algorithm name "SHA-1".
                    emailHashes.add(HashUtil.hash(account.name, "SHA-1"));
                    break;
                }
            }
        } catch (final Exception e) {
        }

        // When no Google account is found, or any exception was swallowed above, the result is
        // null rather than an empty array.
        if (emailHashes.size() > 0) {
            String[] hashArray = new String[emailHashes.size()];
            emailHashes.toArray(hashArray);
            return hashArray;
        }
        return null;
    }
    
    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId;
        } catch (final Exception e) {
            // Any failure reading the setting gives an empty string instead of an exception.
            return "";
        }
    }
    
    /**
     * Returns a raw map with two keys: "androidId" holds the advertising ID, and "limitTracking"
     * holds the opt-out flag.
     */
    public static Map getAdvertisingInfo(Context context) throws GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException, IOException {
    	HashMap result = new HashMap();

    	AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		String advertisingId = adInfo.getId();
		boolean limitTracking = adInfo.isLimitAdTrackingEnabled();

		// 광고 ID는 "androidId" 키로 담는다
		result.put("androidId", advertisingId);
		// The primitive flag is autoboxed to a Boolean in the map.
		result.put("limitTracking", limitTracking);
		
    	return result;
    }
    
    /**
     * 현재 인터넷이 연결된 상태인가
     * 
     * @param context
     * @return network state string.(wifi, 3g, offline or unknown)
     */
    public static String getNetworkType(Context context) {
    	// A null context or a missing ACCESS_NETWORK_STATE permission gives "unknown". Once a
    	// network can be checked, the only answers are "offline", "wifi" or "3g".
    	if(context == null) {
    		return "unknown";
    	}
    	
    	if(!PermissionUtil.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
    		return "unknown";
    	}
    	
    	try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            
            if(cm.getActiveNetworkInfo() == null) {
            	return "offline";
            }
            
            if(cm.getActiveNetworkInfo().isConnected() == false){
            	return "offline";
            }
            
            if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
            	return "wifi";
            }

            if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) {
            	return "3g";
            }
        } catch (Exception e) {
        }
    	
    	// Reached for a connected network that is neither Wi-Fi nor mobile, such as ethernet, and
    	// for any exception above; both report "offline".
    	return "offline";
    }
    
    /**
	 * 해당 디바이스의 통신사 코드(MCC+MNC)를 반환한다. 취득권한 없으면 빈 문자열 반환한다.
	 * 
	 * @param context
	 */
	public static String getCarrierName(Context context) {
		// Gives the MCC+MNC string from getNetworkOperator. It is "" when the permission is
		// missing, the manager is null, or the call throws.
		if(PermissionUtil.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
			String result = "";
			try{
		        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				if(manager != null) {
					AdLog.debug("NetworkOperator", manager.getNetworkOperator());
					result = manager.getNetworkOperator();
				}
			}
			catch(Exception e) {
			}
			return result;
		}
		return "";
	}
    
	/**
	 * Shared by all callers. After the first successful build, later calls return it no matter
	 * which context they pass.
	 */
	private static String userAgent;
    public static String getUserAgent(Context context) {
    	if (userAgent != null)
    		return userAgent;
    	// The system "http.agent" property is the base string. The package name and version name
    	// are appended, separated by spaces.
    	userAgent = System.getProperty("http.agent");
    	try {
    		PackageManager pm = context.getPackageManager();
    		String packageName = context.getPackageName();
    		// Formatting with "%s" turns a null versionName into the text "null" instead of
    		// failing.
    		String versionName = String.format("%s", pm.getPackageInfo(context.getPackageName(), 0).versionName);
    		userAgent = String.format("%s %s %s",userAgent,packageName, versionName);
    	} catch (Exception e) {
    		// After a failure the bare "http.agent" value stays cached. It is rebuilt only if that
    		// value was null.
    		net.daum.adam.common.report.ErrorReporter.getInstance().report(e);
    	}
    	return userAgent;
    }
}
