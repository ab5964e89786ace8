package net.veldatro.commons.thrift.pool;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.transport.THttpClient;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.TTransportFactory;

/**
 * The Thrift HTTP TTransportFactory.
 * We assume here that we do get the same server URL all the time.
 */
public class THttpClientFactory extends TTransportFactory {
	/** The server URL. */
	private final String url;
	
	/** Our custom HTTP headers. */
	private final Map<String, String> headers;
	
	public THttpClientFactory(String url) throws TTransportException {
		this(url, null);
	}
	
	public THttpClientFactory(String url, Map<String, String> headers) throws TTransportException {
		this.url = url;
		
		// Trick for testing the server URL: THttpClient throws on a malformed URL.
		new THttpClient(this.url);
		
		// The headers are copied so later changes to the caller's map have no effect; null means
		// no custom headers.
		this.headers = new HashMap<String, String>();
		if(null != headers) {
			this.headers.putAll(headers);
		}
	}

	@Override
	public TTransport getTransport(TTransport trans) {
		try {
			final THttpClient client = new THttpClient(url);
			final Map<String, String> headers = new HashMap<String, String>();
			
			// Each client gets its own copy of the headers.
			headers.putAll(this.headers);
			client.setCustomHeaders(headers);
			
			return client;
		} catch(TTransportException tte) {
			// Failure gives null rather than an exception, so callers must handle a null
			// transport.
			return null;
		}
	}	
}
