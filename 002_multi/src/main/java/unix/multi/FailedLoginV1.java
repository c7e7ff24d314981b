package unix.multi;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class FailedLoginV1 extends CollectorV2 {

   private static final int RELEASE = 5;
   private static final String[] COMPATIBLE_OS = { "AIX", "SUNOS", "HP-UX", "LINUX" };
   /**
    * Order matters. Position i here names the table built from TABLE_DEFINITION[i], and the index
    * constants below address messages by the same position.
    */
   private static final String[] TABLENAME =  { "UNIX_FAILED_LOGIN_TOTAL_VIO_V1",
                                                "UNIX_FAILED_LOGIN_USER_VIO_V1",
                                                "UNIX_FAILED_LOGIN_DETAILS_V1",
												"UNIX_FAILED_SU_TOTAL_VIO_V1",
                                                "UNIX_FAILED_SU_USER_VIO_V1",
												"UNIX_FAILED_SU_DETAILS_V1" };
   private static final String DESCRIPTION = "Description: Collects the violation data for failed user login and su attempts.";
   private static final String[] PARAMETERS =  { "FAILURE_TYPES",
                                                 "DETAILS_ENABLED",
                                                 "RESOLVE_ADDRESSES",
                                                 "END_TIME",
                                                 "SCAN_TIME",
                                                 "TOTAL_THRESHOLD",
                                                 "USER_THRESHOLD",
                                                 "FLOAT_TIME"
                                               };

   /**
    * Rows added by the builders must match these column lists in length and order.
    */
   private static final CollectorV2.CollectorTable.Column[][] TABLE_DEFINITION = {
                                                 // <TABLE 0> -- TOTAL VIOLATIONS BY TIME
                 	               {new CollectorV2.CollectorTable.Column("FAILURE_COUNT", Types.BIGINT, 0),
								     new CollectorV2.CollectorTable.Column("BEGIN_TIME", Types.TIMESTAMP, 0),
                                     new CollectorV2.CollectorTable.Column("END_TIME", Types.TIMESTAMP, 0)
                                    },
                                                 // <TABLE 1> -- USER VIOLATIONS BY TIME
                                               {new CollectorV2.CollectorTable.Column("USER_NAME", Types.VARCHAR, 32),
                                                new CollectorV2.CollectorTable.Column("FAILURE_COUNT", Types.BIGINT, 0),
                                                new CollectorV2.CollectorTable.Column("BEGIN_TIME", Types.TIMESTAMP, 0),
                                                new CollectorV2.CollectorTable.Column("END_TIME", Types.TIMESTAMP, 0),
                                               },
                                                 // <TABLE 2> -- DETAILED FAILED LOGIN INFORMATION
                                               	{
                                                 new CollectorV2.CollectorTable.Column("USER_NAME", Types.VARCHAR, 32),
												 new CollectorV2.CollectorTable.Column("EVENT_TIME",  Types.TIMESTAMP, 0),
                                                 new CollectorV2.CollectorTable.Column("SOURCE_ADDRESS",  Types.VARCHAR, 256),
												 new CollectorV2.CollectorTable.Column("DEVICE_NAME",     Types.VARCHAR, 64)
                                               },
													             // <TABLE 3> -- TOTAL SU VIOLATIONS BY TIME
                 	               {new CollectorV2.CollectorTable.Column("FAILURE_COUNT", Types.BIGINT, 0),
								     new CollectorV2.CollectorTable.Column("BEGIN_TIME", Types.TIMESTAMP, 0),
                                     new CollectorV2.CollectorTable.Column("END_TIME", Types.TIMESTAMP, 0)
                           },
													             // <TABLE 4> -- USER SU VIOLATIONS BY TIME
                                            {new CollectorV2.CollectorTable.Column("USER_NAME", Types.VARCHAR, 32),
                                             new CollectorV2.CollectorTable.Column("FAILURE_COUNT", Types.BIGINT, 0),
                                             new CollectorV2.CollectorTable.Column("BEGIN_TIME", Types.TIMESTAMP, 0),
                                             new CollectorV2.CollectorTable.Column("END_TIME", Types.TIMESTAMP, 0),
                                            },
													             // <TABLE 5> -- DETAILED FAILED SU INFORMATION
                                            	{
                                              new CollectorV2.CollectorTable.Column("USER_NAME", Types.VARCHAR, 32),
												                      new CollectorV2.CollectorTable.Column("EVENT_TIME", Types.TIMESTAMP, 0),
											    new CollectorV2.CollectorTable.Column("FROM_NAME",   Types.VARCHAR, 32)
                                               }
                                                };


   private static final String AIX_FAILED_LOGIN_LOG = "/etc/security/failedlogin";
   private static final String LINUX_FAILED_LOGIN_LOG = "/var/log/btmp";
   private static final String HPUX_FAILED_LOGIN_LOG = "/var/adm/btmp";
   private static final String STD_SU_LOG = "/var/adm/sulog";
   private static String LINUX_SU_LOG = "/var/log/sulog";
   private static final String SOLARIS_FAILED_LOGIN_LOG = "/var/adm/loginlog";

   /**
    * Record lengths in bytes. Each loop pass reads one buffer of this size from the file.
    */
   public static final int LINUX_UTMP_SIZE = 384;
   public static final int HPUX_UTMP_SIZE  = 60;
   public static final int AIX_UTMP_SIZE   = 648;
   public static final int AIX_UTMP_SIZE_43 = 64;
   public static final int FAILED_LOGINS_ONLY = 0;
   public static final int FAILED_SU_LOGIN_ONLY =1;
   public static final int FAILED_LOGINS_ALL = 2;
   public static final int ADDRESS_HOSTNAME = 1;
   public static final int ADDRESS_IPADDR = 0;
   public static final String END_TIME_FORMAT = "yyyyMMdd.HHmm";
   public static final String MAX_END_TIME = "20380118.2114";
   public static final String MIN_END_TIME = "19800101.0001";
   /**
    * Upper bound for SCAN_TIME in minutes. 5356000 minutes is about 3719 days.
    */
   public static final long MAX_SCAN_TIME = 5356000;
   public static final long MIN_SCAN_TIME = 1;
   /**
    * 1440 minutes is one day. This is also the default FLOAT_TIME.
    */
   public static final int MAX_FLOAT_TIME = 1440;

   /**
    * These must match the positions in TABLENAME and TABLE_DEFINITION, which getTables and
    * executeV2 pair by index.
    */
   private static final int UNIX_FAILED_LOGIN_TOTAL_VIOLATIONS_INDEX = 0;
   private static final int UNIX_FAILED_LOGIN_USER_VIOLATIONS_INDEX = 1;
   private static final int UNIX_FAILED_LOGIN_DETAILS_INDEX = 2;
   private static final int UNIX_FAILED_SU_TOTAL_VIOLATIONS_INDEX = 3;
   private static final int UNIX_FAILED_SU_USER_VIOLATIONS_INDEX = 4;
   private static final int UNIX_FAILED_SU_DETAILS_INDEX = 5;


   /**
    * Default SCAN_TIME in minutes: 44640 = 31 × 1440, so 31 days back from the end time.
    */
   private static int DEFAULT_SCANTIME = 44640;

   private static final String UNKNOWN_USER = "UNKNOWN";


   public String[] getCompatibleOS() {
      return COMPATIBLE_OS;
   }


   public int getReleaseNumber() {

      return RELEASE;

   }


   public String getDescription() {

      return DESCRIPTION;

   }


   /**
    * Builds a new Vector on each call, so callers may change it.
    */
   public Vector getParameters() {

      Vector params = new Vector();
      params.addAll(Arrays.asList(PARAMETERS));
      return params;

   }


   /**
    * Builds fresh table objects on each call. executeV2 reads the column names from them.
    */
   public CollectorV2.CollectorTable[] getTables() {

      CollectorV2.CollectorTable[] table = new CollectorV2.CollectorTable[TABLENAME.length];

      for (int i = 0; i < TABLENAME.length; ++i) {

         table[i] = new CollectorV2.CollectorTable(TABLENAME[i]);
         for (int j = 0; j < TABLE_DEFINITION[i].length; ++j) {
            table[i].addColumn(TABLE_DEFINITION[i][j]);
         }
      }
      return table;
   }


   /**
    * Reads and validates the parameters, picks the readers by os.name, and fills the six tables. A
    * LocalizedException anywhere, including one from a log reader, discards every table and
    * returns a single error message instead.
    */
   public Message[] executeV2() {
      //  initialze param values to defaults
      int failedloginType = FAILED_LOGINS_ONLY;
      // DETAILS_ENABLED reuses the values of FAILED_LOGINS_ONLY and FAILED_SU_LOGIN_ONLY. 0 turns
      // details off and 1 turns them on, and both builders test for FAILED_SU_LOGIN_ONLY.
      int detailsEnabled = FAILED_LOGINS_ONLY;
      Date scanEndTime = new Date();
      long scanTime = DEFAULT_SCANTIME;
      int totalVioThreshold  = 20;
      int userVioThreshold = 20;
      int floatTime = MAX_FLOAT_TIME;
      int resolveAddress = ADDRESS_HOSTNAME;
      entry(this, "executeV2");

      CollectorTable[] table = getTables();
      Message[] message = new Message[TABLENAME.length];
      Vector[] columns = new Vector[TABLENAME.length];
      // Element 0 of every message's data vector is the column-name header. The builders append
      // data rows after it, in the column order of TABLE_DEFINITION.
      for (int i = 0; i < TABLENAME.length; ++i) {
         message[i] = new Message(TABLENAME[i]);
         columns[i] = table[i].getColumns();
         String[] columnNames = new String[columns[i].size()];
         for (int j = 0; j < columns[i].size(); ++j) {
            columnNames[j] = ((CollectorV2.CollectorTable.Column)columns[i].elementAt(j)).getName();
         }
         message[i].getDataVector().addElement(columnNames);
      }//END of outer FOR
      try {
         Vector paramValues = null;

         //Obtain values for each of the parameter
         //Getting value for FailureType parameter
         paramValues = getParameterValues(PARAMETERS[0]);
		 // Blank values are stripped first, so an empty setting leaves the default in place. More
		 // than one remaining value is an error.
		 this.removeNullEmptyValues(paramValues);
		 int numValues = paramValues.size();
         if (numValues > 1) {
            logMessage("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value.", new Object[] { PARAMETERS[0] } );
            throw new LocalizedException("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value.", new Object[] { PARAMETERS[0] } );
         }
         else if (numValues == 1 ) {
            String failedLoginTypeValue = (String)paramValues.firstElement();
            try {
				// Non-numeric text throws NumberFormatException. It is caught below and rethrown
				// as a LocalizedException for the outer handler.
				int tmpValue = Integer.parseInt(failedLoginTypeValue);
			    if (tmpValue == FAILED_LOGINS_ONLY || tmpValue == FAILED_SU_LOGIN_ONLY  || tmpValue == FAILED_LOGINS_ALL) {
               failedloginType = tmpValue;
            }
            else {
                  // An out-of-range value returns only this error message at once, instead of
                  // throwing.
                  return new Message[] { errorMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified.", new Object[] { failedLoginTypeValue, PARAMETERS[0] } ) };
               }
            }//END of try
			catch (Exception e){
		        stackTrace(e, this, "executeV2");
                logMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified.", new Object[] { failedLoginTypeValue, PARAMETERS[0] } );
                throw new LocalizedException("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified.", new Object[] { failedLoginTypeValue, PARAMETERS[0] } );
			 }//END of catch
         }//END of else if
         //Done getting Report Type
         //Getting value for DetailsEnabled parameter
         paramValues = getParameterValues(PARAMETERS[1]);
		 this.removeNullEmptyValues(paramValues);
		 numValues = paramValues.size();
		 if (numValues > 1) {
            logMessage("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value.", new Object[] { PARAMETERS[1] } );
            throw new LocalizedException("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value." , new Object[] { PARAMETERS[1] } );
         }
         else if (numValues == 1 ) {
            String detailsValue = (String)paramValues.firstElement();
            try {
			   int tmpValue = Integer.parseInt(detailsValue);
		  	   if (tmpValue == FAILED_LOGINS_ONLY || tmpValue == FAILED_SU_LOGIN_ONLY) {
                  detailsEnabled = tmpValue;
               } else {
                  return new Message[] { errorMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified." , new Object[] { detailsValue, PARAMETERS[1] } ) };
               }
            }//END of try
			catch (Exception e){
		        stackTrace(e, this, "executeV2");
                logMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified." , new Object[] { detailsValue, PARAMETERS[1] } );
                throw new LocalizedException("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified." , new Object[] { detailsValue, PARAMETERS[1] } );
			 }//END of catch
         }//END of else if
         //Done getting detailsEnabled


         //Getting value for endTime parameter
         paramValues = getParameterValues(PARAMETERS[3]);
		 this.removeNullEmptyValues(paramValues);
		 numValues = paramValues.size();
		 if (numValues > 1) {
            logMessage("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value." , new Object[] { PARAMETERS[3] } );
            throw new LocalizedException("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value." , new Object[] { PARAMETERS[3] } );
         }
         else if (numValues == 1 ) {
            String tmpValue = (String)paramValues.firstElement();
            try {
		  	   //if end time value is set to '0' use the defualt time.
			   if (!tmpValue.equals("0")) {
                  DateFormat formatter = new SimpleDateFormat(END_TIME_FORMAT);
				  Date endTimeValue = formatter.parse(tmpValue);
				  Date minDate = formatter.parse(MIN_END_TIME);
				  Date maxDate = formatter.parse(MAX_END_TIME);
				  // Both bounds are inclusive.
				  if  ((endTimeValue.equals(minDate) || endTimeValue.after(minDate)) && (endTimeValue.equals(maxDate) || endTimeValue.before(maxDate))) {
				     //A valid time should  have a value between Jan 1, 1980 00:01 and Jan 18, 2038 21:14
                     scanEndTime = endTimeValue;
				  } else {
				     return new Message[] { errorMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified." , new Object[] { tmpValue, PARAMETERS[3] } ) };
				  }
               }
            }//END of try
			catch (Exception e){
		        stackTrace(e, this, "executeV2");
                logMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified." , new Object[] { tmpValue, PARAMETERS[3] } );
                throw new LocalizedException("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified." , new Object[] { tmpValue, PARAMETERS[3] } );
			 }//END of catch
         }//END of else if
         //Done getting endTime


         //Getting value for ScanTime parameter
         paramValues = getParameterValues(PARAMETERS[4]);
		 this.removeNullEmptyValues(paramValues);
		 numValues = paramValues.size();
		 if (numValues > 1) {
            logMessage("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value."  , new Object[] { PARAMETERS[4] } );
            throw new LocalizedException("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value."  , new Object[] { PARAMETERS[4] } );
         }
         else if (numValues == 1 ) {
            String tmpValue = (String)paramValues.firstElement();
            try {
			   long longScanTime = Long.parseLong(tmpValue);
		  	   // Accepts 1 to 5356000 minutes inclusive.
		  	   if (longScanTime >= MIN_SCAN_TIME && longScanTime <= MAX_SCAN_TIME) {
                  scanTime = longScanTime;
               } else {
                  return new Message[] { errorMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified."  , new Object[] { tmpValue, PARAMETERS[4] } ) };
               }
            }//END of try
			catch (Exception e){
		        stackTrace(e, this, "executeV2");
                logMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified."  , new Object[] { tmpValue, PARAMETERS[4] } );
                throw new LocalizedException("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified."  , new Object[] { tmpValue, PARAMETERS[4] } );
			 }//END of catch
         }//END of else if
         //Done getting scanTime

         // getting value for TotalVioThreshold parameter
         paramValues = getParameterValues(PARAMETERS[5]);
         this.removeNullEmptyValues(paramValues);
         numValues = paramValues.size();
         if (numValues > 1) {
            logMessage("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value.", new Object[] { PARAMETERS[5] } );
            throw new LocalizedException("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value.", new Object[] { PARAMETERS[5] } );
         }
         else if (numValues == 1 ) {
            String tmpValue = (String)paramValues.firstElement();
            try {
               int tmp = Integer.parseInt(tmpValue);
				// The threshold must be at least 1.
				if (tmp >= 1) {
                  totalVioThreshold = tmp;
               } else {
                  return new Message[] { errorMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified." , new Object[] { tmpValue, PARAMETERS[5] } ) };
               }
            }//END of try
            catch (Exception e){
            stackTrace(e, this, "executeV2");
                logMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified." , new Object[] { tmpValue, PARAMETERS[5] } );
                throw new LocalizedException("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified." , new Object[] { tmpValue, PARAMETERS[5] } );
            }//END of catch
         }//END of else if
         //Done getting totalVioThreshold


         // getting value for userVioThreshold parameter
         paramValues = getParameterValues(PARAMETERS[6]);
         this.removeNullEmptyValues(paramValues);
         numValues = paramValues.size();
         if (numValues > 1) {
            logMessage("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value.", new Object[] { PARAMETERS[6] } );
            throw new LocalizedException("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value.", new Object[] { PARAMETERS[6] } );
         }
         else if (numValues == 1 ) {
            String tmpValue = (String)paramValues.firstElement();
            try {
               int tmp = Integer.parseInt(tmpValue);
				// The threshold must be at least 1.
				if (tmp >= 1) {
                  userVioThreshold = tmp;
               } else {
                  return new Message[] { errorMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified." , new Object[] { tmpValue, PARAMETERS[6] } ) };
               }
            }//END of try
            catch (Exception e){
            stackTrace(e, this, "executeV2");
                logMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified." , new Object[] { tmpValue, PARAMETERS[6] } );
                throw new LocalizedException("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified." , new Object[] { tmpValue, PARAMETERS[6] } );
            }//END of catch
         }//END of else if
         //Done getting userVioThreshold

         // getting value for floatTime parameter
         paramValues = getParameterValues(PARAMETERS[7]);
         this.removeNullEmptyValues(paramValues);
         numValues = paramValues.size();
         if (numValues > 1) {
            logMessage("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value.", new Object[] { PARAMETERS[7] } );
            throw new LocalizedException("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value.", new Object[] { PARAMETERS[7] } );
         }
         else if (numValues == 1 ) {
            String tmpValue = (String)paramValues.firstElement();
            try {
               int tmp = Integer.parseInt(tmpValue);
				// FLOAT_TIME must be at least 1 minute.
				if (tmp >= 1) {
                  floatTime = tmp;
               } else {
                  return new Message[] { errorMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified." , new Object[] { tmpValue, PARAMETERS[7] } ) };
               }
            }//END of try
            catch (Exception e){
            stackTrace(e, this, "executeV2");
                logMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified." , new Object[] { tmpValue, PARAMETERS[7] } );
                throw new LocalizedException("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified." , new Object[] { tmpValue, PARAMETERS[7] } );
            }//END of catch
         }//END of else if
         //Done getting floatTime


         //Getting resolveAddress value
        paramValues = getParameterValues(PARAMETERS[2]);
		this.removeNullEmptyValues(paramValues);
		numValues = paramValues.size();
		if (numValues > 1) {
            logMessage("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value."  , new Object[] { PARAMETERS[2] } );
            throw new LocalizedException("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value."  , new Object[] { PARAMETERS[2] } );
        }
        else if (numValues == 1 ) {
            String tmpValue = (String)paramValues.firstElement();
            try {
			    int tmp = Integer.parseInt(tmpValue);
		  	    // 0 reports the IP address and 1 reports the host name. The default is the host
		  	    // name.
		  	    if (tmp == ADDRESS_HOSTNAME || tmp == ADDRESS_IPADDR) {
                    resolveAddress = tmp;
                } else {
                    return new Message[] { errorMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified."  , new Object[] { tmpValue, PARAMETERS[2] } ) };
                }
            }//END of try
			catch (Exception e){
		        stackTrace(e, this, "executeV2");
                logMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified."  , new Object[] { tmpValue, PARAMETERS[2] } );
                throw new LocalizedException("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified."  , new Object[] { tmpValue, PARAMETERS[2] } );
			 }//END of catch
        }//END of else if
		//Done getting resolveAddress value

		//Compute the scan start time based upon the scanTime (in minutes)
        Date scanStartTime = new Date(scanEndTime.getTime() - (scanTime * 60 * 1000));
        //Start data collection
        String os = System.getProperty("os.name");
		Vector loginData = null;
        Vector suLoginData = null;

        if (failedloginType == FAILED_LOGINS_ONLY || failedloginType == FAILED_LOGINS_ALL) {
         // Get Failed Login Information for the 'OS'
            if (os.equalsIgnoreCase("AIX")) {
               loginData = getAixFailedLoginData(scanStartTime, scanEndTime);
            }//END of IF for AIX
            else if (os.equalsIgnoreCase("SUNOS")) {
               loginData = getSolarisFailedLoginData(scanStartTime, scanEndTime);
            }//END of ELSE IF for Solaris
            else if (os.equalsIgnoreCase("LINUX")) {
               loginData = getLinuxFailedLoginData(scanStartTime,scanEndTime);
            }//END of ELSE IF for Linux
            else if (os.equalsIgnoreCase("HP-UX")) {
               loginData = getHPFailedLoginData(scanStartTime, scanEndTime);
            }//END of ELSE IF for HP-UX

            // test to confirm something was returned, then process if necessary
            if (loginData != null && !loginData.isEmpty()) {
               // process the list of login data records to build the violation records
               this.buildFailedLoginViolationRecords(loginData, message, detailsEnabled, floatTime, totalVioThreshold, userVioThreshold, resolveAddress);
            }//END of IF for table 0

         }// END of IF (failedloginType == FAILED_LOGINS_ONLY || failedloginType == FAILED_LOGINS_ALL)


        if (failedloginType == FAILED_SU_LOGIN_ONLY || failedloginType == FAILED_LOGINS_ALL) {
         // Get SU Failed Login Information for the 'OS'
            String suLogFile = null;
		    if (os.equalsIgnoreCase("AIX")) {
               // the default sulog location is used for AIX
               suLogFile = STD_SU_LOG;
               suLoginData = getSUFailedLoginData(suLogFile, scanStartTime, scanEndTime);
            }//END of IF for AIX
            else if (os.equalsIgnoreCase("SUNOS")) {
               // For Solaris its sulog is specified within file /etc/default/su
               suLogFile = getSolarisSulogName();
               suLoginData = getSUFailedLoginData(suLogFile, scanStartTime, scanEndTime);
            }//END of ELSE IF for Solaris
            else if (os.equalsIgnoreCase("HP-UX")) {
               // generic location for sulog
                suLogFile = STD_SU_LOG;
                suLoginData = getSUFailedLoginData(suLogFile, scanStartTime, scanEndTime);
            }//END of ELSE IF for HP-UX
            else if (os.equalsIgnoreCase("LINUX")) {
               suLogFile = LINUX_SU_LOG;
               suLoginData = getSUFailedLoginData(suLogFile, scanStartTime, scanEndTime);
            }//END of ELSE IF for Linux

            // test to confirm something was returned, then process if necessary
            if (suLoginData != null && !suLoginData.isEmpty()) {
               // process the list of login data records to build the violation records
               this.buildSUFailedLoginViolationRecords(suLoginData, message, detailsEnabled, floatTime, totalVioThreshold, userVioThreshold);

            }//END of IF for table 3
         }//END of IF if (failedloginType == FAILED_SU_LOGIN_ONLY || failedloginType == FAILED_LOGINS_ALL)

      }//END of try
	  catch (LocalizedException le) {
         exit(this, "executeV2");
		 return new Message[] {errorMessage(le)};
      }//END of LocalizedException catch
      catch (Exception e) {
         stackTrace(e, this, "executeV2");
         exit(this, "executeV2");
		 return new Message[] { errorMessage("HCVHC0000E", "com.ibm.jac.msg.CollectorMessages", "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.", new Object[] { "unix.multi.FailedLoginV1", "executeV2", e.getClass().getName() } ) };
      }//END of catch
      exit(this, "executeV2");
      return message;
   }// END of executeV2 method


   /**
    * This method is used to get the name of the su log file
    * for Solaris-based machines. The file information is retrieved from /etc/default/su
    * @return The su log file name
    * @exception LocalizedException if /etc/default/su cannot be read
    **/
   private String getSolarisSulogName() throws LocalizedException, Exception{
		entry(this, "getSolarisSulogName()");
       String suLogFileName = STD_SU_LOG;
       String pamsuFileName = "/etc/default/su";
       BufferedReader reader = null;
       try {
       	   File suPamFile = new File(pamsuFileName);
           // A missing /etc/default/su is logged and STD_SU_LOG is used. Only a read error throws.
           if (suPamFile.exists()){
              reader = new BufferedReader ( new InputStreamReader( new FileInputStream( suPamFile ) ) );
              String str=null;
              while ((str = reader.readLine())!= null) {
                 String buffer = str.trim();
                 //Checking to see if any line begins with 'SULOG'
                 if (buffer.length() == 0)
                 {
                    // keep looking
                 } else if (!buffer.startsWith("SULOG=")) {
                    // keep looking
                 } else {
                   // The text after the first '=' is taken as the path. When several SULOG= lines
                   // exist, the last one wins.
                   suLogFileName = buffer.substring(buffer.indexOf("=")+1);
                 }
              }//END of WHILE LOOP
           }//END of if file exists
           else{
              logMessage("HCVHC0003E", "com.ibm.jac.msg.CollectorMessages", "File {0} does not exist.", new Object[] { pamsuFileName });
           }//END of else
       }//END of try
	   catch (Exception e) {
	      throw new LocalizedException("HCVHC0002E", "com.ibm.jac.msg.CollectorMessages", "An error occurred reading the file {0}.", new Object[] { pamsuFileName });
	   }//END of catch Exception
	   finally
       {
          try {
             if (reader != null) {
                reader.close();
                reader = null;
             }//END of if NULL
          } //END of try
          catch (Exception e) {
          }//END of catch
       }//END of finally
       exit(this, "getSolarisSulogName()");
       return suLogFileName;
   }//END of getSolarisSulogName()




    	/**
   	* This function is used to get the data from  file that stores the login data
    * for Linux-based machines. The information is retrieved from /var/log/btmp file
    * @parameter scanStartDate - The date to begin scanning for failed logins
    * @parameter scanEndDate - The date to end scanning for failed logins.
   	* @return The  login data Vector
   	* @exception LocalizedException if the file is missing or cannot be read
   	*/
   	private Vector getLinuxFailedLoginData(Date scanStartDate, Date scanEndDate) throws LocalizedException, Exception {
	    entry(this, "getLinuxFailedLoginData(Date scanStartDate, Date scanEndDate)");
      	Vector failedLoginInfo = null;
      	FileInputStream fis = null;
      	try {
			File loginFileObj = new File(LINUX_FAILED_LOGIN_LOG);
		  	if (loginFileObj.exists()){
			   String arch = System.getProperty("os.arch");
               byte[] b = new byte[LINUX_UTMP_SIZE]; // size of one utmp record
               fis = new FileInputStream(loginFileObj);
               // cache valid users to build login information
               HashMap validUsers = this.getValidUsers();
               while(fis.read(b) != -1) {
                   ByteArrayInputStream bis = new ByteArrayInputStream(b);
                   DataInputStream dis = new DataInputStream(bis);
                   String device = null;
                   String user = null;
                   String ipAddress = null;
                   String host = null;
                   Date loginDate = null;
                   // skip login action
                   dis.skipBytes(8);
                   // get login terminal
                   byte[] deviceName = new byte[32];
                   // Offsets within the 384-byte record: device 8..39, user 44..75, host 76..331,
                   // time 340..343, address 348..351. The final 32 bytes are never read.
                   dis.read(deviceName);
                   device = new String(deviceName).trim();
                   dis.skipBytes(4);
                   // get user name
                   byte[] userName = new byte[32];
                   dis.read(userName);
                   user = new String(userName).trim();
                   // compare username to validation list
                   if (!validUsers.containsKey(user))
                   {
                      user = UNKNOWN_USER;
                   }
                   // get hostname
                   byte[] hostName = new byte[256];
                   dis.read(hostName);
                   host = new String(hostName).trim();
                   // get utime
                   dis.skipBytes(8);
                   int time = 0;
                   // getting utime works different on little-endian platforms
                   if (arch.equalsIgnoreCase("x86") || arch.equalsIgnoreCase("i386") || arch.equalsIgnoreCase("i686") || arch.equalsIgnoreCase("amd64") || arch.equalsIgnoreCase("aarch64"))
                   {
                     // utime is stored little-endian on intel and arm
                      byte[] tempTime = new byte[4];
                      dis.read(tempTime);
                     // Assembles the four bytes low-order first, so bytes 10 20 30 40 (hex) become
                     // 0x40302010. The lower bytes are masked with 0xff so sign extension cannot
                     // reach higher bits. The top byte needs no mask, because shifting by 24
                     // leaves only its own 8 bits in the int.
                     time = tempTime[3] << 24 | (tempTime[2] & 0xff) << 16 | (tempTime[1] & 0xff) << 8 | tempTime[0] & 0xff;
                   }
                   else
                   {
                      // big-endian platforms we are straight read
                      time = dis.readInt();     // 4 bytes are utime
                   }
                   // The int is widened to long before multiplying by 1000. Int arithmetic would
                   // overflow for any time above 2147483 seconds. A negative int gives a date
                   // before 1970.
                   loginDate = new Date((long)time * 1000);

                   // get IP address
                   dis.skipBytes(4);
                   byte[] tempIP = new byte[4];
                   dis.read(tempIP);
                   // Each byte is masked to 0..255, so an octet of 0xC0 prints as 192 rather than
                   // -64. The dotted string is never empty, so row[4] is always set for these
                   // records, even when it is 0.0.0.0.
                   int ip1 = (tempIP[0] & 0xff);
                   int ip2 = (tempIP[1] & 0xff);
                   int ip3 = (tempIP[2] & 0xff);
                   int ip4 = (tempIP[3] & 0xff);
                   StringBuffer ip = new StringBuffer().append(ip1).append(".").append(ip2).append(".").append(ip3).append(".").append(ip4);
                   ipAddress = ip.toString();

                   // all of the bytes have been read from the row at this point
                   Object[] row = { null, null, null, null, null };
                   if (user != null && user.length() != 0) {
		              row[0] =  user;
                   }
                   if (device != null && device.length() != 0) {
		              row[1] = device;
                   }
                   if (loginDate != null) {
                      row[2] = loginDate;
                   }
                   if (host != null && host.length() != 0) {
                      row[3] = host;
                   }
                   if (ipAddress != null && ipAddress.length() != 0) {
                      row[4] = ipAddress;
                   }
                   // login date must be within scantime for details to be returned
                   if (failedLoginInfo == null) {
                      failedLoginInfo = new Vector();
                   }
                   // Both scan bounds are inclusive.
                   if ((loginDate.getTime() >= scanStartDate.getTime()) && (loginDate.getTime() <= scanEndDate.getTime())) {
                      failedLoginInfo.add(row);
                   }
                   dis.close();
                   bis.close();
                   dis = null;
                   bis = null;
             }//END of while loop
                fis.close();
               fis = null;
          }//END of if
          else {
             throw new LocalizedException("HCVHC0003E", "com.ibm.jac.msg.CollectorMessages", "File {0} does not exist.", new Object[] { loginFileObj.getName() });
          }
      }//END of try
	  catch (Exception e) {
	     stackTrace(e, this, "getLinuxFailedLoginData(Date scanStartDate, Date scanEndDate)");
         throw new LocalizedException("HCVHC0002E", "com.ibm.jac.msg.CollectorMessages", "An error occurred reading the file {0}.", new Object[] { LINUX_FAILED_LOGIN_LOG });
      }//END of catch Exception
      finally
	  {
         if (fis != null) {
	        try {
               fis.close();
               fis = null;
            }//END of try
            catch (Exception e) {}
      }//END of if
	}//END of finally


        if (failedLoginInfo == null || failedLoginInfo.size() == 0)
      {  // log a warning when no records were found
         logMessage("HCVHC0029W", "com.ibm.jac.msg.CollectorMessages", "The file {0} exists but does not contain any valid data.", new Object[] { LINUX_FAILED_LOGIN_LOG });
      }
	  exit(this, "getLinuxFailedLoginData(Date scanStartDate, Date scanEndDate)");
   	  return failedLoginInfo;
	}//END of getLinuxFailedLoginData()


   	/**
   	* This function is used to get the data from  file that stores the login data
   	* for AIX machines (4.3 and later record layouts).
   	* @return The  login data vector
   	* @exception LocalizedException if the file is missing or cannot be read
   	*/
   	private Vector getAixFailedLoginData(Date scanBeginTime, Date scanEndTime) throws LocalizedException, Exception {
      	entry(this, "getAixFailedLoginData(Date scanBeginTime, Date scanEndTime)");
      	FileInputStream fis = null;
      	Vector failedLoginInfo = null;
      	try {
		 File loginFileObj = new File(AIX_FAILED_LOGIN_LOG);
		 if (loginFileObj.exists()){
            String sysVersion = System.getProperty("os.version");
            byte[] b = null;
            boolean using43 = false;
            // Only an os.version of exactly 4.3 selects the 64-byte layout. Any other value uses
            // the 648-byte layout.
            if (sysVersion.equals("4.3")){
               b = new byte[AIX_UTMP_SIZE_43]; // size of one 4.3 utmp record
               using43 = true;
            }
            else{
               b = new byte[AIX_UTMP_SIZE]; // size of one utmp record
            }
            fis = new FileInputStream(loginFileObj);
            while(fis.read(b) != -1) {
                ByteArrayInputStream bis = new ByteArrayInputStream(b);
                DataInputStream dis = new DataInputStream(bis);
                // Unlike the Linux and HP-UX readers, AIX user names are used as read, without the
                // /etc/passwd check.
                String user = null;
                String tty = null;
                String ipAddress = null;
                String host = null;
                Date loginDate = null;
                int time = 0;
                if (using43){     //If we are using 4.3 extract the following data.
                    // Offsets within the 64-byte record: user 0..7, device 22..33, time 44..47.
                    byte[] tempField = new byte[8];
                    dis.read(tempField);                     // read User
                    user = new String(tempField).trim();
                    dis.skipBytes(14);
                    tempField = new byte[12];
                    dis.read(tempField); // read Device Name
                    tty = new String(tempField).trim();
                    dis.skipBytes(10);
                    // readInt is big-endian. There is no architecture switch here, unlike the
                    // Linux reader.
                    time = dis.readInt();     // 4 bytes are utime
                    loginDate = new Date((long)time * 1000);
                    tempField = new byte[256];
                    dis.read(tempField);                // read hostname
                    host = new String(tempField).trim();
                }
                else{             //Assume we are using 5.1
                    // Offsets within the 648-byte record: user 0..255, device 270..333, time
                    // 348..351, host 356..611.
                    byte[] tempField = new byte[256];
                    dis.read(tempField);                     // read User
                    user = new String(tempField).trim();
                    dis.skipBytes(14);
                    tempField = new byte[64];
                    dis.read(tempField); // read Device Name
                    tty = new String(tempField).trim();
                    dis.skipBytes(14);
                    time = dis.readInt();     // 4 bytes are utime
                    loginDate = new Date((long)time * 1000);
                    tempField = new byte[4];  // read 4 bytes but unused
                    dis.read(tempField);
                    tempField = new byte[256];
                    dis.read(tempField);                // read hostname
                    host = new String(tempField).trim();
                }
                // pre-filter, the rest of the bytes are not really relevant to what we are reporting
                // remember tty is actually terminal device name on AIX
                Object[] row = { null, null, null, null, null };
                if (user != null && user.length() != 0) {
		        row[0] =  user;
                }
                if (tty != null && tty.length() != 0) {
		            row[1] = tty;
                }
                if (loginDate != null) {
                    row[2] = loginDate;
                }
                if (host != null && host.length() != 0) {
                   row[3] = host;
                }
                // ipAddress is never assigned on AIX, so row[4] stays null and address resolution
                // works from the host name.
                if (ipAddress != null && ipAddress.length() != 0) {
                   row[4] = ipAddress;
                }
                // login date must be within scantime for details to be returned
                if (failedLoginInfo == null) {
                   failedLoginInfo = new Vector();
                 }
		 		 // Both scan bounds are inclusive.
		 		 if ((loginDate.getTime() >= scanBeginTime.getTime()) && (loginDate.getTime() <= scanEndTime.getTime())){
                   failedLoginInfo.add(row);
                }
                dis.close();
                bis.close();
                dis = null;
                bis = null;
          }//END of while loop
	      fis.close();
          fis = null;
          }//END of if
          else {
             throw new LocalizedException("HCVHC0003E", "com.ibm.jac.msg.CollectorMessages", "File {0} does not exist.", new Object[] { AIX_FAILED_LOGIN_LOG });
          }
       }//END of try
 	   catch (Exception e) {
	      stackTrace(e, this, "getAixFailedLoginData(Date scanBeginTime, Date scanEndTime)");
	      throw new LocalizedException("HCVHC0002E", "com.ibm.jac.msg.CollectorMessages", "An error occurred reading the file {0}.", new Object[] { AIX_FAILED_LOGIN_LOG });
      }//END of catch Exception
      finally {
	     if (fis != null) {
            try {
               fis.close();
			   fis = null;
            }
            catch (Exception e) {}
         }//END of inner if
      }//END of finally
      if (failedLoginInfo == null || failedLoginInfo.size() == 0){
         // log a warning when no records were found
         logMessage("HCVHC0029W", "com.ibm.jac.msg.CollectorMessages", "The file {0} exists but does not contain any valid data.", new Object[] { AIX_FAILED_LOGIN_LOG });
      }
      exit(this, "getAixFailedLoginData(Date scanBeginTime, Date scanEndTime)");
      return failedLoginInfo;
	}//END of getAixFailedLoginData()


  	private Vector getSUFailedLoginData(String suLog, Date scanStartDate, Date scanEndDate) throws LocalizedException, Exception {
  		  entry(this, "getSUFailedLoginData(String suLog, Date scanStartDate, Date scanEndDate)");

        Vector suLoginDataV = null; // Holds all login records
        Vector suFailedLoginV = null; // holds failed attempts only

		    BufferedReader reader = null;
  		  try {
		      	File suLoginFileObj = new File(suLog);
		        if (suLoginFileObj.exists()){
		           reader = new BufferedReader ( new InputStreamReader( new FileInputStream( suLoginFileObj ) ) );
			  		  String line = null;
              Date prevDate = null;
			        // store the contents of the file in a vector before parsing
			        Vector linesV = new Vector();
              while ((line = reader.readLine())!= null) {
			         line = line.trim();
			         if (line.length() == 0)
			         {
			           continue;
			         }//END of if
			         linesV.addElement(line);
		        }//END of while

	        	if (!linesV.isEmpty())
	        	{
              // Lines are walked from the end of the file backwards, newest first, so getDate can
              // infer each line's year from the newer line after it. The newest line, with no
              // prevDate, takes the current year.
              int numItems = linesV.size()-1;
              // Processing loop needs to begin at the back of ( old -> new) the sulog file
              for (int i=numItems;i>=0; i--)
              {
				 String str = (String)linesV.elementAt(i);
				 Object[] row = this.parseSULoginFailure(str, prevDate);
				 if (row != null) {
				    if (suFailedLoginV == null) {
				       suFailedLoginV = new Vector();
				    }//END of if
				    // suLoginDataV is created with the first failure row even if no row lands in
				    // range. The caller may therefore receive an empty vector rather than null.
				    if (suLoginDataV == null) {
				       suLoginDataV = new Vector();
				    }//END of if
				    // very important to get date to parse year logic from line at hand
				    prevDate = (Date)row[2];
				    // keep only failed sus within scanStartDate / scanEndDate range
				    if (prevDate != null && prevDate.getTime() >= scanStartDate.getTime() && prevDate.getTime() <= scanEndDate.getTime())
				       suFailedLoginV.add(row);
				    } //END of if
			    } // end of for
              reader.close();
              reader = null;

              // now it's time to reverse the suFailedLoginV within this if not null
              if (suFailedLoginV != null) {
                 // Reverses the newest-first list back into file order. getViolations needs this
                 // because it expects ascending times.
                 for (int i=suFailedLoginV.size()-1; i >= 0; i--) {
                    Object[] row = (Object[])suFailedLoginV.elementAt(i);
                    if (row != null) {
                       suLoginDataV.add(row);
                    }
                 }// end of for
              }
              // suFailedLoginV is no longer needed
              suFailedLoginV = null;

      	   	} else {
        	    logMessage("HCVHC0029W", "com.ibm.jac.msg.CollectorMessages", "The file {0} exists but does not contain any valid data.", new Object[] { suLog });
			    } //END of if
		      }//END of if file exists
		      else {
		         throw new LocalizedException("HCVHC0003E", "com.ibm.jac.msg.CollectorMessages", "File {0} does not exist.", new Object[] { suLoginFileObj.getName() });
		      }
  		  }//END of try
  		  catch (Exception e) {
  		     stackTrace(e, this, "getSUFailedLoginData(String suLog, Date scanStartDate, Date scanEndDate)");
         	throw new LocalizedException("HCVHC0002E", "com.ibm.jac.msg.CollectorMessages", "An error occurred reading the file {0}."  , new Object[] { suLog });
  		  }//END of catch Exception
  		  finally
  		  {
            try
            {
               if (reader != null) {
                  reader.close();
                  reader = null;
               }//END of if NULL
  		      } //END of try
  		      catch (Exception e) {
  		      }//END of catch
  		  }//END of finally
  		  exit(this, "getSUFailedLoginData(String suLog, Date scanStartDate, Date scanEndDate)");
  		  // Returns null when the file has no line at all. A missing or unreadable file throws
  		  // instead.
  		  return suLoginDataV;
  	}//END of getSUFailedLoginData()

  	/**
   	* This function is used to get the data from file that stores the login data
   	* for Solaris machines.
   	* @return The  login data Vector
   	* @exception LocalizedException if the file is missing or cannot be read
   	*/
   	private Vector getSolarisFailedLoginData(Date scanStartDate, Date scanEndDate) throws LocalizedException, Exception {
	  	entry(this, "getSolarisFailedLoginData(Date scanStartDate, Date scanEndDate)");
      	Vector loginDataV = null;
        BufferedReader reader = null;
        try {
           File solarisLoginLog = new File(SOLARIS_FAILED_LOGIN_LOG);
           if (solarisLoginLog.exists()) {
              reader = new BufferedReader ( new InputStreamReader( new FileInputStream( solarisLoginLog ) ) );
              String line = null;
              Date prevLoginDate = null;
              Vector linesV = new Vector();
              while ((line = reader.readLine())!= null) {
                 line = line.trim();
                 if (line.length() == 0)
                 {
                    continue;
                 }//END of if
                 linesV.addElement(line);
              }//END of while
              // Names not found in /etc/passwd become UNKNOWN inside the parser.
              HashMap validUsers = getValidUsers();
              if (!linesV.isEmpty()) {
                 int numItems = linesV.size();
                 // Lines are walked oldest first. getDate consults prevDate only when a line has
                 // no year token.
                 for (int i=0; i<numItems; i++) {
                    String str = (String)linesV.elementAt(i);
                    // uses the cache of valid users
                    Object[] info = parseSolarisLoginFailure(str,prevLoginDate,validUsers);
                    // only interested in count violations for records contained in scanStartDate, scanEndDate range
                    if (info != null) {
                       // Once any line parses, the result is non-null, even if every date falls
                       // outside the range. The empty-file warning fires only when the file has no
                       // non-blank line.
                       if (loginDataV == null) {
                          loginDataV = new Vector();
                       }//END of if
                       // very important to get date to parse year logic from line at hand
                       prevLoginDate = (Date)info[2];
                       if (prevLoginDate != null && prevLoginDate.getTime() >= scanStartDate.getTime() && prevLoginDate.getTime() <= scanEndDate.getTime()) {
                          loginDataV.add(info);
                       } //END of if
                    } //END of if
                 } // end of for

                 reader.close();
                 reader = null;
              } else {
                 logMessage("HCVHC0029W", "com.ibm.jac.msg.CollectorMessages", "The file {0} exists but does not contain any valid data.", new Object[] { SOLARIS_FAILED_LOGIN_LOG });
              } //END of if
           }//END of if
           else {
              throw new LocalizedException("HCVHC0003E", "com.ibm.jac.msg.CollectorMessages", "File {0} does not exist.", new Object[] { SOLARIS_FAILED_LOGIN_LOG });
           }
        }//END of try
        catch (Exception e) {
           stackTrace(e, this, "executeV2");
           throw new LocalizedException("HCVHC0002E", "com.ibm.jac.msg.CollectorMessages", "An error occurred reading the file {0}.", new Object[] { SOLARIS_FAILED_LOGIN_LOG });
        }//END of catch Exception
        finally {
           if (reader != null) {
              try
              {
                 reader.close();
                 reader = null;
              } //END of try
              catch (Exception e) {
              }//END of catch
           }//END of inner if
        }//END of finally
        exit(this, "getSolarisFailedLoginData(Date scanStartDate, Date scanEndDate)");
        return loginDataV;
     }//END of getSolarisFailedLoginData()


  	/**
	* Function will parse the input string into a Object [ ].
	* This function determines if if the a failed login attempt was for 'su'
	* @parameter str - String to be parsed.
	* @parameter prevDate - Date previously processed date in reverse order in loop
    * use to parse the year out of line, note this is done because month field
    * does not project year of action reliably
  	* @return Object[ ] containing relevant failedLoginData, null for a successful su
  	* @exception none
  	**/
  	private Object[] parseSULoginFailure(String str, Date prevDate) throws LocalizedException {
	  	entry(this, "parseSULoginFailure(String line, Date previousDate)");

      // expected fields: <ignored> <month>/<day> <time> <+|-> <tty> <name>-<name>
      // a '+' in the fourth field marks a successful su

      String user = null;
      String tty = null;
      String day = null;
      String toUser = null;
      Date loginDate = null;
      Object[] row = { null, null, null, null, null  };
      // An empty line gives an all-null row, not null. Both callers drop empty lines before they
      // call the parser.
      if (str == null || str.length() == 0) {
         exit(this, "parseSULoginFailure(String line, Date previousDate)");
		 return row;
	  }

    	// Whitespace tokens are read by position. Token 0 is ignored, 1 is month/day, 2 is the
    	// time, 3 is the + or - result, 4 is stored as row[1], and 5 is split on '-' into row[0]
    	// and row[3]. Tokens after the sixth are ignored.
    	StringTokenizer st = new StringTokenizer(str);
    	int i=0;
      String month = null;
      String time = null;
      while(st.hasMoreTokens()) {
			  String item = st.nextToken();
        switch (i) {
            case 0:
                break;
            case 1:
                if (item != null && item.length() > 0) {
                 StringTokenizer date_st = new StringTokenizer(item, "/");
                 if (date_st.hasMoreTokens()) {
                     month = date_st.nextToken();
                   }//END of if
                   if (date_st.hasMoreTokens())
                   {
                     day = date_st.nextToken();
                   }//END of if
			         }//END of if
                break;
            case 2:
                time =item;
                break;
            case 3:
                /* if the item equals '+' this isn't a failure */
                if (item.equals("+")) {
                    // Returns null rather than a row for a successful su. The caller then neither
                    // records the line nor moves prevDate forward from it.
                    return null;
                }
                 break;
            case 4:
                tty = item;
                break;
            case 5:
                 item = item.trim();
                 // An item without a '-' puts the whole item in user and leaves toUser null. An
                 // item shorter than 2 characters leaves both null.
                 if (item != null && item.length() >= 2) {
               	    StringTokenizer tempSt = new StringTokenizer(item, "-");
                    if (tempSt.hasMoreTokens()) {
					   user = tempSt.nextToken();
			        }
                    if (tempSt.hasMoreTokens()) {
                       toUser = tempSt.nextToken();
			        }
                }
                 break;
        }    // END switch

		    i++;

      }   //END while

      // The part of token 1 before '/' is passed as the month and the part after it as the day.
      // The year argument is null, so the year always comes from prevDate or from the current
      // year.
      loginDate = this.getDate(month, day, time, prevDate, null);
      // A row is still returned when the date cannot be parsed. Its null date keeps it out of the
      // scan range, and it resets prevDate to null, so the next older line falls back to the
      // current year.
      if (loginDate == null) {
      // message only if failed to parse date, try/catch contained in getDate
         logMessage("HCVHC0018E", "com.ibm.jac.msg.CollectorMessages", "Unexpected output was returned by the {0} command. The unexpected data was: {1}.", new Object[] { "parse SU Login failure", str });
      }
    	// row[3] holds the text after '-'. The SU details table writes it to USER_NAME and writes
    	// row[0] to FROM_NAME.
    	row[0] = user;
    	row[1] = tty;
   		row[2] = loginDate;
       row[3] = toUser;
	   exit(this, "parseSULoginFailure(String line, Date previousDate)");
   	return row;
   }//END of parseSULoginFailure()


  	/**
	* Function will return a Date object based on its mon, day, time and previous Date parameter.
	* @parameter mon, day, time, prevDate, year
  	* @return Date Object corresponding to the respective passed parameter values, null if they cannot be parsed
  	**/
  	private Date getDate(String mon, String day, String time, Date prevDate, String year) {
  	     entry(this, "getDate(String mon, String day, String time, Date prevDate, String year)");
        try
        {
            int monInt = -1;
            int seconds = 0;
            // Accepts three-letter names in any case, or month numbers with or without a leading
            // zero, and yields a 0-based month for GregorianCalendar. Anything else returns null.
            if (mon.equalsIgnoreCase("Jan") ||  mon.equals("01") || mon.equals("1"))
            {
                monInt = 0;
            }
            else if (mon.equalsIgnoreCase("Feb") || mon.equals("02") || mon.equals("2"))
            {
                monInt = 1;
            }
            else if (mon.equalsIgnoreCase("Mar") || mon.equals("03") || mon.equals("3"))
            {
                monInt = 2;
            }
            else if (mon.equalsIgnoreCase("Apr") || mon.equals("04") || mon.equals("4"))
            {
                monInt = 3;
            }
            else if (mon.equalsIgnoreCase("May") || mon.equals("05") || mon.equals("5"))
            {
                monInt = 4;
            }
            else if (mon.equalsIgnoreCase("Jun") || mon.equals("06") || mon.equals("6"))
            {
                monInt = 5;
            }
            else if (mon.equalsIgnoreCase("Jul") || mon.equals("07") || mon.equals("7"))
            {
                monInt = 6;
            }
            else if (mon.equalsIgnoreCase("Aug") || mon.equals("08") || mon.equals("8"))
            {
                monInt = 7;
            }
            else if (mon.equalsIgnoreCase("Sep") || mon.equals("09") || mon.equals("9"))
            {
                monInt = 8;
            }
            else if (mon.equalsIgnoreCase("Oct") || mon.equals("10"))
            {
                monInt = 9;
            }
            else if (mon.equalsIgnoreCase("Nov") || mon.equals("11"))
            {
                monInt = 10;
            }
            else if (mon.equalsIgnoreCase("Dec") || mon.equals("12"))
            {
                monInt = 11;
            }
            else {
              return null;
            }
            // Day, hour and minute must parse as integers, and the time needs at least
            // hour:minute. Seconds are optional and default to 0. A parse failure or a missing
            // token lands in the catch and returns null.
            int dayInt = Integer.parseInt( day );
            StringTokenizer timeST = new StringTokenizer(time, ":");
            String tempHour = timeST.nextToken();
            int hourInt = Integer.parseInt(tempHour);
            String tempMin = timeST.nextToken();
            int minInt = Integer.parseInt(tempMin);
            if (timeST.hasMoreTokens()){
               String tempSec = timeST.nextToken();
               seconds = Integer.parseInt(tempSec);
            }
            int yearInt = 0;
            if (year == null) {
               if (prevDate == null) {
                  // assume current year is the one to set this record to because there
                  // is no record of the previous date
                  Calendar now = Calendar.getInstance();
                  yearInt = now.get(Calendar.YEAR);
               } else {
                  // compute year based on previous date
                  Calendar prevCalendar = Calendar.getInstance();
                  prevCalendar.setTime(prevDate);
                  // set date to year which the previous entry occurred
                  int prevYear = prevCalendar.get(Calendar.YEAR);
                  int prevMonth = prevCalendar.get(Calendar.MONTH);
                  int prevDay = prevCalendar.get(Calendar.DAY_OF_MONTH);
                  // Lines are visited newest first, so a month later than the newer entry's month
                  // belongs to the year before. Example: the previous entry is 2 January of year
                  // Y. A line in December gets Y-1, and a line on 1 or 2 January gets Y.
                  if (monInt > prevMonth) {
                     // later month than the previous entry means the year rolled back
                     yearInt = prevYear - 1;
                  } else {
                     // current row month is less or equal to the previous month
                     if (monInt == prevMonth) {
                        // now check days
                        if (dayInt > prevDay) {
                           // later day than the previous entry means the year rolled back
                           yearInt = prevYear - 1;
                        } else {
                           yearInt = prevYear;
                        }
                     } else {
                        // current date is less than previous date record
                        yearInt = prevYear;
                     }
                  }
               }
            } else {
               // year is now coming from the parameter to this function
               yearInt = Integer.parseInt(year);
            }
           exit(this, "getDate(String mon, String day, String time, Date prevDate, String year)");
           // GregorianCalendar is lenient by default, so a day such as 31 in a 30-day month rolls
           // into the next month instead of failing.
           return new GregorianCalendar(yearInt, monInt, dayInt, hourInt, minInt, seconds).getTime();
        }
        catch (Exception e)
        {
            // we do not want exceptions thrown because this may cause the whole thing to break
			exit(this, "getDate(String mon, String day, String time, Date prevDate, String year)");
			return null;
        }
     } //END of getDate()

  /**
	* This method groups the login data into intervals of floatTime minutes,
	* starting at the first entry of each interval, and returns a record for
	* every interval whose number of failures reaches the threshold.
  	* @parameter Vector failedLoginList, int floatTime, int threshHold
  	* @return Vector of totalViolation records
  	* @exception none
  	**/
  	private Vector getViolations(Vector failedLoginList, int floatTime, int threshHold) {

	entry(this, "getViolations(Vector failedLoginList, int floatTime, int threshHold)");

         // construct a new vector to hold found violations (actually violation groups)
         Vector violationV = new Vector();

         // obtain size of entry vector
         int failedLoginListSize = failedLoginList.size();

         // set some default values
         int loopCounter = 0;
         int violationBlocks = 0;
         long begin = 0L;
         long end = 0L;
         // setting current time for comparision
         long now = new Date().getTime();

         // obtaining date values from the first row of returned list
         Date tmpBegin = (Date)(((Object[])failedLoginList.firstElement())[2]);

         // convert date to milliseconds value, set as long
         begin = tmpBegin.getTime();

         // add floatTime which is in minutes to beginning millisecond time to establish endingDate of period to consider
         end = begin + ((long)floatTime * 60 * 1000);

        // if now is less than the interval end then set end to now
        if (end > now) {
           end = now;
        }

        // The list must be in ascending time order. An entry earlier than begin takes the else
        // branch and opens a new interval, just like one after end. Example with floatTime 10 and
        // threshold 3: entries at minutes 0, 2, 5 and 12 give one row (count 3, begin minute 0,
        // end minute 10). Minute 12 then opens a new interval that holds one entry, and that
        // interval yields nothing.
        for (int i=0; i < failedLoginListSize; i++)
        {
            Object[] temp = (Object[])failedLoginList.elementAt(i);
            Date tmpDate = (Date)temp[2];
            long tmpTime = tmpDate.getTime();

		    // tmpTime must be BETWEEN the check points OR EQUAL to the end or beginning
            if ((tmpTime >= begin) && (tmpTime <= end)) {
                loopCounter++;
                // test to see if we are over threshold yet
                if (loopCounter >= threshHold) {
                   ++violationBlocks;
                }
       		} else {
                // in this case tmpTime is no longer in same interval context
                // check for violations before building another block
                if (violationBlocks > 0) {
                    Object[] row = {null, null, null};
                    // The count covers every entry that fell inside the interval, not only those
                    // past the threshold. An interval with 7 entries and a threshold of 3 reports
                    // 7.
                    row[0] = new Integer(loopCounter);
                    row[1] = new Timestamp(begin);
                    row[2] = new Timestamp(end);
                    // populate row with values
                    violationV.addElement(row);
                }
                // set loopCounter back to 0
                loopCounter = 0;
                violationBlocks = 0;
                begin = tmpDate.getTime(); // we move forward now to the next point of interest in the series

    		      // tmpTime is now the new 'begin' therefore add floatTime in milliseconds to this value to get end
                end = begin + ((long)floatTime * 60 * 1000);

                // if the highest time point is greater than the data model clock
				// set the time point to right now, there is no point in computing for a time that has not elapsed
				if (end > now) {
				   end = now;
                }

                // count the entry that starts the new interval
                loopCounter++;

                // test to see if we are over threshold yet
                if (loopCounter >= threshHold) {
                   ++violationBlocks;
                }
            }
        }//END of for loop

        // add the last interval if it contains a violation
        if (violationBlocks > 0 ) {
            Object[] row = { null, null, null};
            row[0] = new Integer(loopCounter);
            row[1] = new Timestamp(begin);
            row[2] = new Timestamp(end);
            // populate row with values
            violationV.addElement(row);
        }//END of if

        exit(this, "getViolations(Vector failedLoginList, int floatTime, int threshHold)");
	   	return violationV;

    }//END of getViolations


    /**
    * This method builds the failed login violation records and adds them to the message tables
    *
    * @parameter Vector failedLoginData, Message[] messageArray, int detailsEnabled, int floatTime, int totalVioThreshold, int userVioThreshold, int resolveAddress
    **/
    private void buildFailedLoginViolationRecords(Vector failedLoginData, Message[] messageArray, int detailsEnabled, int floatTime, int totalVioThreshold, int userVioThreshold, int resolveAddress) {
      entry(this, "buildFailedLoginViolationRecords(Vector suFailedLoginData, Message[] messageArray, int detailsEnabled, int floatTime, int totalThreshold, int userThreshold)");

        // getting total violations by checking the failedLoginData vector
        Vector totalViolationV = getViolations(failedLoginData, floatTime, totalVioThreshold);
		    if (totalViolationV != null && !totalViolationV.isEmpty()) {
   	       int totalViolationVSize = totalViolationV.size();
		        for(int i=0; i<totalViolationVSize; i++) {
	   		 	  Object[] record = (Object[])totalViolationV.elementAt(i);
	   		      messageArray[UNIX_FAILED_LOGIN_TOTAL_VIOLATIONS_INDEX].getDataVector().addElement(record);
   	   	   }//END of for loop
    	    }// END of if



        // Create a Map object to group the failed login records by user name
        Map sortedFailedLoginDataMap = new HashMap();

        //Grouping the FailedLoginData vector on the user_name field
        int numItems = failedLoginData.size();
        for (int i=0; i<numItems; i++) {
         // Get the i-th element of the vector.  Note, this element is a Object[].
          Object[] loginInfo = (Object[])failedLoginData.elementAt(i);
         if (loginInfo != null && loginInfo.length > 0) {
            String userName = (String)loginInfo[0];
            if (sortedFailedLoginDataMap.containsKey(userName)) {
               //Get the user vector
               Vector userFailedLoginData = (Vector)sortedFailedLoginDataMap.get(userName);
               //Add new failed login data information to the user vector
               userFailedLoginData.add(loginInfo);
            } else { //END of if
               Vector userFailedLoginData = new Vector();
               userFailedLoginData.add(loginInfo);
               sortedFailedLoginDataMap.put(userName, userFailedLoginData);
            }//END of else
         }//END of if
      }//END of for loop
      //Done grouping the data vector


      // getting User violations by checking each user's failed login entries
      if (sortedFailedLoginDataMap != null && !sortedFailedLoginDataMap.isEmpty()) {
         Vector userV = null;
         Set entrySetValues = sortedFailedLoginDataMap.keySet();
         Iterator iteratorValue = entrySetValues.iterator();
         while (iteratorValue.hasNext()) {
            String userName = (String)iteratorValue.next();
            userV = (Vector)sortedFailedLoginDataMap.get(userName);
            Vector recordsV = getViolations(userV, floatTime, userVioThreshold);
            if (recordsV != null && !recordsV.isEmpty()) {
                int readyRecordsVSize = recordsV.size();
                for (int i=0; i<readyRecordsVSize; i++) {
                   // Puts the user name in front of the count, begin and end from getViolations to
                   // match the user-violation columns.
                   Object[] row = new Object[4];
                   row[0] =  userName;
                   Object[] temp = (Object[])recordsV.elementAt(i);
                   row[1] = temp[0]; //Failure Count
                   row[2] = temp[1];   //Begin Time
                   row[3] = temp[2];    //End Time
                   messageArray[UNIX_FAILED_LOGIN_USER_VIOLATIONS_INDEX].getDataVector().addElement(row);
                }
            }//END of inner if
        }//END of while loop
      }//END of if



      //Checking whether detailsValue == 1 then populate the details information
      if (detailsEnabled == FAILED_SU_LOGIN_ONLY)
      {
         int numFailed = failedLoginData.size();
         for (int i=0; i<numFailed; i++) {
            Object[] loginData = (Object[])failedLoginData.elementAt(i);
            // Columns are USER_NAME, EVENT_TIME, SOURCE_ADDRESS and DEVICE_NAME, in that order.
            Object[] record = new Object[4];
            if (loginData[0] != null) {
               // username
               record[0] =  loginData[0];
            }//END of if
            if (loginData[2] != null) {
               // createDate
               Date tmpDate = (Date)loginData[2];
               record[1] = new Timestamp(tmpDate.getTime());
            }//END of if
            // address condition forces the IP address or name
            if (resolveAddress == ADDRESS_IPADDR) {
               // in this case IP Address should drop out as the last element in object
               if (loginData[4] != null) {
                  // from name address
                  record[2] = loginData[4];
               } else {
                  // no IP address was read, try to resolve the host name; if that fails keep the name
                  if (loginData[3] != null) {
                     // The lookup may wait on DNS. On any failure the host name itself is kept.
                     try {
                        // get IP address for host name
                        record[2] =  InetAddress.getByName((String)loginData[3]).getHostAddress();
                     } catch (Exception e) {
                        // whatever happens just set name back in column '2', no logging here
                        record[2] = loginData[3];
                     }//END of catch
                  }//END of if
               }//END of inner if
            } else {
               // In host-name mode the address is never reverse-resolved. Rows without a host get
               // a null SOURCE_ADDRESS.
               if (loginData[3] != null) {
                  // from name address
                  record[2] = loginData[3];
               }//END of if
            }//END of address name condition
        		if (loginData[1] != null) {
                  // device name
                  record[3] = loginData[1];
            }//END of if
          // Insert it into the failed login details records vector
         	messageArray[UNIX_FAILED_LOGIN_DETAILS_INDEX].getDataVector().addElement(record);
        }//END of for loop
      }//END of if DetailsEnabled
      exit(this, "buildFailedLoginViolationRecords(Vector suFailedLoginData, Message[] messageArray, int detailsEnabled, int floatTime, int totalThreshold, int userThreshold)");
   }//END of buildFailedLoginViolationRecords()


  	/**
    * This method constructs the SU failed login violation records and adds them to the message tables
    *
    * @parameter Vector suFailedLoginData, Message[] messageArray, int detailsEnabled, int floatTime, int totalVioThreshold, int userVioThreshold
    **/
    private void buildSUFailedLoginViolationRecords(Vector suFailedLoginData, Message[] messageArray, int detailsEnabled, int floatTime, int totalVioThreshold, int userVioThreshold) {

      entry(this, "buildSUFailedLoginViolationRecords(Vector suFailedLoginData, Message[] messageArray, int detailsEnabled, int floatTime, int totalThreshold, int userThreshold)");

      // getting total violations by checking the suFailedLoginData vector which contains SuFailedLogin data entries
      Vector totalViolationV = getViolations(suFailedLoginData, floatTime, totalVioThreshold);
		if (totalViolationV != null && !totalViolationV.isEmpty()) {
	   	   int totalViolationVSize = totalViolationV.size();
		      for (int i=0; i<totalViolationVSize; i++) {
	   		 	Object[] record = (Object[])totalViolationV.elementAt(i);
   		      	messageArray[UNIX_FAILED_SU_TOTAL_VIOLATIONS_INDEX].getDataVector().addElement(record);
	      	}// END of for
	   }// END of if

      // Create a Map object to group the SU failed records by user name
      Map sortedSUFailedLoginDataMap = new HashMap();
      //Grouping the SuFailedData vector on the user_name field


      int numFailed = suFailedLoginData.size();
      for (int i=0; i<numFailed; i++) {
         // Get the i-th element of the vector.  Note, this element is a Object[].
         Object[] suFailedRecord = (Object[])suFailedLoginData.elementAt(i);
         if (suFailedRecord != null && suFailedRecord.length > 0) {
            String userName = (String)suFailedRecord[0];
			// Grouping is by row[0], the text before '-' in the sixth sulog token.
			if (sortedSUFailedLoginDataMap.containsKey(userName)) {
               //Get the user vector
               Vector userFailedLoginData = (Vector)sortedSUFailedLoginDataMap.get(userName);
               //Add new failed login data information to the user vector
               userFailedLoginData.add(suFailedRecord);
            } else { //END of if
               Vector userFailedLoginData = new Vector();
               userFailedLoginData.add(suFailedRecord);
               sortedSUFailedLoginDataMap.put(userName, userFailedLoginData);
            }//END of else
         }//END of if
      }//END of for loop
      //Done grouping the data vector


      // getting User violations by checking each user's SU failed entries
      if (sortedSUFailedLoginDataMap != null && !sortedSUFailedLoginDataMap.isEmpty()) {
         Vector failedLoginSUV = null;
         Set entrySetValues = null;
         Iterator iteratorValue = null;

         String userName = null;
         entrySetValues = sortedSUFailedLoginDataMap.keySet();
         iteratorValue = entrySetValues.iterator();
         while (iteratorValue.hasNext()) {
		    userName = (String)iteratorValue.next();
            failedLoginSUV = (Vector)sortedSUFailedLoginDataMap.get(userName);
            Vector recordsV = getViolations(failedLoginSUV, floatTime, userVioThreshold);
            if (recordsV != null  && !recordsV.isEmpty()) {
               int readyRecordsVSize = recordsV.size();
         	   for (int i=0; i <readyRecordsVSize; i++) {
                  Object[] row = new Object[4];
                  row[0] =  userName;
		          Object[] temp = (Object[])recordsV.elementAt(i);
                  row[1] = temp[0]; //Failure Count
                  row[2] = temp[1];   //Begin Time
                  row[3] = temp[2];    //End Time
                  messageArray[UNIX_FAILED_SU_USER_VIOLATIONS_INDEX].getDataVector().addElement(row);
               }//END of for loop
           }//END of inner if
         }//END of while loop
      }//END of outer if

      //Checking whether detailsValue == 1 then populate the details information
      if (detailsEnabled == FAILED_SU_LOGIN_ONLY) {
         int numEntries = suFailedLoginData.size();
		 if (numEntries > 0) {
            for (int i=0; i<numEntries; i++) {
			   Object[] object = (Object[])suFailedLoginData.elementAt(i);
               if (object != null) {
                   // USER_NAME gets row[3], the text after '-'. FROM_NAME gets row[0], the text
                   // before it, which is also the grouping key for the SU user-violation table.
                   Object[] record = new Object[3];
                   if (object[3] != null) {
				       record[0] = object[3];
                   }//END of if
                   if (object[2] != null) {
                      Date tmpDate = (Date)object[2];
                      record[1] = new Timestamp(tmpDate.getTime());
                   }//End of if
                   if (object[0] != null) {
                      record[2] = object[0];
                   }//END of if
                   // Insert it into the sulog failed login details records vector
                   messageArray[UNIX_FAILED_SU_DETAILS_INDEX].getDataVector().addElement(record);
                }//END of if
            }//END of for
         }//END of if
      }//END of if
      exit(this, "buildSUFailedLoginViolationRecords(Vector suFailedLoginData, Message[] messageArray, int detailsEnabled, int floatTime, int totalThreshold, int userThreshold)");
   }//END of buildSUFailedLoginViolationRecords()



	 /**
	 * Function will parse one line of the Solaris login log into a Object[ ]
	 * @parameter String line, Date prevDate, HashMap validUsers
	 * @return Object[] containing parsed line details
	 * @exception LocalizedException
	 */
  	 private Object[] parseSolarisLoginFailure(String str, Date prevDate, HashMap validUsers) throws LocalizedException {
	   entry(this, "parseSolarisLoginFailure(String line, Date previousDate, HashMap validUsers)");
       //Fields that need to be populated for each line in the file
       String user = null;
    	String tty = null;
    	String month = null;
       String day = null;
    	String time = null;
       String year = null;
       Object[] row = { null, null, null, null, null };
       if (str == null || str.length() == 0) {
          exit(this,"parseSolarisLoginFailure(String line, Date previousDate, HashMap validUsers)");
          return row;
       }
    	// Only the first two colon-separated fields are read, as user and terminal.
    	StringTokenizer st = new StringTokenizer(str, ":");
    	int i=0;
    	while(st.hasMoreTokens()) {
         if (i == 0) {
            user = st.nextToken();
         }
         else if (i == 1) {
            tty = st.nextToken();
         }
         else
         {
            break;
         }
         i++;
      }
      // names not found in the valid user list are reported as unknown
      if (!validUsers.containsKey(user))
      {
         user = UNKNOWN_USER;
      }
		String rest = str.substring(str.indexOf(str, str.indexOf(":"))+1);
      StringTokenizer restSt = new StringTokenizer(rest);
      Date logDateValue = null;
    	int j=0;
    	while(restSt.hasMoreTokens())
  	  {
          String temp = restSt.nextToken();
          // Whitespace tokens are read by position: 0 skipped, 1 month, 2 day, 3 time, 4 year.
          // Later tokens are ignored.
          switch (j)
          {
            case 0:
                break;
            case 1:
                month = temp;
                break;
            case 2:
                day = temp;
                break;
            case 3:
                time = temp;
                break;
            case 4:
                year = temp;
                break;
          }//END of switch
          j++;
       }//END of while loop
       logDateValue = getDate(month, day, time, prevDate, year);
       if (logDateValue == null) {
         logMessage("HCVHC0018E", "com.ibm.jac.msg.CollectorMessages", "Unexpected output was returned by the {0} command. The unexpected data was: {1}.", new Object[] {"parse solaris login log", rest});
       }//END of if
       // Only [0] to [2] are filled. Host and address stay null, so Solaris details get no source
       // address.
       row[0] = user;
       row[1] = tty;
       row[2] = logDateValue;
	   exit(this,"parseSolarisLoginFailure(String line, Date previousDate, HashMap validUsers)");
       return row;
    }//END of parseSolarisLoginFailure()






    	/**
	* This function is used to get the data from  file that stores the login data
   	* for HP-UX.
   	* @return The  login data vector
   	* @exception LocalizedException, Exception
   	*/
   	private Vector getHPFailedLoginData(Date scanStartDate, Date scanEndDate) throws LocalizedException, Exception {
	   entry(this, "getHPFailedLoginData(Date scanStartDate, Date scanEndDate)");
     	// each record is read as:
		//     ut_user[8]
		//     ut_linesize[2]+ut_id[2]
		//     ut_line[12]
		//     ut_pid
		//		 ut_type
		//     ut_time
      //     ut_host[16]
      //     ut_addr
      	FileInputStream fis = null;

      	Vector hpLoginData = null;
      	try {
		   File loginFileObj = new File(HPUX_FAILED_LOGIN_LOG);
		 	if (loginFileObj.exists()){
	    		byte[] b = new byte[HPUX_UTMP_SIZE]; //60 is the size of actual structure
            	fis = new FileInputStream(loginFileObj);
            	// cache valid users to build login information
            	HashMap validUsers = this.getValidUsers();
            	while(fis.read(b) != -1) {
                    ByteArrayInputStream bis = new ByteArrayInputStream(b);
                    DataInputStream dis = new DataInputStream(bis);
                    String user = null;
                    String tty = null;
                    String ipAddress = null;
                    String host = null;
                    Date createDate = null;
                    // Offsets within the 60-byte record: user 0..7, line 12..23, time 36..39, host
                    // 40..55, address 56..59. This uses every byte of the record.
                    byte[] name = new byte[8];
		   			// for user name
                    dis.read(name);
	         		user = new String(name).trim();
	         		// compare username to validation list
         	 		if (!validUsers.containsKey(user))
        			{
           	 	 		user = UNKNOWN_USER;
        			}
                       // postion offstream pointer after ut_linesize[2]+ut_id[2]
                    dis.skipBytes(4);
		   			// for tty name
                    byte[] lineName = new byte[12];
                    dis.read(lineName);
		   			tty = new String(lineName).trim();
                    // postion offstream pointer after ut_pid and ut_type
                    dis.skipBytes(12);
		   			// for time
 		   			int time = 0;
 		   			// Read big-endian, with no architecture switch.
 		   			time = dis.readInt();
 		   			createDate  = new Date((long)time * 1000);
 		   			// get host name
 		   			byte[] hostName = new byte[16];
                    dis.read(hostName);
		   			host =new String(hostName).trim();
                    // get IP address
                    byte[] tempIP = new byte[4];
		   			dis.read(tempIP);
		   			int ip1 = (tempIP[0] & 0xff);
		   			int ip2 = (tempIP[1] & 0xff);
                    int ip3 = (tempIP[2] & 0xff);
		  			int ip4 = (tempIP[3] & 0xff);
             		StringBuffer ip = new StringBuffer().append(ip1).append(".").append(ip2).append(".").append(ip3).append(".").append(ip4);
	         		ipAddress = ip.toString();

             		Object[] row = { null, null, null, null, null };
		   			if (user != null && user.length() != 0) {
                        row[0] =  user;
			   		}
                    if (tty != null && tty.length() != 0) {
			   		    row[1] = tty;
			   		}
                    if (createDate != null) {
			   			row[2] = createDate;
		   			}
		   			if (host != null && host.length() != 0) {
			   			row[3] = host;
			   		}
			   		if (ipAddress != null && ipAddress.length() != 0) {
			   			row[4] = ipAddress;
			   		}
		   			if (hpLoginData == null) {
                        hpLoginData = new Vector();
		   			}//END of if
		   			// only records within the scan time are added
                    if ((createDate.getTime() >= scanStartDate.getTime()) && (createDate.getTime() <= scanEndDate.getTime())) {
               			hpLoginData.add(row);
            		}//END of if
                    dis.close();
                    dis = null;
                    bis.close();
                    bis = null;
           		}//END of while loop
           		fis.close();
           		fis = null;
        	}//END of if
        	else {
        	   throw new LocalizedException("HCVHC0003E", "com.ibm.jac.msg.CollectorMessages", "File {0} does not exist.", new Object[] { HPUX_FAILED_LOGIN_LOG });
        	}
     	}//END of try
     	catch (Exception e) {
        	stackTrace(e, this, "getHPFailedLoginData(Date scanStartDate, Date scanEndDate)");
		    	throw new LocalizedException("HCVHC0002E", "com.ibm.jac.msg.CollectorMessages", "An error occurred reading the file {0}."  , new Object[] { HPUX_FAILED_LOGIN_LOG });
     	}
     	finally
     	{
       		if (fis != null) {
          		try {
             			fis.close();
             			fis = null;
          		} catch (Exception e) {}
     		}
     	}//END of finally
	 	if (hpLoginData == null || hpLoginData.size() == 0)
     	{  // log a warning when no records were found
        	logMessage("HCVHC0029W", "com.ibm.jac.msg.CollectorMessages", "The file {0} exists but does not contain any valid data.", new Object[] { HPUX_FAILED_LOGIN_LOG });
     	}
     	exit(this, "getHPFailedLoginData(Date scanStartDate, Date scanEndDate)");
     	return hpLoginData;
  	}//END of getHPFailedLoginData()




   	/**
   	* This function is used to collect all user names in the /etc/passwd file.
   	* @return HashMap consisting of users by name, used to filter
   	* bad entries from the failed login data.
   	* @exception LocalizedException
   	*/
   	@SuppressWarnings("unchecked")
    	HashMap getValidUsers() throws LocalizedException, Exception {
	    entry(this, "getValidUsers()");
    	BufferedReader reader = null;
        HashMap validUsers = null;
        try {
        	File passwordFile = new File("/etc/passwd");
        	if (passwordFile.exists()) {
          		 reader = new BufferedReader(new InputStreamReader( new FileInputStream(passwordFile)));
                 String buffer = null;
                 while ((buffer = reader.readLine()) != null) {
                    String str = buffer.trim();
                    // Blank lines, comment lines and lines starting with + or - are skipped before
                    // the field count is checked.
                    if (str.length() == 0 || str.startsWith("#") || str.startsWith("+") || str.startsWith("-")) {
                       continue;
                    }
		              // get all the tokens from the string
                    Vector tokens = getAllTokens(str, ':');
                    // it takes 7 tokens to make a complete line in /etc/passwd
                    if (tokens.size() != 7) {
                	  logMessage("HCVHC0028W", "com.ibm.jac.msg.CollectorMessages", "An entry that is not valid was found in the file {0}. The unrecognized entry is: {1}.", new Object[] { "/etc/passwd", str });
                       continue;
                    }
                    StringTokenizer st = new StringTokenizer(str, ":");
                    if (st.hasMoreTokens())
                    {
                       String userName = st.nextToken();
                       if (userName != null && userName.length() > 0)
                       {
                          if (validUsers == null)
                          {
                             validUsers = new HashMap();
                          }
                          // Keyed by the first field, and a later duplicate name replaces the
                          // earlier line. The value is the whole line, but callers here only test
                          // keys.
                          validUsers.put(userName, str);
                       }
                    }
                }//END of while loop
             reader.close();
          }//END of if passwordFile exists
          else {
             throw new LocalizedException("HCVHC0003E", "com.ibm.jac.msg.CollectorMessages", "File {0} does not exist.", new Object[] { passwordFile.getName() });
          }
        }//END of try
        catch (Exception e) {
           stackTrace(e, this, "getValidUsers()");
           throw new LocalizedException("HCVHC0002E", "com.ibm.jac.msg.CollectorMessages", "An error occurred reading the file {0}."  , new Object[] { "/etc/passwd" });
        }//END of catch
        finally {
           if (reader != null) {
              try {
                 reader.close();
              }
              catch (Exception e) {}
           }//END of if
        }//END of finally
        exit(this, "getValidUsers()");
        // Null when the file has no usable entry. A missing or unreadable file throws.
        return validUsers;
     }// END of getValidUsers()


	   	/**
	   	 * Edits the vector in place. Elements must be Strings or null, and whitespace-only values
	   	 * count as empty.
	   	 */
	   	private void removeNullEmptyValues(Vector vec)
		{
			for (int i = 0; i < vec.size(); i++)
			{
			   if ((vec.elementAt(i) == null) || (((String)vec.elementAt(i)).trim().length() == 0))
			   {
			    	vec.remove(i);
 					// Steps back after a removal because the following element shifts into index
 					// i.
 					--i;
			   }
			}
		}

        /**
         * Function that parses the input line into all its tokens - including blanks tokens
    	 * @ return Vector
   	     * @ exception None
    	 */
    	private Vector getAllTokens( String instr, char sep )
    	{
        	entry(this, "getAllTokens");
        	Vector tokenized = new Vector();
        	String tempString = null;
        	int index = 0;
			int location = 0;
			try {
               // Example with ':': "a::b" gives a, empty, b. "a:" gives a and an empty last token.
               // An empty input gives one empty token.
               while ( (index = instr.indexOf( sep, location )) >= 0 )
                {
					tempString = instr.substring(location, index);
                    tokenized.add(tempString);
                    location = index + 1;
                }
                tempString = instr.substring(location);
                tokenized.add(tempString);
			} //END of try
			catch (IndexOutOfBoundsException ioobe)
           	{
			}//END of catch
        	exit(this, "getAllTokens");
        	return tokenized;
    	}// END of getAllTokens()

} //END of FailedLoginV1
