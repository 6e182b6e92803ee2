// Replacement for the VMeng app's HTTP server, used by the tests and the README's start command:
// the HTTP side (127.0.0.1, JDK com.sun.net.httpserver) answering /api calls, photos, the user agreement
// and the WeChat OAuth exchange.
package vmeng.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The app server replacement: binds 127.0.0.1, answers the app's form posts to /api/... as JSON
 * {Tag, Message, Result} from the state in a {@link Store}, serves uploaded photos at their
 * ImagePath (any ?w=&h= is ignored), /UserAgreement.htm and the system message image from the
 * class path, and GET /sns/oauth2/access_token (the WeChat code exchange).
 */
public class VMengServer {

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private final HttpServer server;
	private final ExecutorService executor;
	private final Store store;

	private VMengServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		store = new Store(baseUrl());
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "vmeng-server");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} catch (RuntimeException e) {
					send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	/** Starts a server on 127.0.0.1:port (0 takes any free port). */
	public static VMengServer start(int port) {
		try {
			return new VMengServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** "http://127.0.0.1:PORT", no slash at the end. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Runs the server on the port in args[0] (default 8099), prints its base address and runs until killed. */
	public static void main(String[] args) throws InterruptedException {
		VMengServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println(server.baseUrl());
		Thread.currentThread().join();
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/api/")) {
			FormBody form = FormBody.read(exchange);
			Store.Reply reply;
			try {
				reply = store.call(path.substring("/api/".length()), form);
			} catch (RuntimeException e) {
				reply = new Store.Reply(-1, "服务器异常: " + e, null);
			}
			if (reply == null) {
				notFound(exchange);
			} else {
				sendJson(exchange, reply);
			}
		} else if (path.equals("/sns/oauth2/access_token")) {
			String code = FormBody.read(exchange).get("code");
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			if (code.isEmpty()) {
				info.put("errcode", 40029);
				info.put("errmsg", "invalid code");
			} else {
				info.put("access_token", "wxtoken_" + code);
				info.put("expires_in", 7200);
				info.put("refresh_token", "wxrefresh_" + code);
				info.put("openid", "wx_" + code);
				info.put("scope", "snsapi_userinfo");
				info.put("unionid", "wxunion_" + code);
			}
			sendJson(exchange, info);
		} else {
			byte[] data = store.image(path);
			if (data == null && path.matches("/[A-Za-z0-9_]+\\.(htm|png)")) {
				data = resource(path.substring(1));
			}
			if (data == null) {
				notFound(exchange);
			} else {
				send(exchange, 200, contentType(path), data);
			}
		}
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = VMengServer.class.getResourceAsStream(name)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	private static String contentType(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "htm": return "text/html; charset=utf-8";
		case "png": return "image/png";
		case "jpg": case "jpeg": return "image/jpeg";
		case "gif": return "image/gif";
		case "webp": return "image/webp";
		default: return "application/octet-stream";
		}
	}

	private static void sendJson(HttpExchange exchange, Object body) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void notFound(HttpExchange exchange) throws IOException {
		send(exchange, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
