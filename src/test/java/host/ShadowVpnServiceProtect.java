package host;

import android.net.VpnService;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Test host only: under the JVM there is no VPN to keep a socket out of, and
 * VpnService.protect(int) always fails. Here it succeeds for a descriptor that is open, as on a
 * device, and fails for one that is not.
 */
@Implements(VpnService.class)
public class ShadowVpnServiceProtect extends ShadowVpnService {
	@Implementation
	protected boolean protect(int fd) {
		return new File("/proc/self/fd/" + fd).exists();
	}
}
