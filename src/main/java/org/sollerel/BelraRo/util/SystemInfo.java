/*
 * Collects facts about the device and the program: device identity and display, sensors and
 * hardware features, package version, and the Android ID with the SolleRel login. Each info object
 * is built on the first call to its getter, from AppConfig.getContext(), under the shared lock,
 * and then kept in a static field. refreshSolleRelUser updates the login in a UserIdentity that
 * has already been built. toHex turns bytes into a hex string.
 */
package org.sollerel.BelraRo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.HashMap;

import org.sollerel.BelraRo.config.AppConfig;

public abstract class SystemInfo {

	// guards the lazy creation of the info objects
	public static final Object lock=new Object();
	
	/**
	 * Each of these is filled by its getter below on first use and then shared by all callers.
	 */
	public static DeviceInfo deviceInfo;
	public static Capabilities capabilities;
	public static BelraRoInfo belraRoInfo;
	public static UserIdentity userIdentity;

	public static final HashMap cache = new HashMap<>();

	public static final MemInfo memInfo = new MemInfo();


	// lower-case hex, two digits per byte
	public static String toHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// Integer.toHexString sign-extends negative bytes, so -128 gives ffffff80 and only the
			// last two digits are kept; a one-digit result such as 5 is padded to 05.
			String s = Integer.toHexString(bytes[i]);
			int length = s.length();
			if (length == 1) {
				s = "0".concat(s);
			}
			if (length > 2) {
				s = s.substring(length - 2, length);
			}
			builder.append(s.toLowerCase());
		}
		return builder.toString();
	}

	public static void refreshSolleRelUser() {
		synchronized (lock) {
			// If UserIdentity was never built there is nothing to update; a later getUserIdentity
			// reads the current login when it builds the object.
			if (userIdentity != null) {
                userIdentity.sollerel= (String) AppConfig.sollerelLogin.get();
			}
		}
	}

	public static BelraRoInfo getBelraRoInfo() {
		synchronized(lock) {
			// The object is built once; later calls return the same object.
			if (belraRoInfo==null) belraRoInfo=new BelraRoInfo(AppConfig.getContext());
		}
		return belraRoInfo;
	}
	
	public static DeviceInfo getDeviceInfo() {
		synchronized(lock) {
			if (deviceInfo==null) deviceInfo=new DeviceInfo(AppConfig.getContext());
		}
		return deviceInfo;
	}
	
	public static Capabilities getCapabilities() {
		synchronized(lock) {
			if (capabilities==null) capabilities=new Capabilities(AppConfig.getContext());
		}
		return capabilities;
	}

	public static UserIdentity getUserIdentity() {
		synchronized(lock) {
			if (userIdentity==null) userIdentity=new UserIdentity(AppConfig.getContext());
		}
		return userIdentity;
	}

	/** The display of the device: size in pixels and pixels per millimetre. */
	public static class DisplayInfo implements DontObfuscate {
		public int w;
		public int h;
		public float dpi;
		public float mm;

		public DisplayInfo(Context ctx) {
			DisplayMetrics m = ctx.getResources().getDisplayMetrics();
			w = m.widthPixels;
			h = m.heightPixels;
			// xdpi falls back to densityDpi when it is not positive.
			dpi = m.xdpi > 0 ? m.xdpi : m.densityDpi;
			// Pixels per millimetre, with one inch being 25.4 mm: 254 dpi gives 10.
			mm = dpi / 25.4f;
		}
	}

	/** The device: identity, model and Android version, display. */
	public static class DeviceInfo implements DontObfuscate {
		public String androidId;
		public String manufacturer;
		public String model;
		public String deviceString;
		public int sdk;
		public String release;
		public DisplayInfo display;

		public DeviceInfo(Context ctx) {
			androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			manufacturer = Build.MANUFACTURER;
			model = Build.MODEL;
			deviceString = Build.MANUFACTURER + " " + Build.MODEL;
			sdk = Build.VERSION.SDK_INT;
			release = Build.VERSION.RELEASE;
			display = new DisplayInfo(ctx);
		}
	}

	/** The sensors the device has. */
	public static class Capabilities implements DontObfuscate {
		public boolean gps;
		public boolean barometer;
		public boolean compass;
		public boolean rotationVector;
		public boolean bluetooth;
		public boolean bluetoothLe;
		public boolean usbHost;

		public Capabilities(Context ctx) {
			android.content.pm.PackageManager pm = ctx.getPackageManager();
			gps = pm.hasSystemFeature(android.content.pm.PackageManager.FEATURE_LOCATION_GPS);
			bluetooth = pm.hasSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH);
			bluetoothLe = pm.hasSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE);
			usbHost = pm.hasSystemFeature(android.content.pm.PackageManager.FEATURE_USB_HOST);
			SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
			// Without a SensorManager, the three sensor flags stay false.
			if (sm != null) {
				barometer = sm.getDefaultSensor(Sensor.TYPE_PRESSURE) != null;
				compass = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
				rotationVector = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;
			}
		}
	}

	/** This program: package, version. */
	public static class BelraRoInfo implements DontObfuscate {
		public String packageName;
		public String versionName;
		public int versionCode;

		public BelraRoInfo(Context ctx) {
			packageName = ctx.getPackageName();
			try {
				PackageInfo pi = ctx.getPackageManager().getPackageInfo(packageName, 0);
				versionName = pi.versionName;
				// API 28 and later give a long version code, narrowed here to int; earlier
				// versions use the int field.
				versionCode = (int) (Build.VERSION.SDK_INT >= 28 ? pi.getLongVersionCode() : pi.versionCode);
			} catch (Exception e) {
				// If the package lookup fails, versionName becomes ? and versionCode keeps its
				// default of 0.
				versionName = "?";
			}
		}
	}

	/** Who uses the program: the device and the SolleRel login. */
	public static class UserIdentity implements DontObfuscate {
		public String androidId;
		public String sollerel;

		public UserIdentity(Context ctx) {
			androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			sollerel = (String) AppConfig.sollerelLogin.get();
		}
	}

	/** Memory state of the device (filled by ActivityManager.getMemoryInfo). */
	public static class MemInfo extends ActivityManager.MemoryInfo implements DontObfuscate {
	}
}
