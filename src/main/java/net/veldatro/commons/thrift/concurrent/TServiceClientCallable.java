package net.veldatro.commons.thrift.concurrent;

import java.util.concurrent.Callable;

import net.veldatro.commons.thrift.pool.TServiceClientPool;

import org.apache.thrift.TBase;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.transport.TTransportException;

/**
 * An abstraction for asynchronous handling of a Thrift service.
 */
public abstract class TServiceClientCallable<T extends TServiceClient, V extends TBase<?, ? extends TFieldIdEnum>> implements Callable<V> {
	/** The pool that is used in order to get (and return at the end, or invalidate when it broke...) the Thrift client. */
	private final TServiceClientPool<T> pool;

	/** Make it private this one. */
	private TServiceClientCallable() {
		this.pool = null;
	}

	/** Only one constructor around... */
	public TServiceClientCallable(TServiceClientPool<T> pool) {
		this.pool = pool;
	}

	/**
	 * Call the client.
	 */
	public final V call() throws Exception {
		T client = null;
		boolean broken = false;
		try {
			// Borrowing inside the try keeps client null if borrowing fails, so nothing is handed
			// back to the pool.
			client = pool.borrowObject();
			return process(client);
		} catch(TTransportException | TProtocolException e) {
			// Transport and protocol errors mark the client broken so it is invalidated rather
			// than reused; other exceptions return it to the pool.
			broken = true;
			throw e;
		} finally {
			if(null != client) {
				// Errors from returning or invalidating are swallowed so they never hide the
				// result or the original exception.
				try {
					if(broken) {
						pool.invalidateObject(client);
					} else {
						pool.returnObject(client);
					}
				} catch(Exception e) {
				}
			}
		}
	}

	/**
	 * call returns or invalidates the client after this, so it must not be kept beyond this
	 * method.
	 */
	public abstract V process(T client) throws Exception;
}
