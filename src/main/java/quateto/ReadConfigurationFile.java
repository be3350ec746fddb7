/*
 * Loads settings from a KEY=value text file into public fields, which callers read after
 * readConfiguration returns. Keys are matched without regard to case. Lines starting with "#" are
 * skipped. An unknown key only prints a warning, but a read failure ends the process.
 */
package quateto;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ReadConfigurationFile {

	//cloud IP address
	public String cloudIP = null;
	/**
	 * Numeric port settings are chars, so a parsed value above 65535 wraps. For example, 70000
	 * becomes 4464.
	 */
	public char cloudPortNumber = 16001;
	
	//block list IP
	public String srcIPblocklist = null;
	public String destIPblocklist = null;
	public String srcMACblockList = null;
	public String destMACblockList = null;
	public String policyFile = null;
	public int connectionLimit = 0;
	public char defaultQuateToPort = 15001;
	public String subnetMask = null;
	
	public void readConfiguration(String configfilePath){
			try(BufferedReader buffread = new BufferedReader(new FileReader(configfilePath))){
				String newLine = null;
				while((newLine = buffread.readLine()) != null)
				{
					if(!newLine.startsWith("#"))
					{
						// The limit of -1 keeps a trailing empty value. So "CONNECTIONLIMIT="
						// yields ["CONNECTIONLIMIT", ""], and the isEmpty checks below then leave
						// the default unchanged. Any text after a second "=" is dropped.
						String[] lineParam = newLine.split("=", -1);
						switch(lineParam[0].toUpperCase())
						{
						case "CLOUDIP": cloudIP = lineParam[1]; 
										break;
						case "CLOUDPORTNUMBER": if(!lineParam[1].isEmpty()) cloudPortNumber = (char)Integer.parseInt(lineParam[1]); 
										break;
						case "SRCIPBLOCKLIST": srcIPblocklist = lineParam[1]; 
										break;
						case "DESTIPBLOCKLIST": destIPblocklist = lineParam[1]; 
										break;
						case "SRCMACBLOCKLIST": srcMACblockList = lineParam[1]; 
										break;
						case "DESTMACBLOCKLIST": destMACblockList = lineParam[1]; 
										break;
						case "POLICYFILENAME": policyFile = lineParam[1]; 
										break;
						case "CONNECTIONLIMIT": if(!lineParam[1].isEmpty()) connectionLimit = Integer.parseInt(lineParam[1]); 
										break;
						case "DEFAULTDECISIONSERVERPORT": if(!lineParam[1].isEmpty()) defaultQuateToPort = (char)Integer.parseInt(lineParam[1]); 
										break;
						case "SUBNETMASK":subnetMask = lineParam[1];
										break;
						// A blank line also reaches this case, because its key is the empty
						// string.
						default: System.err.println("Invalid Parameter: Please check the configuration file once again"); 
										
						}
					}
				}
			}
			catch(IOException except)
			{
				System.err.println("Problem while reading from the configuration file");
				System.exit(-1);
			}
	}
}
