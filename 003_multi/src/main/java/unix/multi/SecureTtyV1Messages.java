/*
 * Supplies a resource bundle whose single entry maps the description key to the collector's
 * description text, served by getContents from one static table.
 */
package unix.multi;

import java.util.ListResourceBundle;

public class SecureTtyV1Messages extends ListResourceBundle
{
	private static final String COPYRIGHT = 
        "Example Corp Confidential OCO Source Materials " +
        "5724-F82 " +
        "(C) Copyright Example Corp. 2003, 2004 " +
        "The source code for this program is not published or otherwise " +
        "divested of its trade secrets, irrespective of what has been " +
        "deposited with the U.S. Copyright Office.";

    // Class name
    public static final String CLASS_NAME = "unix.multi.SecureTtyV1Messages";

    /**
     * Lookup key for the description entry in contents_.
     */
    public static final String description = "description";

	public Object[][] getContents()
	{
		return contents_;
	}

	/**
	 * Each inner array is one key/value pair, as ListResourceBundle expects; looking up any other
	 * key throws MissingResourceException.
	 */
	private static final Object[][] contents_ =
	{
		{description, "Description: Collects the list of terminals from the /etc/securetty file from which the root user can login."}
	};
}
