/*
 * Starts one framed socket server and one HTTP server on free loopback ports before all tests,
 * both answering through the same processor as the example, and stops them afterwards. Each test
 * builds its own pool over one of the two transports and runs calls through the shared
 * single-thread executor via a TServiceClientCallable, then checks pool counts, client reuse,
 * invalidation after a transport failure, and the HTTP headers the server recorded.
 */
package net.veldatro.commons.thrift.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.veldatro.commons.Example;
import net.veldatro.commons.thrift.concurrent.TServiceClientCallable;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.TTransportFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.facebook.fb303.FacebookService;
import com.facebook.fb303.FacebookService.getName_result;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Tests pooled Thrift clients against a FacebookService served on loopback, framed over a socket and over HTTP.
 */
public class TServiceClientPoolTest {
	/**
	 * Filled from the HTTP server's own threads and read by a test thread, hence the synchronized
	 * wrapper; it is shared by all tests, so the exact-list check below holds only while one test
	 * calls over HTTP.
	 */
	private static final List<String> headers = Collections.synchronizedList(new ArrayList<String>());
	private static TServer server;
	private static int port;
	private static HttpServer httpServer;
	private static ExecutorService executor;

	/** Asks the service its name, and keeps the client it was given. */
	private static class GetName extends TServiceClientCallable<FacebookService.Client, getName_result> {
		/**
		 * Records the client handed to process, so tests can compare clients across calls or
		 * inspect its transport afterwards.
		 */
		private FacebookService.Client client;

		GetName(TServiceClientPool<FacebookService.Client> pool) {
			super(pool);
		}

		public getName_result process(FacebookService.Client client) throws Exception {
			this.client = client;
			return new getName_result(client.getName());
		}
	}

	@BeforeClass
	public static void startServers() throws Exception {
		final TServerSocket socket = new TServerSocket(new InetSocketAddress("localhost", 0));
		// Port 0 asks the system for a free port; the real one is read back here for the clients.
		port = socket.getServerSocket().getLocalPort();
		server = Example.serve(socket);

		httpServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		httpServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					headers.add(exchange.getRequestHeaders().getFirst("X-Test"));
					final ByteArrayOutputStream out = new ByteArrayOutputStream();
					final TTransport transport = new TIOStreamTransport(exchange.getRequestBody(), out);
					// The processor reads the call from the request body and writes its reply into
					// the buffer, so the reply length is known before the headers, which need it,
					// are sent.
					Example.PROCESSOR.process(new TBinaryProtocol(transport), new TBinaryProtocol(transport));
					exchange.sendResponseHeaders(200, out.size());
					exchange.getResponseBody().write(out.toByteArray());
				} catch(Exception e) {
					// handle declares no checked exceptions here, so failures are rethrown
					// unchecked; the finally block still closes the exchange.
					throw new RuntimeException(e);
				} finally {
					exchange.close();
				}
			}
		});
		httpServer.start();
		executor = Executors.newSingleThreadExecutor();
	}

	@AfterClass
	public static void stopServers() {
		executor.shutdown();
		httpServer.stop(0);
		server.stop();
	}

	private static TServiceClientPool<FacebookService.Client> pool(TTransportFactory transport) {
		return new TServiceClientPool<FacebookService.Client>(new PoolableTServiceClientFactory<FacebookService.Client>(new FacebookService.Client.Factory(), new TBinaryProtocol.Factory(), transport));
	}

	private static TServiceClientPool<FacebookService.Client> framedPool() {
		return pool(new TFramedTransportFactory(new TSocketFactory("localhost", port, 5000)));
	}

	@Test
	public void callableRunsOnAPooledClientAndReturnsIt() throws Exception {
		final TServiceClientPool<FacebookService.Client> pool = framedPool();
		final GetName first = new GetName(pool);
		assertEquals("example", executor.submit(first).get().getSuccess());
		// Once the call returns, the client is back in the pool: none borrowed and one idle.
		assertEquals(0, pool.getNumActive());
		assertEquals(1, pool.getNumIdle());

		final GetName second = new GetName(pool);
		executor.submit(second).get();
		// The second call borrows the one idle client, so both callables saw the same instance.
		assertSame(first.client, second.client);
		pool.close();
	}

	@Test
	public void aClientThatFailsInTransportIsInvalidated() throws Exception {
		final TServiceClientPool<FacebookService.Client> pool = framedPool();
		final GetName failing = new GetName(pool) {
			public getName_result process(FacebookService.Client client) throws Exception {
				// Calls super first so the client is recorded before the transport failure is
				// thrown.
				super.process(client);
				throw new TTransportException("broken");
			}
		};
		try {
			executor.submit(failing).get();
			fail();
		} catch(ExecutionException e) {
			assertTrue(e.getCause() instanceof TTransportException);
		}
		// The failed client was invalidated rather than returned, so nothing is idle and its
		// transport is closed.
		assertEquals(0, pool.getNumIdle());
		assertFalse(failing.client.getInputProtocol().getTransport().isOpen());
		pool.close();
	}

	@Test
	public void callOverHttpSendsTheCustomHeaders() throws Exception {
		final String url = "http://localhost:" + httpServer.getAddress().getPort() + "/";
		final TServiceClientPool<FacebookService.Client> pool = pool(new THttpClientFactory(url, Collections.singletonMap("X-Test", "yes")));
		assertEquals("example", executor.submit(new GetName(pool)).get().getSuccess());
		// The list must hold exactly this one header value, which the handler recorded from the
		// request.
		assertEquals(Collections.singletonList("yes"), headers);
		pool.close();
	}

	@Test
	public void invalidateClosesTheTransport() throws Exception {
		final TServiceClientPool<FacebookService.Client> pool = framedPool();
		final FacebookService.Client client = pool.borrowObject();
		pool.invalidateObject(client);
		assertFalse(client.getInputProtocol().getTransport().isOpen());
		pool.close();
	}
}
