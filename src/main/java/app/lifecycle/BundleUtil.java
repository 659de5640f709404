/*
 * Converts an array of bundle sources into bundles, one element at a time, returning null for a
 * null array; also holds a static lock object.
 */
package app.lifecycle;

import android.os.Bundle;

public class BundleUtil {
	public static Bundle[] toBundles(BundleSource[] infoList) {
		if (infoList == null) {
			return null;
		}
		Bundle[] bundles = new Bundle[infoList.length];
		for (int i = 0; i < infoList.length; i++) {
			bundles[i] = infoList[i].toBundle();
		}
		return bundles;
	}

	public static final Object lock = new Object();
}
