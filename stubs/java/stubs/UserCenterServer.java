/*
 * Stand-in for the app's user-centre and arena server, for tests and local runs only: it answers
 * what the app's callers send and read, with users, captchas, matches and feedback in memory.
 */
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves http on 127.0.0.1:80 and https on 127.0.0.1:443 (a self-signed certificate made with
 * keytool at start, trusted through javax.net.ssl.trustStore); host names come from stubs/hosts.
 */
public final class UserCenterServer {
	/** Arena take-back price in hundredths, charged once the free ones are spent. */
	public static final int RETRACT_COST = 100;
	/** Net wins stop here: two per opponent unlock all 24. */
	public static final int MAX_NET_WINS = 48;

	/** An account and its arena state; tests may set the fields. */
	public static final class User {
		public String name, password, email, cookie;
		/** match: opponent of the open or suspended match, -1 for none; moves: its saved moves. */
		public int netWins, points = 1200, balance, freeRetracts = 3, match = -1, played;
		public boolean vip;
		public String moves = "";
		public final TreeSet<Integer> beaten = new TreeSet<Integer>();
		int fails;
		long lockedUntil;
	}

	public static final Map<String, User> users = new HashMap<String, User>();
	/** Captcha text by session id; clear it to let the next submission find its captcha expired. */
	public static final Map<String, String> captchas = new HashMap<String, String>();
	/** Each feedback as email, a newline, then the text. */
	public static final List<String> feedback = new ArrayList<String>();
	private static final Map<String, String> weiboCodes = new HashMap<String, String>();
	private static final Random random = new SecureRandom();
	private static HttpServer http, https;
	private static SSLContext ssl;

	/**
	 * Starts both servers once and points the JVM's trust store at the certificate, which is made
	 * once per JVM (the JDK reads its trust store only once).
	 */
	public static synchronized void start() {
		if (http != null) {
			return;
		}
		try {
			if (ssl == null) {
				System.setProperty("java.awt.headless", "true");
				File store = File.createTempFile("usercenter", ".p12");
				store.delete();
				store.deleteOnExit();
				String pass = "changeit";
				Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
						"-genkeypair", "-alias", "server", "-keyalg", "RSA", "-validity", "3650",
						"-dname", "CN=www.chess-site.example", "-ext", "SAN=dns:www.chess-site.example," +
						"dns:www.chessapp.example,dns:www.chess-arena.example", "-storetype", "PKCS12",
						"-keystore", store.getPath(), "-storepass", pass, "-keypass", pass)
						.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool failed");
				}
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(store)) {
					keys.load(in, pass.toCharArray());
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(
						KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keys, pass.toCharArray());
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(kmf.getKeyManagers(), null, null);
				System.setProperty("javax.net.ssl.trustStore", store.getPath());
				System.setProperty("javax.net.ssl.trustStorePassword", pass);
				System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
				ssl = context;
			}
			InetAddress lo = InetAddress.getLoopbackAddress();
			HttpsServer s = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https = s;
			http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
			for (HttpServer server : new HttpServer[] {http, https}) {
				server.createContext("/", UserCenterServer::handle);
				server.start();
			}
		} catch (Exception e) {
			stop();
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void stop() {
		for (HttpServer server : new HttpServer[] {http, https}) {
			if (server != null) {
				server.stop(0);
			}
		}
		http = https = null;
	}

	/** Forgets all users, captchas, sign-in codes and feedback. */
	public static synchronized void reset() {
		users.clear();
		captchas.clear();
		feedback.clear();
		weiboCodes.clear();
	}

	public static synchronized User addUser(String name, String password) {
		User u = new User();
		u.name = name;
		u.password = password;
		u.cookie = hex();
		users.put(name, u);
		return u;
	}

	/** The text a person would read from the session's captcha image, or null. */
	public static synchronized String captcha(String sessionId) {
		return captchas.get(sessionId);
	}

	/** A code the sign-in service would hand the app's redirect page for this user name. */
	public static synchronized String weiboCode(String name) {
		String code = hex();
		weiboCodes.put(code, name);
		return code;
	}

	private static String hex() {
		return String.format("%016x%016x", random.nextLong(), random.nextLong());
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/**
	 * Header values carry UTF-8 bytes as ISO-8859-1 characters; a JDK client whose file.encoding is
	 * UTF-8 encodes those characters once more, so this decodes while the result still decodes.
	 */
	private static String fromHeader(String s) {
		if (s == null || !s.chars().allMatch(c -> c < 256)) {
			return s;
		}
		String t = new String(s.getBytes(ISO_8859_1), UTF_8);
		return t.equals(s) || t.indexOf('\uFFFD') >= 0 ? s : fromHeader(t);
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : s == null ? new String[0] : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				m.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), UTF_8));
			}
		}
		return m;
	}

	private static synchronized void handle(HttpExchange x) throws IOException {
		Headers q = x.getRequestHeaders(), r = x.getResponseHeaders();
		Map<String, String> p = form(x.getRequestURI().getRawQuery());
		byte[] body = x.getRequestBody().readAllBytes(), out = new byte[0];
		String path = x.getRequestURI().getPath(), cmd = p.get("cmd");
		if (path.startsWith("/xqarena/")) {
			p.putAll(form(new String(body, ISO_8859_1)));
			String result;
			try {
				result = arena(q, p, r);
			} catch (RuntimeException e) {
				result = "invalid";
			}
			r.add("LOGIN-RESULT", result);
		} else if (!path.startsWith("/users/") && !path.startsWith("/arena/") || cmd == null) {
			x.sendResponseHeaders(404, -1);
			return;
		} else if (cmd.equals("register")) {
			r.add("REGISTER-RESULT", register(q));
		} else if (cmd.equals("suggest")) {
			r.add("SUGGEST-RESULT", suggest(q, new String(body, UTF_8)));
		} else if (cmd.equals("weibo")) {
			String name = weiboCodes.get(String.valueOf(q.getFirst("Login-WeiboCode")));
			User u = name == null ? null : users.get(name);
			r.add("LOGIN-RESULT", name == null ? "auth" : u == null ? "register" : "login");
			if (u != null) {
				r.add("LOGIN-USERNAME", new String(u.name.getBytes(UTF_8), ISO_8859_1));
				r.add("LOGIN-COOKIE", u.cookie);
			}
		} else if (cmd.equals("captcha") && p.get("session_id") != null) {
			out = captchaImage(p.get("session_id"));
			r.add("Content-Type", "image/png");
		} else if (cmd.equals("ranklist")) {
			out = ranked().stream().map(u -> u.name + "|" + u.points)
					.collect(Collectors.joining("\r\n")).getBytes(UTF_8);
			r.add("Content-Type", "text/plain;charset=UTF-8");
		} else {
			x.sendResponseHeaders(404, -1);
			return;
		}
		x.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	/** Users with a finished arena game, best points first. */
	private static List<User> ranked() {
		return users.values().stream().filter(u -> u.played > 0).sorted((a, b) ->
				a.points != b.points ? b.points - a.points : a.name.compareTo(b.name))
				.collect(Collectors.toList());
	}

	/** opponents beaten|net wins|points|rank (0 unranked)|balance|2 for VIP, else 1|free retracts|match. */
	private static String record(User u) {
		return (u.beaten.isEmpty() ? 0 : u.beaten.last() + 1) + "|" + u.netWins + "|" + u.points +
				"|" + (ranked().indexOf(u) + 1) + "|" + u.balance + "|" + (u.vip ? 2 : 1) + "|" +
				u.freeRetracts + "|" + u.match;
	}

	/** Logs in with the password or the login cookie, then runs the body's cmd. */
	private static String arena(Headers q, Map<String, String> p, Headers r) {
		String version = q.getFirst("Login-Version"), cmd = p.get("cmd");
		if (version == null || Double.parseDouble(version) < 5.3) {
			return "obsolete";
		}
		String name = fromHeader(q.getFirst("Login-UserName")), pass = q.getFirst("Login-Password");
		if (blank(name) || pass == null || cmd == null) {
			return "invalid";
		}
		User u = users.get(name);
		long now = System.currentTimeMillis();
		if (u != null && u.lockedUntil > now) {
			return "noretry";
		}
		if (u == null || !pass.equals(u.password) && !pass.equals(u.cookie)) {
			if (u != null && ++u.fails >= 5) {
				u.fails = 0;
				u.lockedUntil = now + 5 * 60000;
				return "noretry";
			}
			return "error";
		}
		u.fails = 0;
		r.add("LOGIN-COOKIE", u.cookie);
		if (cmd.equals("load")) {
			return "ok " + record(u) + (u.match >= 0 && !u.moves.isEmpty() ? "|" + u.moves : "");
		}
		if (cmd.equals("retract")) {
			if (u.vip) {
				return "ok 0|99";
			} else if (u.freeRetracts > 0) {
				return "ok 0|" + --u.freeRetracts;
			} else if (u.balance < RETRACT_COST) {
				return "nopoints " + RETRACT_COST;
			}
			u.balance -= RETRACT_COST;
			return "ok " + RETRACT_COST + "|0";
		}
		int opponent = Integer.parseInt(p.get("opponent"));
		if (cmd.equals("newgame") && opponent >= 0) {
			// Above the unlocked ones, the match is against the strongest unlocked, as the app plays.
			u.match = Math.min(opponent, Math.min(u.netWins / 2, MAX_NET_WINS / 2 - 1));
			u.moves = "";
			return "ok " + u.netWins;
		} else if (opponent < 0 || opponent != u.match) {
			return "invalid";
		}
		if (cmd.equals("suspend")) {
			u.moves = p.get("movelist").trim();
			return "ok";
		}
		int result = Integer.parseInt(p.get("result"));
		if (!cmd.equals("gameover") || Math.abs(result) > 1) {
			return "invalid";
		}
		// Elo against the opponent's rating 1250 + 50 * index, K = 32, and 30 for a first win.
		double expected = 1 / (1 + Math.pow(10, (1250 + 50 * opponent - u.points) / 400.0));
		u.points += Math.round(32 * ((result + 1) / 2.0 - expected)) +
				(result == 1 && u.beaten.add(opponent) ? 30 : 0);
		u.netWins = Math.max(0, Math.min(MAX_NET_WINS, u.netWins + result));
		u.played ++;
		u.match = -1;
		u.moves = "";
		return "ok " + record(u);
	}

	/** Checks the captcha; a right one is used up only by a successful submission. */
	private static String checkCaptcha(String session, String text) {
		String expected = captchas.get(session);
		return expected == null ? "expired" : expected.equalsIgnoreCase(text.trim()) ? null : "captcha";
	}

	private static String register(Headers q) {
		String name = fromHeader(q.getFirst("Register-UserName")), pass = q.getFirst("Register-Password");
		String email = q.getFirst("Register-Email"), session = q.getFirst("Register-SessionId");
		String text = q.getFirst("Register-Captcha"), error;
		if (blank(name) || pass == null || pass.isEmpty() || blank(email) || blank(session) ||
				blank(text)) {
			return "empty";
		} else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return "email";
		} else if (name.length() < 3 || pass.length() < 6) {
			return "tooshort";
		} else if (name.length() > 15) {
			return "toolong";
		} else if ((error = checkCaptcha(session, text)) != null) {
			return error;
		} else if (users.containsKey(name)) {
			return "username";
		}
		captchas.remove(session);
		addUser(name, pass).email = email;
		return "ok";
	}

	private static String suggest(Headers q, String text) {
		String email = q.getFirst("Suggest-Email"), session = q.getFirst("Suggest-SessionId");
		String captcha = q.getFirst("Suggest-Captcha"), error;
		if (blank(email) || blank(text) || blank(session) || blank(captcha)) {
			return "empty";
		} else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return "email";
		} else if ((error = checkCaptcha(session, captcha)) != null) {
			return error;
		}
		captchas.remove(session);
		feedback.add(email + "\n" + text);
		return "ok";
	}

	/** A new text for the session, drawn on a PNG (just the background where fonts are missing). */
	private static byte[] captchaImage(String session) throws IOException {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 4; i ++) {
			text.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
		}
		captchas.put(session, text.toString());
		BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xe0e8f0));
		g.fillRect(0, 0, 80, 30);
		try {
			g.setColor(Color.DARK_GRAY);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
			g.drawString(text.toString(), 12, 23);
		} catch (Throwable e) {
			// No fonts on this machine: the plain background still decodes as an image.
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
