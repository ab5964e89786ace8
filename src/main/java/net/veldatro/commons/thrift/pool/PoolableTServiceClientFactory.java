/*
 * Supplies Thrift clients to a commons-pool object pool. makeObject opens a fresh transport, wraps
 * it in a protocol and builds the client on it. validateObject and destroyObject reach that
 * transport again through the client's input and output protocols. Activation and passivation keep
 * no state and do nothing.
 */
package net.veldatro.commons.thrift.pool;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportFactory;

/**
 * The Poolable Object factory implementation for Thrift client.
 */
public class PoolableTServiceClientFactory<T extends TServiceClient> implements PoolableObjectFactory {
	private final TServiceClientFactory<T> clientFactory;
	private final TProtocolFactory protocolFactory;
	private final TTransportFactory transportFactory;

	public PoolableTServiceClientFactory(TServiceClientFactory<T> clientFactory, TProtocolFactory protocolFactory, TTransportFactory transportFactory) {
		this.clientFactory = clientFactory;
		this.protocolFactory = protocolFactory;
		this.transportFactory = transportFactory;
	}

	public void activateObject(Object object) throws Exception {
	}

	public void destroyObject(Object object) throws Exception {
		@SuppressWarnings("unchecked")
		final T client = (T) object;
		final TTransport input = client.getInputProtocol().getTransport();
		final TTransport output = client.getOutputProtocol().getTransport();

		// Both sides are closed because a client may hold separate input and output transports.
		input.close();
		output.close();
	}

	public T makeObject() throws Exception {
		// The null argument gives the transport factory nothing to wrap, so the socket and HTTP
		// factories build each transport from their own settings.
		final TTransport transport = transportFactory.getTransport(null);
		transport.open();

		final TProtocol protocol = protocolFactory.getProtocol(transport);
		return clientFactory.getClient(protocol);
	}

	public void passivateObject(Object object) throws Exception {
	}

	public boolean validateObject(Object object) {
		@SuppressWarnings("unchecked")
		final T client = (T) object;
		// A client counts as usable only while both of its transports are still open.
		return client.getInputProtocol().getTransport().isOpen() && client.getOutputProtocol().getTransport().isOpen();
	}
}
