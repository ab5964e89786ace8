package net.veldatro.commons.thrift.pool;

import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportFactory;

/**
 * A TTransportFactory encapsulating another type of TTransport (for example TSocket) in a TFramed one.
 */
public class TFramedTransportFactory extends TTransportFactory {
	private final TTransportFactory factory;

	public TFramedTransportFactory(TTransportFactory factory) {
		this.factory = factory;
	}

	@Override
	public TTransport getTransport(TTransport trans) {
		// Every transport from the inner factory gets its own framing layer; the server must use
		// framed transport too.
		return new TFramedTransport(factory.getTransport(trans));
	}
}
