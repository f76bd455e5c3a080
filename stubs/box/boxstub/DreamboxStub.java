/*
 * Stand-in for the Dreambox receiver, a device that is not rebuilt here: a small HTTP server on
 * the JDK alone that answers the box's web interface (box-protocol.md) from its own channel list
 * and from what it was last told. It streams no video.
 *
 * Start: java stubs/box/boxstub/DreamboxStub.java [port]   (port 8888 by default)
 * User root, password dreambox.
 */
package boxstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class DreamboxStub {
	private static final String AUTHORIZATION = "Basic " + Base64.getEncoder().encodeToString("root:dreambox".getBytes(StandardCharsets.UTF_8));

	/** One service of the box's channel list. */
	static class Channel {
		final String name, ref, provider, sid, tsid, pmt, vpid, apid, videoFormat, frequency, polarisation;
		final String[] audio;
		/** time, duration in seconds, genre, title, details; the first runs now, the second next. */
		final String[][] events;

		Channel(String name, String ref, String provider, String pids, String videoFormat, String tuning, String[] audio, String[][] events) {
			String[] p = pids.split(",");
			String[] t = tuning.split(" ");
			this.name = name;
			this.ref = ref;
			this.provider = provider;
			this.sid = p[0];
			this.tsid = p[1];
			this.pmt = p[2];
			this.vpid = p[3];
			this.apid = p[4];
			this.videoFormat = videoFormat;
			this.frequency = t[0];
			this.polarisation = t[1];
			this.audio = audio;
			this.events = events;
		}
	}

	static final String[] BOUQUETS = { "Favourites (TV)", "Regional" };
	static final Channel[][] CHANNELS = {
		{
			new Channel("Das Erste", "1:0:1:445d:453:1:c00000:0:0:0:", "ARD", "445d,0453,0065,00ff,0100", "720x576 16:9 25", "11836 horizontal",
					new String[] { "Deutsch", "English" }, new String[][] {
						{ "20:00", "900", "News", "Tagesschau", "The evening news." },
						{ "20:15", "5400", "Crime", "Tatort", "A case for the inspectors." },
						{ "21:45", "1800", "News", "Tagesthemen", "News and commentary." } }),
			new Channel("ZDF", "1:0:1:6dca:44d:1:c00000:0:0:0:", "ZDFvision", "6dca,044d,0064,006e,0078", "720x576 16:9 25", "11953 horizontal",
					new String[] { "Deutsch", "English", "Audiodeskription" }, new String[][] {
						{ "19:00", "1200", "News", "heute", "News of the day." },
						{ "19:20", "3300", "Weather", "Wetter & mehr", "The forecast <live>." },
						{ "20:15", "5400", "Film", "Der Staatsanwalt", "A prosecutor investigates." } }),
		},
		{
			new Channel("BR Fernsehen Süd", "1:0:1:6f03:453:1:c00000:0:0:0:", "ARD", "6f03,0453,0066,0201,0202", "544x576 4:3 25", "11836 horizontal",
					new String[] { "Deutsch", "Bairisch" }, new String[][] {
						{ "19:30", "1800", "News", "Rundschau", "News from the region." },
						{ "20:00", "900", "News", "Tagesschau", "The evening news." },
						{ "20:15", "2700", "Nature", "Unser Land", "Farms and fields." } }),
			new Channel("arte HD", "1:0:19:283e:3fb:1:c00000:0:0:0:", "ARTE", "283e,03fb,0068,1401,1402", "1280x720 16:9 50", "10743 horizontal",
					new String[] { "Deutsch", "Fran\u00e7ais" }, new String[][] {
						{ "20:15", "5400", "Documentary", "Die Alpen", "Mountains from above." },
						{ "21:45", "3000", "Music", "Konzert", "An orchestra plays." },
						{ "22:35", "2700", "Film", "Kurzfilme", "Short films." } }),
		},
	};

	private final HttpServer server;
	private final int updateCycleTime;
	private int volume;
	private boolean mute;
	private boolean standby;
	private Channel current;

	public DreamboxStub(int port, int updateCycleTime) throws IOException {
		this.updateCycleTime = updateCycleTime;
		reboot();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Volume, mute, standby and the service back to their start values. */
	private void reboot() {
		volume = 31;
		mute = false;
		standby = false;
		current = CHANNELS[0][0];
	}

	private static Channel find(String ref) {
		for (Channel[] bouquet : CHANNELS) {
			for (Channel c : bouquet) {
				if (c.ref.equals(ref)) {
					return c;
				}
			}
		}
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		if (!AUTHORIZATION.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"dbox\"");
			answer(ex, 401, "text/plain", "401 Unauthorized");
			return;
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "127.0.0.1" : host.replaceFirst(":\\d+$", "");
		String path = ex.getRequestURI().getPath();
		String body = null;
		synchronized (this) {
			switch (path) {
			case "/data":
				body = data(host);
				break;
			case "/xml/services":
				body = services();
				break;
			case "/xml/streaminfo":
				body = streamInfo();
				break;
			case "/xml/currentservicedata":
				body = currentServiceData();
				break;
			case "/xml/serviceepg":
				Channel c = find(q.get("ref"));
				body = c == null ? null : epg(c);
				break;
			case "/cgi-bin/zapTo":
				Channel to = find(q.get("path"));
				if (to != null) {
					current = to;
					body = "OK";
				}
				break;
			case "/cgi-bin/audio":
				if (q.containsKey("volume")) {
					volume = Math.max(0, Math.min(63, Integer.parseInt(q.get("volume"))));
					body = "OK";
				} else if ("1".equals(q.get("mute"))) {
					mute = !mute;
					body = "OK";
				}
				break;
			case "/cgi-bin/admin":
				body = admin(q.get("command"));
				break;
			}
		}
		if (body == null) {
			answer(ex, 404, "text/plain", "404 Not Found");
		} else {
			answer(ex, 200, path.startsWith("/xml/") ? "text/xml" : "text/plain", body);
		}
		if ("shutdown".equals(q.get("command")) && body != null) {
			new Thread(this::stop).start();
		}
	}

	private String admin(String command) {
		if ("standby".equals(command) || "wakeup".equals(command)) {
			standby = "standby".equals(command);
		} else if ("reboot".equals(command)) {
			reboot();
		} else if (!"shutdown".equals(command)) {
			return null;
		}
		return "OK";
	}

	private static void answer(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String url(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/**
	 * Recording and dolby are always sent as 0 here, whereas a real receiver reports 1 while it
	 * records or while it plays Dolby audio.
	 */
	private String data(String host) {
		return "var volume = " + volume + ";\n"
				+ "var mute = " + (mute ? 1 : 0) + ";\n"
				+ "var standby = " + (standby ? 1 : 0) + ";\n"
				+ "var recording = 0;\n"
				+ "var dolby = 0;\n"
				+ "var updateCycleTime = " + updateCycleTime + ";\n"
				+ "var vlcparms = \"http://" + host + ":31339/0," + current.pmt + "," + current.vpid + "," + current.apid + "\";\n"
				+ "var serviceName = \"" + current.name + "\";\n"
				+ "var serviceReference = \"" + current.ref + "\";\n"
				+ "var nowT = \"" + current.events[0][0] + "\";\n"
				+ "var nowSt = \"" + current.events[0][3] + "\";\n"
				+ "var nextT = \"" + current.events[1][0] + "\";\n"
				+ "var nextSt = \"" + current.events[1][3] + "\";\n";
	}

	/** Names go out percent-escaped, so the bytes on the wire are ASCII only. */
	private static String services() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"US-ASCII\"?>\n<bouquets>\n");
		for (int b = 0; b < BOUQUETS.length; b++) {
			sb.append(" <bouquet>\n  <reference>1:15:0:" + b + ":0:0:0:0:0:0:</reference>\n  <name>" + url(BOUQUETS[b]) + "</name>\n");
			for (Channel c : CHANNELS[b]) {
				sb.append("  <service>\n   <reference>" + c.ref + "</reference>\n   <name>" + url(c.name) + "</name>\n   <provider>" + url(c.provider)
						+ "</provider>\n   <orbital_position>192</orbital_position>\n  </service>\n");
			}
			sb.append(" </bouquet>\n");
		}
		return sb.append("</bouquets>\n").toString();
	}

	private String serviceElement() {
		return " <service><name>" + esc(current.name) + "</name><reference>" + current.ref + "</reference></service>\n";
	}

	/**
	 * The signal figures (snr 78%, agc 91%, ber 0, lock and sync 1), the satellite, symbol rate,
	 * FEC and inversion are fixed for every channel here, whereas a real receiver reports what its
	 * tuner currently measures.
	 */
	private String streamInfo() {
		Channel c = current;
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<streaminfo>\n" + serviceElement()
				+ " <provider>" + esc(c.provider) + "</provider>\n"
				+ " <vpid>0x" + c.vpid + "</vpid><apid>0x" + c.apid + "</apid><pcrpid>0x" + c.vpid + "</pcrpid><tpid>0x0104</tpid>\n"
				+ " <tsid>0x" + c.tsid + "</tsid><onid>0x0001</onid><sid>0x" + c.sid + "</sid><pmt>0x" + c.pmt + "</pmt>\n"
				+ " <video_format>" + c.videoFormat + "</video_format>\n"
				+ " <namespace>0x00c00000</namespace><supported_crypt_systems>None</supported_crypt_systems>\n"
				+ " <satellite>Astra 19.2E</satellite><frequency>" + c.frequency + "</frequency><symbol_rate>27500</symbol_rate>\n"
				+ " <polarisation>" + c.polarisation + "</polarisation><inversion>auto</inversion><fec>3/4</fec>\n"
				+ " <snr>78%</snr><agc>91%</agc><ber>0</ber><lock>1</lock><sync>1</sync>\n</streaminfo>\n";
	}

	private String currentServiceData() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<currentservicedata>\n" + serviceElement() + " <audio_channels>\n");
		for (int i = 0; i < current.audio.length; i++) {
			sb.append(String.format("  <channel><pid>0x%04x</pid><selected>%d</selected><name>%s</name></channel>\n",
					Integer.parseInt(current.apid, 16) + 2 * i, i == 0 ? 1 : 0, esc(current.audio[i])));
		}
		return sb.append(" </audio_channels>\n</currentservicedata>\n").toString();
	}

	private static String epg(Channel c) {
		String date = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<service_epg>\n <service><reference>" + c.ref
				+ "</reference><name>" + esc(c.name) + "</name></service>\n");
		for (String[] e : c.events) {
			sb.append(" <event>\n  <date>" + date + "</date><time>" + e[0] + "</time><duration>" + e[1] + "</duration>\n  <description>" + esc(e[3])
					+ "</description><genre>" + esc(e[2]) + "</genre>\n  <details>" + esc(e[4]) + "</details>\n </event>\n");
		}
		return sb.append("</service_epg>\n").toString();
	}

	public static void main(String[] args) throws IOException {
		DreamboxStub box = new DreamboxStub(args.length > 0 ? Integer.parseInt(args[0]) : 8888, 2000);
		System.out.println("Dreambox stand-in on 127.0.0.1:" + box.getPort() + " (user root, password dreambox)");
	}
}
