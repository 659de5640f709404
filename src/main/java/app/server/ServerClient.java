package app.server;

import java.util.concurrent.TimeUnit;

import collections.CollectionUtils;
import connection.RealCall;
import http.HttpClient;
import http.MediaType;
import http.Request;
import util.HttpUtil;

/**
 * Holds one HttpClient with a 20-second call timeout and a 60-second connect timeout.
 */
public final class ServerClient {

	public final MediaType jsonType;

	public final HttpClient client;

	public final void download(String url, String path, String fileName) {
		Request.Builder reqBuilder = new Request.Builder();
		reqBuilder.url(url);
		Request request = reqBuilder.build();
		HttpClient httpClient = this.client;
		boolean forWebSocket = false;
		// false makes this a plain HTTP call, not a WebSocket upgrade.
		RealCall call = new RealCall(httpClient, request, forWebSocket);
		// Asynchronous: the file is written later by DownloadCallback.
		call.enqueue(new DownloadCallback(path, fileName));
	}

	public ServerClient() {

		this.jsonType = MediaType.parse("application/json; charset=utf-8");
		// Builds a default client, then copies each setting into a fresh builder, so that only the
		// timeouts set below differ.
		HttpClient client = new HttpClient((HttpClient.Builder) (new HttpClient.Builder()));
		HttpClient.Builder builder = new HttpClient.Builder();
		builder.dispatcher = client.dispatcher;
		builder.connectionPool = client.connectionPool;
		CollectionUtils.addAll(builder.interceptors, client.interceptors);
		CollectionUtils.addAll(builder.networkInterceptors, client.networkInterceptors);
		builder.eventListenerFactory = client.eventListenerFactory;
		builder.retryOnConnectionFailure = client.retryOnConnectionFailure;
		builder.authenticator = client.authenticator;
		builder.followRedirects = client.followRedirects;
		builder.followSslRedirects = client.followSslRedirects;
		builder.cookieJar = client.cookieJar;
		builder.cache = client.cache;
		builder.dns = client.dns;
		builder.proxy = client.proxy;
		builder.proxySelector = client.proxySelector;
		builder.proxyAuthenticator = client.proxyAuthenticator;
		builder.socketFactory = client.socketFactory;
		builder.sslSocketFactoryOrNull = client.sslSocketFactoryOrNull;
		builder.x509TrustManagerOrNull = client.x509TrustManager;
		builder.connectionSpecs = client.connectionSpecs;
		builder.protocols = client.protocols;
		builder.hostnameVerifier = client.hostnameVerifier;
		builder.certificatePinner = client.certificatePinner;
		builder.certificateChainCleaner = client.certificateChainCleaner;
		builder.callTimeout = client.callTimeoutMillis;
		builder.connectTimeout = client.connectTimeoutMillis;
		builder.readTimeout = client.readTimeoutMillis;
		builder.writeTimeout = client.writeTimeoutMillis;
		builder.pingInterval = client.pingIntervalMillis;
		builder.routeDatabase = client.routeDatabase;
		TimeUnit unit = TimeUnit.SECONDS;
		// These must follow the copy, or the copied defaults would overwrite them. The builder
		// holds milliseconds, so 20 seconds becomes 20000. Both checks use the label "timeout".
		builder.callTimeout = HttpUtil.checkDuration("timeout", 20L, unit);
		builder.connectTimeout = HttpUtil.checkDuration("timeout", 60L, unit);
		this.client = new HttpClient(builder);
	}
}
