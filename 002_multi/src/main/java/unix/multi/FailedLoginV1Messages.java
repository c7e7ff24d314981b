/*
 * Provides a one-entry resource bundle that maps the key "description" to text about collecting
 * failed login and su violation data; ListResourceBundle reads the pairs from getContents to
 * answer key lookups.
 */
package unix.multi;

import java.util.ListResourceBundle;

public class FailedLoginV1Messages extends ListResourceBundle
{
  private static final String COPYRIGHT =
    "Example Confidential OCO Source Materials 5724-F82 "
    + "(C) Copyright Example Corp. 2004 " 
    + "The source code for this program is not published or otherwise divested " 
    + "of its trade secrets, irrespective of what has been " 
    + "deposited with the U.S. Copyright Office.";
  
  public static final String  CLASS_NAME = "unix.multi.FailedLoginV1Messages";
  /**
   * The value equals the name, so callers pass this constant as the lookup key.
   */
  public static final String  description = "description";
  
  public Object[][] getContents() {
    return contents_;
  }
  /**
   * Each inner array is one key followed by its value.
   */
  private static final Object[][] contents_ = {{
    description, "Description: Collects the violation data for failed user login and su attempts."
    }};
}
