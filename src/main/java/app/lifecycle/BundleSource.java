package app.lifecycle;

import android.os.Bundle;

/**
 * Anything that BundleUtil.toBundles can turn into a Bundle of its own.
 */
public interface BundleSource {
	Bundle toBundle();
}
