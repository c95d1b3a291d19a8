/*
 * Runs a small HTTP server on a free loopback port that records each request's headers and answers
 * "a pint", then checks what UserAgent sends and returns. Requests are recorded in order, so index
 * 0 holds the first call.
 */
package drink.water.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserAgentTest
{
	private HttpServer server;

	private final List<Headers> received = new ArrayList<Headers>();

	@Before
	public void serve() throws Exception
	{
		// Port 0 lets the system choose a free port, read back later through getAddress(); a
		// backlog of 0 takes the default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			received.add(exchange.getRequestHeaders());
			byte[] body = "a pint".getBytes("UTF-8");
			// The exact body length is sent, so the client reads to the end of the stream.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop()
	{
		server.stop(0);
	}

	@Test
	public void getUrlAsStringSendsHeadersOnlyWhenAsked() throws Exception
	{
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		assertEquals("a pint", new UserAgent(true).getUrlAsString(url));
		assertEquals("en_US", received.get(0).getFirst("Accept-Language"));
		assertEquals("application/xml", received.get(0).getFirst("Accept"));

		assertEquals("a pint", new UserAgent().getUrlAsString(url));
		assertNull(received.get(1).getFirst("Accept-Language"));
		assertNull(received.get(1).getFirst("Accept"));
	}

	@Test(expected = HttpRequestException.class)
	public void refusedConnectionThrows() throws Exception
	{
		// Binding and then closing a socket leaves a port with nothing listening, so the
		// connection is refused and UserAgent must report it as HttpRequestException.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		new UserAgent().getUrlAsString("http://127.0.0.1:" + closed.getLocalPort() + "/");
	}
}
