/*
 * Stand-in for the remote servers the app reaches over HTTP: the semantic server
 * (GET /service/iss?method=iss.getTalk&text=..&history=..) and the web APIs of WebApis, on one
 * local server at 127.0.0.1 dispatching by path; SpeechServer is mounted at its own path.
 * Requests for fixed hosts arrive through the JVM's http.proxyHost/http.proxyPort as absolute-URI
 * requests (GET http://host/path?..), which are dispatched by their path as well. Data files come
 * from the folder in the system property "standin.dir" (default "stubs").
 */
package cn.gardario.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandinServer implements HttpHandler {

	private static HttpServer sServer;
	private static int sPort;

	private final SemanticRules mRules;
	private final WebApis mApis;

	private StandinServer(File dir, int port) throws IOException {
		mRules = new SemanticRules(dir, port);
		mApis = new WebApis(dir, port);
	}

	/** Starts the server once (port from "standin.port", 0 = a free port) and returns its port. */
	public static int start() throws IOException {
		return start(Integer.getInteger("standin.port", 0));
	}

	public static synchronized int start(int port) throws IOException {
		if (sServer == null) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			File dir = new File(System.getProperty("standin.dir", "stubs"));
			server.createContext("/", new StandinServer(dir, server.getAddress().getPort()));
			server.createContext(SpeechServer.PATH, new SpeechServer());
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			sServer = server;
			sPort = server.getAddress().getPort();
		}
		return sPort;
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
	}

	/** The semantic-server domain for the pvr_service_domain setting, e.g. http://127.0.0.1:4711 */
	public static String baseUrl() {
		return "http://127.0.0.1:" + sPort;
	}

	/** Sends the JVM's plain-HTTP requests for fixed hosts through this server. */
	public static void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(sPort));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getRawPath() == null ? "/" : uri.getPath();
		Map<String, String> q = WebApis.query(uri.getRawQuery());
		String body;
		String type = "application/json; charset=utf-8";
		try {
			if (path.equals("/service/iss")) {
				body = "iss.getTalk".equals(q.get("method")) ? mRules.talk(q.get("text"), q.get("history")) : "ERROR_RESULT";
			} else {
				body = mApis.answer(path, q);
				if (body != null && body.startsWith("<html>")) {
					type = "text/html; charset=utf-8";
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			body = null;
		}
		byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 0));
		System.out.println("standin server on " + baseUrl());
		System.out.println("pvr_service_domain=" + SettingEncoder.encode(baseUrl()));
		Thread.currentThread().join();
	}
}
