package app.server;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.connection.RealCall;

/**
 * Holds one OkHttpClient with a 20-second call timeout and a 60-second connect timeout.
 */
public final class ServerClient {

	public final MediaType jsonType;

	public final OkHttpClient client;

	public final void download(String url, String path, String fileName) {
		Request.Builder reqBuilder = new Request.Builder();
		reqBuilder.url(url);
		Request request = reqBuilder.build();
		OkHttpClient httpClient = this.client;
		boolean forWebSocket = false;
		// false makes this a plain HTTP call, not a WebSocket upgrade.
		RealCall call = new RealCall(httpClient, request, forWebSocket);
		// Asynchronous: the file is written later by DownloadCallback.
		call.enqueue(new DownloadCallback(path, fileName));
	}

	// Posts json to url; the reply goes to callback.
	public final void post(String url, String json, Callback callback) {
		Request.Builder reqBuilder = new Request.Builder();
		reqBuilder.url(url);
		reqBuilder.post(RequestBody.create(json, jsonType));
		RealCall call = new RealCall(this.client, reqBuilder.build(), false);
		call.enqueue(callback);
	}

	public ServerClient() {

		this.jsonType = MediaType.parse("application/json; charset=utf-8");
		// Builds a default client, then a builder from it, so that only the
		// timeouts set below differ.
		OkHttpClient client = new OkHttpClient();
		OkHttpClient.Builder builder = client.newBuilder();
		TimeUnit unit = TimeUnit.SECONDS;
		builder.callTimeout(20L, unit);
		builder.connectTimeout(60L, unit);
		this.client = builder.build();
	}
}
