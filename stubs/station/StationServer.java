/*
 * Stand-in for the station's servers, for local runs and tests: the stream's playlist and the
 * endless ICY stream it names (media-host.example), the news feed and its images and the library
 * example's documents in lib/ (www.station.example), the crash report receiver (crashreports.example),
 * the listening-statistics server (stats.station.example) and the Soundcloud API's user and
 * playlist documents (api.soundcloud.com). With stubs/station/hosts as -Djdk.net.hosts.file all
 * these host names point at 127.0.0.1, and every host is served from the same folder tree. start()
 * resolves the names of that file once and keeps them.
 *
 * - GET serves the folder's files by path (404 for missing files).
 * - GET /streams/live is an endless ICY stream: zero bytes as body, and with the request header
 *   "Icy-MetaData: 1" a metadata block after every METAINT body bytes, whose StreamTitle cycles
 *   through the lines of streams/titles.txt. Its icy-name is Title1 of streams/station.pls.
 * - GET /; is the Shoutcast status page: "Current Song:" with the title the live stream plays.
 * - POST (any path) is accepted with 200 "OK".
 * Every request is logged to stdout and kept in Received.
 * start() also gives this JVM Android's answer to URL.getContent() for image/* and audio/*: the
 * response's InputStream (the JVM's own handlers return AWT image and audio objects).
 *
 * Alone:     java stubs/station/StationServer.java [port] [folder]   (defaults 80, stubs/station/www)
 * In tests:  StationServer.start(port, folder) ... StationServer.Received ... stop()
 */
package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StationServer {

	/**
	 * Body bytes between two metadata blocks of the ICY stream.
	 */
	public static final int METAINT = 8192;
	/**
	 * Pause after each block of the stream, so it sends four blocks a second.
	 */
	public static final long BLOCK_PAUSE_MS = 250;
	/**
	 * Blocks sent with the same title before the next line of titles.txt is taken.
	 */
	public static final int BLOCKS_PER_TITLE = 4;

	/**
	 * One received request. Path holds the path with its query string, as sent.
	 */
	public static class Request {
		public final String Method;
		public final String Host;
		public final String Path;
		public final String Body;

		public Request(String method, String host, String path, String body) {
			Method = method;
			Host = host;
			Path = path;
			Body = body;
		}

		@Override
		public String toString() {
			return Method + " " + Host + " " + Path + (Body.isEmpty() ? "" : " body: " + Body);
		}
	}

	/**
	 * Every request received by any instance, in order. Lock it while iterating.
	 */
	public static final List<Request> Received = Collections.synchronizedList(new ArrayList<Request>());

	protected static StationServer started = null;

	/**
	 * The StreamTitle of the block last sent on /streams/live, for the status page.
	 */
	protected static volatile String currentTitle = null;

	protected final HttpServer _server;
	protected final ExecutorService _executor;
	protected final Path _folder;

	protected StationServer(int port, String folder) throws IOException {
		_folder = Paths.get(folder);
		_server = HttpServer.create(new InetSocketAddress(port), 0);
		// A thread per exchange, so an open stream does not hold up the other requests.
		_executor = Executors.newCachedThreadPool();
		_server.setExecutor(_executor);
		_server.createContext("/", this::handle);
		_server.start();
	}

	/**
	 * Starts the server on the port, serving the folder. Returns the instance already started in
	 * this JVM if there is one (whatever its port and folder), and null if the port can't be bound.
	 */
	public static synchronized StationServer start(int port, String folder) {
		if(started != null)
			return started;
		resolveHosts();
		try {
			URLConnection.setContentHandlerFactory(type -> type.startsWith("image/") || type.startsWith("audio/") ? new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			} : null);
		} catch(Error e) {
			// set by an earlier start() in this JVM
		}
		try {
			started = new StationServer(port, folder);
			System.out.println("StationServer: listening on port " + port + ", serving " + started._folder.toAbsolutePath());
		} catch(IOException e) {
			System.out.println("StationServer: can't listen on port " + port + ": " + e);
		}
		return started;
	}

	/**
	 * Resolves the names of the JVM's hosts file (-Djdk.net.hosts.file) and keeps them for the
	 * JVM's life. The JVM reads that file on each lookup, which fails on a thread whose interrupt
	 * flag is set (and the failure is kept for 10 s). The cache setting holds only when set before
	 * the JVM's first name lookup.
	 */
	protected static void resolveHosts() {
		String hosts = System.getProperty("jdk.net.hosts.file");
		if(hosts == null)
			return;
		Security.setProperty("networkaddress.cache.ttl", "-1");
		try {
			for(String line : Files.readAllLines(Paths.get(hosts), StandardCharsets.UTF_8)) {
				String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
				for(int i = 1; i < fields.length; ++i)
					InetAddress.getByName(fields[i]);
			}
		} catch(IOException e) {
			System.out.println("StationServer: can't resolve the names of " + hosts + ": " + e);
		}
	}

	/**
	 * Stops the server and ends open streams; start() may be called again afterwards.
	 */
	public void stop() {
		_server.stop(0);
		_executor.shutdownNow();
		synchronized(StationServer.class) {
			if(started == this)
				started = null;
		}
	}

	public int port() {
		return _server.getAddress().getPort();
	}

	protected void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Request req = new Request(method, ex.getRequestHeaders().getFirst("Host"), ex.getRequestURI().toString(), body);
			Received.add(req);
			System.out.println("StationServer: " + req);

			if("POST".equals(method))
				reply(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
			else if("/streams/live".equals(path))
				stream(ex);
			else if("/;".equals(path))
				statusPage(ex);
			else
				serveFile(ex, path);
		} finally {
			ex.close();
		}
	}

	protected void serveFile(HttpExchange ex, String path) throws IOException {
		Path file = _folder.resolve(path.substring(1)).normalize();
		if(!Files.isRegularFile(file)) {
			reply(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		reply(ex, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
	}

	protected static String contentType(String name) {
		if(name.endsWith(".pls"))
			return "audio/x-scpls";
		if(name.endsWith(".xml"))
			return "text/xml; charset=UTF-8";
		if(name.endsWith(".html"))
			return "text/html; charset=UTF-8";
		if(name.endsWith(".png"))
			return "image/png";
		if(name.endsWith(".jpg"))
			return "image/jpeg";
		return "application/octet-stream";
	}

	protected static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		try(OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	/**
	 * Sends zero bytes until the client goes away or the server stops, with a metadata block
	 * after every METAINT bytes when the client asked for them.
	 */
	protected void stream(HttpExchange ex) throws IOException {
		List<String> titles = Files.readAllLines(_folder.resolve("streams/titles.txt"), StandardCharsets.UTF_8);
		boolean meta = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
		ex.getResponseHeaders().set("Content-Type", "audio/aacp");
		ex.getResponseHeaders().set("icy-name", stationName());
		if(meta)
			ex.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
		ex.sendResponseHeaders(200, 0);
		byte[] audio = new byte[METAINT];
		OutputStream out = ex.getResponseBody();
		try {
			for(long block = 0; ; ++block) {
				currentTitle = titles.get((int)((block / BLOCKS_PER_TITLE) % titles.size()));
				out.write(audio);
				if(meta)
					out.write(metadataBlock(currentTitle));
				out.flush();
				Thread.sleep(BLOCK_PAUSE_MS);
			}
		} catch(IOException | InterruptedException e) {
			// Client disconnected or server stopped.
		}
	}

	/**
	 * The Shoutcast status page: "Current Song:" with the title the live stream plays (the first
	 * line of titles.txt before any stream ran).
	 */
	protected void statusPage(HttpExchange ex) throws IOException {
		String song = currentTitle != null ? currentTitle : Files.readAllLines(_folder.resolve("streams/titles.txt"), StandardCharsets.UTF_8).get(0);
		String html = "<html><body><font class=streamstats>Stream Status: <b>" + stationName() + "</b><p>Current Song: <b>"
				+ song.replace("&", "&amp;").replace("<", "&lt;") + "</b></font></body></html>";
		reply(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * One length byte L, then 16*L bytes holding StreamTitle='title'; padded with zeros.
	 */
	protected static byte[] metadataBlock(String title) {
		byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
		int len = (text.length + 15) / 16;
		byte[] block = new byte[1 + 16 * len];
		block[0] = (byte)len;
		System.arraycopy(text, 0, block, 1, text.length);
		return block;
	}

	/**
	 * The station's name for icy-name: the Title1 entry of streams/station.pls.
	 */
	protected String stationName() throws IOException {
		for(String line : Files.readAllLines(_folder.resolve("streams/station.pls"), StandardCharsets.UTF_8)) {
			if(line.startsWith("Title1="))
				return line.substring("Title1=".length()).trim();
		}
		return "";
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		String folder = args.length > 1 ? args[1] : "stubs/station/www";
		if(start(port, folder) == null)
			System.exit(1);
	}
}
