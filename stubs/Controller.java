/*
 * Stand-in for the network controller, which is outside this repo and is not rebuilt: it sends the decision server
 * one new flow's header, as the controller does, and prints the answer ("true": allow, "false": drop).
 * From the repo root, after the build: java -cp target/classes stubs/Controller.java HOST PORT SRC_MAC DST_MAC SRC_IP DST_IP
 */
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import quateto.DecisionPacket;

public class Controller {

	public static void main(String[] args) throws Exception {
		if (args.length < 6) {
			System.err.println("Please provide enough arguments i.e. host, port Number, source MAC, destination MAC, source IP, destination IP");
			System.exit(-1);
		}
		DecisionPacket packet = new DecisionPacket();
		packet.sourceMAC = args[2];
		packet.destinationMAC = args[3];
		packet.sourceIP = args[4];
		packet.destinationIP = args[5];
		try (Socket socket = new Socket(args[0], Integer.parseInt(args[1]))) {
			ObjectOutputStream objOutputStream = new ObjectOutputStream(socket.getOutputStream());
			objOutputStream.writeObject(packet.toCSVString());
			objOutputStream.flush();
			System.out.println(new ObjectInputStream(socket.getInputStream()).readObject());
		}
	}
}
