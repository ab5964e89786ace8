package net.veldatro.commons;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.veldatro.commons.crypto.AESWrapHelper;
import net.veldatro.commons.crypto.HMacHelper;
import net.veldatro.commons.crypto.HashHelper;
import net.veldatro.commons.crypto.HashHelper.DigestAlgorithms;
import net.veldatro.commons.thrift.ThriftHelper;
import net.veldatro.commons.thrift.concurrent.TServiceClientCallable;
import net.veldatro.commons.thrift.pool.PoolableTServiceClientFactory;
import net.veldatro.commons.thrift.pool.TFramedTransportFactory;
import net.veldatro.commons.thrift.pool.TServiceClientPool;
import net.veldatro.commons.thrift.pool.TSocketFactory;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TServerSocket;
import org.bouncycastle.util.encoders.Hex;

import com.facebook.fb303.FacebookBase;
import com.facebook.fb303.FacebookService;
import com.facebook.fb303.FacebookService.getName_result;
import com.facebook.fb303.FacebookService.setOption_args;
import com.facebook.fb303.fb_status;

/**
 * A short example of the library: digests, HMAC and AES key wrap of a text, a call to a Thrift service
 * through a pool of clients, and a Thrift struct serialized and read back.
 * Run it with: mvn -q test-compile exec:java -Dexec.args="'some text'"
 */
public class Example {
	/** A FacebookService whose name is "example" (the tests serve it too). */
	public static final FacebookService.Processor<FacebookService.Iface> PROCESSOR = new FacebookService.Processor<FacebookService.Iface>(new FacebookBase("example") {
		// Only getName, answered by FacebookBase from the name "example", is called by the example
		// and the tests; these calls give fixed answers.
		public fb_status getStatus() {
			return fb_status.ALIVE;
		}

		public String getVersion() {
			return "1.0";
		}

		public String getCpuProfile(int seconds) {
			return "";
		}
	});

	/**
	 * Serve PROCESSOR with framed transport in a thread of its own.
	 * @param socket is the server socket to listen on.
	 * @return the running server, to stop.
	 */
	public static TServer serve(TServerSocket socket) {
		// The server is framed, so clients must send through TFramedTransportFactory; the HTTP
		// test serves PROCESSOR unframed instead.
		final TServer server = new TThreadPoolServer(new TThreadPoolServer.Args(socket).processor(PROCESSOR).transportFactory(new TFramedTransport.Factory()));
		// serve() blocks until stop(), so it runs on its own thread and the caller gets the server
		// back to stop it.
		new Thread(new Runnable() {
			public void run() {
				server.serve();
			}
		}).start();
		return server;
	}

	/**
	 * Run the example.
	 * @param args holds the text to work on (optional).
	 */
	public static void main(String[] args) throws Exception {
		final String text = args.length > 0 ? args[0] : "Hello, Security!";
		final byte[] data = text.getBytes("UTF-8");
		// 16 bytes, so an AES-128 key; the same bytes are also the HMAC key.
		final byte[] key = "0123456789abcdef".getBytes("UTF-8");
		System.out.println("text:        " + text);
		System.out.println("SHA256:      " + Hex.toHexString(HashHelper.digest(DigestAlgorithms.SHA256, data)));
		System.out.println("FNV1A64:     " + Hex.toHexString(HashHelper.digest(DigestAlgorithms.FNV1A64, data)));
		System.out.println("HMAC SHA256: " + Hex.toHexString(HMacHelper.HMac(DigestAlgorithms.SHA256, key, data)));
		final byte[] wrapped = AESWrapHelper.wrap(key, data);
		System.out.println("AES wrapped: " + Hex.toHexString(wrapped));
		System.out.println("unwrapped:   " + new String(AESWrapHelper.unwrap(key, wrapped), "UTF-8"));

		// Port 0 lets the system pick a free port; the real port is read back from the socket for
		// the client factory.
		final TServerSocket socket = new TServerSocket(new InetSocketAddress("localhost", 0));
		final TServer server = serve(socket);
		final TServiceClientPool<FacebookService.Client> pool = new TServiceClientPool<FacebookService.Client>(new PoolableTServiceClientFactory<FacebookService.Client>(new FacebookService.Client.Factory(), new TBinaryProtocol.Factory(), new TFramedTransportFactory(new TSocketFactory("localhost", socket.getServerSocket().getLocalPort(), 5000))));
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		// The callable borrows a client from the pool, runs process on it and gives it back, so
		// nothing here returns the client itself.
		final getName_result name = executor.submit(new TServiceClientCallable<FacebookService.Client, getName_result>(pool) {
			public getName_result process(FacebookService.Client client) throws Exception {
				return new getName_result(client.getName());
			}
		}).get();
		System.out.println("Thrift call: getName() = " + name.getSuccess());
		// The executor and pool are closed before the server is stopped, so pooled connections
		// close while the server still runs.
		executor.shutdown();
		pool.close();
		server.stop();

		// This is written as JSON so it prints readably; deserialize is given no protocol and
		// finds it from the bytes.
		final byte[] json = ThriftHelper.serialize(new setOption_args("text", text), TJSONProtocol.Factory.class);
		System.out.println("Thrift JSON: " + new String(json, "UTF-8"));
		System.out.println("read back:   " + ThriftHelper.deserialize(new setOption_args(), json));
	}
}
