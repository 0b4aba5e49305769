package com.jalteren.trafficlights.util;

import android.os.Build;

/**
 * Utility class that can be used to detect is app is running on emulator.
 */
public final class EmulatorDetector {

	/**
	 * Returns <code>true</code> if Android emulator is detected.
	 *
	 * @return <code>true</code> if Android emulator is detected
	 */
	public static boolean isEmulator() {
		// Both substrings must be present; a device matching only one is not treated as an
		// emulator.
		return Build.PRODUCT != null && Build.PRODUCT.contains("sdk") &&
		       Build.DEVICE != null && Build.DEVICE.contains("generic");
	}
}
