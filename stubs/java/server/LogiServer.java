// Replacement for the app's server (not served): app/net/packet's protocol on TCP, the version query, web pages and T map auth on HTTP, on 127.0.0.1.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BinaryOperator;
import java.util.regex.*;

public class LogiServer {
	private static final Pattern JSON = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"([^\"]*)\"|(-?\\d+))");
	private final Store store;
	private final ServerSocket tcp;
	private final HttpServer http;
	private final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
	private final AtomicInteger ids = new AtomicInteger();

	/** Ports 0 = free ports; seed = a file path or a class path resource; tmapKey null keeps the seed's key. */
	public static LogiServer start(int tcpPort, int httpPort, String seed, String tmapKey) throws Exception {
		return new LogiServer(tcpPort, httpPort, seed, tmapKey);
	}

	private LogiServer(int tcpPort, int httpPort, String seed, String tmapKey) throws Exception {
		InetAddress host = InetAddress.getByName("127.0.0.1");
		store = new Store(seed);
		tcp = new ServerSocket(tcpPort, 50, host);
		http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
		Map<String, Object> p = new HashMap<>();
		p.put("tmap_key", tmapKey);
		p.put("base_url", "http://127.0.0.1:" + httpPort());
		store.run("start", p, 0);
		http.createContext("/", ex -> {
			Map<String, Object> q = new HashMap<>();
			String raw = ex.getRequestURI().getRawQuery();
			for (String kv : raw == null ? new String[0] : raw.split("&")) {
				String[] a = kv.split("=", 2);
				q.put(URLDecoder.decode(a[0], StandardCharsets.UTF_8), a.length > 1 ? URLDecoder.decode(a[1], StandardCharsets.UTF_8) : "");
			}
			Matcher m = JSON.matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			while (m.find()) q.put(m.group(1), m.group(3) != null ? (Object) Integer.valueOf(m.group(3)) : m.group(2));
			q.putIfAbsent("appKey", ex.getRequestHeaders().getFirst("appKey"));
			Store.Result r = store.run("http" + ex.getRequestURI().getPath().replace('/', '_'), q, 0);
			boolean found = !r.error && !r.rows.isEmpty();
			String text = found ? Store.text(r.rows.get(0).get(1)) : "not found";
			byte[] body = text.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", (text.startsWith("{") ? "application/json" : text.startsWith("<?xml") ? "text/xml" : "text/html") + "; charset=utf-8");
			ex.sendResponseHeaders(found ? ((Number) r.rows.get(0).get(0)).intValue() : 404, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
		new Thread(() -> {
			try {
				while (true) new Thread(new Session(tcp.accept())).start();
			} catch (IOException closed) { }
		}).start();
	}

	public int tcpPort() {
		return tcp.getLocalPort();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public void stop() throws Exception {
		tcp.close();
		http.stop(0);
		for (Session s : sessions.values()) s.socket.close();
		store.close();
	}

	/** The SQL function send_sms: the stand-in for the SMS network logs what it would send. */
	public static String sendSms(String phone, String text) {
		System.out.println("SMS to " + phone + ": " + text);
		return text;
	}

	/** Sends each queued push to its connection: one packet of type 11, subtype 19, id = code, slot 63; code 0 closes the connection. */
	private void drain() {
		for (List<Object> q : store.run("pushes", Map.of(), 0).rows) {
			Session s = sessions.get((Integer) q.get(0));
			int code = (Integer) q.get(1);
			try {
				if (s != null && code == 0) s.socket.close();
				if (s == null || code == 0) continue;
				Store.Result r = store.run("push" + code, Map.of("arg", q.get(2)), s.id);
				if (!r.error && !r.rows.isEmpty()) s.send(11, 19, code, 63, r.encode(true));
			} catch (IOException closed) { }
		}
	}

	private class Session implements Runnable {
		final int id = ids.incrementAndGet();
		final Socket socket;
		final OutputStream out;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			out = new BufferedOutputStream(socket.getOutputStream());
		}

		public void run() {
			sessions.put(id, this);
			store.run("connect", Map.of(), id);
			Map<Integer, ByteArrayOutputStream> parts = new HashMap<>();
			try (socket) {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				byte[] h = new byte[16];
				while (true) {
					in.readFully(h);
					byte[] p = new byte[le(h, 2) - 16];
					in.readFully(p);
					int slot = h[12] & 0x3F;
					if (h[6] == 8) {
						send(8, 0, 0, slot, new byte[0]);
						continue;
					}
					ByteArrayOutputStream buf = parts.computeIfAbsent(slot, k -> new ByteArrayOutputStream());
					buf.writeBytes(p);
					if ((h[12] & 0x40) != 0) continue;
					parts.remove(slot);
					if (h[7] == 18) reply(h[6], slot, buf.toByteArray());
				}
			} catch (IOException closed) {
			} finally {
				sessions.remove(id);
				store.run("disconnect", Map.of(), id);
			}
		}

		/** Row 0 names the procedure, each further row is [name, INT|STRING|BYTES, value]; the reply goes back on the request's slot. */
		private void reply(int type, int slot, byte[] body) throws IOException {
			List<List<Object>> rows = Store.parse(body);
			Map<String, Object> params = new HashMap<>();
			for (List<Object> r : rows.subList(1, rows.size()))
				params.put((String) r.get(0), "INT".equals(r.get(1)) ? Integer.valueOf((String) r.get(2)) : r.get(2));
			Store.Result r = store.run((String) rows.get(0).get(0), params, id);
			send(type, 18, r.parent != null ? 1 : 0, slot, r.encode(false));
			drain();
		}

		/** Payloads over 1700 bytes go as fragments 1..N, bit 0x40 on all but the last. */
		synchronized void send(int type, int subtype, int packetId, int slot, byte[] p) throws IOException {
			int n = Math.max(1, (p.length + 1699) / 1700);
			for (int i = 0; i < n; i++) {
				int len = Math.min(1700, p.length - i * 1700);
				byte[] b = new byte[16 + len];
				b[0] = 'Q';
				b[1] = 1;
				le(b, 2, b.length);
				b[6] = (byte) type;
				b[7] = (byte) subtype;
				le(b, 8, packetId);
				le(b, 12, (n == 1 ? 0 : i + 1) << 8 | slot | (i < n - 1 ? 0x40 : 0));
				System.arraycopy(p, i * 1700, b, 16, len);
				out.write(b);
			}
			out.flush();
		}
	}

	private static int le(byte[] b, int off) {
		return b[off] & 0xFF | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	private static void le(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++) b[off + i] = (byte) (v >> 8 * i);
	}

	/** --port N --http-port N --seed FILE --tmap-key KEY (or the same names as system properties). */
	public static void main(String[] args) throws Exception {
		Map<String, String> o = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) o.put(args[i].substring(2), args[i + 1]);
		BinaryOperator<String> opt = (k, d) -> o.getOrDefault(k, System.getProperty(k, d));
		LogiServer s = start(Integer.parseInt(opt.apply("port", "7700")), Integer.parseInt(opt.apply("http-port", "7780")),
				opt.apply("seed", "server/seed.sql"), opt.apply("tmap-key", null));
		System.out.println("LogiServer: packets on 127.0.0.1:" + s.tcpPort() + ", http://127.0.0.1:" + s.httpPort());
	}
}
