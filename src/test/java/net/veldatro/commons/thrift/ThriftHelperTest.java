/*
 * Round-trips a struct through binary, compact and JSON serialization and reads each back without
 * naming the protocol, relying on ThriftHelper to detect it, then checks that serialization with
 * no factory equals compact output.
 */
package net.veldatro.commons.thrift;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.junit.Test;

import com.facebook.fb303.FacebookService.setOption_args;

/**
 * Tests the Thrift serialization, and the protocol heuristic when reading back.
 */
public class ThriftHelperTest {
	private final setOption_args thrift = new setOption_args("key", "value");

	@Test
	public void deserializeWithoutFactoryFindsEachProtocol() throws Exception {
		for(Class<? extends TProtocolFactory> factory : new Class[] {TBinaryProtocol.Factory.class, TCompactProtocol.Factory.class, TJSONProtocol.Factory.class}) {
			final byte[] data = ThriftHelper.serialize(thrift, factory);
			// The factory's class name is the assertion message, so a failure names the protocol
			// that was misdetected.
			assertEquals(factory.getName(), thrift, ThriftHelper.deserialize(new setOption_args(), data));
		}
	}

	@Test
	public void serializeDefaultsToCompact() throws Exception {
		assertArrayEquals(ThriftHelper.serialize(thrift, TCompactProtocol.Factory.class), ThriftHelper.serialize(thrift));
	}
}
