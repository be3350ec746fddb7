/*
 * Starts the decision server with one address in each block list and checks that each list drops
 * only headers carrying its address in its own field, showing the "Connection blocked" dialog, and
 * that a missing list file is reported on standard error and blocks nothing.
 */
package quateto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static quateto.DecisionServerHelper.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;

public class AccessControlTest {

	private static final String SRC_IP = "10.0.0.66";
	private static final String DEST_IP = "10.0.0.99";
	private static final String SRC_MAC = "00:00:00:00:00:66";
	private static final String DEST_MAC = "00:00:00:00:00:99";
	private static final String IP = "10.0.0.1";
	private static final String MAC = "00:00:00:00:00:01";

	@Test(timeout = 30000)
	public void eachListBlocksOnlyItsOwnField() throws Exception {
		useHome(SRC_IP, DEST_IP, SRC_MAC, DEST_MAC);
		int port = startMain("1");
		// Each row puts one listed address in its own field, in ask's order of source MAC,
		// destination MAC, source IP, destination IP.
		for (String[] packet : new String[][] {
				{MAC, MAC, SRC_IP, IP}, {MAC, MAC, IP, DEST_IP}, {SRC_MAC, MAC, IP, IP}, {MAC, DEST_MAC, IP, IP}}) {
			assertEquals("false", ask(port, packet[0], packet[1], packet[2], packet[3]));
			assertEquals(List.of("Error: Connection blocked"), takeDialogTitles());
		}
		// Every listed address sits in the opposite field here, so this passes only if no list is
		// checked against another field.
		assertEquals("true", ask(port, DEST_MAC, SRC_MAC, DEST_IP, SRC_IP));
	}

	@Test(timeout = 30000)
	public void missingListFileLeavesThatListEmpty() throws Exception {
		useHome(SRC_IP, DEST_IP, SRC_MAC, null);
		// Standard error is swapped for a buffer and restored in finally, even when the assertion
		// fails, so the server's missing-file message can be checked afterwards.
		PrintStream stderr = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		System.setErr(new PrintStream(errors, true));
		try {
			assertEquals("true", ask(startMain("1"), MAC, DEST_MAC, IP, IP));
		} finally {
			System.setErr(stderr);
		}
		assertTrue(errors.toString().contains("File Not found for reading destination MAC Address list"));
	}
}
