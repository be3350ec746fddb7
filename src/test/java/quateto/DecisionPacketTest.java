/*
 * Checks that a DecisionPacket written with toCSVString and read back with setFieldsFromString
 * keeps all nine fields, and that a copy yields the same non-negative identifier.
 */
package quateto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DecisionPacketTest {

	@Test
	public void csvRoundTripAndCopyKeepEveryField() {
		// Each field gets a distinct non-default value, so a field lost or swapped in the CSV,
		// such as source port 8080 and destination port 443, fails its assertion.
		DecisionPacket packet = new DecisionPacket();
		packet.sourceMAC = "00:00:00:00:00:06";
		packet.destinationMAC = "00:00:00:00:00:02";
		packet.ethernetType = 2048;
		packet.sourceIP = "10.0.0.1";
		packet.destinationIP = "10.0.0.2";
		packet.sourcePort = 8080;
		packet.destinationPort = 443;
		packet.incomingPort = 3;
		packet.vlanID = 7;

		DecisionPacket read = new DecisionPacket();
		read.setFieldsFromString(packet.toCSVString());
		assertEquals(packet.sourceMAC, read.sourceMAC);
		assertEquals(packet.destinationMAC, read.destinationMAC);
		assertEquals(packet.ethernetType, read.ethernetType);
		assertEquals(packet.sourceIP, read.sourceIP);
		assertEquals(packet.destinationIP, read.destinationIP);
		assertEquals(packet.sourcePort, read.sourcePort);
		assertEquals(packet.destinationPort, read.destinationPort);
		assertEquals(packet.incomingPort, read.incomingPort);
		assertEquals(packet.vlanID, read.vlanID);

		// these fields hash below zero before generateIdentifier turns the identifier positive
		int identifier = packet.generateIdentifier();
		// This holds only if the copy constructor carries every field that feeds the identifier.
		assertEquals(identifier, new DecisionPacket(packet).generateIdentifier());
		assertTrue(identifier >= 0);
	}
}
