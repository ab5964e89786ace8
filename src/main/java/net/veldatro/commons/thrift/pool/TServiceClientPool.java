package net.veldatro.commons.thrift.pool;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.thrift.TServiceClient;

/**
 * A pool of Thrift clients, made by a PoolableTServiceClientFactory.
 */
public class TServiceClientPool<T extends TServiceClient> extends GenericObjectPool<T> {
	/**
	 * Create a pool of Thrift clients.
	 * @param factory is the factory that makes, validates and destroys the clients.
	 */
	@SuppressWarnings("unchecked")
	public TServiceClientPool(PoolableTServiceClientFactory<T> factory) {
		// The factory's validate and destroy hooks decide which clients the pool keeps; the pool's
		// limits are GenericObjectPool's defaults.
		super(factory);
	}
}
