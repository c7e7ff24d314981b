/*
 * Turns parsed socket data into table rows. processCollectedData appends IPv4 rows and then IPv6
 * rows to c1Rows, and UNIX socket rows to c2Rows. Each row joins a netstat key with lookup maps
 * for the application name, pid, command line and user. Both vectors must already hold a first
 * row, because its length sets the width of every new row. Host names are looked up only after
 * setResolvedAddress(true), and addNetstatCount numbers messages from a counter kept per instance.
 */
package unix.multi.netlsof;

import any.common.CollectorException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class NetLsofBaseController implements NetLsofInterface {

	protected static final int NORMAL_EXIT_CODE = 0;
	
	protected static final String EMPTY = "";

	/**
	 * Separator placed between a message and its sequence number by addNetstatCount.
	 */
	protected static final String COUNT_MSG = " ||";
	
	/**
	 * Sequence number shared by all calls on this instance; addNetstatCount pre-increments it, so
	 * after a reset to 0 the first message gets 1.
	 */
	private int netstatCount = 0;

	protected static final String COMMAND_OUTPUT_LINE_MSG = "output line: ";

	protected static final String SPACE = " ";

	protected static final String RUN_MSG = "*** Running: ";

	protected static final char REPLACEMENT_CHAR = '?';

	protected static final String COLON = ":";

	protected static final String DOT = ".";

	protected static final String SLASH = "/";

	protected static final String COMMA = ",";
	
	protected static final String DIR_SUN = "/usr/ucb/";

	protected static final String DIR_AIX = "/usr/bin/";


	protected static final String TCP = "TCP";

	protected static final String TCP_IP_V4 = "TCP: IPv4";

	protected static final String TCP_IP_V6 = "TCP: IPv6";

	protected static final String UDP = "UDP";

	protected static final String UDP_IP_V4 = "UDP: IPv4";

	protected static final String UDP_IP_V6 = "UDP: IPv6";

	/**
	 * Protocol tokens as they appear in the netstat keys; the row builders map tcp4 and tcp to
	 * TCP, udp4 and udp to UDP, and pass any other token through unchanged.
	 */
	protected static final String TCP_IP_V4_AIX = "tcp4";

	protected static final String TCP_IP_V6_AIX = "tcp";

	protected static final String UDP_IP_V4_AIX = "udp4";

	protected static final String UDP_IP_V6_AIX = "udp";
	
	protected static final String SCTP = "SCTP:";
	
	protected static final String NETSTAT_COMMAND = "netstat";

	protected static final String NETSTAT_FLAG_a = "-a";

	protected static final String NETSTAT_FLAG_n = "n";

	protected static final String NETSTAT_FLAG_f = "f";

	protected static final String NETSTAT_FLAG_A = "A";
	
	protected static final String NETSTAT_FLAG_IPv4 = "inet";

	protected static final String NETSTAT_FLAG_IPv6 = "inet6";

	protected static final String NETSTAT_FLAG_UNIX = "unix";

	protected static final String STRING_FLAG = "-c";

	protected static final String LANG_COMMAND = "LANG=C";
	
	protected static final String SHELL_COMMAND = "/bin/sh";

	protected static final String PS_CMD = "ps";

	protected static final String EO_OPTION = "-eo";

	protected static final String PID_OPTION = "pid";

	protected static final String ARGS_OPTION = "args";

	protected static final String E_OPTION = "e";
	
	protected static final String PWD_TOKEN = "PWD=";

	protected static final String PATH_TOKEN = "PATH=";

	protected static final String G_EWW_OPTION = "g eww";

	protected static final String AXEWW_OPTION = "axeww";
	
    /**
     * Off by default, so getResolvedAddress returns null and makes no DNS lookups until
     * setResolvedAddress(true) is called.
     */
    private boolean bResolvedAddress = false;
	
	private static final String SYSTEM_LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Joins the error lines with the platform line separator, with none after the last line, logs
	 * them, and then always throws CollectorException HCVHC0004E, whose two arguments fill the {0}
	 * command and {1} message slots; lines "a" and "b" become "a\nb" where the separator is \n,
	 * and an empty list gives an empty message.
	 */
	public void handleCommandsErrorMessage(List err, String command)
			throws CollectorException {

		StringBuffer outputMsg = new StringBuffer();
		Iterator iter = err.iterator();
		while (iter.hasNext()) {
			outputMsg.append((iter.next()).toString());
			if (iter.hasNext()) {
				outputMsg.append(SYSTEM_LINE_SEPARATOR);
			}
		}

		NetLsofUtils.logDebug("An error ocurred executing: " + command
				+ " Error message: " + outputMsg.toString());
		
		throw new CollectorException(NetLsofErrorMessages.HCVHC0004E, 
			NetLsofErrorMessages.getMessageText(NetLsofErrorMessages.HCVHC0004E), 
			new Object []{command, outputMsg.toString()});
	}

	/**
	 * Returns the user recorded for the pid, or null when the pid is null, empty or not a key of
	 * allpidsUsers; rows whose key has no socketPidMap entry pass an empty pid and so get null.
	 */
	private String getUserForProcessID(String pid, Map allpidsUsers) {
		String user = null;
		if (pid != null && pid.length() > 0) {
			if (allpidsUsers.containsKey(pid)) {

				user = (String)allpidsUsers.get(pid);
			}
		}
		return user;
	}
	
    /**
     * Returns a host name from InetAddress.getByName followed by the reverse lookup in
     * getHostName, or null when resolution is off, when both addresses are placeholders or when
     * the lookup throws; every exception is logged at debug level and swallowed, so a failed
     * lookup never stops row building.
     */
    private String getResolvedAddress(String fromAddress, String toAddress) {

        if (bResolvedAddress == false)
            return null;
			
	    InetAddress ia = null;
	    String name = null;

		try {
            	String addresstoResolve = fromAddress;
            	String toResolve = toAddress;

            	if (fromAddress != null) addresstoResolve = fromAddress.trim();
            	if (toAddress != null) toResolve = toAddress.trim();

				if (addresstoResolve == null ||
						   addresstoResolve.equals("*") ||
						   addresstoResolve.equals("**") ||
						   addresstoResolve.equals("null") ||
						   addresstoResolve.equals("null*") ||
					       addresstoResolve.equals("0.0.0.0")) addresstoResolve = "";
					
				if (toResolve == null ||
						   toResolve.equals("*") ||
						   toResolve.equals("**") ||
						   toResolve.equals("null") ||
						   toResolve.equals("null*") ||
						   toResolve.equals("0.0.0.0")) toResolve = "";

			// The from-address is tried first. The to-address is used only when the from-address
			// was reduced to the placeholder above, and nothing is looked up when both were.
			if (addresstoResolve != "") {
				ia = InetAddress.getByName(addresstoResolve);
				name = ia.getHostName();
			}
			else if (toResolve != "")
			{
				ia = InetAddress.getByName(toResolve);
				name = ia.getHostName();					
			}
				
			} catch (UnknownHostException ex) {
			    NetLsofUtils.logDebug("Cannot resolving one of host addresses:" + fromAddress + " and " + toAddress + " error: " + ex.getMessage());				
			} catch (Exception e) {
				NetLsofUtils.logDebug("Error resolving address " + fromAddress + " and " + toAddress + " error: " + e.getMessage());				
			}
			return name;
    }

    public void setResolvedAddress(boolean value) {
	    bResolvedAddress = value;
    }
		
	/**
	 * Appends " ||" and the next sequence number; with the counter at 4, "scan" becomes "scan ||5"
	 * and the counter is left at 5.
	 */
	protected String addNetstatCount(String msg) {
		msg = msg + COUNT_MSG + Integer.toString(++netstatCount);

		return msg;
	}

	/**
	 * The IPv4 pass runs first, so IPv4 rows come before IPv6 rows in c1Rows; the IPv4 pass draws
	 * its wildcard listening rows from listeningSockets and the IPv6 pass from listeningSockets6.
	 */
	public void processCollectedData(Vector protocols, Map m_inet4Lines, Map m_inet6Lines, Map m_unixLines,
			Map socketProcessMap, Map portToProtsMap, Map listeningSockets, Map listeningSockets6, Map allpidsCmd, Vector c1Rows, Vector c2Rows, Map processPathMap, Map socketPidMap, Map allpidsUsers) throws CollectorException {
		addIPv4Rows(protocols, socketProcessMap, portToProtsMap, m_inet4Lines, listeningSockets, allpidsUsers, socketPidMap, processPathMap, allpidsCmd, c1Rows);
		addIpv6Rows(protocols, socketProcessMap, portToProtsMap, m_inet6Lines, listeningSockets6, allpidsUsers, socketPidMap, processPathMap, allpidsCmd, c1Rows);
		addUnixRows(m_unixLines, socketProcessMap, processPathMap, socketPidMap, allpidsCmd, c2Rows);
	}

	/**
	 * Each non-empty key becomes column 1 and element 0 of its value becomes column 0. Column 2
	 * holds the alias, or an empty string. Column 3 holds the command from ps for the owning pid,
	 * or else the processPathMap entry for the alias, or else the alias itself.
	 */
	private void addUnixRows(Map m_unixLines, Map socketProcessMap, Map processPathMap, Map socketPidMap, Map allpidsCmd, Vector c2Rows) {

		// Element 0 must already exist, since Vector.get throws on an empty vector; its array
		// length fixes the width of each new row.
		int length = ((Object[])c2Rows.get(0)).length;
		
		Iterator it = m_unixLines.keySet().iterator();
		while (it.hasNext()) {

			String[] tmpRow = new String[length];
			tmpRow[1] = (String) it.next();
			if (!tmpRow[1].equals("")) {

				tmpRow[0]= ((String[])m_unixLines.get(tmpRow[1]))[0];

				String serviceName = "";
				if (socketProcessMap.keySet().contains(tmpRow[1])) {
					serviceName = (String) socketProcessMap.get(tmpRow[1]);
				}
				tmpRow[2] = serviceName;

				String cmd = "";
				String prcid = "";
				if (socketPidMap.containsKey(tmpRow[1])) {
					prcid = (String) socketPidMap.get(tmpRow[1]);
					if (allpidsCmd.containsKey(prcid)) {
						cmd = (String) allpidsCmd.get(prcid);
					}
				}
				if (cmd == null || cmd == "") {
					if (processPathMap.keySet().contains(tmpRow[2])) {
						cmd = processPathMap.get(tmpRow[2]).toString();
					} else {
						cmd = serviceName;
					}
				}

				tmpRow[3] = cmd;

				c2Rows.add(tmpRow);

			}
		}
	}

	/**
	 * Works like addIPv4Rows but puts the address token in column 2 and the netstat value address
	 * in column 5, leaving columns 1 and 4 null, and has no SCTP case. Token 1 of each key is the
	 * protocol filtered by checkProtocol, and token 0 goes to column 3.
	 */
	private void addIpv6Rows(Vector protocols, Map socketProcessMap, Map portToProtsMap, Map m_inet6Lines, Map listeningSockets,
			Map allpidsUsers, Map socketPidMap, Map processPathMap, Map allpidsCmd, Vector c1Rows) throws CollectorException {

		String os = NetLsofUtils.getOsName();
		boolean listeninginet6done = false;
 
		// Row 0 of c1Rows must exist; its length fixes the width of each new row.
		int length = ((Object[])c1Rows.get(0)).length;

		Iterator it = m_inet6Lines.keySet().iterator();
		while (it.hasNext()) {

			String tmpRow[] = null;
			String applicationsName = "";

			String netstatKey = (String) it.next();
			// At most five whitespace-separated tokens are kept; missing ones stay null and are
			// dereferenced below without checks, so keys are expected to carry at least the three
			// tokens used here.
			String[] netstatKeyTokens = new String[5];

			String[] netstatValue = (String[])m_inet6Lines.get(netstatKey);
				
			String serviceName = null;
			StringTokenizer tokenizer = new StringTokenizer(netstatKey);
			int found = 0;
			while (tokenizer.hasMoreTokens() && found < netstatKeyTokens.length) {
				netstatKeyTokens[found++] = tokenizer.nextToken();
			}
			if (checkProtocol(protocols, netstatKeyTokens[1]) == true) {

				/*
				 * *:* - listen; the listening sockets are added once
				 */
				if (netstatKeyTokens[0].equals("*") && netstatKeyTokens[2].equals("*")
						&& listeninginet6done == false) {
					// Only the first wildcard key gets here; it adds one row for each
					// listeningSockets entry and none for itself, and later wildcard keys take the
					// continue below.
					listeninginet6done = true;
					Iterator iter1 = listeningSockets.keySet().iterator();
					while (iter1.hasNext()) {
						String protName = (String) iter1.next();
						// Each listening key splits into a name (prot[0], column 9) and a protocol
						// (prot[1], column 0); the value array needs at least four elements, since
						// elements 1 to 3 fill columns 8, 5 and 7.
						String[] prot = new String[2];
						
						tokenizer = new StringTokenizer(protName);

						if (tokenizer.hasMoreTokens()) {
							prot[0] = tokenizer.nextToken();
						}

						if (tokenizer.hasMoreTokens()) {
							prot[1] = tokenizer.nextToken();
						}

						String[] listeningValue = (String[]) listeningSockets
								.get(protName);

						if (listeningValue.length != 0) {

							tmpRow = new String[length];

							tmpRow[0] = prot[1];

							tmpRow[2] = "*";
							tmpRow[3] = "*";

							tmpRow[5] = listeningValue[2];

							tmpRow[7] = listeningValue[3];

							tmpRow[8] = listeningValue[1].toUpperCase();

							tmpRow[9] = prot[0];

							String cmd = "";
							String prcid = "";
							// The pid is looked up by the wildcard netstat key rather than by
							// protName, so every listening row from one pass gets the same pid and
							// user.
							if (socketPidMap.containsKey(netstatKey)) {
								prcid = (String) socketPidMap.get(netstatKey);
								if (allpidsCmd.containsKey(prcid)) {
									cmd = (String) allpidsCmd.get(prcid);
								}
							}
							if (cmd == null || cmd == "") {
								if (processPathMap.keySet().contains(tmpRow[9])) {
									cmd = processPathMap.get(tmpRow[9])
											.toString();
								} else {
									cmd = prot[0];
								}
							}
							tmpRow[10] = cmd;
							
							tmpRow[12] = "0";
							tmpRow[11] = getUserForProcessID(prcid, allpidsUsers);
							
							tmpRow[6] = getResolvedAddress(tmpRow[4], tmpRow[5]);							

							c1Rows.add(tmpRow);

						}
					}

				} else if (netstatKeyTokens[0].equals("*") && netstatKeyTokens[2].equals("*")) {

					continue;
				}
				else
				{

					tmpRow = new String[length];
					tmpRow[3] = netstatKeyTokens[0];
					if (netstatKeyTokens[1].length() != 0) {
						if (netstatKeyTokens[1].equals(TCP_IP_V4_AIX)) {
							tmpRow[0] = TCP;
							if (os.equals("LINUX") && netstatKeyTokens[2].equals("*")) {
								tmpRow[2] = "0.0.0.0";
							}else {
								tmpRow[2] = netstatKeyTokens[2];
							}
							tmpRow[5] = netstatValue[1];

						} else if (netstatKeyTokens[1].equals(TCP_IP_V6_AIX)) {
							tmpRow[0] = TCP;
							if (os.equals("LINUX") && netstatKeyTokens[2].equals("*")) {
								tmpRow[2] = "0.0.0.0";
							}else {
								tmpRow[2] = netstatKeyTokens[2];
							}
							tmpRow[5] = netstatValue[1];
						} else if (netstatKeyTokens[1].equals(UDP_IP_V4_AIX)) {
							tmpRow[0] = UDP;
							if (os.equals("LINUX") && netstatKeyTokens[2].equals("*")) {
								tmpRow[2] = "0.0.0.0";
							}else {
								tmpRow[2] = netstatKeyTokens[2];
							}
							tmpRow[5] = netstatValue[1];
						} else if (netstatKeyTokens[1].equals(UDP_IP_V6_AIX)) {
							tmpRow[0] = UDP;
							if (os.equals("LINUX") && netstatKeyTokens[2].equals("*")) {
								tmpRow[2] = "0.0.0.0";
							}else {
								tmpRow[2] = netstatKeyTokens[2];
							}
							tmpRow[5] = netstatValue[1];
						} else {
							tmpRow[0] = netstatKeyTokens[1];
							if (os.equals("LINUX") && netstatKeyTokens[2].equals("*")) {
								tmpRow[2] = "0.0.0.0";
							}else {
								tmpRow[2] = netstatKeyTokens[2];
							}
							tmpRow[5] = netstatValue[1];
						}
					}

					// The value array needs at least five elements: element 1 is the address,
					// element 2 goes to column 7, and element 4 goes to column 8 in upper case, or
					// as an empty string when it is null.
					tmpRow[7] = netstatValue[2];

					if (netstatValue[4] != null) {
						tmpRow[8] = netstatValue[4].toUpperCase();
					} else {
						tmpRow[8] = "";
					}

					// Column 12 records where the name came from: "0" for a match on the full key
					// in socketProcessMap or for no match, and "1" when it came from
					// portToProtsMap under "PROTOCOL PORT", such as "TCP 22".
					tmpRow[12] =  "0";
					if (socketProcessMap.keySet().contains(netstatKey)) {
						applicationsName = (String) socketProcessMap.get(netstatKey);
					} else if (portToProtsMap.keySet().contains(
							tmpRow[0] + " " + tmpRow[3])) {
						applicationsName = (String) portToProtsMap.get(tmpRow[0]
								+ " " + tmpRow[3]);
						tmpRow[12] =  "1";
					}


					if (netstatKeyTokens[0].equals("*") && netstatKeyTokens[2].equals("*")) {
						tmpRow[9] = "  ";
					} else {
						tmpRow[9] = applicationsName;
					}
					
					// The part before the first "(" is tried as a processPathMap key, so a name
					// like "sshd(12)" yields "sshd"; a name without "(" leaves it empty.
					serviceName = "";
					if (tmpRow[9] != null && tmpRow[9].indexOf("(") != -1) {
						serviceName = tmpRow[9].substring(0,
								tmpRow[9].indexOf("("));
					}

					String cmd = "";
					String prcid = "";
					if (socketPidMap.containsKey(netstatKey)) {
						prcid = (String) socketPidMap.get(netstatKey);
						if (allpidsCmd.containsKey(prcid)) {
							cmd = (String) allpidsCmd.get(prcid);
						}
					}
					// Fallback order for the command: ps output for the pid, then processPathMap by
					// service name, then by the full name, then the name itself.
					if (cmd == null || cmd == "") {
						if (processPathMap.keySet().contains(serviceName)) {
							cmd = processPathMap.get(serviceName).toString();
						} else if (processPathMap.keySet().contains(tmpRow[9])) {
							cmd = processPathMap.get(tmpRow[9]).toString();
						} else {
							cmd = applicationsName;
						}
					}

					if (netstatKeyTokens[0].equals("*") && netstatKeyTokens[2].equals("*")) {
						tmpRow[10] = "  ";
					} else {
						tmpRow[10] = cmd;
					}
					
					// The user comes from the pid found above; without a socketPidMap entry this
					// column is null.
					tmpRow[11] = getUserForProcessID(prcid, allpidsUsers);
					
					// Column 4 stays null in IPv6 rows, so the column 5 address is the one
					// resolved when resolution is on.
					tmpRow[6] = getResolvedAddress(tmpRow[4], tmpRow[5]);

					c1Rows.add(tmpRow);

				}
			}
		}
	}

	/**
	 * Builds one c1Rows row for each m_inet4Lines key that passes the protocol filter, with the
	 * mapped protocol in column 0, the address token in column 1, the port token in column 3 and
	 * netstat value element 1 in column 4; columns 2 and 5 stay null. The first key whose tokens 0
	 * and 2 are both "*" is replaced by rows built from listeningSockets.
	 */
	private void addIPv4Rows(Vector protocols, Map socketProcessMap, Map portToProtsMap, Map m_inet4Lines, Map listeningSockets, 
			Map allpidsUsers, Map socketPidMap, Map processPathMap, Map allpidsCmd, Vector c1Rows /*IPv4&IPv6*/)  throws CollectorException {

		String os = NetLsofUtils.getOsName();
		boolean listeninginet4done = false;
		
		int length = ((Object[])c1Rows.get(0)).length;
		
		Iterator it = m_inet4Lines.keySet().iterator();
		while (it.hasNext()) {

			String tmpRow[] = null;
			String applicationsName = "";

			String netstatKey = (String) it.next();
			String[] netstatKeyTokens = new String[5] ;

			String[] netstatValue = (String[])m_inet4Lines.get(netstatKey);
				
			String serviceName = null;
			StringTokenizer tokenizer = new StringTokenizer(netstatKey);
	            int found = 0;
	            while (tokenizer.hasMoreTokens() && found < netstatKeyTokens.length) {
				netstatKeyTokens[found++] = tokenizer.nextToken();
			}
			if (checkProtocol(protocols, netstatKeyTokens[1]) == true) {

				/*
				 * *:* - listen; the listening sockets are added once
				 */
				if (netstatKeyTokens[0].equals("*") && netstatKeyTokens[2].equals("*")
						&& listeninginet4done == false) {
					listeninginet4done = true;
					Iterator iter1 = listeningSockets.keySet().iterator();
					while (iter1.hasNext()) {
						String protName = (String) iter1.next();
						String[] prot = new String[2];
						tokenizer = new StringTokenizer(
								protName);

						if (tokenizer.hasMoreTokens()) {
							prot[0] = tokenizer.nextToken();
						}

						if (tokenizer.hasMoreTokens()) {
							prot[1] = tokenizer.nextToken();
						}

						String[] listeningValue = (String[]) listeningSockets
								.get(protName);

						if (listeningValue.length != 0) {

							tmpRow = new String[length];

							tmpRow[0] = prot[1];

							tmpRow[1] = "*";
							tmpRow[3] = "*";

							tmpRow[4] = listeningValue[2];

							tmpRow[7] = listeningValue[3];

							tmpRow[8] = listeningValue[1].toUpperCase();

							tmpRow[9] = prot[0];

							String cmd = "";
							String prcid = "";
							if (socketPidMap.containsKey(netstatKey)) {
								prcid = (String) socketPidMap.get(netstatKey);
								if (allpidsCmd.containsKey(prcid)) {
									cmd = (String) allpidsCmd.get(prcid);
								}
							}
							if (cmd == null || cmd == "") {
								if (processPathMap.keySet().contains(tmpRow[9])) {
									cmd = processPathMap.get(tmpRow[9])
											.toString();
								} else {
									cmd = prot[0];
								}
							}
							tmpRow[10] = cmd;
							
							tmpRow[12] =  "0";
							tmpRow[11] = getUserForProcessID(prcid, allpidsUsers);
							
							tmpRow[6] = getResolvedAddress(tmpRow[4], tmpRow[5]);							

							c1Rows.add(tmpRow);

						}
					}
				} else if (netstatKeyTokens[0].equals("*") && netstatKeyTokens[2].equals("*")) {

					continue;
				}
				else
				{

					tmpRow = new String[length];
					tmpRow[3] = netstatKeyTokens[0];
					// An SCTP key whose port token is "none" gets a two-space port column.
					if (netstatKeyTokens[0].equals("none") && netstatKeyTokens[1].equals("SCTP"))	tmpRow[3] = "  ";

					if (netstatKeyTokens[1].length() != 0) {
						if (netstatKeyTokens[1].equals(TCP_IP_V4_AIX)) {
							tmpRow[0] = TCP;
							if (os.equals("LINUX") && netstatKeyTokens[2].equals("*")) {
								tmpRow[1] = "0.0.0.0";
							}else {
								tmpRow[1] = netstatKeyTokens[2];
							}
							tmpRow[4] = netstatValue[1];

						} else if (netstatKeyTokens[1].equals(TCP_IP_V6_AIX)) {
							tmpRow[0] = TCP;
							if (os.equals("LINUX") && netstatKeyTokens[2].equals("*")) {
								tmpRow[1] = "0.0.0.0";
							}else {
								tmpRow[1] = netstatKeyTokens[2];
							}
							tmpRow[4] = netstatValue[1];
						} else if (netstatKeyTokens[1].equals(UDP_IP_V4_AIX)) {
							tmpRow[0] = UDP;
							if (os.equals("LINUX") && netstatKeyTokens[2].equals("*")) {
								tmpRow[1] = "0.0.0.0";
							}else {
								tmpRow[1] = netstatKeyTokens[2];
							}
							tmpRow[4] = netstatValue[1];
						} else if (netstatKeyTokens[1].equals(UDP_IP_V6_AIX)) {
							tmpRow[0] = UDP;
							if (os.equals("LINUX") && netstatKeyTokens[2].equals("*")) {
								tmpRow[1] = "0.0.0.0";
							}else {
								tmpRow[1] = netstatKeyTokens[2];
							}
							tmpRow[4] = netstatValue[1];
						} else if (netstatKeyTokens[1].equals("SCTP")) {
							tmpRow[0] = netstatKeyTokens[1];
							tmpRow[1] = netstatKeyTokens[2];
							
							tmpRow[4] = netstatValue[1];
						}
						else {
							tmpRow[0] = netstatKeyTokens[1];
							if (os.equals("LINUX") && netstatKeyTokens[2].equals("*")) {
								tmpRow[1] = "0.0.0.0";
							}else {
								tmpRow[1] = netstatKeyTokens[2];
							}
							tmpRow[4] = netstatValue[1];
						}
					}

					tmpRow[7] = netstatValue[2];

					if (netstatValue[4] != null) {
						tmpRow[8] = netstatValue[4].toUpperCase();
					} else {
						tmpRow[8] = "";
					}

					tmpRow[12] =  "0";
					// Unlike the IPv6 pass, a null value in socketProcessMap falls through to the
					// portToProtsMap lookup.
					if (socketProcessMap.keySet().contains(netstatKey) && socketProcessMap.get(netstatKey) != null) {
						applicationsName = socketProcessMap.get(netstatKey).toString();
					} else if (portToProtsMap.keySet().contains(
							tmpRow[0] + " " + tmpRow[3])) {
						applicationsName = portToProtsMap.get(tmpRow[0]
								+ " " + tmpRow[3]).toString();
						tmpRow[12] =  "1";
					}

					if (netstatKeyTokens[0].equals("*") && netstatKeyTokens[2].equals("*")) {
						tmpRow[9] = "  ";
					} else {
						tmpRow[9] = applicationsName;
					}
					
					serviceName = "";
					if (tmpRow[9].indexOf("(") != -1)
						serviceName = tmpRow[9].substring(0,
								tmpRow[9].indexOf("("));

					String cmd = "";
					String prcid = "";
					if (socketPidMap.containsKey(netstatKey)) {
						prcid = (String) socketPidMap.get(netstatKey);
						if (allpidsCmd.containsKey(prcid)) {
							cmd = (String) allpidsCmd.get(prcid);
						}
					}
					if (cmd == null || cmd == "") {
						if (processPathMap.keySet().contains(serviceName)) {
							cmd = processPathMap.get(serviceName).toString();
						} else if (processPathMap.keySet().contains(tmpRow[9])) {
							cmd = processPathMap.get(tmpRow[9]).toString();
						} else {
							cmd = applicationsName;
						}
					}

					if (netstatKeyTokens[0].equals("*") && netstatKeyTokens[2].equals("*")) {
						tmpRow[10] = "  ";
					} else {
						tmpRow[10] = cmd;
					}
					tmpRow[10] = cmd;
					
					tmpRow[11] = getUserForProcessID(prcid, allpidsUsers);
					
					// Column 5 is null here, so the column 4 address is the only one that can be
					// resolved.
					tmpRow[6] = getResolvedAddress(tmpRow[4], tmpRow[5]);
						
					c1Rows.add(tmpRow);	
				}
			}
		}		
	}

	/**
	 * An empty filter accepts every protocol; otherwise the token must equal one entry ignoring
	 * case, so "tcp4" passes a filter holding "TCP4" but not one holding only "TCP".
	 */
	private boolean checkProtocol(Vector protocols,String protocol) {
		
	    boolean result = false;
		if (!protocols.isEmpty())
		{
			Iterator iter1 = protocols.iterator();
			while(iter1.hasNext())
			{
				if (protocol.equalsIgnoreCase((String)iter1.next()))
				{		    	
				    result = true;
				    break;
				}
			}
		}
		else
		{
		    result = true;
		}
		return result;
	}
	
	/**
	 * Resets the sequence used by addNetstatCount; the next message gets netstatcount + 1.
	 */
	public void setNetstatCount(int netstatcount) {
		netstatCount = netstatcount;
	}
	
    /**
     * Left abstract, so each concrete subclass must implement these four interface methods.
     */
    public abstract void processNetstatUnix(List netstatOutput,Map netstatMap,List netstatErrors) throws CollectorException;
	
	public abstract void processNetstatInet6(Vector stateFilter, Map netstatMap, List netstatErrors, List netstatOutput) throws CollectorException;
	
	public abstract void processNetstatInet(Vector stateFilter, Map netstatMap, List netstatErrors, List netstatOutput) throws CollectorException;
	
	public abstract  String[] prepareNetstatPsStatements(Vector resolveAddresses, String[] netstatInetCommand, String[] netstatInet6Command, String[] netstatUnixCommand) throws CollectorException;
}
