package unix.multi.netlsof;

import any.common.CollectorException;
import any.common.InputFixableStreamReader;
import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Utility methods specific for collecting data for NET_LSOF source
 */
public abstract class NetLsofUtils {
    /**
     * Common logger
     */
    private static Logger log = null;
    private static final String SHELL_CMD = "/bin/sh";
    private static final String LOCALE_CMD = "LANG=C";
    private static final String FLAG_C = "-c";
    private static final String UNIX95_LOCALE = "UNIX95=y LANG=C";
    /**
     * Method name to add to log/error messages
     */
    private static final String GET_OUTPUT_FROM_COMMAND_METHOD_NAME  = "getOutputFromCommand()";
    /**
     * Normal exit code after invoke a shell command
     */
    private static final int NORMAL_EXIT_CODE = 0;
    /**
     * Empty string
     */
    public static final String EMPTY = "";
    /**
     * Separator string
     */
    private static final String DASH_MSG = " - ";
    /**
     * Text for debug purposes to be added in log
     */
    private static final String COMMAND_OUTPUT_LINE_MSG = "output line: ";
    /**
     * Text for debug purposes to be added in log
     */
    private static final String ERROR_OUTPUT_LINE_MSG = "error output line: ";
    /**
     * Space separator
     */
    private static final String SPACE = " ";
    /**
     * Text for debug purposes to be added in log
     */
    private static final String RUN_MSG = "*** Running: ";
    /**
     * Default char to replace char in the output that cannot be read
     */
    private static final char REPLACEMENT_CHAR = '?';
    private static final String USR_BIN_ZONENAME = "/usr/bin/zonename";
    private static final String OS_NAME = "os.name";

    /**
     * Supported operating systems
     */
    private static final String[] COMPATIBLE_OS = { "SUNOS" };
    /**
     * The operating system kernel type that is used
     * Possible values - SUNOS, AIX, LINUX
     */
    private static final HashMap OS;

    static {
        //initialize the logger
        log = Logger.getInstance();
        //also write log output to stdout
        log.setAppendToStdout(true);
         
        // Keys are the exact os.name values. Values are the kernel types returned by getOsName.
        OS = new HashMap();
        OS.put("SunOS", "SUNOS");
        OS.put("AIX", "AIX");        
        OS.put("Linux", "LINUX");        

    }
    /**
     * Method for invoking shell command on the target server
     * @param commandArray - command to be invoked (command name and parameter
     *                       values)
     * @param encoding - the character encoding to be used for decoding the
     *                   command output
     * @param output - structure to store command output
     * @param errorOutput - structure to store data from the error output  
     * @param collector CollectorV2 object
     * @return exit code from command invoking
     * @throws CollectorException
     */
    public static final int getOutputFromCommand(
                                       String[] commandArray,
                                       String encoding,
                                       List output,
                                       List errorOutput,
                                       CollectorV2 collector)
                                                       throws CollectorException {

        String line;
        String commandLine = EMPTY;
        Process process = null;
        int exitCode = NORMAL_EXIT_CODE;
        BufferedReader reader = null;
        BufferedReader errorReader = null;
        InputFixableStreamReader outputStreamReader = null;
        InputFixableStreamReader errorStreamReader = null;
        InputStream outputStream = null;
        InputStream errorStream = null;
        ByteArrayOutputStream errorBytes = new ByteArrayOutputStream();
        Thread errorPump = null;
        logDebug(GET_OUTPUT_FROM_COMMAND_METHOD_NAME + " entry");

       // exec needs at least the program name. An empty array is turned into a CollectorException
       // here.
       if (commandArray.length == 0) {
         throw new CollectorException("Command array has size 0!");
       }

       // commandLine is used only for the log and the error message. It keeps a trailing space,
       // e.g. {"/bin/sh","-c","LANG=C ls"} gives "/bin/sh -c LANG=C ls ".
       for (int i = 0; i < commandArray.length; i++) {
            commandLine = commandLine + commandArray[i] + SPACE;
       }

       logDebug(RUN_MSG + commandLine);
       // this is only for debug purposes
       logDebug("Encoding parameter:" + encoding);

       try {
            // Reads stdout to end of stream before waitFor, while a second thread copies stderr
            // so that a full stderr pipe cannot stop the command. The copy is decoded only after
            // the process has exited and only when the exit code is non-zero.
            process = Runtime.getRuntime().exec(commandArray);
            outputStream = process.getInputStream();
            final InputStream processErrorStream = process.getErrorStream();
            errorPump = new Thread(() -> {
                try {
                    processErrorStream.transferTo(errorBytes);
                } catch (Exception ex) {
                    //Do nothing;
                }
            });
            errorPump.setDaemon(true);
            errorPump.start();

            //create stream reader with encoding parameter if exists
           if (encoding == null) {
                // Without an encoding the reader's own default applies. Bytes that cannot be
                // decoded become '?' in either case.
                outputStreamReader = new InputFixableStreamReader(outputStream, REPLACEMENT_CHAR);
           } else {
                outputStreamReader = new InputFixableStreamReader(outputStream, encoding, REPLACEMENT_CHAR);
           }

           reader = new BufferedReader(outputStreamReader);
           while ((line = reader.readLine()) != null) {
               logDebug(GET_OUTPUT_FROM_COMMAND_METHOD_NAME + DASH_MSG +
                          COMMAND_OUTPUT_LINE_MSG + line);
               // Lines are appended to the caller's list, which is not cleared first.
               output.add(line);
           }
         } catch (Exception ex) {
              // Exceptions from exec or the read are reported as HCVHC0006E with the joined
              // command line.
              if (process != null) {
                  process.destroy();
              }
              collector.stackTrace(ex, collector, GET_OUTPUT_FROM_COMMAND_METHOD_NAME);
              throw new CollectorException("HCVHC0006E",
                                          NetLsofErrorMessages.getMessageText("HCVHC0006E"),
                                          new Object[] { commandLine });
         } finally {
               // Close failures are ignored so they cannot hide the result or the exception
               // already being thrown.
               try {
                 if (reader != null)
                 {
                    reader.close();
                 }
                 if (outputStreamReader != null)
                 {
                    outputStreamReader.close();
                 }
                 if (outputStream != null)
                 {
                    outputStream.close();
                 }
               } catch (Exception ex) {
                   //Do nothing;
               }
           }

        try {
            // process is non-null here, because any failure in exec or in the read above is
            // rethrown from the catch block.
            exitCode = process.waitFor();
            //if some error has occurs
            if (exitCode != NORMAL_EXIT_CODE) {
                  logDebug("Exit code:"+exitCode);
                //get the error output copied from the process
                  errorPump.join();
                  errorStream = new ByteArrayInputStream(errorBytes.toByteArray());
                  // stderr is decoded with the same encoding rules as stdout.
                  if (encoding == null) {
                      errorStreamReader = new InputFixableStreamReader(errorStream, REPLACEMENT_CHAR);
                  } else {
                      errorStreamReader = new InputFixableStreamReader(errorStream, encoding, REPLACEMENT_CHAR);
                  }

                  errorReader = new BufferedReader(errorStreamReader);
                  while ((line = errorReader.readLine()) != null) {
                      logDebug(GET_OUTPUT_FROM_COMMAND_METHOD_NAME + DASH_MSG +
                                 ERROR_OUTPUT_LINE_MSG + line);
                      errorOutput.add(line);
                  }
            }
        } catch (Exception ex) {
            collector.stackTrace(ex, collector, GET_OUTPUT_FROM_COMMAND_METHOD_NAME);
            throw new CollectorException("Error occured during executing: " +
                                                                        GET_OUTPUT_FROM_COMMAND_METHOD_NAME + ". Error message: " + ex.getMessage());
        } finally {
            try {
                if (errorReader != null)
                {
                     errorReader.close();
                }
                if (errorStreamReader != null)
                {
                    errorStreamReader.close();
                }
                if (errorStream != null)
                {
                   errorStream.close();
                }
            } catch (Exception ex) {
                 //Do nothing;
            } finally {
                // Runs on every path after the wait, so the process handle is released whether or
                // not stderr was read or closing failed.
                if (process != null) {
                     process.destroy();
                }
            }
        }

        logDebug(GET_OUTPUT_FROM_COMMAND_METHOD_NAME + " exit");
        // A non-zero exit code is returned, not thrown. The caller decides what counts as failure,
        // with the stderr lines in errorOutput.
        return exitCode;
    }

    /**
     * Prepare return messages, add metrics processed by this source
     * @param sourceNames names of the sources
     * @param collector CollectorV2 object
     * @return array of Messages with collected data
     */
    public static Message[] prepareReturnMessages(String[] sourceNames,
                                                  CollectorV2 collector)
                                                           throws CollectorException {

        CollectorV2.CollectorTable[] tables = collector.getTables();

        Message[] messages = new Message[sourceNames.length];
        Vector columns[] = new Vector[sourceNames.length];

        for (int i = 0; i < sourceNames.length; i++) {
           //prepare return messages for each source
            messages[i] = new Message(sourceNames[i]);
            // Source i is paired with table i by position, so tables must hold at least
            // sourceNames.length entries in the same order.
            columns[i] = tables[i].getColumns();
            String[] fieldNames = new String[columns[i].size()];

            for (int j = 0; j < columns[i].size(); j++) {
                fieldNames[j] = ((CollectorV2.CollectorTable.Column) columns[i].elementAt(j)).getName();
             }

             // The first element of each data vector is the header row of column names.
             // updateIfEmptyRunContext relies on this.
             messages[i].getDataVector().addElement(fieldNames);
        }

        return messages;
    }

    /**
     * Add up an empty array if the result data vector contains only the header
     * @param messages Message[]
     * @param collector CollectorV2 object
     * @return Message[]
     */
    public static Message[] updateIfEmptyRunContext(Message[] messages, CollectorV2 collector)
                                                           throws CollectorException {
        CollectorV2.CollectorTable[] tables = collector.getTables();
        for (int i = 0; i < messages.length; i++) {
            //if data vector is empty
            if (messages[i].getDataVector().size() == 1){
                //add empty array
                Object[] row = new Object[tables[i].getColumns().size()];
                // Adds one row of nulls as wide as the table, e.g. 4 columns give {null, null,
                // null, null}.
                messages[i].getDataVector().add(row);
                
            }
        }
        return messages;
    }

    /**
     * Removes empty and null elements from the provided List
     *
     * @param str list of strings to clean up
     * @throws CollectorException
     */
    public static void removeNullOrEmptyValues(List str) throws CollectorException {


            for (Iterator i = str.iterator(); i.hasNext();) {
                String s = (String)i.next();
                // Whitespace-only strings are removed too. Every element must be a String, and the
                // list must support Iterator.remove.
                if( s == null || s.trim().length() == 0)
                    i.remove();
            }

    }

    /**
     * Returns the operating system kernel type that is used.
     * The value is determined using the "os.name" property.
     * Possible values - SUNOS, AIX, LINUX, or null if unknown
     *
     * @return String
     * @throws CollectorException
     */
    public static String getOsName() throws CollectorException {

        // The lookup is exact and case-sensitive on os.name. "SunOS" gives "SUNOS"; any name not
        // in the map, "HP-UX" included, gives null.
        return (String) OS.get( System.getProperty(OS_NAME));
    }

    /**
     * Method, which returns operating system, on which the source can run.
     * @return list of agent operating systems, for which NET_LSOF could be executed
     */
    public static String[] getCompatibleOS() {
        return COMPATIBLE_OS;
    }

    /**
     * Depending on whether the OS is HP-UX and arguments filled in creates the command array.
     *
     * @param command -> The command that will be collected
     * @param commandArg -> Command arguments
     * @param osName -> Host operating system
     * @return The command array
     */
    public static String[] getUnixCommand(String command,String commandArg,String osName) {
        // osName must not be null. The HP-UX check is an exact match on "HP-UX".
        String[] commandArray =  null;
        if(commandArg != null){
            if(osName.equals("HP-UX")){
                //special locale for HP-UX needed for C standard locale. Otherwise the output will be in other locale
                commandArray =  new String[] {SHELL_CMD, FLAG_C, UNIX95_LOCALE +SPACE+command+SPACE +commandArg};
            }else{
                // Example: command "netstat", argument "-an" gives {"/bin/sh", "-c", "LANG=C
                // netstat -an"}. The shell parses the joined string, so spaces and shell
                // characters in command or commandArg are interpreted by it.
                commandArray =  new String[] {SHELL_CMD, FLAG_C, LOCALE_CMD +SPACE+command+SPACE +commandArg};
            }
        }else{
            if(osName.equals("HP-UX")){
                // On HP-UX the string is prefixed with "UNIX95=y LANG=C" rather than "LANG=C".
                commandArray =  new String[] {SHELL_CMD, FLAG_C, UNIX95_LOCALE +SPACE+command};
            }else{
                commandArray =  new String[] {SHELL_CMD, FLAG_C, LOCALE_CMD +SPACE+command};
            }
        }
        return commandArray;
    }

    /**
    * Checks if the target system is Solaris zone
    * @param collector
    * @return boolean
    * @throws CollectorException
    */
   public static boolean isSolarisZone(CollectorV2 collector) throws CollectorException
   {

      // Any host whose os.name is not mapped to "SUNOS" returns false without touching the file
      // system.
      String osName = getOsName();
       
       //if not Solaris return false
      if (!"SUNOS".equalsIgnoreCase(osName)) {
          return false;
      }

      // check whether the zonename command, which reports the current zone,
      // is present. If not -> not Solaris Zone installation
      if (checkFile(USR_BIN_ZONENAME) == null)
      {
          return false;
      }
      return true;
  }


    /**
     * Checks whether the provided file exists.
     *
     * @param name file path or name
     * @return file, or null if it does not exist
     */
    private static File checkFile(String name) {

        File file = new File(name);
        // Returns null rather than throwing when the path does not exist.
        if (file.exists()) {
            return file;
        }

        return null;
    }

    /**
    * Writes a debug message to the log
    * @param msg
    */
   public static void logDebug(String msg)
   {
       log.debug(msg);
   }
}
