/*
 * Adapts an OkHttp Callback to a ServerResponseHandler by forwarding each failure and response and
 * dropping the Call argument.
 */
package app.server;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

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
