package ti.dfusionmobile.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.vallarix.volvo.Wait;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ti.dfusionmobile.GameScreenHost;
import ti.dfusionmobile.ShadowTiInterface;

@RunWith(RobolectricTestRunner.class)
public class tiDownloadManagerTest {

	private final byte[] data = new byte[10000];
	private HttpServer server;
	private String url;
	private ShadowTiInterface engine;
	private tiDownloadManager downloads;

	@Before
	public void startServerAndGameScreen() throws Exception {
		Arrays.fill(data, (byte) 7);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/data", exchange -> {
			// A non-GET reply such as "3 lap=2&car=v60 time=37" is 1+1+13+1+7 = 23 bytes.
			byte[] reply = exchange.getRequestMethod().equals("GET") ? data
					: (exchange.getRequestHeaders().getFirst("X-Level") + " " + exchange.getRequestURI().getRawQuery() + " "
							+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/data";
		engine = new GameScreenHost().engine;
		downloads = (tiDownloadManager) engine.downloadManager;
	}

	@After
	public void stop() {
		server.stop(0);
		GameScreenHost.reset();
	}

	private void waitForNotice(String notice) throws InterruptedException {
		// This polls while idling the main looper, so it returns as soon as the notice is recorded
		// or fails after the timeout.
		Wait.until(() -> engine.downloadNotices.contains(notice));
	}

	@Test
	public void aTaskStreamsTheUrlToTheEngineInBlocks() throws Exception {
		downloads.startDownloadTask(7, url, false, null, null, "download-7");
		waitForNotice("finished 7 10000");
		// Blocks are at most 4096 bytes: 10000 = 4096 + 4096 + 1808. Each block is followed by a
		// progress notice with the running total.
		assertEquals(Arrays.asList("started 7 10000", "data 7 4096", "progress 7 4096", "data 7 4096", "progress 7 8192",
				"data 7 1808", "progress 7 10000", "finished 7 10000"), engine.downloadNotices);
		assertArrayEquals(data, engine.downloadedData.toByteArray());
		assertTrue(downloads.waitForEndOfDownloadTask(7));

		// true with a body makes this a non-GET request. Headers are given as "Name: value" lines,
		// and the query and body reach the server unchanged.
		downloads.startDownloadTask(8, url + "?lap=2&car=v60", true, new String[] { "X-Level: 3" }, "time=37".getBytes(StandardCharsets.UTF_8), "download-8");
		waitForNotice("finished 8 23");
		// downloadedData still holds task 7's 10000 bytes, so only the end is compared.
		assertTrue(engine.downloadedData.toString("UTF-8").endsWith("3 lap=2&car=v60 time=37"));
	}

	@Test
	public void failedAndCancelledTasksAreNotified() throws Exception {
		// Nothing listens on port 1, so the task fails without a started notice and reports 0
		// bytes.
		downloads.startDownloadTask(9, "http://127.0.0.1:1/data", false, null, null, "download-9");
		waitForNotice("failed 9 0");

		downloads.startDownloadTask(10, url, false, null, null, "download-10");
		// Stopping right after the start cancels the task after its started notice and before any
		// data, reporting 0 bytes.
		downloads.stopAllTasks();
		waitForNotice("cancelled 10 0");
		List<String> notices = engine.downloadNotices;
		assertEquals(Arrays.asList("failed 9 0", "started 10 10000", "cancelled 10 0"), notices);
	}

	@Test
	public void aSynchronousDownloadReturnsTheBody() {
		assertArrayEquals(data, tiDownloadManager.downloadSynchronously(url, false, null, null, "sync"));
		// A failed synchronous download returns an empty array, not null.
		assertEquals(0, tiDownloadManager.downloadSynchronously("http://127.0.0.1:1/data", false, null, null, "sync").length);
	}
}
