package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the server-list backend, which can't be had here. It reads the posted
 * {"userId": ...}, looks the id up in a JSON file of users and their servers, and answers
 * {"code":200,"ret":"{\"server\":[...]}"}, or {"code":400} for an unknown or empty id.
 * Arguments: [port (18080)] [users file (stubs/backend/users.json)].
 */
public final class ServerListBackend {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		Path users = Paths.get(args.length > 1 ? args[1] : "stubs/backend/users.json");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			JsonObject reply = new JsonObject();
			reply.addProperty("code", 400);
			try {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				JsonElement id = JsonParser.parseString(body).getAsJsonObject().get("userId");
				JsonObject all = JsonParser.parseString(Files.readString(users)).getAsJsonObject();
				JsonElement servers = id == null || id.isJsonNull() ? null : all.get(id.getAsString());
				if (servers != null) {
					JsonObject ret = new JsonObject();
					ret.add("server", servers);
					reply.addProperty("code", 200);
					reply.addProperty("ret", ret.toString());
				}
			} catch (RuntimeException e) {
				System.out.println("bad request: " + e);
			}
			byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		System.out.println("server-list backend on http://127.0.0.1:" + port + "/, users from " + users);
	}
}
