package campaign;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the campaign server that takes the enter-to-win form, which is not part of this
 * project. It listens on a loopback port, takes the form post (userid, email, optin), keeps each
 * accepted entry as a line "userid<TAB>email<TAB>optin" in the file it is given, and answers "OK"
 * for an accepted entry and "INVALID" for a refused one: userid missing, or an email not shaped
 * like name@host.domain.
 *
 * pointCampaignUrlHere() is the JVM-wide setting that sends the app's https campaign URL to it.
 *
 * Start it on its own: java -cp target/test-classes campaign.CampaignServer PORT ENTRIES_FILE
 */
public final class CampaignServer {

	public static final String HOST = "www.brand-site.example";
	public static final String PATH = "/campaign/post.aspx";
	/** The system property that holds the running stand-in's http address. */
	public static final String ADDRESS_PROPERTY = "campaign.server.address";

	private final HttpServer server;
	private final String entriesFile;

	public CampaignServer(int port, String entriesFile) throws IOException {
		this.entriesFile = entriesFile;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestMethod().equals("POST")) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String userid = form.getOrDefault("userid", "").trim();
		String email = form.getOrDefault("email", "").trim();
		String answer = "INVALID";
		if (!userid.isEmpty() && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+")) {
			synchronized (this) {
				try (Writer out = new FileWriter(entriesFile, true)) {
					out.write(userid + "\t" + email + "\t" + form.getOrDefault("optin", "N") + "\n");
				}
			}
			answer = "OK";
		}
		byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/**
	 * Sends https URLs of the campaign host to the stand-in whose address the system property
	 * holds; any other https host can't be reached. The handler factory can be set once a JVM, so
	 * later calls only point the property at this stand-in.
	 */
	public void pointCampaignUrlHere() {
		System.setProperty(ADDRESS_PROPERTY, address());
		try {
			URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					if (!url.getHost().equals(HOST)) {
						throw new IOException(url.getHost() + " can't be reached here");
					}
					return (HttpURLConnection) new URL(System.getProperty(ADDRESS_PROPERTY) + url.getFile()).openConnection();
				}
			});
		} catch (Error alreadySet) {
			// An earlier call set the factory, and it reads the property.
		}
	}

	public static void main(String[] args) throws IOException {
		CampaignServer server = new CampaignServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("Campaign server stand-in at " + server.address() + PATH + ", entries in " + args[1]);
	}
}
