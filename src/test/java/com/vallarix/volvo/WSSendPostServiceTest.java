/*
 * Checks that WSSendPostService posts its field map as a UTF-8 form body and hands the server's
 * reply, or null on failure, to onPostExecute. A loopback HttpServer echoes the method,
 * Content-Type and body, so a single string shows all three.
 */
package com.vallarix.volvo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WSSendPostServiceTest {

	private static List<String> post(HashMap<String, String> fields, String url) throws Exception {
		List<String> replies = new ArrayList<String>();
		// onPostExecute runs on the main looper, which Wait.until idles until the reply lands in
		// replies.
		new WSSendPostService(fields) {
			@Override
			protected void onPostExecute(String result) {
				replies.add(result);
			}
		}.execute(url);
		Wait.until(() -> !replies.isEmpty());
		return replies;
	}

	@Test
	public void postsTheFieldsFormEncodedAndHandsOnTheReply() throws Exception {
		// Port 0 lets the OS pick a free loopback port, which is read back through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/post", exchange -> {
			byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		try {
			HashMap<String, String> fields = new HashMap<String, String>();
			fields.put("userid", "Zoë & Co");
			// Encoding trace: "ë" is UTF-8 bytes C3 AB, giving %C3%AB. Spaces become + and &
			// becomes %26.
			assertEquals("POST application/x-www-form-urlencoded; charset=UTF-8 userid=Zo%C3%AB+%26+Co",
					post(fields, "http://127.0.0.1:" + server.getAddress().getPort() + "/post").get(0));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aFailedPostHandsOnNull() throws Exception {
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("userid", "Ann");
		// Nothing listens on loopback port 1, so the connection fails and the service passes null.
		assertNull(post(fields, "http://127.0.0.1:1/post").get(0));
	}
}
