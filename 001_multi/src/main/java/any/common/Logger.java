package any.common;

import com.ibm.jac.Collector;

import java.io.PrintStream;

/**
 * The collectors' log. Lines go to standard error, or to standard output once
 * setAppendToStdout(true) was called.
 */
public class Logger {

	private static final Logger INSTANCE = new Logger(null);

	private final Object owner;

	private boolean appendToStdout = false;

	public Logger(Object owner) {
		this.owner = owner;
	}

	/**
	 * The log shared by code that has no collector of its own.
	 */
	public static Logger getInstance() {
		return INSTANCE;
	}

	public void setAppendToStdout(boolean appendToStdout) {
		this.appendToStdout = appendToStdout;
	}

	/**
	 * One line naming the owner collector and its release number.
	 */
	public void logCollectorEntryInformation() {
		debug("Collector " + owner.getClass().getName() + ", release " + ((Collector) owner).getReleaseNumber());
	}

	public void debug(String msg) {
		PrintStream out = appendToStdout ? System.out : System.err;
		out.println(msg);
	}
}
