/*
 * Stand-in for the web services the app calls and that cannot be reached here: www.portal.example,
 * media.portal.example, www.business-creation.example, www.entrepreneur-portal.example,
 * www.creation-agency.example, www.backend.example, www.info-portal.example, and for sharing
 * m.facebook.com, graph.facebook.com, api.twitter.com and api-ssl.bitly.com (bit.ly).
 * It listens on 127.0.0.1, port 80 (http) and 443 (https, under a key pair made at start with the
 * JDK's keytool), answers from the data in stubs/data, and stubs/hosts points the names at it
 * (-Djdk.net.hosts.file=stubs/hosts).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

	/** Every host the app names; all of them go into the certificate. */
	static final String[] HOSTS = { "localhost", "www.portal.example", "media.portal.example",
			"www.business-creation.example", "www.entrepreneur-portal.example", "www.creation-agency.example",
			"www.backend.example", "www.info-portal.example", "m.facebook.com", "www.facebook.com",
			"graph.facebook.com", "api.twitter.com", "api-ssl.bitly.com", "bit.ly" };

	static final String MEDIA_URL = "http://media.portal.example/image/";

	/** JVM-wide mark: Robolectric may load this class once per sandbox, the ports are bound once. */
	private static final String STARTED = "stubs.server.started";
	private static final String PASSWORD = "stand-in";

	private static Social social = null;

	/**
	 * Starts the server once per JVM; later calls do nothing. Sets the trust store before returning,
	 * so https calls made afterwards trust it.
	 */
	public static synchronized void start() {
		if (System.getProperty(STARTED) != null) {
			return;
		}
		try {
			File store = makeKeyStore();
			SSLContext context = sslContext(store);
			System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			SSLContext.setDefault(context);

			File data = new File(System.getProperty("stubs.data", "stubs/data"));
			social = new Social(data);
			final Dispatcher dispatcher = new Dispatcher(new Portal(data), new Places(data),
					new Simulators(data), new ServicesPlus(data), social);

			// The address the hosts file gives the app's hosts (127.0.0.1 in stubs/hosts).
			InetAddress loopback = InetAddress.getByName("www.portal.example");
			final HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
			final HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(context));
			ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable, "stand-in-server");
					thread.setDaemon(true);
					return thread;
				}
			});
			http.createContext("/", dispatcher);
			https.createContext("/", dispatcher);
			http.setExecutor(executor);
			https.setExecutor(executor);
			// Started from a daemon thread: the servers' dispatcher threads inherit it and do not keep
			// the JVM alive once the tests are done.
			Thread starter = new Thread(new Runnable() {
				public void run() {
					http.start();
					https.start();
				}
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			System.setProperty(STARTED, "true");
		} catch (Exception e) {
			throw new IllegalStateException("The stand-in server could not start", e);
		}
	}

	/** The Facebook feed posts and tweets received so far, as "facebook: message" and "twitter: status". */
	public static List<String> posts() {
		return social == null ? new ArrayList<String>() : social.posts();
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Stand-in server on 127.0.0.1, ports 80 and 443");
		Thread.currentThread().join();
	}

	private static File makeKeyStore() throws IOException, InterruptedException {
		File store = File.createTempFile("stand-in", ".p12");
		store.delete();
		store.deleteOnExit();
		StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
		for (String host : HOSTS) {
			san.append(",dns:").append(host);
		}
		File keytool = new File(System.getProperty("java.home"), "bin/keytool");
		ProcessBuilder builder = new ProcessBuilder(keytool.exists() ? keytool.getPath() : "keytool",
				"-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD,
				"-dname", "CN=stand-in", "-ext", san.toString());
		builder.redirectErrorStream(true);
		Process process = builder.start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0 || !store.exists()) {
			throw new IOException("keytool failed: " + output);
		}
		return store;
	}

	/** One context for the https server and for the clients: its key pair, trusted. */
	private static SSLContext sslContext(File store) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(store);
		try {
			keyStore.load(in, PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		// Default providers: under Robolectric that is Conscrypt, which the JDK's own TLS cannot run beside.
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, PASSWORD.toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		return context;
	}

	/** Hands each request to the first service that serves its host and path; 404 otherwise. */
	private static class Dispatcher implements HttpHandler {
		private final Portal portal;
		private final Places places;
		private final Simulators simulators;
		private final ServicesPlus servicesPlus;
		private final Social social;

		Dispatcher(Portal portal, Places places, Simulators simulators, ServicesPlus servicesPlus, Social social) {
			this.portal = portal;
			this.places = places;
			this.simulators = simulators;
			this.servicesPlus = servicesPlus;
			this.social = social;
		}

		public void handle(HttpExchange exchange) throws IOException {
			try {
				Call call = new Call(exchange);
				try {
					if (!(portal.serve(call) || places.serve(call) || simulators.serve(call)
							|| servicesPlus.serve(call) || social.serve(call))) {
						call.text(404, "Not found: " + call.url);
					}
				} catch (Call.BadRequest e) {
					call.text(400, e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					call.text(500, e.toString());
				}
			} catch (Call.BadRequest e) {
				byte[] body = e.getMessage().getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(400, body.length);
				exchange.getResponseBody().write(body);
			} finally {
				exchange.close();
			}
		}
	}

	// Data

	static JSONObject readJson(File data, String name) throws IOException, JSONException {
		return new JSONObject(readText(new File(data, name)));
	}

	static String readText(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	static List<JSONObject> objects(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	/** The object of the list whose key has that value (compared as text), or null. */
	static JSONObject find(JSONArray array, String key, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			if (object.optString(key).equals(value)) {
				return object;
			}
		}
		return null;
	}

	static String media(String name) {
		return name == null || name.length() == 0 ? "" : MEDIA_URL + name;
	}

	/** Escapes text for HTML or XML, attributes included. */
	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String htmlPage(String title, String body) {
		return "<html><head><meta charset=\"UTF-8\"/><meta name=\"viewport\" content=\"width=device-width\"/><title>"
				+ escape(title) + "</title></head><body><h3>" + escape(title) + "</h3>" + body + "</body></html>";
	}

	// Geography

	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * The region showing every point with a margin, or the given centre and span when there is no
	 * point. Points are {lat, lng}.
	 */
	static JSONObject viewport(List<double[]> points, double lat, double lng, double delta) throws JSONException {
		double latDelta = delta;
		double lngDelta = delta;
		if (!points.isEmpty()) {
			double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
			for (double[] point : points) {
				minLat = Math.min(minLat, point[0]);
				maxLat = Math.max(maxLat, point[0]);
				minLng = Math.min(minLng, point[1]);
				maxLng = Math.max(maxLng, point[1]);
			}
			lat = (minLat + maxLat) / 2;
			lng = (minLng + maxLng) / 2;
			latDelta = Math.max((maxLat - minLat) * 1.2, 0.02);
			lngDelta = Math.max((maxLng - minLng) * 1.2, 0.02);
		}
		return new JSONObject().put("lat", round(lat)).put("lng", round(lng)).put("latDelta", round(latDelta))
				.put("lngDelta", round(lngDelta));
	}

	private static double round(double value) {
		return Math.round(value * 1e6) / 1e6;
	}

	// Images

	/** A small PNG of one colour drawn from the name, with a darker frame. */
	static byte[] png(String name, int width, int height) throws IOException {
		int hash = name.hashCode();
		int red = 90 + (hash & 0x7f), green = 90 + ((hash >> 8) & 0x7f), blue = 90 + ((hash >> 16) & 0x7f);
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			pixels.write(0);
			for (int x = 0; x < width; x++) {
				boolean frame = x < 2 || y < 2 || x >= width - 2 || y >= height - 2;
				pixels.write(frame ? red / 2 : red);
				pixels.write(frame ? green / 2 : green);
				pixels.write(frame ? blue / 2 : blue);
			}
		}
		ByteArrayOutputStream deflated = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(deflated);
		deflater.write(pixels.toByteArray());
		deflater.close();

		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream headerData = new DataOutputStream(header);
		headerData.writeInt(width);
		headerData.writeInt(height);
		headerData.write(new byte[] { 8, 2, 0, 0, 0 });

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", deflated.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.writeInt(data.length);
		out.write(typeBytes);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
