/*
 * Drives OpenSocket and PostURL against servers opened on loopback. Each call is handed a Runnable
 * that bumps a counter. AppRun.idle_until waits for that count before the test reads the object's
 * result fields.
 */
package com.norneno.realvisors4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OpenSocket and PostURL as public calls, against sockets opened here on loopback; each reports to the caller's Runnable. */
@RunWith(RobolectricTestRunner.class)
public class NetCallsTest {

	@Test
	public void open_socket_connects_to_listening_port_and_fails_on_closed_one() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		// Port 0 lets the system pick a free port, so the test does not depend on any fixed port
		// being unused.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			OpenSocket ok = new OpenSocket();
			ok.do_open("127.0.0.1", server.getLocalPort(), null, calls::incrementAndGet, 0, 1000);
			// One counter serves both connects, so the wait after the failing connect below is for
			// a count of 2, not 1.
			assertTrue(AppRun.idle_until(() -> calls.get() == 1));
			// result is read through the class, so it holds the outcome of the latest do_open; 0
			// here goes with a connected socket.
			assertEquals(0, OpenSocket.result);
			assertFalse(ok.IS_socket_closed());
			ok.close_socket();
		}
		int closed;
		// Opening and at once closing a server socket yields a port with nothing listening, so the
		// connect below is refused and result becomes 1.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = s.getLocalPort();
		}
		OpenSocket bad = new OpenSocket();
		bad.do_open("127.0.0.1", closed, null, calls::incrementAndGet, 0, 1000);
		assertTrue(AppRun.idle_until(() -> calls.get() == 2));
		assertEquals(1, OpenSocket.result);
		assertTrue(bad.IS_socket_closed());
	}

	@Test
	public void post_url_returns_body_by_both_methods() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", ex -> {
			byte[] body = "reply ok".getBytes(StandardCharsets.US_ASCII);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
		try {
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/q";
			// Both values of metod go to the same handler, so each must deliver the same body
			// "reply ok".
			for (int metod = 0; metod < 2; metod++) {
				AtomicInteger calls = new AtomicInteger();
				PostURL post = new PostURL();
				post.send(url, null, calls::incrementAndGet, 0, new Handler(Looper.getMainLooper()), metod);
				assertTrue(AppRun.idle_until(() -> calls.get() == 1));
				assertEquals("reply ok", post.out_response);
				// Only method 0 has to set result to true; for method 1 this assertion holds
				// whatever result is.
				assertTrue(metod != 0 || post.result);
			}
		} finally {
			// stop(0) ends the server without waiting for open exchanges.
			http.stop(0);
		}
	}
}
