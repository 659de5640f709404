package host;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host only: under the JVM a LocalSocket has no socket. A bound one is backed by
 * the JDK's unix-domain ServerSocketChannel (found again through its descriptor by
 * ShadowLocalServerSocket), an accepted one by the SocketChannel that accept gave.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
	static final Map<FileDescriptor, ServerSocketChannel> servers = new ConcurrentHashMap<>();

	private final FileDescriptor descriptor = new FileDescriptor();

	SocketChannel channel;

	@Implementation
	protected void bind(LocalSocketAddress address) throws IOException {
		// Unix-domain paths end at 108 bytes and Robolectric's data folders are longer: the socket
		// sits in a short temporary folder, linked from the given path.
		Path socket = Files.createTempDirectory("ls").resolve("s");
		ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
		server.bind(UnixDomainSocketAddress.of(socket));
		Files.createSymbolicLink(Paths.get(address.getName()), socket);
		servers.put(descriptor, server);
	}

	@Implementation
	protected FileDescriptor getFileDescriptor() {
		return descriptor;
	}

	@Implementation
	protected void close() throws IOException {
		if (channel != null) {
			channel.close();
		}
		ServerSocketChannel server = servers.remove(descriptor);
		if (server != null) {
			server.close();
		}
	}

	@Implementation
	protected InputStream getInputStream() {
		return Channels.newInputStream(channel);
	}

	@Implementation
	protected OutputStream getOutputStream() {
		return Channels.newOutputStream(channel);
	}
}
