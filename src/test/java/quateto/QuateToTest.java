/*
 * Runs the whole decision server through socket requests and checks both its "true" or "false"
 * answers and the titles of the dialogs the operator was shown, covering block lists, the
 * per-conversation connection limit and defaults taken from the configurationFile.
 */
package quateto;

import static org.junit.Assert.assertEquals;
import static quateto.DecisionServerHelper.*;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;

public class QuateToTest {

	private static final String MAC = "00:00:00:00:00:01";
	private static final String OTHER_MAC = "00:00:00:00:00:02";
	private static final String BLOCKED_IP = "10.0.0.66";

	@Test(timeout = 30000)
	public void mainAllowsCleanPacketAndDropsBlockedOne() throws Exception {
		// The limit of 10 keeps the connection limit from deciding either of the two requests.
		useHome(BLOCKED_IP, "10.0.0.99", "00:00:00:00:00:66", "00:00:00:00:00:99", "CONNECTIONLIMIT=10");
		int port = startMain("3");
		assertEquals("true", ask(port, MAC, OTHER_MAC, "10.0.0.1", "10.0.0.2"));
		assertEquals("false", ask(port, MAC, OTHER_MAC, BLOCKED_IP, "10.0.0.2"));
		assertEquals(List.of("Error: Connection blocked"), takeDialogTitles());
	}

	@Test(timeout = 30000)
	public void portScanMitigationDeniesAConversationPastTheLimit() throws Exception {
		useHome(null, null, null, null, "CONNECTIONLIMIT=2");
		int port = startMain("2");
		// With a limit of 2 the same conversation is allowed twice; the third request is denied
		// without a dialog and the fourth opens the port scan warning.
		assertEquals("true", ask(port, MAC, OTHER_MAC, "10.0.0.1", "10.0.0.2"));
		assertEquals("true", ask(port, MAC, OTHER_MAC, "10.0.0.1", "10.0.0.2"));
		assertEquals("false", ask(port, MAC, OTHER_MAC, "10.0.0.1", "10.0.0.2"));
		assertEquals(List.of(), takeDialogTitles());
		assertEquals("false", ask(port, MAC, OTHER_MAC, "10.0.0.1", "10.0.0.2"));
		assertEquals(List.of("Warning: Port Scan Attack"), takeDialogTitles());
		// A new destination makes a new conversation with its own count.
		assertEquals("true", ask(port, MAC, OTHER_MAC, "10.0.0.1", "10.0.0.3"));
	}

	@Test(timeout = 30000)
	public void anOpenPortScanWarningHoldsBackNoOtherFlow() throws Exception {
		useHome(null, null, null, null, "CONNECTIONLIMIT=0");
		int port = startMain("2");
		assertEquals("true", ask(port, MAC, OTHER_MAC, "10.0.0.1", "10.0.0.2"));
		leaveDialogsOpen = true;
		// The request runs in the background because its answer waits on the warning dialog, which
		// stays open while leaveDialogsOpen is true.
		FutureTask<String> scan = new FutureTask<String>(() -> ask(port, MAC, OTHER_MAC, "10.0.0.1", "10.0.0.2"));
		runInBackground(scan);
		while (Arrays.stream(Window.getWindows()).noneMatch(Window::isShowing)) {
			Thread.sleep(50);
		}
		assertEquals("true", ask(port, OTHER_MAC, MAC, "10.0.0.3", "10.0.0.4"));
		leaveDialogsOpen = false;
		assertEquals("false", scan.get());
	}

	@Test(timeout = 30000)
	public void defaultsComeFromTheConfigurationWithBothChecksOn() throws Exception {
		// The port is chosen first because it goes into the configurationFile, which the
		// no-argument constructor reads.
		int port = freePort();
		useHome(BLOCKED_IP, null, null, null, "CONNECTIONLIMIT=1", "DEFAULTDECISIONSERVERPORT=" + port);
		runInBackground(() -> new QuateTo().listenForAnalysisRequest());
		assertEquals("false", ask(port, MAC, OTHER_MAC, BLOCKED_IP, "10.0.0.2"));
		assertEquals(List.of("Error: Connection blocked"), takeDialogTitles());
		assertEquals("true", ask(port, MAC, OTHER_MAC, "10.0.0.1", "10.0.0.2"));
		assertEquals("false", ask(port, MAC, OTHER_MAC, "10.0.0.1", "10.0.0.2"));
	}
}
