package unix.multi.netlsof;

import any.common.CollectorException;

import com.ibm.jac.CollectorV2;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class represents a SOLARIS platform controller
 * 
 */
public class SolarisController extends NetLsofBaseController {
	
	// commands
	private static final String RPCINFO_COMMAND = "rpcinfo";
	private static final String P_LOCALHOST_OPTION = "-p localhost";
	private static final String PROCESS_RPCINFO_METHOD_NAME = "processRpcInfo()";
	private static final String ZONE_OPTION = "zone";
	/**
	 * This restricts the ps lines to those containing the current zone name as a whole word.
	 */
	private static final String GREP_OPTION = " | grep -w `zonename`";
	private static final String PS_CMD = "ps";
	private static final String EO_OPTION = "-eo";
	private static final String PID_OPTION = "pid";
	private static final String COMMAND_OPTION = "comm";
    private static final String USER_OPTION = "uid";
    private static final String PFILES_COMMAND = "pfiles";
	
	/**
	 * Overrides <code>prepareNetstatPsStatements</code> to prepare parameters for SOLARIS netstat command and for ps command too
	 * 
	 * @param resolveAddresses - values of the RESOLVE_ADDRESSES parameter, not used
	 * @param netstatInetStatements - this list will have parameters for netstat -f inet command
	 * @param netstatInet6Statements - this list will have parameters for netstat -f inet6 command
	 * @param netstatUnixStatements -  this list will have parameters for netstat -f unix command
	 * @throws CollectorException if an error occurs
	 * 
	 * @return an array of string containing the parameters for ps command
	 */
	public String[] prepareNetstatPsStatements(Vector resolveAddresses,
		String[] netstatInetStatements, String[] netstatInet6Statements, String[] netstatUnixStatements) throws CollectorException
	{
		// init list with parameters
		String[] psStatements = null;
		// Each array needs room for three elements. The command runs through "/bin/sh -c" so the
		// LANG=C prefix applies as an environment setting.
		netstatInetStatements[0] = "/bin/sh";
		netstatInetStatements[1] = "-c";
		netstatInet6Statements[0] = "/bin/sh";
		netstatInet6Statements[1] = "-c";
		netstatUnixStatements[0] = "/bin/sh";
		netstatUnixStatements[1] = "-c";
		psStatements = NetLsofUtils.getUnixCommand("/usr/ucb/ps", "axeww", NetLsofUtils.getOsName());
		
		// LANG=C keeps the section headers in English for the literal matches in
		// processNetstatInetInet6.
		netstatInetStatements[2] = "LANG=C netstat -anf inet";
		netstatInet6Statements[2] = "LANG=C netstat -anf inet6";
		netstatUnixStatements[2] = "LANG=C netstat -anf unix";
		
        return psStatements;
	}
	
	/**
	 * Overrides the <code>processNetstatInet</code> method treating in this case netstat inet output specific for SOLARIS platform
	 * 
	 * @param stateFilter - list with the states to keep
	 * @param netstatMap - the map with netstat info
	 * @param netstatErrors - netstat error output, not used
	 * @param netstatOutput - netstat output
	 * @throws CollectorException if an error occurs
	 */
	public void processNetstatInet(Vector stateFilter, Map netstatMap, List netstatErrors, List netstatOutput) throws CollectorException {
			
		// call processNetstatInetInet6 with the same list of parameters to treat the output of netstat inet
		processNetstatInetInet6(stateFilter, netstatMap, netstatErrors, netstatOutput);
		
	}
	
	/**
	 * Overrides the <code>processNetstatInet6</code> method treating in this case netstat inet6 output specific for SOLARIS platform
	 * 
	 * @param stateFilter - list with the states to keep
	 * @param netstatMap - the map with netstat info
	 * @param netstatErrors - netstat error output, not used
	 * @param netstatOutput - netstat output
	 * @throws CollectorException if an error occurs
	 */
	public void processNetstatInet6( Vector stateFilter, Map netstatMap, List netstatErrors, List netstatOutput) throws CollectorException {
		
		// call processNetstatInetInet6 with the same list of parameters to treat the output of netstat inet6
		processNetstatInetInet6( stateFilter, netstatMap, netstatErrors, netstatOutput);
		
	}
	
	
	/**
	 * Treats netstat inet and inet6 outputs
	 * 
	 * @param stateFilter - list with the states to keep
	 * @param netstatMap - the map with netstat info
	 * @param netstatErrors - netstat error output, cleared after processing
	 * @param netstatOutput - netstat output
	 * @throws CollectorException if an error occurs
	 */
	private void processNetstatInetInet6( Vector stateFilter, Map netstatMap, List netstatErrors, List netstatOutput) throws CollectorException {
		
		try {

			// Iterate through netstat output list
			Iterator netstatIterator = netstatOutput.iterator();
			
			while ( netstatIterator.hasNext() ) {			
	        			
				// Get next line from the NETSTAT output lines
	        	String data = netstatIterator.next().toString().trim();
	        	// The line read just above is dropped whenever another follows. Only the second
	        	// line of each pair is tested for a section header.
	        	if ( netstatIterator.hasNext() )  {
	        		data = netstatIterator.next().toString().trim();
	        	}
	        	
	        	// The literal section headers are matched in English. That is why the netstat
	        	// commands run with LANG=C. UDP lines skip the state filter and go straight to the
	        	// header and separator check.
	        	if ( data.startsWith("UDP: IPv4") || data.startsWith("UDP: IPv6")) {
	    	       				
	    			String udpKey = "UDP";
		    		// Check for EOF
					while (netstatIterator.hasNext()) {
						
						// Get next netstat line
						data = netstatIterator.next().toString().trim();
						
						// is end of UDP block ?
						if (data.startsWith("TCP: IPv4") || data.startsWith("TCP: IPv6")) {
							
							break;
							
						} else
							
							// Check and process next line
							checkAndProcessNetstatString(data,netstatMap,udpKey);
					}

	    		}	
	    		// This is a separate if, not else-if, on purpose. The UDP loop stops on the "TCP:"
	    		// header and leaves it in data, so this block starts from that header without
	    		// reading another line. The SCTP check below relies on the same hand-over from the
	    		// TCP loop.
	    		if ( data.startsWith("TCP: IPv4") || data.startsWith("TCP: IPv6")) {
	    			String tcpKey = "TCP";
					while (netstatIterator.hasNext()) {
						data = netstatIterator.next().toString().trim();

						if (data.startsWith("SCTP:")) {
							
							break;
							
						}
						// Process netstat line
						processNetstatOutputLine(data, stateFilter, netstatMap, tcpKey);
					}
	    		}
	    		// This uses indexOf rather than startsWith. The block has no end marker, so it
	    		// takes every remaining line of the output.
	    		if ( data.indexOf("SCTP:") != -1 ) {
	    			String sctpKey = "SCTP";	
					while (netstatIterator.hasNext()) {
						data = netstatIterator.next().toString().trim();
						processNetstatOutputLine(data, stateFilter, netstatMap, sctpKey);
					}
	    		}
	        	
	        }
	        
			// Both input lists are emptied, so callers cannot reuse the netstat output afterwards.
			netstatErrors.clear();
			netstatOutput.clear();
			
		} catch (CollectorException e) {
	    	NetLsofUtils.logDebug("Error occured in: SolarisController::processNetstatInetInet6(). CollectorException message: " + e.getMessage());
			throw e;
		} catch (Exception e) {
	    	NetLsofUtils.logDebug("Error occured in: SolarisController::processNetstatInetInet6(). Exception message: " + e.getMessage());	
	        throw new CollectorException("Error occured in: SolarisController::processNetstatInetInet6(). Error message: " + e.getMessage());
		}
	}
	
	/**
	 * Verify and place a netstat line into netstat map info
	 * 
	 * @param netstatLine - a buffer containing the netstat information to be processed
	 * @param stateFilter - list with the states to keep  
	 * @param netstatMap - the map with netstat information
	 * @param keyData - is used for netstat map key and for LSOF reference ( UDP, TCP or SCTP) 
	 * @throws CollectorException - if an error occurs
	 */
	private void processNetstatOutputLine(String netstatLine, Vector stateFilter, Map netstatMap, String keyData) throws CollectorException {
		
		// the value which is returned for STATE key
		String keyState = "";

		StringTokenizer tokenizer = new StringTokenizer(netstatLine);

		int tokCnt = 0;

		// Count for state column
		int tokCntState = getStateColumnPosition(keyData);
		
		// Get the tokens
		while (tokenizer.hasMoreTokens()
				&& (++tokCnt) <= tokCntState) {

			keyState = tokenizer.nextToken();
		}
		
		// A non-empty list selects the states to keep. A line whose state matches several entries
		// (compared case-insensitively, so duplicates count) is passed on once per match. An empty
		// list keeps every line.
		if (!stateFilter.isEmpty()) {
	        // Only lines whose state is listed are processed
			Iterator stateIterator = stateFilter.iterator();
			while (stateIterator.hasNext()) {

				String stateItem = (String) stateIterator.next();
				if (keyState.equalsIgnoreCase(stateItem)) {
										
					checkAndProcessNetstatString(netstatLine, netstatMap, keyData);
				}
			}
		// No state filter
		} else {

			checkAndProcessNetstatString(netstatLine, netstatMap, keyData);
		}
		
	}
	
	/**
	 * Returns the state column position corresponding to specified protocol  
	 * 
	 * @param protocol specified protocol UDP, TCP, or SCTP
	 * @return the state column position 
	 */
	private int getStateColumnPosition( String protocol ) {
		// Count for state column
		return (protocol.equalsIgnoreCase("SCTP")) ? 8 : 7;
	}
	
	/**
	 * Checks if line from netstat output contains header or other information.
	 * 
	 * @param netstat 
	 *            Line from netstat output.
	 * @param map 
	 *            Map containing the netstat information to be processed.
	 * @param keyData
	 *            protocol used for the netstat map key
	 */	
	private void checkAndProcessNetstatString( String netstat, Map map, String keyData) throws CollectorException {
		
		// If is empty netstat line 
		if ( netstat.length() != 0 ) { 
			        				
			// If netstat line ends with - or contains state
			if (!(netstat.trim().endsWith("-"))&& !(netstat.toLowerCase().indexOf("state") != -1)){
				
				processNetstatLineSUN(netstat,map,keyData);
				        					
			}
			
		}
		
	}
	
	/**
	 * Treats netstat unix socket output
	 * 
	 * @param netstatOutput -  netstat unix socket output lines to be processed
	 * @param netstatMap - the map with netstat info
	 * @param netstatErrors - netstat unix socket error output, cleared after processing
	 * @throws CollectorException if an error occurs
	 */
	public void processNetstatUnix( List netstatOutput, Map netstatMap, List netstatErrors) throws CollectorException {
		
		Iterator iterator = netstatOutput.iterator();
		// Iterate through list 
		while (iterator.hasNext()) {			
        			
			String data = iterator.next().toString().trim();
						
        	// The line after the first is skipped. Then the inner loop takes every remaining line,
        	// so the outer loop runs only once.
        	if( iterator.hasNext() ) {
        		iterator.next();
        	}
        	
    		// Check for EOF
			while (iterator.hasNext()) {
				
				// Get next netstat line
				data = iterator.next().toString();
				processUnixLineSUN(data,netstatMap);
				
			}
        }
        
		// Both lists are emptied, although only netstatOutput is read.
		netstatErrors.clear();
		netstatOutput.clear();
		
	}
	
	/**
	 * Verify and place a netstat line into netstat map info
	 * 
	 * @param netstatLine - a buffer containing the netstat information to be processed
	 * @param netstatMap - the map with netstat information
	 * @param keyData - is used for netstat map key and for LSOF reference ( UDP, TCP or SCTP) 
	 * @throws CollectorException - if an error occurs
	 */
	private void processNetstatLineSUN(String netstatLine, Map netstatMap, String keyData) throws CollectorException {
		
		NetLsofUtils.logDebug("Processing netstat line:" + netstatLine );
		
		// the map key built from the key fields separated by blanks
		String mapKey = "";

		// KEY for NETSTAT Map has next form [ LocalPort Protocol LocalAddress RemoteAddress RemotePort ]
		String[] netstatLSOFeqKey = new String[5];
		
		// map value: remote address at 1, remote port at 2, state at 4
		String[] netstatValue = new String[6];
		
		String tempAdr = null; // used to retain local/remote address(s)
		
		//header map value
		StringTokenizer tokenizer = new StringTokenizer(netstatLine," ");
		
		// Check - first token
		if ( tokenizer.hasMoreTokens() ) {
			
			tempAdr = tokenizer.nextToken();
			if (tempAdr.equals("0.0.0.0")){
				netstatLSOFeqKey[2] = tempAdr;
				netstatLSOFeqKey[0] = "none";
				
			} else  if (tempAdr.indexOf(".") != -1 ) {
				
				// ipv4 address - need to strip off the port part
				netstatLSOFeqKey[2] = tempAdr.substring(0, tempAdr.lastIndexOf(".") );
				
				// the port gets its own value
				netstatLSOFeqKey[0] = tempAdr.substring(tempAdr.lastIndexOf(".") + 1);
			}
		}
		
		// Check - second token
		if ( tokenizer.hasMoreTokens() ) {
			
			tempAdr = tokenizer.nextToken();
			if (tempAdr.equals("0.0.0.0")){
				netstatValue[1] = tempAdr;
				
			} else  if (tempAdr.indexOf(".") != -1 ) {	 
				
				// ipv4 address - need to strip off the port part
				netstatValue[1] = tempAdr.substring(0, tempAdr.lastIndexOf(".") );
				netstatValue[2] = tempAdr.substring(tempAdr.lastIndexOf(".") + 1);		
				
			} else
				netstatValue[4] = tempAdr;			
		}
		
		// two columns are already consumed
		int tokCnt = 2;

		// Count for state column
		int tokCountState = getStateColumnPosition(keyData);
		
		// Get the tokens up to the state column
		while (tokenizer.hasMoreTokens()
				&& (++tokCnt) <= tokCountState) {

			netstatValue[4] = tokenizer.nextToken();
		}

		netstatLSOFeqKey[1] = keyData;
		netstatLSOFeqKey[3] = netstatValue[1]; 
		netstatLSOFeqKey[4] = netstatValue[2];
		
	
		// Fill map with values
		for (int i = 0; i < netstatLSOFeqKey.length; i++) {
			// The parts are joined with single spaces and trimmed. Consumers split the key back
			// into tokens by position, so the order of the parts must not change.
			mapKey = mapKey + netstatLSOFeqKey[i] + " ";
		}
		
		// Add netstat line to the server canditates list
		netstatMap.put(addNetstatCount(mapKey.trim()), netstatValue);
		
	}
	
	/**
	 * Verify and place an netstat unix line into netstat map info
	 * 
	 * @param netstatLine - a buffer containing the netstat information to be processed
	 * @param netstatMap - the map with netstat information
	 */	
	private void processUnixLineSUN(String netstatLine, Map netstatMap) {
		
		// map value
		String[] value = new String[5];
		StringTokenizer tokenizer = new StringTokenizer(netstatLine," ");
		
		// Check - first token
		if ( tokenizer.hasMoreTokens() ) {
			tokenizer.nextToken();
			}
		//Get inode
		if ( tokenizer.hasMoreTokens() ) {
				
				// The second token is stored as the value. The key is the last token starting with
				// "/". Lines without such a path all share the "" key, each replacing the previous
				// one.
				value[0]=tokenizer.nextToken();
				}
		
		String keyData = "";
		while ( tokenizer.hasMoreTokens() ) {
			String data = tokenizer.nextToken();
			
			// check if is socket path
			if ( data.startsWith("/") ) {
				
				// is socket path for this inode
				keyData = data;
				}
		}
		
		// Add netstat line to the server canditates list
		netstatMap.put(keyData, value);
		
	}
	
	/**
	 * Runs "rpcinfo -p localhost" and maps "PROTOCOL port" to the service name. The map is empty
	 * when no command is available or the exit code is not 0.
	 */
	public Map processRpcInfo(CollectorV2 collectorV2) throws CollectorException {
		String rpcInfoKeyName = "";
		String protocolKeyName = "";
		String portKeyName = "";
		Map rpcInfoMap = new HashMap();
		String osName = NetLsofUtils.getOsName();
		
		String[] command = NetLsofUtils.getUnixCommand(
				"/usr/bin/" + RPCINFO_COMMAND, 
				P_LOCALHOST_OPTION, 
				osName);
		
		if (command != null) {
			List unixList = new Vector();
			Vector errors = new Vector();
			
			try {
				int result = NetLsofUtils.getOutputFromCommand(command, null, unixList, errors, collectorV2);
				if (result == NORMAL_EXIT_CODE) {
					
					NetLsofUtils.logDebug(PROCESS_RPCINFO_METHOD_NAME + " -> rpc command processed succesful");
					Iterator unixIter = unixList.iterator();
					while (unixIter.hasNext()) {
						String unixLine = unixIter.next().toString().trim();
						StringTokenizer tokenizer = null;

						// key fields 
						protocolKeyName = portKeyName = rpcInfoKeyName = "";
						tokenizer = new StringTokenizer(unixLine);
						
						// skip program and version
						if (tokenizer.hasMoreTokens()) {
							tokenizer.nextToken();
						}
						if (tokenizer.hasMoreTokens()) {
							tokenizer.nextToken();
						}
						if (tokenizer.hasMoreTokens()) {
							protocolKeyName = tokenizer.nextToken();
						}
						if (tokenizer.hasMoreTokens()) {
							portKeyName = tokenizer.nextToken();
						}
						if (tokenizer.hasMoreTokens()) {
							rpcInfoKeyName = tokenizer.nextToken();
						}
						// build the key for Map
						String rpcInfoKey = protocolKeyName.toUpperCase()+" "+portKeyName;
						String rpcInfoValue = rpcInfoKeyName;
						rpcInfoMap.put(rpcInfoKey, rpcInfoValue);
	
						
					} // end while				
					
					return rpcInfoMap;
					
				} // rcinfo executed
				
			} catch (CollectorException e) {
				NetLsofUtils.logDebug("Error occured in: " + PROCESS_RPCINFO_METHOD_NAME + ". CollectorException message: " + e.getMessage());
				throw e;
			} catch (Exception e) {
				NetLsofUtils.logDebug("Error occured in: " + PROCESS_RPCINFO_METHOD_NAME + ". Exception message: " + e.getMessage());
		        throw new CollectorException("Error occured in: " + PROCESS_RPCINFO_METHOD_NAME + ". Error message: " + e.getMessage());
			}
			
		} // command != null
		
		return rpcInfoMap;
	}

	/**
	 * Copies every rpcinfo entry whose protocol and port match the first two tokens (port,
	 * protocol) of a key in either netstat map. For example, netstat key "111 TCP ..." matches
	 * "TCP 111". Comparison is case-sensitive, and rpcinfo keys are upper-cased to line up with
	 * the protocol names used in netstat keys.
	 */
	public void corelateNetstatRPCInfo(
			Map netstatInetMap_I, 
			Map netstatInet6Map_I, 
			Map rpcInfoMap_I, 
			Map rpcNetstatServerInfoMap_O) 
			throws CollectorException {
		
		String pNetstatServerMapKey = "";
		String pRpcPort = "";
		String pRpcProtocol = "";
		
		String pRpcKey = "";
		String pRpcValue = "";
		String pNetstatKeyPort = "";
		String pNetstatKeyProtocol = "";
		StringTokenizer tokenizer = null;
		
		Iterator pNsIterator = netstatInetMap_I.keySet().iterator();

		// Extract the key (NetstatMapInfo) for Netstat_RPcINFO corelation  
		while (pNsIterator.hasNext()) {

			pNetstatServerMapKey = pNsIterator.next().toString();
			pNetstatKeyPort = "";
			pNetstatKeyProtocol = "";
			
			tokenizer = new StringTokenizer(pNetstatServerMapKey);
			if (tokenizer.hasMoreTokens()) {
				pNetstatKeyPort = tokenizer.nextToken(); // port
			}
			if (tokenizer.hasMoreTokens()) {
				pNetstatKeyProtocol = tokenizer.nextToken(); // key protocol
			}

			Iterator pRpcIterator = rpcInfoMap_I.keySet().iterator();
		
			while (pRpcIterator.hasNext()){
				
				pRpcKey = pRpcIterator.next().toString();
				// get the RPCINFO value
				pRpcValue = (String) rpcInfoMap_I.get(pRpcKey);
				
				// just prepare for corelation further used in loop
				pRpcPort = "";
				pRpcProtocol = "";
				tokenizer = new StringTokenizer(pRpcKey);
				if (tokenizer.hasMoreTokens()) {
					pRpcProtocol = tokenizer.nextToken();
				}
				if (tokenizer.hasMoreTokens()) {
					pRpcPort = tokenizer.nextToken();
				}
				// the corelation step (protocol and port)
				if (	(pRpcProtocol.equals(pNetstatKeyProtocol))
					&&  	(pRpcPort.equals(pNetstatKeyPort))	)
				{
					
					rpcNetstatServerInfoMap_O.put(pRpcKey,pRpcValue);
				}
			}
		}

		Iterator pTmpIterator = netstatInet6Map_I.keySet().iterator();
	
		// Extract the key (NetstatServerMapInfo) for Netstat_RPcINFO corelation  
		while (pTmpIterator.hasNext()) {

			pNetstatServerMapKey = pTmpIterator.next().toString();
			pNetstatKeyPort = "";
			pNetstatKeyProtocol = "";
			
			tokenizer = new StringTokenizer(pNetstatServerMapKey);
			if (tokenizer.hasMoreTokens()) {
				pNetstatKeyPort = tokenizer.nextToken(); // port
			}
			if (tokenizer.hasMoreTokens()) {
				pNetstatKeyProtocol = tokenizer.nextToken(); // key protocol
			}

			Iterator pRpcIterator = rpcInfoMap_I.keySet().iterator();
		
			while (pRpcIterator.hasNext()){
				
				pRpcKey = pRpcIterator.next().toString();
				// get the RPCINFO value
				pRpcValue = (String) rpcInfoMap_I.get(pRpcKey);
				
				// just prepare for corelation further used in loop
				pRpcPort = "";
				pRpcProtocol = "";
				tokenizer = new StringTokenizer(pRpcKey);
				if (tokenizer.hasMoreTokens()) {
					pRpcProtocol = tokenizer.nextToken();
				}
				if (tokenizer.hasMoreTokens()) {
					pRpcPort = tokenizer.nextToken();
				}
				// the corelation step (protocol and port)
				if (	(pRpcProtocol.equals(pNetstatKeyProtocol))
					&&  	(pRpcPort.equals(pNetstatKeyPort))	)
				{
					
					rpcNetstatServerInfoMap_O.put(pRpcKey,pRpcValue);
				}
			}
			
		}
			
	}
	
	/**
	 * Correlates netstat entries with the sockets reported by pfiles
	 * 
	 * @param psPathNameMap_O - receives the pid to command path pairs from ps
	 * @param rpcInfoMap_I - the map with entries keyed by protocol and port
	 * @param netstatInetMap_I - the map with netstat entries correlated on ports and addresses
	 * @param netstatInet6Map_I - the map with inet6 netstat entries correlated on ports and addresses, also for SCTP
	 * @param netstatUnixMap_I - the map with unix socket paths from netstat 
	 * @param rpcProcessNamesMap_O - receives the process names for rpcInfoMap_I entries
	 * @param socketProcessNamesMap_O - receives the process names for the other entries
	 * @param collectorV2 - is used to get system type and proceed processing depending on OS flavour
	 * @param commandPathsMap_O - receives the command paths per process base name
	 * @param socketPidsMap_O - receives the pids for netstatInetMap_I and netstatInet6Map_I entries
	 * @param procUserNames_O - receives the user id per pid
	 * @throws CollectorException if an error occurs
	 */
	
	public void correlateNetstatPfiles (
		Map psPathNameMap_O,
		Map rpcInfoMap_I,
		Map netstatInetMap_I,
		Map netstatInet6Map_I,
		Map netstatUnixMap_I, 
		Map rpcProcessNamesMap_O, 
		Map socketProcessNamesMap_O,
		CollectorV2 collectorV2,
		Map commandPathsMap_O,
		Map socketPidsMap_O,
        Map procUserNames_O) throws CollectorException{
		
		// Map keeps process basename for each pid
		Map psProcessBaseNamesMap = new HashMap();
		
		// Map keeps directories names from ps command
		Map psDirectoriesMap = new HashMap();	
        
        try {
        	
			// processPsCommand() method executes ps command and pfiles for each pid found
	        Map outResult = processPsCommand(psPathNameMap_O,psDirectoriesMap, psProcessBaseNamesMap,collectorV2, commandPathsMap_O,procUserNames_O);
	   
	 		NetLsofUtils.logDebug("correlateNetstatPfiles method -> processPsCommand succed");
			
	        List pfilesRetMapValue = getPfilesListFromMap(outResult);
	
	    	// handling for entries keyed by protocol and port
        	Iterator itRpcKey = rpcInfoMap_I.keySet().iterator();
   	
        	while(itRpcKey.hasNext()) {
	    		
	    		String netstatKeyItem = itRpcKey.next().toString();
	    		String[] netstatKey = new String[2];
	    		
	    		StringTokenizer tokenizer  = new StringTokenizer(netstatKeyItem );
	    		int tokcnt=0;

	    		// Only the first two tokens are kept. The key needs at least two tokens and a
	    		// non-null value; otherwise the comparisons throw and the call fails with
	    		// CollectorException.
	    		while ( tokenizer.hasMoreTokens() && tokcnt < netstatKey.length) {
	    			netstatKey[tokcnt++] = tokenizer.nextToken();
	    		}

	    		// get the process name
	    		String netstatValue = (String) (rpcInfoMap_I.get(netstatKeyItem));
	    		
	    		// verify the PS information before correlation is done 
	    		if(!netstatValue.equals("")){
	    			
	    			Iterator iterDesc = psPathNameMap_O.keySet().iterator();
		    		String currentPid=null;
	    			while (iterDesc.hasNext()){
	    	    		currentPid = iterDesc.next().toString();
	    				String cmdDesc = (String)psPathNameMap_O.get(currentPid);
		    			
	    				// adapt processBaseName for correlation with ps output
	    				if ( cmdDesc.endsWith( "/" + netstatValue)) {
	    					commandPathsMap_O.put(netstatValue,cmdDesc);
	    				}
	    			}
	    			// otherwise look for the command in the ps directories
		    		if( !commandPathsMap_O.containsKey(netstatValue) ){
		    			
		    			Iterator iterCompleteDesc = psDirectoriesMap.keySet().iterator();
		    			String currCmd=null;
		    			
		    			while ( iterCompleteDesc.hasNext()) {
		    				currCmd = iterCompleteDesc.next().toString();
		    				Iterator cmdDirList = ((List)psDirectoriesMap.get(currCmd)).iterator();
		    				String testCmdDesc =null;
		    				while (cmdDirList.hasNext()){
		    					testCmdDesc=cmdDirList.next()+netstatValue;

		    					if (new File(testCmdDesc).exists()) {
		    						commandPathsMap_O.put(netstatValue,testCmdDesc);   
		    						break;
		    					}
		    					
		    				}
		    				
		    			}
	    				
	    			}
		    		
	    		}// end check for ps correlation
	    		
	    		// verify pfiles information for correlation
	    		Iterator pfileit = pfilesRetMapValue.iterator();
	    		while (pfileit.hasNext()) {
	    			String[] pfilesInfoMapValue = (String[]) pfileit.next();
	    			String pfilesProcessBaseName = null;
	    			String pfilesPid = pfilesInfoMapValue[5];
	    			if(psProcessBaseNamesMap.containsKey(pfilesPid)){
	    				pfilesProcessBaseName = (String)psProcessBaseNamesMap.get(pfilesPid);
	    			}
	    			// matched on port and protocol
	    			if (netstatKey[1].equals(pfilesInfoMapValue[0])
	    					&& (netstatKey[0].equalsIgnoreCase(pfilesInfoMapValue[1]) || netstatKey[0].equalsIgnoreCase(pfilesInfoMapValue[6]))) {
	    				rpcProcessNamesMap_O.put(netstatKeyItem, pfilesProcessBaseName);
	    			}
	    		}
	    		
			} //*** end rpcInfoMap_I 
			
        	// handling for netstat entries
        	Iterator itNetstatKeyInet = netstatInetMap_I.keySet().iterator();
        	while(itNetstatKeyInet.hasNext()) {
        		
	    		String netstatKeyItem = itNetstatKeyInet.next().toString();
	    		// key has next format srcPort protocol srcAd dstAd dstPort
	    		String[] netstatKey = new String[5];

	    		StringTokenizer tokenizer  = new StringTokenizer(netstatKeyItem );
	    		int tokcnt=0;

	    		while ( tokenizer.hasMoreTokens() && tokcnt < netstatKey.length) {
	    			netstatKey[tokcnt++] = tokenizer.nextToken();
	    		}

	    		Iterator pfileit = pfilesRetMapValue.iterator();
	    		while (pfileit.hasNext()) {
	    			String[] pfilesInfoMapValue = (String[]) pfileit.next();
	    			String pfilesProcessBaseName = null;
	    			String pfilesPid = pfilesInfoMapValue[5];
	    			if(psProcessBaseNamesMap.containsKey(pfilesPid)){
	    				pfilesProcessBaseName = (String)psProcessBaseNamesMap.get(pfilesPid);
	    			}
	    			// matched on local port, local address, remote address and remote port
	    			if (netstatKey[0].equals(pfilesInfoMapValue[0])
	    					&& (netstatKey[2].equals(pfilesInfoMapValue[2]) || netstatKey[2].equals("*"))
	    					&& (netstatKey[3].equals(pfilesInfoMapValue[7]) || netstatKey[3].equals("*"))
	    					&& (netstatKey[4].equals(pfilesInfoMapValue[8]) || netstatKey[4].equals("*"))) {
	    				socketProcessNamesMap_O.put(netstatKeyItem, pfilesProcessBaseName);
	    				socketPidsMap_O.put(netstatKeyItem, pfilesPid);
	    			} else if (pfilesInfoMapValue[3].equals("AF_INET")
	    					&& netstatKey[0].equals(pfilesInfoMapValue[0])
	    					&& (netstatKey[2].equals(pfilesInfoMapValue[2]) || netstatKey[2].equals("*"))) {
	    				socketProcessNamesMap_O.put(netstatKeyItem, pfilesProcessBaseName);
	    				socketPidsMap_O.put(netstatKeyItem, pfilesPid);
	    			}
	    		}
			
        	} //*** end netstatInetMap_I
        	
        	// Iterate through the inet6 map, SCTP entries included
        	Iterator itNetstatKeyInet6 = netstatInet6Map_I.keySet().iterator();
        	while(itNetstatKeyInet6.hasNext()) {
        		
	    		String netstatKeyItem = itNetstatKeyInet6.next().toString();
	    		// key has next format srcPort protocol srcAd dstAd dstPort
	    		String[] netstatKey = new String[5];
	
	    		StringTokenizer tokenizer  = new StringTokenizer(netstatKeyItem );
	    		int tokcnt=0;
	
	    		while ( tokenizer.hasMoreTokens() && tokcnt < netstatKey.length) {
	    			netstatKey[tokcnt++] = tokenizer.nextToken();
	    		}
	
	    		Iterator pfileit = pfilesRetMapValue.iterator();
	    		while (pfileit.hasNext()) {
	    			String[] pfilesInfoMapValue = (String[]) pfileit.next();
	    			String pfilesProcessBaseName = null;
	    			String pfilesPid = pfilesInfoMapValue[5];
	    			if(psProcessBaseNamesMap.containsKey(pfilesPid)){
	    				pfilesProcessBaseName = (String)psProcessBaseNamesMap.get(pfilesPid);
	    			}
	    			if (netstatKey[0].equals(pfilesInfoMapValue[0])
	    					&& (netstatKey[2].equals(pfilesInfoMapValue[2]) || netstatKey[2].equals("*"))
	    					&& (netstatKey[3].equals(pfilesInfoMapValue[7]) || netstatKey[3].equals("*") || netstatKey[3].equals("0.0.0.0"))
	    					&& (netstatKey[4].equals(pfilesInfoMapValue[8]) || netstatKey[4].equals("*"))) {
	    				socketProcessNamesMap_O.put(netstatKeyItem, pfilesProcessBaseName);
	    				socketPidsMap_O.put(netstatKeyItem, pfilesPid);
	    			} else if (pfilesInfoMapValue[3].equals("AF_INET6")
	    					&& netstatKey[0].equals(pfilesInfoMapValue[0])
	    					&& (netstatKey[2].equals(pfilesInfoMapValue[2]) || netstatKey[2].equals("*"))) {
	    				socketProcessNamesMap_O.put(netstatKeyItem, pfilesProcessBaseName);
	    				socketPidsMap_O.put(netstatKeyItem, pfilesPid);
	    			} else if (netstatKey[1].equalsIgnoreCase("sctp")
	    					&& netstatKey[0].equals(pfilesInfoMapValue[0])
	    					&& (netstatKey[3].equals(pfilesInfoMapValue[7]) || netstatKey[3].equals("0.0.0.0"))) {
	    				socketProcessNamesMap_O.put(netstatKeyItem, pfilesProcessBaseName);
	    				socketPidsMap_O.put(netstatKeyItem, pfilesPid);
	    			}
	    		}
			} //*** end netstatInet6Map_I 			
			
	    	// Iterate through netstatUnixMap_I
			Iterator itNetstatUnixKey = netstatUnixMap_I.keySet().iterator();
			
	    	while(itNetstatUnixKey.hasNext()) {
	    		
	    		String netstatKeyItem = itNetstatUnixKey.next().toString();
	    		
	    		Iterator pfileit = pfilesRetMapValue.iterator();
	    		while (pfileit.hasNext()) {
	    			String[] pfilesInfoMapValue = (String[]) pfileit.next();
	    			// the socket path must match
	    			if (netstatKeyItem.equals(pfilesInfoMapValue[2]) && pfilesInfoMapValue[3].equals("AF_UNIX")) {
	    				socketProcessNamesMap_O.put(netstatKeyItem, pfilesInfoMapValue[4]);
	    			}
	    		}
			}//*** end netstatUnixMap_I
			
        } catch (CollectorException e) {
			NetLsofUtils.logDebug("Error occured in: SolarisController::correlateNetstatPfiles(). CollectorException message: " + e.getMessage());	
            throw e;
        } catch (Exception e) {
			NetLsofUtils.logDebug("Error occured in: SolarisController::correlateNetstatPfiles(). Exception message: " + e.getMessage());	
            throw new CollectorException("Error occured in: SolarisController::correlateNetstatPfiles(). Error message: " + e.getMessage());	
        }
		
	}

	/**
	 * Executes ps command, fills in the maps with the information per pid and runs pfiles for the found pids
	 * 
	 * @param psPathNameMap_O - receives the command path per pid when the path exists
	 * @param psDirectoriesMap_O - receives the list with the command directory per pid
	 * @param psProcessBaseNamesMap_O - receives the command base name per pid
	 * @param collectorV2 - is used to get system type and proceed processing depending on OS flavour
	 * @param commandPathsMap_O - receives the command path per command base name
	 * @param procUserNames_O - receives the user id per pid
	 * @return the map with pfiles information per pid
	 * @throws CollectorException if an error occurs 
	 */
	private Map processPsCommand(
		Map psPathNameMap_O, 
		Map psDirectoriesMap_O, 
		Map psProcessBaseNamesMap_O, 
		CollectorV2 collectorV2, 
		Map commandPathsMap_O,
        Map procUserNames_O) throws CollectorException{

		// zone -> list of pids
		Map aTmpMap = new HashMap();
		// pids from ps output
		List tmpPidList = new Vector();
		// command paths from ps output
		List tmpCmdPath = new Vector();
		
		String[] zoneCommand = null;
		
		String osName = NetLsofUtils.getOsName();
		
		if( NetLsofUtils.isSolarisZone(collectorV2) ) {
			zoneCommand = NetLsofUtils.getUnixCommand(PS_CMD, EO_OPTION+" "+ZONE_OPTION+","+PID_OPTION+","+COMMAND_OPTION+","+USER_OPTION+GREP_OPTION, osName);
		} else {
			zoneCommand = NetLsofUtils.getUnixCommand(PS_CMD, EO_OPTION+" "+PID_OPTION+","+COMMAND_OPTION+","+USER_OPTION, osName);
		}
    	List psList = new Vector();
    	Vector errRet =  new Vector();
		
		try {
			int result = NetLsofUtils.getOutputFromCommand
			(zoneCommand, null, psList, errRet, collectorV2);
			if (result == NORMAL_EXIT_CODE) {
				
				NetLsofUtils.logDebug("processPsCommand method: execution of ps command succed");
				Iterator psIter = psList.iterator();
				
				while(psIter.hasNext()) {
					String psLine = psIter.next().toString().trim();
					String index = null;
					String pidData = null;
					String pidCmdPath = null;
					String userId = null;
					StringTokenizer tokenizer = null;
	    					    					
					// In a zone the first column is the zone name. Otherwise the pid comes first
					// and the index is "nozone". A line without a pid token throws and fails the
					// whole call.
					if (NetLsofUtils.isSolarisZone(collectorV2)){	
						
						tokenizer = new StringTokenizer(psLine);
						index = tokenizer.nextToken();
		           		pidData = tokenizer.nextToken();
		           		tmpPidList.add(pidData);

		           		if(tokenizer.hasMoreElements()){
		           			pidCmdPath = tokenizer.nextToken();
		           			tmpCmdPath.add(pidCmdPath);
		           		}
		           		
		           		// put from ps zone,pid, comm the uid entry
		           		if(tokenizer.hasMoreElements()){
		           			userId = tokenizer.nextToken();
		           		}
		           			
					}else {
						
						tokenizer = new StringTokenizer(psLine);
						
						index = "nozone";
		           		pidData = tokenizer.nextToken();
		           		tmpPidList.add(pidData);
		           		if(tokenizer.hasMoreElements()){
		           			pidCmdPath = tokenizer.nextToken();
		           			tmpCmdPath.add(pidCmdPath);
		           		}		           			
		           		
		           		// put from ps pid,comm the uid entry
		           		if(tokenizer.hasMoreElements()){
		           			userId = tokenizer.nextToken();
		           		}
		           		
					}				
	           		if(pidData != null && userId != null)
	           			procUserNames_O.put(pidData,userId);
		           	
		           	// Every zone value maps to the same shared pid list. The list itself, not this
		           	// map, is what reaches pfiles.
		           	aTmpMap.put(index,tmpPidList);
		           	
	        		String tmpProcessDirectory = null;
	        		String tmpProcessBaseName = null;
	        		// position of last occured "/" 
	        		int pos = pidCmdPath.lastIndexOf("/");
					// if the command line contains "/" 
					if (pos > -1){
						tmpProcessBaseName = pidCmdPath.substring(pos+1);
						// The directory keeps its trailing "/" so a base name can be appended
						// directly. For example, "/usr/sbin/inetd" gives "/usr/sbin/" and "inetd".
						// Without any "/", both parts equal the whole command.
						tmpProcessDirectory = pidCmdPath.substring(0,pos+1);
					}else {
						tmpProcessBaseName = pidCmdPath;
						tmpProcessDirectory = pidCmdPath;
					}
					List processDirectories = new Vector();
					processDirectories.add(tmpProcessDirectory);
		           	psDirectoriesMap_O.put(pidData,processDirectories);
		           	psProcessBaseNamesMap_O.put(pidData,tmpProcessBaseName);
					
	           		// Only command paths that exist on the file system are recorded per pid.
	           		if(new File(pidCmdPath).exists()){
		           		psPathNameMap_O.put(pidData,pidCmdPath);
		           	}
	           		
	           		// The base name maps to its path, and a later pid with the same base name
	           		// replaces an earlier one.
	           		if(!tmpProcessBaseName.equals("")){
	           			commandPathsMap_O.put(tmpProcessBaseName,pidCmdPath);
		           	}
				}
				psList.clear();errRet.clear();

			} // execution command error 
			 
			// pfiles runs even when ps fails. The pid list is then empty, so the result is an
			// empty map.
			return processPfilesCommand(tmpPidList,collectorV2);
			
		} catch (CollectorException e) {
			NetLsofUtils.logDebug("Error occured in SolarisController::processPsCommand(). CollectorException message: " + e.getMessage());	
            throw e;
        } catch (Exception e) {
			NetLsofUtils.logDebug("Error occured in SolarisController::processPsCommand(). Error message: " + e.getMessage());	
            throw new CollectorException("Error occured in SolarisController::processPsCommand(). Exception message: " + e.getMessage());	
        }
       
	}
	
	
	
	 /**
	 * Executes pfiles for each pid of the list and
	 * fills out a map with pairs(key[pid], value[command name followed by the socket lines])
	 */
	private Map processPfilesCommand(List pidList_I, CollectorV2 collectorV2) throws CollectorException{
		Map aPfilesInfoMap = new HashMap();
		
		String osName = NetLsofUtils.getOsName();
		
		Iterator it = pidList_I.iterator();
		
		try {					
			while(it.hasNext()) {
				String pid = (String) it.next();
	      		String[] pfilesCommand = NetLsofUtils.getUnixCommand(PFILES_COMMAND, pid, osName);

		    	List aPfilesPidDetails = new Vector();
		    	List aPfilesErrRet = new Vector();
		    	// socket type of the current socket entry
		    	String sockType = null;
			
				if (NetLsofUtils.getOutputFromCommand(pfilesCommand, null, aPfilesPidDetails, aPfilesErrRet, collectorV2) == NORMAL_EXIT_CODE) {

					List pidDetails = new Vector();
					String fullCmd = null;
					String cmdName = null;
					Iterator aPidIter = aPfilesPidDetails.iterator();
					// first line contains pid and command
					if(aPidIter.hasNext()) {
		    			fullCmd = aPidIter.next().toString().trim();
					}
					// The first pfiles line holds the pid followed by the command. For example,
					// "1234: /usr/sbin/sshd" yields "sshd". Only the base name after the last "/"
					// is kept.
					StringTokenizer aTokenizer  = new StringTokenizer(fullCmd);
					// the first entry is the pid
					if (aTokenizer.hasMoreTokens()) {
						aTokenizer.nextToken();
					}
					if (aTokenizer.hasMoreTokens()) {
						String strBuf = aTokenizer.nextToken();
						// retain only the command name
		    			if(strBuf.indexOf("/") != -1){
			     			cmdName = strBuf.substring(strBuf.lastIndexOf("/")+1);
			     		} else {
			     			cmdName = strBuf;
			     		}
					}
		    		pidDetails.add(cmdName);
					
	    			// socket lines
		    		Iterator aLineIter = aPfilesPidDetails.iterator();
					while(aLineIter.hasNext()) {
		    			String line = aLineIter.next().toString().trim();
		    			if (line.indexOf("SOCK_STREAM") != -1) {
		    				// sockType remembers the latest SOCK_STREAM or SOCK_DGRAM line before
		    				// the next sockname line. It is reset after each entry, and "? " is
		    				// used when no type line was seen.
		    				sockType = "SOCK_STREAM ";
		    			}
		    			if (line.indexOf("SOCK_DGRAM") != -1) {
		    				sockType = "SOCK_DGRAM ";
		    			}
		    			if (sockType == null) {
		    				sockType = "? ";
		    			}
		    			if (line.indexOf("sockname:") != -1) {
		    				// Entry layout is "TYPE sockname: FAMILY addr port: N [peername:
		    				// FAMILY addr port: N]". getPfilesListFromMap reads it back by token
		    				// position.
		    				String socketEntry = sockType + line + " ";
		    				// the peer name follows the socket name
		    				if (aLineIter.hasNext()) {
		    					String peerLine = aLineIter.next().toString().trim();
		    					if (peerLine.indexOf("peername:") != -1) {
		    						socketEntry = socketEntry + peerLine + " ";
		    					}
		    				}
		    				pidDetails.add(socketEntry);
		    				sockType = null;
		    			}
		    		}
					// save the map with new pid detail 
		    		aPfilesInfoMap.put(pid,pidDetails);
		    		
				} // if (pfilesReturnCode == 0) 
				
				aPfilesPidDetails.clear();
				aPfilesErrRet.clear();
			
			} // end iteration through list of processes
			
			return aPfilesInfoMap;
		} catch (CollectorException e) {
			NetLsofUtils.logDebug("Error occured in SolarisController::processPfilesCommand(). CollectorException message: " + e.getMessage());	
            throw e;
        } catch (Exception e) {
			NetLsofUtils.logDebug("Error occured in SolarisController::processPfilesCommand(). Exception message: " + e.getMessage());	
            throw new CollectorException("Error occured in SolarisController::processPfilesCommand(). Error message: " + e.getMessage());	
        }	
		
	}
	
	/**
	 * Parses pfiles output and builds a list of socket entries:
	 * [0] local port, [1] protocol, [2] local address, [3] address family, [4] command name,
	 * [5] pid, [6] alternative protocol, [7] remote address, [8] remote port
	 * 
	 * @param pfilesInfoMap_I map with pfiles output per pid
	 * @return the list of socket entries
	 */
	private List getPfilesListFromMap(Map pfilesInfoMap_I) {
		List pfilesMapValueList = new Vector();
		String pJointCommand = null;
		Iterator itKeys = pfilesInfoMap_I.keySet().iterator();
		while(itKeys.hasNext()) {
			String pNetPid = null;
			if(itKeys.hasNext()){
		  		pNetPid = (String) itKeys.next();
			}
			// iterate through list of pfiles entries (first is the command followed by socket info)
			Iterator iter = ((List)pfilesInfoMap_I.get(pNetPid)).iterator();
			if(iter.hasNext()){
				pJointCommand = (String) iter.next();
			}
	
			while(iter.hasNext()) {
				String[] pfilesInfoMapValue = new String[9];
				String pfilesMapValue = (String) iter.next();
				pfilesInfoMapValue[4] = pJointCommand;
				pfilesInfoMapValue[5] = pNetPid;
				StringTokenizer tokenizer = new StringTokenizer(pfilesMapValue);

				// socket type
				if (tokenizer.hasMoreTokens()) {
					String aUdpTcpBuf = tokenizer.nextToken();
					if (aUdpTcpBuf.equals("SOCK_STREAM")) {
						pfilesInfoMapValue[1] = "TCP";
						// Stream sockets also carry "SCTP" as an alternative protocol. This lets
						// an SCTP netstat key match them in correlateNetstatPfiles.
						pfilesInfoMapValue[6] = "SCTP";
					} else if (aUdpTcpBuf.equals("SOCK_DGRAM")) {
						pfilesInfoMapValue[1] = "UDP";
					}
				}
				// "sockname:"
				if (tokenizer.hasMoreTokens()) {
					tokenizer.nextToken();
				}
				// address family
				if (tokenizer.hasMoreTokens()) {
					// Token positions follow the entry layout built in processPfilesCommand. For
					// an AF_UNIX socket, the address slot holds the socket path, which the Unix
					// socket correlation compares against.
					pfilesInfoMapValue[3] = tokenizer.nextToken();
				}
				// local address
				if (tokenizer.hasMoreTokens()) {
					String address = tokenizer.nextToken();
					if (address != null) {
						address = prepareAddress(address);
					}
					pfilesInfoMapValue[2] = address;
				}
				// "port:"
				if (tokenizer.hasMoreTokens()) {
					tokenizer.nextToken();
				}
				// local port
				if (tokenizer.hasMoreTokens()) {
					pfilesInfoMapValue[0] = tokenizer.nextToken();
				}
				// "peername:" and address family
				if (tokenizer.hasMoreTokens()) {
					tokenizer.nextToken();
				}
				if (tokenizer.hasMoreTokens()) {
					tokenizer.nextToken();
				}
				// remote address
				if (tokenizer.hasMoreTokens()) {
					String address = tokenizer.nextToken();
					if (address != null) {
						address = prepareAddress(address);
					}
					pfilesInfoMapValue[7] = address;
				}
				// "port:"
				if (tokenizer.hasMoreTokens()) {
					tokenizer.nextToken();
				}
				// remote port
				if (tokenizer.hasMoreTokens()) {
					pfilesInfoMapValue[8] = tokenizer.nextToken();
				}
				pfilesMapValueList.add(pfilesInfoMapValue);
			}
		}
		
		return pfilesMapValueList;		
    }
	
	/**
	 * Converts any-address values to "*" and strips the IPv6 prefix from IPv4 mapped addresses
	 * 
	 * @param address the address from pfiles output
	 * @return the prepared address
	 */
	private String prepareAddress(String address) {
		if (!address.equals("0.0.0.0") && !address.equals("::")) {
			if (address.indexOf(".") > -1 && address.indexOf(":") > -1) {
				address = address.substring(address.lastIndexOf(":") + 1);
			}
		} else {
			address = "*";
		}
		return address;
	}
	
}
