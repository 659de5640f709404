/*
 * Robolectric shadow that hands VpnService.Builder's String overloads for addresses, routes and
 * DNS servers to the matching InetAddress overloads, resolving each string first.
 */
package host;

import android.net.VpnService;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Test host only: VpnService.Builder's String overloads parse with
 * InetAddress.parseNumericAddress, which only Android's libcore has. Hands them to the
 * InetAddress overloads.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
	/**
	 * The real builder, so each call lands in its InetAddress overload and returns the builder for
	 * chaining.
	 */
	@RealObject
	private VpnService.Builder builder;

	@Implementation
	protected VpnService.Builder addAddress(String address, int prefixLength) throws UnknownHostException {
		// For a numeric literal, getByName only parses and does no lookup; a name that can't be
		// resolved throws UnknownHostException.
		return builder.addAddress(InetAddress.getByName(address), prefixLength);
	}

	@Implementation
	protected VpnService.Builder addRoute(String address, int prefixLength) throws UnknownHostException {
		return builder.addRoute(InetAddress.getByName(address), prefixLength);
	}

	@Implementation
	protected VpnService.Builder addDnsServer(String address) throws UnknownHostException {
		return builder.addDnsServer(InetAddress.getByName(address));
	}
}
