package quateto;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

/**
 * Test helpers: a home folder with a configurationFile and block lists, a server in a daemon thread,
 * requests sent as the controller sends them, and a closer for the operator's modal dialogs
 */
public class DecisionServerHelper {

	/**
	 * titles of the dialogs closed since the last takeDialogTitles()
	 */
	private static final List<String> dialogTitles = new ArrayList<String>();

	/**
	 * true while a test wants the operator's dialogs left open; useHome() sets it back to false
	 */
	static volatile boolean leaveDialogsOpen = false;

	static {
		runInBackground(() -> {
			while (true) {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing() && !leaveDialogsOpen) {
						synchronized (dialogTitles) {
							dialogTitles.add(((JDialog) window).getTitle());
						}
						window.dispose();
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
	}

	/**
	 * makes a new folder the server's user.home, with one address in each block list (null: that list's file is missing)
	 * and a configurationFile of the four list keys and the given lines; forgets the dialogs closed so far
	 */
	static void useHome(String srcIP, String destIP, String srcMAC, String destMAC, String... lines) throws IOException {
		File home = Files.createTempDirectory("quateto").toFile();
		String[] keys = {"SRCIPBLOCKLIST", "DESTIPBLOCKLIST", "SRCMACBLOCKLIST", "DESTMACBLOCKLIST"};
		String[] addresses = {srcIP, destIP, srcMAC, destMAC};
		List<String> configuration = new ArrayList<String>(List.of(lines));
		for (int i = 0; i < keys.length; i++) {
			File list = new File(home, keys[i]);
			if (addresses[i] != null) {
				Files.write(list.toPath(), List.of(addresses[i]));
			}
			configuration.add(keys[i] + "=" + list);
		}
		Files.write(new File(home, "configurationFile").toPath(), configuration);
		System.setProperty("user.home", home.getPath());
		leaveDialogsOpen = false;
		takeDialogTitles();
	}

	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static void runInBackground(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * starts QuateTo.main on a free port with the given option
	 * @return the port
	 */
	static int startMain(String option) throws IOException {
		int port = freePort();
		runInBackground(() -> QuateTo.main(new String[] {Integer.toString(port), option}));
		return port;
	}

	/**
	 * sends a packet's CSV string to the server as the controller does, waiting for the server to listen
	 * @return the server's answer
	 */
	static String ask(int port, String srcMAC, String destMAC, String srcIP, String destIP) throws Exception {
		DecisionPacket packet = new DecisionPacket();
		packet.sourceMAC = srcMAC;
		packet.destinationMAC = destMAC;
		packet.sourceIP = srcIP;
		packet.destinationIP = destIP;
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
				out.writeObject(packet.toCSVString());
				out.flush();
				return (String) new ObjectInputStream(socket.getInputStream()).readObject();
			} catch (ConnectException notListeningYet) {
				if (System.currentTimeMillis() > deadline) {
					throw notListeningYet;
				}
				Thread.sleep(50);
			}
		}
	}

	/**
	 * @return the titles of the dialogs closed since the last call
	 */
	static List<String> takeDialogTitles() {
		synchronized (dialogTitles) {
			List<String> titles = new ArrayList<String>(dialogTitles);
			dialogTitles.clear();
			return titles;
		}
	}
}
