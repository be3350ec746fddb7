package quateto;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.JOptionPane;

public class QuateTo {

	/**
	 * Random object to generate random values
	 */
	private Random random = new Random();

	/**
	 * Source IP Address blocked list
	 */
	private List<String> sourceIPList = null;

	/**
	 * Destination IP Address blocked list
	 */
	private List<String> destIPList = null;

	/**
	 * Source MAC Address blocked list
	 */
	private List<String> sourceMacList = null;

	/**
	 * Destination MAC Address blocked list
	 */
	private List<String> destMacList = null;
	
	/**
	 * connection count to port scanning attacks
	 */
	private Map<String,Character> connectionCount = null;
	
	/**
	 * port to listen for incoming connections on
	 */
	private int listeningPort = 0;
	
	/**
	 * connection limit to avoid port scanning attack
	 */
	private int connectionLimit = 0;

	/**
	 * True if ACLs are applied 
	 * False otherwise
	 */
	private boolean ACLenabled;
	
	/**
	 * True if port scanning attack mitigation is enabled
	 * False otherwise
	 */
	private boolean portScanningEnabled;
	
	/**
	 * configuration reader object to read the parameters from the configuraiton file
	 */
	private ReadConfigurationFile configReader = null;
	
	/**
	 * Construct to check for default parameters i.e all decision server parameters are read from the configuration file
	 * and enabled
	 */
	public QuateTo(){
		configReader = new ReadConfigurationFile();
		connectionCount = new HashMap<String, Character>();
		configReader.readConfiguration(System.getProperty("user.home")+"/" + "configurationFile");
		portScanningEnabled = true;
		ACLenabled = true;
		listeningPort = configReader.defaultQuateToPort;
		connectionLimit = configReader.connectionLimit;
		System.out.println("Decision Server started with ACL = "+ACLenabled + " and Port scanning attack mitigation = "+portScanningEnabled);
		loadACLs();
	}
	
	
	/**
	 * Constructor to check the options passed by the user
	 * @param portNum port number at which decision server will listen for incoming packets
	 * @param options options user passes i.e. ACL enable / port scanning attack mitigation
	 */
	public QuateTo(int portNum, int options) {
		listeningPort = portNum;
		connectionCount = new HashMap<String, Character>();
		switch(options)
		{
		case 1: ACLenabled = true;
				portScanningEnabled = false;
				break;
		case 2: ACLenabled = false;
				portScanningEnabled = true;
				break;
		case 3: ACLenabled = true;
				portScanningEnabled = true;
				break;
		default: System.err.println("Unidentified option given \n Please choose from the following \n1: Enable ACL \n2: Enable PortScanning \n3:Enable both ");
				System.exit(-1);
		}
		configReader = new ReadConfigurationFile();
		configReader.readConfiguration(System.getProperty("user.home")+"/" + "configurationFile");
		connectionLimit = configReader.connectionLimit;
		System.out.println("Decision Server started with ACL = "+ACLenabled + " and Port scanning attack mitigation = "+portScanningEnabled);
		System.out.println("Connection limit for port scanning attack is: "+connectionLimit);
		if(ACLenabled)
		{
			loadACLs();	
		}
		
	}
	
	/**
	 * loads the ACLs 
	 */
	public void loadACLs()
	{
		sourceIPList = loadsourceIPBlockList(configReader.srcIPblocklist);
		destIPList = loadDestIPBlockList(configReader.destIPblocklist);
		sourceMacList = loadSourceMacBlockList(configReader.srcMACblockList);
		destMacList = loadDestMacBlockList(configReader.destMACblockList);
	}

	/**
	 * Fetches the Source IP blocked list
	 * @param fileName - file containing blocked list for source IP
	 */
	public List<String> loadsourceIPBlockList(String fileName) {
		List<String> ipList = new ArrayList<String>();
		try {
			FileReader fileReader = new FileReader(fileName);
			BufferedReader buffer = new BufferedReader(fileReader);
			String ip;
			while ((ip = buffer.readLine()) != null) {
				ipList.add(ip);
			}
			buffer.close();
			fileReader.close();
			return ipList;
		} catch (FileNotFoundException fileExcept) {
			System.err.println("File Not found for reading source IP list");
		} catch (IOException ioExcept) {
			System.err.println("IO exception in reading source IP list file");
		}
		return ipList;
	}

	/**
	 * Fetches the Destination blocked list
	 * @param fileName - file containing blocked list for destination IP
	 */
	public List<String> loadDestIPBlockList(String fileName) {
		List<String> ipList = new ArrayList<String>();
		try {
			FileReader fileReader = new FileReader(fileName);
			BufferedReader buffer = new BufferedReader(fileReader);
			String ip;
			while ((ip = buffer.readLine()) != null) {
				ipList.add(ip);
			}
			buffer.close();
			fileReader.close();
			return ipList;
		} catch (FileNotFoundException fileExcept) {
			System.err.println("File Not found for reading destination IP list");
		} catch (IOException ioExcept) {
			System.err.println("IO exception in reading destination IP list file");
		}
		return ipList;
	}

	/**
	 * Fetches the Source Mac blocked list
	 * @param fileName - file containing blocked list for source MAC Address
	 */
	public List<String> loadSourceMacBlockList(String fileName) {
		List<String> macList = new ArrayList<String>();
		try {
			FileReader fileReader = new FileReader(fileName);
			BufferedReader buffer = new BufferedReader(fileReader);
			String ip;
			while ((ip = buffer.readLine()) != null) {
				macList.add(ip);
			}
			buffer.close();
			fileReader.close();
			return macList;
		} catch (FileNotFoundException fileExcept) {
			System.err.println("File Not found for reading source MAC Address list");
		} catch (IOException ioExcept) {
			System.err.println("IO exception in reading source MAC Address list file");
		}
		return macList;
	}

	/**
	 * Fetches the Destination Mac blocked list
	 * @param fileName - file containing blocked list for destination MAC Address
	 */
	public List<String> loadDestMacBlockList(String fileName) {
		List<String> macList = new ArrayList<String>();
		try {
			FileReader fileReader = new FileReader(fileName);
			BufferedReader buffer = new BufferedReader(fileReader);
			String ip;
			while ((ip = buffer.readLine()) != null) {
				macList.add(ip);
			}
			buffer.close();
			fileReader.close();
			return macList;
		} catch (FileNotFoundException fileExcept) {
			System.err.println("File Not found for reading destination MAC Address list");
		} catch (IOException ioExcept) {
			System.err
					.println("IO exception in reading destination MAC Address list file");
		}
		return macList;
	}

	
	/**
	 * listen for incoming packet analysis requests
	 */
	public void listenForAnalysisRequest()
	{
		ServerSocket serverSocket = null;
		try
		{
			serverSocket = new ServerSocket(listeningPort);
			System.out.println("Decision Server listening on "+ serverSocket.getLocalSocketAddress());
			while(true)
			{
				Socket incomingClientSocket = serverSocket.accept();
				DecisionThread makeNewDecision = new DecisionThread(incomingClientSocket);
				Thread newDecisionThread = new Thread(makeNewDecision);
				newDecisionThread.start();
			}
		}
		catch(Exception e)
		{
			System.err.println("Problem in listenForAnalysisRequest function");
			e.printStackTrace();
			System.exit(-1);
		}
		
	}
	
	/**
	 * this method has the main decision logic for DCS
	 * checks ACL list to decide whether to block the connection
	 * determines if port scanning attack is in progress or not and then takes decision accordingly
	 * @param incomingPacketString CSV string with all the header fields and related information
	 * @return returns the decision if the packet is to be dropped or not
	 */
	protected String makeDecision(String incomingPacketString)
	{ 
		DecisionPacket incomingPacket = new DecisionPacket();
		incomingPacket.setFieldsFromString(incomingPacketString);
		System.out.println("IncomingPacket is " + incomingPacketString);
		
		//assuming defaut decision as true - allow the packet
		boolean packetDecision = true; 
		//check for ACLs
		if(ACLenabled)
		{
			packetDecision &= applyACL(incomingPacket);
		}
		
		//if the ACL passed the packet then we check for port scanning attack
		if(portScanningEnabled && packetDecision)
		{	
			//identifier is the string which helps us pick a conversation
			String identifier = incomingPacket.sourceMAC+incomingPacket.destinationMAC+incomingPacket.sourceIP+incomingPacket.destinationIP;
			String message = null;
			synchronized(connectionCount)
			{
				if(connectionCount.get(identifier) != null)
				{
					char tempCounter = connectionCount.get(identifier);
					if(tempCounter < connectionLimit)
					{
						connectionCount.put(identifier, (char)(tempCounter + 1));
					}
					else{
						packetDecision &= false;
						connectionCount.put(identifier, (char)(tempCounter + 1));
						System.out.println("Denying the flow because connection limit expired, threat of Port Scanning attack" );
						if(tempCounter == connectionLimit + 1)
						{
							//some information for user
							message = "Port Scan attack (possibly) happening on Host: " +incomingPacket.destinationIP+" from Host: "+incomingPacket.sourceIP;
						}
					}
				}
				else{
					connectionCount.put(identifier, '\u0001');
				}
			}
			//shown outside the lock so that the other decisions go on while the dialog is open
			if(message != null)
			{
				JOptionPane.showMessageDialog(null, message, "Warning: Port Scan Attack", JOptionPane.WARNING_MESSAGE);
			}
		}
		if(packetDecision)
		{
			return "true";
		}
		else
		{
			return "false";
		}
	}

	/**
	 * applies Access Control lists on the packet
	 * @param incomingPacket packet to check against the block lists
	 * @return false if the packet matches a block list, true otherwise
	 */
	public boolean applyACL(DecisionPacket incomingPacket)
	{
		String[] srcIP = incomingPacket.sourceIP.split("/");
		String[] destIP = incomingPacket.destinationIP.split("/");

		if(sourceIPList.contains(srcIP[0]))
		{
			//if source IP is in blocked list
			System.out.println("Connection blocked because Source IP is in blocked list");
			String message = "Blocking new connection because Source IP: " + srcIP[0] +" is on block List ";
			JOptionPane.showMessageDialog(null, 
					message, "Error: Connection blocked", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else if(destIPList.contains(destIP[0]))
		{
			//if destination IP is in blocked list
			System.out.println("Connection blocked because Destination IP is in blocked list");
			String message = "Blocking new connection because Destination IP: " + destIP[0] +" is on block List ";
			JOptionPane.showMessageDialog(null, 
					message, "Error: Connection blocked", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else if(sourceMacList.contains(incomingPacket.sourceMAC))
		{ 
			//if source MAC is in blocked list
			System.out.println("Connection blocked because source MAC address is in blocked list");
			String message = "Blocking new connection because Source MAC Address: " + incomingPacket.sourceMAC +" is on block List ";
			JOptionPane.showMessageDialog(null, 
					message, "Error: Connection blocked", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else if(destMacList.contains(incomingPacket.destinationMAC))
		{
			//if destination MAC is in block list
			System.out.println("Connection blocked because Destination MAC address is in blocked list");
			String message = "Blocking new connection because Destination MAC Address: " + incomingPacket.destinationMAC +" is on block List ";
			JOptionPane.showMessageDialog(null, 
					message, "Error: Connection blocked", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else{
			//allow new connection
			return true;
		}
	}

	class DecisionThread implements Runnable{

		/**
		 * Socket of the accepted client connection
		 */
		protected Socket incomingSocket = null;

		public DecisionThread(Socket clientSocket){
			this.incomingSocket = clientSocket;
		}

		public void run() { 
			
			try (Socket clientSocket = incomingSocket) {
				//open input stream to read object	
				InputStream inputStream = incomingSocket.getInputStream();
				ObjectInputStream objInputStream = new ObjectInputStream(inputStream) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!String.class.getName().equals(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Unexpected class in packet request");
						}
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
						throw new InvalidClassException("Unexpected proxy class in packet request");
					}
				};
				
				//read incoming object as string
				String incomingPacketString = (String) objInputStream.readObject();
				incomingSocket.shutdownInput(); 
				
				//open output stream to write the result
				OutputStream outputStream = incomingSocket.getOutputStream();
				ObjectOutputStream objOutputStream = new ObjectOutputStream(outputStream);
				objOutputStream.reset();
				
				//make decision on the packet and return the result
				objOutputStream.writeObject(makeDecision(incomingPacketString)); 
								
				outputStream.close();
				objOutputStream.close();
			} catch (IOException io_e) {
				System.err.println("There has been some issue in listening");
				io_e.printStackTrace();
			} catch (ClassNotFoundException e) {
				System.err.println("Class not found while casting");
				e.printStackTrace();
			}  
		}
	}

	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("Please provide enough arguments i.e. port Number, options");
			System.exit(-1);
		} else {
			QuateTo backend = new QuateTo(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
			backend.listenForAnalysisRequest();
		}
	}
}
