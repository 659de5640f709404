/*
 * Pair of callbacks for one HTTP exchange: a response or an I/O failure.
 */
package app.server;

import java.io.IOException;

import okhttp3.Response;

public interface ServerResponseHandler {
	void onResponse(Response response) throws IOException;

	void onFailure(IOException e);
}
