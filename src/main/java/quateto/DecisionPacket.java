/*
 * Holds the header fields of one packet that needs a decision, and converts them to and from a
 * comma-separated line. toCSVString writes nine fields in a fixed order, and setFieldsFromString
 * reads them back by position, so the two must change together. generateIdentifier folds the
 * header fields into a single int. The private generators build random MAC, IP, port and VLAN
 * values from the shared Random instance.
 */
package quateto;

import java.util.Random;

public class DecisionPacket {

	/**
	 * Random object to generate random values
	 */
	private Random random = new Random();
	
	/**
	 * Source MAC Address
	 */
	public String sourceMAC;
	
	/**
	 * Destination MAC Address
	 */
	public String destinationMAC;
	
	/**
	 * Type of Ether Net packet 
	 */
	public int ethernetType;
	
	/**
	 * source IP Address
	 */
	public String sourceIP;
	
	/**
	 * destination IP Address
	 */
	public String destinationIP ;

	/**
	 * source port 
	 */
	public char sourcePort;
	
	/**
	 * destination port
	 */
	public char destinationPort; 
	
	/**
	 * port on which the packet entered
	 */
	public int incomingPort;

	/**
	 * vlan ID for the packet
	 */
	public char vlanID;
	
	/**
	 * set's header to default values
	 */
	public DecisionPacket()
	{  
		sourceMAC = "00:00:00:00:00:00" ;
		destinationMAC = "00:00:00:00:00:00";
		ethernetType = 0;
		sourceIP = "0.0.0.0";
		destinationIP = "0.0.0.0";
		sourcePort = 0;
		destinationPort = 0; 
		incomingPort = 0;
		vlanID = 0;
	}
	
	/**
	 * Copies every header field, so the copy can be changed without touching the argument.
	 */
	public DecisionPacket(DecisionPacket argument)
	{ 
		sourceMAC = argument.sourceMAC;
		destinationMAC = argument.destinationMAC;
		ethernetType = argument.ethernetType;
		sourceIP = argument.sourceIP;
		destinationIP = argument.destinationIP;
		sourcePort = argument.sourcePort;
		destinationPort = argument.destinationPort;
		incomingPort = argument.incomingPort;
		vlanID = argument.vlanID;
	}
	
	//generate a random IP address
	private String ipGenerator()
	{ 
		// The shifts and masks take a different byte of each non-negative draw, while the last
		// octet comes from a remainder modulo 256.
		int octet1 = (Math.abs(random.nextInt()) >> 24) & 0xFF;
		int octet2 = (Math.abs(random.nextInt()) >> 16) & 0xFF;
		int octet3 = (Math.abs(random.nextInt()) >> 8) & 0xFF;
		int octet4 = Math.abs(random.nextInt() % 256);  
		StringBuilder ip_addr = new StringBuilder();
		String octet_str1 = Integer.toString(octet1) + "." ;
		String octet_str2 = Integer.toString(octet2) + "."; 
		String octet_str3 = Integer.toString(octet3) + "."; 
		String octet_str4 = Integer.toString(octet4); 
		ip_addr = ip_addr.append(octet_str1).append(octet_str2).append(octet_str3).append(octet_str4); 
		return ip_addr.toString();
	}
	
	private int[] decodeIPAddress(String ipAddr)
	{ 
		int[] ip = new int[4];
		String[] ip_str = ipAddr.split("\\.");
		for(int i = 0 ; i < ip_str.length; i++)
		{
			ip[i] = Integer.parseInt(ip_str[i]);
		}
		return ip; 
	}
	
	private int portGenerator()
	{ 
		// Adding one after the remainder turns a zero remainder into 1.
		return (Math.abs(random.nextInt()) % 65535) + 1; 
	}
	
	private int vlanGenerator()
	{ 
		return (Math.abs(random.nextInt()) % 65535) + 1; 
	}
	
	private String macGenerator()
	{ 
		byte[] macAddress = new byte[6];
		random.nextBytes(macAddress);
		StringBuilder mac = new StringBuilder();
		for (byte b : macAddress) {
		    if (mac.length() > 0) {
		        mac.append(":");
		    }
		    // For a byte argument, %02x prints two lowercase hex digits even for negative bytes
		    // (-1 gives "ff"), and colons separate the six pairs.
		    mac.append(String.format("%02x", b));
		}
		return mac.toString();
	}
	
	/**
	 * prints all the header details neatly
	 */
	public String toString()
	{
      String NEW_LINE = System.getProperty("line.separator");
		  
      return (new StringBuilder()).append("Source MAC: ").append(sourceMAC).append(NEW_LINE).
                    append("Destination MAC: ").append(destinationMAC).append(NEW_LINE).
                    append("Source IP-Address: ").append(sourceIP).append(NEW_LINE).
                    append("Destination IP Address: ").append(destinationIP).append(NEW_LINE).
                    append("Port: ").append(incomingPort).append(NEW_LINE).
                    append("Vlan ID: ").append(vlanID).toString();
	}

	
	public String toCSVString()
	{
		// The ports and the VLAN ID are chars, so they are written as the character itself rather
		// than as a number.
		return sourceMAC+","+destinationMAC+","+ethernetType+","+sourceIP+","+destinationIP+","+sourcePort+","+destinationPort+","+incomingPort+","+vlanID;
	}
	
	public void setFieldsFromString(String csvString)
	{		
		String[] fields = csvString.split(",");		
		sourceMAC = fields[0];
		destinationMAC = fields[1];
		ethernetType = Integer.parseInt(fields[2]);
		sourceIP = fields[3];
		destinationIP = fields[4];
		// Reads back the single character written by toCSVString. Fields 5, 6 and 8 keep only
		// their first character.
		sourcePort = fields[5].charAt(0);
		destinationPort = fields[6].charAt(0);
		incomingPort = Integer.parseInt(fields[7]);
		vlanID = fields[8].charAt(0);
	}
	
	public int generateIdentifier()
	{
		int prime = 3541;
		int id = 1554874502;
		
		// Each step multiplies the running value by 3541 and adds the next field, wrapping on int
		// overflow. vlanID is mixed in both here and at the end.
		id = prime*id + sourceMAC.hashCode();
		id = prime*id + destinationMAC.hashCode();
		id = prime*id + vlanID;
		id = prime*id + sourceIP.hashCode();
		id = prime*id + destinationIP.hashCode();
		id = prime*id + sourcePort;
		id = prime*id + destinationPort;
		id = prime*id + incomingPort;
		id = prime*id + vlanID;
		// A negative result is multiplied by 17117 and then made positive with Math.abs.
		if(id < 0)
		{
			id = id * 17117;
			id = Math.abs(id);
		}
		return id;
	}
	
	
}
