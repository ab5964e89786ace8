package net.veldatro.commons.thrift;

import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.protocol.TProtocolFactory;

/**
 * A helper for serializing Thrift.
 */
public class ThriftHelper {
	/** Default TProtocolFactory used by Thrift to serialize. */
	private final static Class<? extends TProtocolFactory> DEFAULT_PROTOCOL_FACTORY = TCompactProtocol.Factory.class;
	
	/**
	 * Serialize a Thrift class.
	 * @param thrift is an instance of a Thrift class that will be serialized.
	 * @param factory is a TProtocol factory.
	 * @return a serialized Thrift.
	 */
	public static byte[] serialize(TBase<?, ? extends TFieldIdEnum> thrift, Class<? extends TProtocolFactory> factory) throws TException {
		final TSerializer serializer;
		try {
			// The factory class needs an accessible no-argument constructor; reflection failures
			// become a TException without a cause.
			serializer = new TSerializer(factory.newInstance());
			return serializer.serialize(thrift);
		} catch(IllegalAccessException iae) {
			throw new TException();
		} catch(InstantiationException ie) {
			throw new TException();
		}
	}

	/**
	 * Serialize a Thrift class with Thrift default TCompact serialization.
	 * @param thrift is an instance of a Thrift class that will be serialized.
	 * @return a serialized Thrift.
	 */
	public static byte[] serialize(TBase<?, ? extends TFieldIdEnum> thrift) throws TException {
		try {
			// Any failure, even a TException from the inner call, is replaced by a new TException
			// without message or cause.
			return serialize(thrift, DEFAULT_PROTOCOL_FACTORY);
		} catch(Exception e) {
			throw new TException();
		}
	}

	/**
	 * Deserialize a Thrift. We do not need to know the Thrift class type of the returned class...
	 * @param thrift is an empty Thrift (will be filled).
	 * @param data is a serialized Thrift.
	 * @param factory is a TProtocol factory.
	 * @return any TBase that you may have to cast based on the real Thrift class.
	 * @throws TException on exception.
	 */
	public static TBase<?, ? extends TFieldIdEnum> deserialize(TBase<?, ? extends TFieldIdEnum> thrift, byte[] data, Class<? extends TProtocolFactory> factory) throws TException {
		final TDeserializer deserializer;
		try {
			deserializer = new TDeserializer(factory.newInstance());
			// Fields are read into the instance that was passed in.
			deserializer.deserialize(thrift, data);
		} catch(IllegalAccessException iae) {
			throw new TException();
		} catch(InstantiationException ie) {
			throw new TException();
		}
		
		// The returned object is the same instance that was passed in.
		return thrift;
	}
	
	/**
	 * Deserialize a Thrift with an heuristic in order to select the correct protocol factory.
	 * @param thrift is an empty Thrift (will be filled).
	 * @param data is a serialized Thrift.
	 * @return any TBase that you may have to cast based on the real Thrift class.
	 * @throws TException on exception.
	 */
	public static TBase<?, ? extends TFieldIdEnum> deserialize(TBase<?, ? extends TFieldIdEnum> thrift, byte[] data) throws TException {
		// Try TJSON
		if(data[0] == '{' && data[data.length-1] == '}') {
			// The payload starts with '{' and ends with '}', so it is taken as JSON. Empty data
			// throws ArrayIndexOutOfBoundsException on the first check.
			return deserialize(thrift, data, TJSONProtocol.Factory.class);
		}
		
		// Try TCompact
		if(data[0] > 0x10) {
			// A binary field type byte is below 0x10, so a larger first byte points to a compact
			// field header. Bytes 0x80 to 0xFF are negative in Java and fail this test.
			return deserialize(thrift, data, TCompactProtocol.Factory.class);
		}

		// Try TBinary (order is important...)
		if(data.length>1 && data[1] == 0x00) {
			// In binary protocol the field id follows as 16 bits big-endian, so its high byte is
			// 0x00 for ids below 256. This must come after the compact test, because compact data
			// can also have 0x00 as its second byte.
			return deserialize(thrift, data, TBinaryProtocol.Factory.class);
		}
		
		// Try TCompact again...
		if(data.length>1 && (data[1]&0x80) !=0) {
			// A compact long-form header has its field id as a varint, and a set high bit means
			// more varint bytes follow. Anything left unmatched is also read as compact.
			return deserialize(thrift, data, TCompactProtocol.Factory.class);
		}

		// Let's take a risk ;-)
		return deserialize(thrift, data, TCompactProtocol.Factory.class);
	}
}
