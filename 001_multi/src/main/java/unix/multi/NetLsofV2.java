/*
 * Collects network ports and UNIX sockets together with the processes that own them, and fills two
 * result tables: one for inet endpoints and one for UNIX sockets. executeV2 is the entry point; it
 * delegates to internalExecute and turns any exception into error messages. internalExecute
 * validates the three parameters and picks a controller by OS name. It has the controller build
 * the command arrays, runs three netstat commands, and then correlates the parsed maps with
 * process data, through LsofController on Linux and AIX and SolarisController on SUNOS. The
 * controller finally writes rows into the data vectors of the two prepared messages.
 */
package unix.multi;

import any.common.CollectorException;
import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import unix.multi.netlsof.AIXController;
import unix.multi.netlsof.LinuxController;
import unix.multi.netlsof.LsofController;
import unix.multi.netlsof.NetLsofBaseController;
import unix.multi.netlsof.NetLsofErrorMessages;
import unix.multi.netlsof.NetLsofUtils;
import unix.multi.netlsof.SolarisController;

public class NetLsofV2 extends CollectorV2 {

	private static final int RELEASE							= 2; 
	private static final String DESCRIPTION						= "Collects the data about associated processes on the TCP, UDP, SCTP ports and UNIX sockets.";

	private Logger log = new Logger(this);
	
	//string constants 
	private static final String DOT = "."; 
	private static final String SPACE = " "; 
	private static final int NORMAL_EXIT_CODE = 0; 
	private static final String RELEASE_MSG = "Release: "; 
	private static final String RECEIVED_PARAMETERS_MSG = "Received parameters: "; 

	/**
	 * Taken from the runtime class, so a subclass would log under its own name; it is used only as
	 * the prefix of the release debug line.
	 */
	private final String COLLECTOR_NAME = this.getClass().getName(); 
	
	//parameters fields
	private static final String RESOLVE_ADDRESSES_PARAMETER 	= "RESOLVE_ADDRESSES"; 
	private static final String PROTOCOL_PARAMETER 				= "PROTOCOL";
	private static final String STATE_PARAMETER 				= "STATE";
	
	/**
	 * The order here is the order getParameters reports, and each name listed is read again in
	 * internalExecute.
	 */
	private static final String[] PARAMETERS = {RESOLVE_ADDRESSES_PARAMETER, PROTOCOL_PARAMETER, STATE_PARAMETER};
	
	private static final String NETSTAT_TABLE = "UNX_NETSTAT_LSOF_V2"; 
	private static final String SOCKETS_TABLE = "UNX_SOCKETS_LSOF_V2";
	/**
	 * Index i of TABLENAME names the table whose columns are TABLE_DEFINITION[i]. internalExecute
	 * reads message 0 as the netstat table and message 1 as the sockets table, so reordering
	 * either array shifts which rows land in which table.
	 */
	private static final String TABLENAME[] = {NETSTAT_TABLE, SOCKETS_TABLE}; 
	
	private static final CollectorTable.Column [][] TABLE_DEFINITION = {
			/* UNX_NETSTAT_LSOF_V2 */new CollectorTable.Column[] {
					new CollectorTable.Column("PROTOCOL"			, 12, 12),
					new CollectorTable.Column("IPV4_LOCAL_ADDRESS"	, 12, 128),
					new CollectorTable.Column("IPV6_LOCAL_ADDRESS"	, 12, 128),
					new CollectorTable.Column("LOCAL_PORT", 12, 32),
					new CollectorTable.Column("IPV4_FOREIGN_ADDRESS", 12, 128),
					new CollectorTable.Column("IPV6_FOREIGN_ADDRESS", 12, 128),
					new CollectorTable.Column("RESOLVED_ADDRESS", 12, 128),
					new CollectorTable.Column("FOREIGN_PORT", 12, 32),
					new CollectorTable.Column("STATE", 12, 32),
					new CollectorTable.Column("PROCESS_NAME", 12, 32),
					new CollectorTable.Column("PROGRAM_PATH", 12, 128),
					new CollectorTable.Column("UID", 12, 16),
					new CollectorTable.Column("IS_RPCSERVICE", 5, 0)
			},
			/* UNX_SOCKETS_LSOF_V2 */new CollectorTable.Column[] {
					new CollectorTable.Column("TYPE", 12, 32),
					new CollectorTable.Column("LOCAL_ADRESS", 12, 128),
					new CollectorTable.Column("PROCESS_NAME", 12, 32),
					new CollectorTable.Column("PROGRAM_PATH", 12, 128)
			}
	};
	
	/**
	 * Used only as the method name attached to the stack trace logged in executeV2.
	 */
	private static final String EXECUTE_METHOD_NAME = "executeV2()";
	

	/* (non-Javadoc)
	 * @see com.ibm.jac.CollectorV2#getTables()
	 */
	public CollectorTable[] getTables() {
		// One table is built per name, with its columns added in the order given in
		// TABLE_DEFINITION at the same index.
		CollectorTable[] tables = new CollectorTable[TABLENAME.length];
		// loop on tables
		for (int i = 0; i < tables.length; i++) {
			// create the table
			tables[i] = new CollectorTable(TABLENAME[i]);
			// loop on columns
			for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
				// add the column in the table
				tables[i].addColumn(TABLE_DEFINITION[i][j]);
			}
		}
		// return tables
		return tables;
	}

	/* (non-Javadoc)
	 * @see com.ibm.jac.Collector#getDescription()
	 */
	public String getDescription() {
		return DESCRIPTION;
	}

	/* (non-Javadoc)
	 * @see com.ibm.jac.Collector#getParameters()
	 */
	public Vector getParameters() {
		// A new Vector is built on each call, so a caller can change it without touching
		// PARAMETERS.
		return new Vector(Arrays.asList(PARAMETERS));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.jac.Collector#getReleaseNumber() 
	 */
	public int getReleaseNumber() {
		return RELEASE;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.jac.CollectorV2#getCompatibleOS()
	 */
	public String[] getCompatibleOS() {
		return NetLsofUtils.getCompatibleOS(); 
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.jac.CollectorV2#executeV2()
	 */
	public Message[] executeV2() {
		log.setAppendToStdout(true);
		log.logCollectorEntryInformation();
		
		Message[] messages = null;  
		
		// Every failure ends as returned messages rather than a thrown exception. A
		// CollectorException supplies its own error messages, while any other exception is first
		// logged with its stack trace under the name executeV2().
		try {
			messages = internalExecute();
		}
		catch (CollectorException ce) {
			messages = ce.getErrorMessages(this);
		}
		catch (Exception e) {
			this.stackTrace(e, this, EXECUTE_METHOD_NAME);
			messages = CollectorException.createErrorMessagesFromException(this, e);
		}
		
		return messages;
	}

	/**
	 * @throws CollectorException
	 */
	private Message[] internalExecute() throws CollectorException {
		NetLsofUtils.logDebug(COLLECTOR_NAME + DOT + SPACE + RELEASE_MSG + getReleaseNumber());
		String osName = NetLsofUtils.getOsName();
		// The messages follow TABLENAME order. resultInet and resultUnix below are their data
		// vectors, so rows the controller adds to them go straight into the returned messages.
		Message[] internalMessages = NetLsofUtils.prepareReturnMessages(TABLENAME,this);
		Vector resolvedAddress = this.getParameterValues(RESOLVE_ADDRESSES_PARAMETER);
		Vector protocol = this.getParameterValues(PROTOCOL_PARAMETER);
		Vector state = this.getParameterValues(STATE_PARAMETER);
		Vector resultInet = internalMessages[0].getDataVector();
		Vector resultUnix = internalMessages[1].getDataVector();
		// Validation is skipped only when all three parameters are absent; if any one is given,
		// all three are checked.
		if(!( resolvedAddress.isEmpty() && protocol.isEmpty() && state.isEmpty()))
			checkParameters(resolvedAddress, protocol,state);

		NetLsofBaseController controller = null; 
		// check which OS is currently running
		if(osName.equals("SUNOS")) {  
			controller = new SolarisController();
		} else if (osName.equals("LINUX")) {
			controller = new LinuxController();
		} else if(osName.equals("AIX")) {
			controller = new AIXController();
		} 
		controller.setNetstatCount(0);
		
		// Resolution is on only when a value is given that is neither "0" nor "false". For
		// example, "1" or "true" turns it on, while no value at all leaves it off.
		if(resolvedAddress.isEmpty() || resolvedAddress.contains("0") || resolvedAddress.contains("false")) {
			controller.setResolvedAddress(false);
		} else {
			controller.setResolvedAddress(true);
		}
		
		String[] commandAndArgumentsArrayForLsof = new String[3];
		// On Solaris no lsof command is prepared, and this array is read only in the non-Solaris
		// correlation branch below.
		if(!osName.equals("SUNOS")) {
			((LsofController) controller).prepareLsofStatements(commandAndArgumentsArrayForLsof,resolvedAddress); 
		}
		
		//prepare statements 
		String[] commandAndArgumentsArrayForNetstatInet = new String[3];
		String[] commandAndArgumentsArrayForNetstatInet6 = new String[3];
		String[] commandAndArgumentsArrayForNetstatUnix = new String[3];
		
		// The three netstat arrays are created empty here and handed to the controller together
		// with the resolve value. The controller also returns the ps command array used in the
		// next step.
		String[] commandAndArgumentsArrayForNetstatPs = controller.prepareNetstatPsStatements(resolvedAddress, 
				commandAndArgumentsArrayForNetstatInet,commandAndArgumentsArrayForNetstatInet6, 
				commandAndArgumentsArrayForNetstatUnix);
		
		//initialize objects for data
		HashMap netstatInetData  = new HashMap();
		HashMap netstatInet6Data  = new HashMap();
		HashMap netstatUnixData  = new HashMap();
		Map psDirectoriesData = new HashMap(); 
		Map netstatInetRPCData = new HashMap();
		HashMap socketProcessData = new HashMap();
		HashMap netstatPfilesCompData = new HashMap();
		HashMap netstatPsData = new HashMap();
		HashMap listeningInetData = new HashMap();
		HashMap listeningInet6Data = new HashMap();
		HashMap pidUserData = new HashMap();
		HashMap processPathData = new HashMap();
		HashMap socketPidData = new HashMap();

		// shared by all netstat commands: error output and standard output
		ArrayList netstatErrorList = new ArrayList();
		ArrayList netstatOutputList = new ArrayList();
		
		int netstatInetRC = 0;
		int netstatInet6RC = 0;
		int netstatUnixRC = 0;
		
		// On Solaris, RPC information is gathered up front for later correlation. Elsewhere the ps
		// command fills netstatPsData and returns the directory map that the lsof correlation
		// receives later.
		if(osName.equals("SUNOS"))	// operating system is Solaris
			netstatInetRPCData = ((SolarisController)controller).processRpcInfo(this); 
		else {
			psDirectoriesData = ((LsofController)controller).processPSCommand(commandAndArgumentsArrayForNetstatPs, netstatPsData, this);
		}
		
		netstatInetRC = NetLsofUtils.getOutputFromCommand(commandAndArgumentsArrayForNetstatInet,null,netstatOutputList, netstatErrorList,this);
		// On a nonzero exit code, the error lines and the third element of the command array are
		// passed to the controller, and parsing still runs afterwards.
		if(netstatInetRC!= NORMAL_EXIT_CODE)
			controller.handleCommandsErrorMessage(netstatErrorList,commandAndArgumentsArrayForNetstatInet[2]);
		controller.processNetstatInet(state, netstatInetData, netstatErrorList, netstatOutputList);
		
		netstatInet6RC = NetLsofUtils.getOutputFromCommand(commandAndArgumentsArrayForNetstatInet6,null,netstatOutputList, netstatErrorList,this);
		if(netstatInet6RC!= NORMAL_EXIT_CODE)
			controller.handleCommandsErrorMessage(netstatErrorList,commandAndArgumentsArrayForNetstatInet6[2]);
		controller.processNetstatInet6(state, netstatInet6Data, netstatErrorList, netstatOutputList);
		
		netstatUnixRC = NetLsofUtils.getOutputFromCommand(commandAndArgumentsArrayForNetstatUnix,null,netstatOutputList, netstatErrorList,this);
		if(netstatUnixRC!= NORMAL_EXIT_CODE)
			controller.handleCommandsErrorMessage(netstatErrorList,commandAndArgumentsArrayForNetstatUnix[2]);
		controller.processNetstatUnix(netstatOutputList, netstatUnixData, netstatErrorList);
		
		// Correlation must follow all three netstat parses, since it receives the filled inet,
		// inet6 and UNIX maps.
		if(osName.equals("SUNOS"))	
			((SolarisController) controller).correlateNetstatPfiles(
				netstatPsData, netstatInetRPCData, netstatInetData, netstatInet6Data, netstatUnixData, netstatPfilesCompData, socketProcessData, this,	
				processPathData,socketPidData, pidUserData);
		else 
			((LsofController)controller).correlateNetstatLsof(netstatOutputList, netstatErrorList,
				commandAndArgumentsArrayForLsof, netstatPsData, socketProcessData, netstatInetData, netstatInet6Data,
				psDirectoriesData, netstatUnixData, listeningInetData, listeningInet6Data,this, processPathData, socketPidData);

		// On Solaris, RPC data is matched against the inet maps only after correlation has been
		// given netstatPfilesCompData to fill.
		if(osName.equals("SUNOS"))
			((SolarisController)controller).corelateNetstatRPCInfo(netstatInetData,netstatInet6Data,netstatInetRPCData,netstatPfilesCompData);
	
		// The protocol filter is handed over only here, while state was already passed to the inet
		// parsers. Rows are written into resultInet and resultUnix.
		controller.processCollectedData(protocol, 
				netstatInetData, netstatInet6Data,
				netstatUnixData, socketProcessData, netstatPfilesCompData,
				listeningInetData, listeningInet6Data,
				netstatPsData, 
				resultInet,
				resultUnix,
				processPathData,socketPidData,
				pidUserData);
	
		return NetLsofUtils.updateIfEmptyRunContext(internalMessages, this);
	}
	
	/**
	 * This method provides the validation of the collector parameters
	 * 
	 * @param resolvedAddressParameterValue
	 * @param protocolParameterValue
	 * @param stateParameterValue
	 * @throws CollectorException
	 */
	private void checkParameters(Vector resolvedAddressParameterValue, Vector protocolParameterValue, Vector stateParameterValue)throws CollectorException {
		// Only the resolve-addresses value is written to the debug log.
		NetLsofUtils.logDebug(new StringBuffer().append(RECEIVED_PARAMETERS_MSG).append(RESOLVE_ADDRESSES_PARAMETER)
				.append(resolvedAddressParameterValue.toString()).toString());
		
		//resolvedAddress
		if(resolvedAddressParameterValue.size()>1)
			throw new CollectorException("HCVHC0010E",NetLsofErrorMessages.getMessageText("HCVHC0010E"), new Object[]{resolvedAddressParameterValue,RESOLVE_ADDRESSES_PARAMETER});
		if(!resolvedAddressParameterValue.isEmpty()) {
			NetLsofUtils.removeNullOrEmptyValues(resolvedAddressParameterValue);
			// Accepted values are exactly "1", "true", "0" and "false", compared case-sensitively,
			// or an empty vector after the removeNullOrEmptyValues call. For example, "TRUE" or
			// "yes" raises HCVHC0030E.
			if (!(resolvedAddressParameterValue.contains("1") || resolvedAddressParameterValue.contains("true")|| resolvedAddressParameterValue.contains("0") || resolvedAddressParameterValue.contains("false")||
					resolvedAddressParameterValue.isEmpty())) {
				throw new CollectorException("HCVHC0030E", NetLsofErrorMessages.getMessageText("HCVHC0030E"),new Object[]{resolvedAddressParameterValue,RESOLVE_ADDRESSES_PARAMETER});
			}
		}
		
		//protocol
		String tcp = "TCP";
		String udp = "UDP";
		String sctp = "SCTP";
		String unix = "UNIX";
		
		if(!protocolParameterValue.isEmpty()) {
			NetLsofUtils.removeNullOrEmptyValues(protocolParameterValue);
			Iterator iterator = protocolParameterValue.iterator();
			String protocol;
			while (iterator.hasNext()) {
				protocol = (String) iterator.next();
				// Protocols are compared ignoring case, so "tcp" and "Tcp" both pass. The first
				// unknown value raises HCVHC0030E naming that value.
				if (!(tcp.equalsIgnoreCase(protocol)||
						udp.equalsIgnoreCase(protocol)||
						sctp.equalsIgnoreCase(protocol)||
						unix.equalsIgnoreCase(protocol))) {
					throw new CollectorException("HCVHC0030E",NetLsofErrorMessages.getMessageText("HCVHC0030E"), new Object[]{protocol,PROTOCOL_PARAMETER});
				}
			}
		}
		
		//state
		if(!stateParameterValue.isEmpty()) {
			// Each state is checked against the protocol vector as it stands after the protocol
			// check above.
			NetLsofUtils.removeNullOrEmptyValues(stateParameterValue);
			Iterator iterator = stateParameterValue.iterator();
			String state;
			while (iterator.hasNext()) {
				state = (String) iterator.next();
				checkStateByProtocol(state, protocolParameterValue);			
			}
		}
	}

	/**
	 * This method provides the validation of the state parameter.
	 * Method incorporates 3 separate checks: 
	 * (1) if none Protocol parameter is being passed, in such case the state is validated 
	 * as a TCP state first and then as an SCTP state; 
	 * (2) if one of the protocol parameters are being passed, in such case specific TCP or SCTP state 
	 * validations are expected; 
	 * (3) when other than TCP/SCTP protocol values are being passed, in such case any state
	 * is being accepted. 
	 * 
	 * @param stateParameter <code>String</code> which represent single state from input state 
	 * parameter which needs to be validated
	 * @param protocolParameterValue <code>Vector</code> which represents protocol parameters
	 * @throws CollectorException when state passed as parameter is not valid
	 */
	private void checkStateByProtocol(String stateParameter, Vector protocolParameterValue) throws CollectorException {
		boolean isCorrectState;
		// Both lists are matched case-insensitively through validateState.
		String[] tcpStates = {
			"LISTEN",
			"SYN_SENT",
			"SYN_RECEIVED",
			"ESTABLISHED",
			"FIN_WAIT_1",
			"FIN_WAIT_2",
			"CLOSE_WAIT",
			"CLOSING",
			"LAST_ACK",
			"TIME_WAIT",
			"CLOSED",
			"BOUND",
			"LISTEN",
			"IDLE"
		};

		String[] sctpStates = {
			"CLOSED",
			"LISTEN",
			"ESTABLISHED",
			"COOKIE_WAIT",
			"COOKIE_ECHOED",
			"SHUTDOWN_PENDING",
			"SHUTDOWN_SENT",
			"SHUTDOWN_RECEIVED",
			"SHUTDOWN_ACK_SENT"
		};
		isCorrectState = false;
		// With no protocol given, a state passes if it is in either list. For example,
		// "COOKIE_WAIT" fails the TCP list and then passes the SCTP list.
		if(protocolParameterValue == null || protocolParameterValue.isEmpty()) {
			/* Default protocol TCP */
			/* First try validate the state for TCP */
			isCorrectState = validateState(stateParameter, tcpStates);
			if(!isCorrectState) {
				/* try validate as SCTP state */
				isCorrectState = validateState(stateParameter, sctpStates);
			}
		} else {
			/* iterate protocols */
			boolean isProtocolDefined = false;
			Iterator iterator = protocolParameterValue.iterator();
			String protocol;
			// Only TCP and SCTP entries change isCorrectState, and the loop stops at the first
			// match. For [TCP, SCTP] with "COOKIE_WAIT", TCP yields false, SCTP yields true, and
			// the state is accepted. For [TCP, UDP] with the same state, TCP yields false, UDP
			// changes nothing, and the exception is thrown.
			while(iterator.hasNext()) {
				protocol = (String)iterator.next();
				if(protocol.equalsIgnoreCase("tcp")){ 
					isProtocolDefined = true;
					/* try validate the state for TCP */
					isCorrectState = validateState(stateParameter, tcpStates);
				} else if(protocol.equalsIgnoreCase("sctp")) {
					isProtocolDefined = true;
					/* try validate the state for SCTP */
					isCorrectState = validateState(stateParameter, sctpStates);
				}
				if(isCorrectState) {
					break;
				}
			}
			// When only protocols other than TCP and SCTP are given, for example [UDP, UNIX], any
			// state is accepted, because no state list is checked for them.
			if(!isProtocolDefined){
				/* allow other protocol values*/
				isCorrectState = true;
			}
		}
		if(!isCorrectState) {
			throw new CollectorException("HCVHC0030E", NetLsofErrorMessages.getMessageText("HCVHC0030E"),new Object[]{stateParameter,STATE_PARAMETER});
		}
	}

	/**
	 * This method provides the validation of the state parameter.
	 * @param stateParameter <code>String</code> which represent single state from input state 
	 * parameter which needs to be validated
	 * @param states <code>String[]</code> which contains list of defined states
	 * @return boolean isCorrectState value
	 */
	private boolean validateState(String stateParameter,String[] states) {
		// This is a linear, case-insensitive search that stops at the first match. A null
		// stateParameter never matches, so the method returns false.
		boolean isCorrectState = false;
		for (int ii = 0; ii < states.length; ii++) {
			if(states[ii].equalsIgnoreCase(stateParameter)) {
				isCorrectState = true;
				break;
			}
		}
		return isCorrectState;
	}
	
}
