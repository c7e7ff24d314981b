package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.text.MessageFormat;

/**
 * An error that ends a collector's run. It carries the message id and text of the error Message
 * that the collector returns in place of its tables.
 */
public class CollectorException extends Exception {

	/**
	 * Id of the message that reports an exception no other handler took.
	 */
	private static final String UNHANDLED_EXCEPTION_ID = "HCVHC0000E";

	private static final String UNHANDLED_EXCEPTION_TEXT = "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}";

	private static final String MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	private final String id;

	/**
	 * An error known by its message alone; it is reported under the unhandled-exception id.
	 */
	public CollectorException(String message) {
		this(UNHANDLED_EXCEPTION_ID, message, null);
	}

	/**
	 * The text's {n} placeholders are filled from args.
	 */
	public CollectorException(String id, String text, Object[] args) {
		super(args == null ? text : MessageFormat.format(text, args));
		this.id = id;
	}

	/**
	 * The collector's error Message for this error.
	 */
	public Message[] getErrorMessages(CollectorV2 collector) {
		return new Message[] { collector.errorMessage(id, MESSAGE_CATALOG, "{0}", new Object[] { getMessage() }) };
	}

	/**
	 * The error Message for an exception that executeV2 of the collector did not handle.
	 */
	public static Message[] createErrorMessagesFromException(CollectorV2 collector, Exception e) {
		return new CollectorException(UNHANDLED_EXCEPTION_ID, UNHANDLED_EXCEPTION_TEXT,
				new Object[] { collector.getClass().getName(), "executeV2", e.getClass().getName() }).getErrorMessages(collector);
	}
}
