/*
 * Serves score records from a comma-separated file over HTTP on the loopback address. Records are
 * read once, with blank and # lines skipped, and sorted by milliseconds. Each POST filters them by
 * toh_gametype and returns up to 20 records starting at toh_begin_ranking, with 1-based ranks;
 * until is "1" on the last page. The answer is 400 when either number is missing, malformed or
 * negative.
 */
package scoreserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the game's world score server, which can't be reached here. It serves the world
 * records of a data file (name,country,device,disks,milliseconds a line) on this machine's loopback
 * address, answering WorldScoreBoard's form POST (toh_gametype, toh_begin_ranking) with one page of
 * that disk count's records, fastest first.
 * Run: java stubs/server/scoreserver/ScoreServer.java 8080 stubs/server/records.csv
 */
public class ScoreServer {
	public static final String PATH = "/puzzlegames/hanoipuzzle/TOH_Download_Score.jsp";
	static final int PAGE_SIZE = 20;

	record Score(String name, String country, String device, int disks, long millis) {
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("score server at http://localhost:" + server.getAddress().getPort() + PATH);
	}

	/** Starts serving the data file on the port (0 takes a free one). */
	public static HttpServer start(int port, Path data) throws IOException {
		List<Score> scores = new ArrayList<>();
		for (String line : Files.readAllLines(data, UTF_8)) {
			String[] f = line.split(",");
			if (!line.isBlank() && !line.startsWith("#"))
				scores.add(new Score(f[0].trim(), f[1].trim(), f[2].trim(), Integer.parseInt(f[3].trim()),
						Long.parseLong(f[4].trim())));
		}
		scores.sort(Comparator.comparingLong(Score::millis));
		AtomicInteger requests = new AtomicInteger();

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
			}
			int status = 200;
			String answer;
			try {
				int disks = Integer.parseInt(form.get("toh_gametype"));
				int offset = Integer.parseInt(form.get("toh_begin_ranking"));
				if (offset < 0)
					throw new NumberFormatException("negative offset");
				List<Score> ranked = scores.stream().filter(s -> s.disks() == disks).toList();
				int end = Math.min(ranked.size(), offset + PAGE_SIZE);
				StringBuilder records = new StringBuilder();
				for (int i = offset; i < end; i++) {
					Score s = ranked.get(i);
					records.append(i > offset ? "," : "").append("{\"rk\":").append(quote("" + (i + 1)))
							.append(",\"nm\":").append(quote(s.name())).append(",\"co\":").append(quote(s.country()))
							.append(",\"dv\":").append(quote(s.device())).append(",\"rd\":").append(quote("" + s.millis()))
							.append("}");
				}
				answer = "{\"cmd\":\"list\",\"status\":\"success\",\"disks\":" + quote("" + disks) + ",\"offset\":"
						+ quote("" + offset) + ",\"req_id\":" + quote("" + requests.incrementAndGet()) + ",\"until\":"
						+ quote(end >= ranked.size() ? "1" : "0") + ",\"records\":[" + records + "]}";
			} catch (NumberFormatException e) {
				status = 400;
				answer = "{\"cmd\":\"list\",\"status\":\"fail\"}";
			}
			byte[] body = answer.getBytes(UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** A JSON string, with everything outside printable ASCII escaped so the answer is plain ASCII. */
	static String quote(String text) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : text.toCharArray())
			b.append(c < 0x20 || c > 0x7e || c == '"' || c == '\\' ? String.format("\\u%04x", (int) c) : c);
		return b.append('"').toString();
	}
}
