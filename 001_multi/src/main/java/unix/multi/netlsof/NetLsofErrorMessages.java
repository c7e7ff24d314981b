/*
 * Maps each error ID to its message text, whose {0}, {1} and {2} slots are filled from the
 * argument array a caller passes with the ID, as handleCommandsErrorMessage does with the command
 * and its error output.
 */
package unix.multi.netlsof;

import java.util.Hashtable;
import java.util.Map;

/**
 * Holds the message texts for the collector's error message IDs.
 */
public class NetLsofErrorMessages {
	
	
	public static final String HCVHC0000E = "HCVHC0000E";	
	public static final String HCVHC0004E = "HCVHC0004E";
	public static final String HCVHC0006E = "HCVHC0006E";
	public static final String HCVHC0007E = "HCVHC0007E";
	public static final String HCVHC0010E = "HCVHC0010E";
	public static final String HCVHC0030E = "HCVHC0030E";
	
	public static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
	
	/**
	 * The static block fills this with six entries, and afterwards it is only read.
	 */
	private static final Map messages = new Hashtable(7);
	
	static {

		
		messages.put(HCVHC0000E, "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}");
		messages.put(HCVHC0004E, "The {0} command returned the following error message: {1}.");
		messages.put(HCVHC0006E, "An error occurred running the {0} command.");
		messages.put(HCVHC0007E, "An error occurred while reading the output from the {0} command.");
		messages.put(HCVHC0030E, "An incorrect value {0} for parameter {1} was specified.");
		messages.put(HCVHC0010E, "Parameter {0} cannot have more than one value");
	}
	
	/**
	 * Returns an empty string rather than null for a null or unregistered ID.
	 */
	public static String getMessageText(String msgId) {
		String message = "";
		
		if (msgId != null && messages.containsKey(msgId)) {
			message = (String) messages.get(msgId);
		}
		
		return message;	
	}
}
