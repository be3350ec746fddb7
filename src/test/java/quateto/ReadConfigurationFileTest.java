/*
 * Checks that readConfiguration matches keys regardless of case, skips lines starting with "#" and
 * unknown keys, and leaves unset fields null.
 */
package quateto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class ReadConfigurationFileTest {

	@Test
	public void readsKeysInAnyCaseSkipsCommentsAndUnknownKeysAndTakesBlankValues() throws Exception {
		File file = File.createTempFile("configurationFile", null);
		Files.write(file.toPath(), List.of("srcIPBlockList=/lists/src", "#DESTIPBLOCKLIST=/lists/dest",
				"ConnectionLimit=7", "NOSUCHKEY=/lists/other", "SUBNETMASK=", "DEFAULTDECISIONSERVERPORT="));
		ReadConfigurationFile reader = new ReadConfigurationFile();
		reader.readConfiguration(file.getPath());
		assertEquals("/lists/src", reader.srcIPblocklist);
		assertEquals(7, reader.connectionLimit);
		assertNull(reader.destIPblocklist);
		assertNull(reader.srcMACblockList);
		assertNull(reader.destMACblockList);
		assertNull(reader.policyFile);
		assertNull(reader.cloudIP);
		// A blank SUBNETMASK is taken as an empty string, while a blank DEFAULTDECISIONSERVERPORT
		// leaves the port at 15001.
		assertEquals("", reader.subnetMask);
		assertEquals(15001, reader.defaultQuateToPort);
	}
}
