/*
 * Hands out a new, unopened TSocket to a fixed host and port on each request and ignores the
 * transport passed in.
 */
package net.veldatro.commons.thrift.pool;

import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportFactory;

/**
 * The Thrift TSocket TTransportFactory.
 */
public class TSocketFactory extends TTransportFactory {
	private final String host;
	private final int port;
	private final int timeout;

	public TSocketFactory(String host, int port) {
		this.host = host;
		this.port = port;
		this.timeout = -1;
	}

	public TSocketFactory(String host, int port, int timeout) {
		this.host = host;
		this.port = port;
		this.timeout = timeout;
	}

	@Override
	public TTransport getTransport(TTransport trans) {
		// -1 comes from the two-argument constructor and means no timeout was given; any other
		// value, including 0, goes to TSocket.
		if(-1 != timeout) {
			return new TSocket(host, port, timeout);
		} else {
			return new TSocket(host, port);
		}
	}
}
