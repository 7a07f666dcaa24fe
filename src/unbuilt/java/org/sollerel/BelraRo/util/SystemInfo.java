package org.sollerel.BelraRo.util;

import java.util.HashMap;

import org.sollerel.BelraRo.config.AppConfig;

public abstract class SystemInfo {

	// guards the lazy creation of the info objects
	public static final Object lock=new Object();
	
	public static SystemInfo$DeviceInfo deviceInfo;
	public static SystemInfo$Capabilities capabilities;
	public static SystemInfo$BelraRoInfo belraRoInfo;
	public static SystemInfo$UserIdentity userIdentity;

	public static final HashMap cache = new HashMap<>();

	public static final SystemInfo$MemInfo memInfo = new SystemInfo$MemInfo();


	// lower-case hex, two digits per byte
	public static String toHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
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
			if (userIdentity != null) {
                userIdentity.sollerel= (String) AppConfig.sollerelLogin.get();
			}
		}
	}

	public static SystemInfo$BelraRoInfo getBelraRoInfo() {
		synchronized(lock) {
			if (belraRoInfo==null) belraRoInfo=new SystemInfo$BelraRoInfo(AppConfig.getContext());
		}
		return belraRoInfo;
	}
	
	public static SystemInfo$DeviceInfo getDeviceInfo() {
		synchronized(lock) {
			if (deviceInfo==null) deviceInfo=new SystemInfo$DeviceInfo(AppConfig.getContext());
		}
		return deviceInfo;
	}
	
	public static SystemInfo$Capabilities getCapabilities() {
		synchronized(lock) {
			if (capabilities==null) capabilities=new SystemInfo$Capabilities(AppConfig.getContext());
		}
		return capabilities;
	}
}
