/*
 * Robolectric shadow of LocalServerSocket built from a descriptor. The constructor finds the
 * ServerSocketChannel that ShadowLocalSocket.bind stored under that descriptor. accept blocks on
 * that channel, then wraps the connection in a new LocalSocket whose shadow reads and writes it.
 */
package host;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.channels.ServerSocketChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** Test host only: listens on the channel that ShadowLocalSocket bound to fd. */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
	private ServerSocketChannel server;

	@Implementation
	protected void __constructor__(FileDescriptor fd) {
		server = ShadowLocalSocket.servers.get(fd);
	}

	@Implementation
	protected LocalSocket accept() throws IOException {
		LocalSocket socket = new LocalSocket();
		ShadowLocalSocket shadow = Shadow.extract(socket);
		shadow.channel = server.accept();
		return socket;
	}
}
