package app.lifecycle;

import android.os.Bundle;

public class BundleUtil {
	public static Bundle[] toBundles(BundleSource[] infoList) {
		return null;
	}

	/**
	 * Shared monitor object; it is public so that callers in other classes can synchronize on the
	 * same lock.
	 */
	public static final Object lock = new Object();
}
