package app.server;

import java.io.IOException;

import http.Call;
import http.Callback;
import http.Response;

/**
 * Adapts the http Callback to ServerResponseHandler by dropping the Call argument and forwarding
 * each event unchanged.
 */
public final class CallbackDelegate implements Callback {
	public final ServerResponseHandler handler;

	@Override
	public void onFailure(Call call, IOException e) {
		handler.onFailure(e);
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		handler.onResponse(response);
	}

	public CallbackDelegate(ServerResponseHandler handler) {
		this.handler = handler;
	}
}
