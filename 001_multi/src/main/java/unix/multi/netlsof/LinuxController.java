package unix.multi.netlsof;

import any.common.CollectorException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses Linux netstat -anA output into the same "port protocol address" keyed maps as the AIX
 * controller. Here lines are dropped when they contain the capitalised "State".
 */
public class LinuxController extends LsofController {

    /**
     * Prepares netstat -anA inet, netstat -anA inet6 and netstat -anA unix statements.
     * @param resolveAddresses values of the RESOLVE_ADDRESSES parameter, not used
     * @param netstatInetCommand Empty String array of size 3 
     * @param netstatInet6Command Empty String array of size 3
     * @param netstatUnixCommand Empty String array of size 3
     * @return ps statement
     * @throws CollectorException
     */
    public String[] prepareNetstatPsStatements(Vector resolveAddresses, String netstatInetCommand[], String netstatInet6Command[], String netstatUnixCommand[]) throws CollectorException {
        String osName = "";
        String psCommand = "";
        String psFlagCommand = "";
        String psCommandFlags[] = null;
        // Each array needs three slots and becomes /bin/sh -c "<statement>", so that LANG=C
        // applies and netstat prints in the C locale that the "State" test depends on.
        netstatInetCommand[0] = "/bin/sh";
        netstatInetCommand[1] = "-c";
        netstatInet6Command[0] = "/bin/sh";
        netstatInet6Command[1] = "-c";
        netstatUnixCommand[0] = "/bin/sh";
        netstatUnixCommand[1] = "-c";
        osName = NetLsofUtils.getOsName();
        psCommand = "/bin/ps";
        // "-eo pid,args e" prints the pid and the command line followed by the environment.
        // processPSCommand reads the pid, then the command path, then the PWD= and PATH= tokens.
        psFlagCommand = "-eo pid,args e";
        psCommandFlags = NetLsofUtils.getUnixCommand(psCommand, psFlagCommand, osName);

        netstatInetCommand[2] = "LANG=C netstat -anA inet";
        netstatInet6Command[2] = "LANG=C netstat -anA inet6";
        netstatUnixCommand[2] = "LANG=C netstat -anA unix";

        return psCommandFlags;
    }

    /**
     * Processes netstat -anA inet output.
     * @param stateFilter Vector with the states to keep, matched against the last column of netstat -anA inet output
     * @param netstatInetLsofMap Map netstat -anA inet processed lines 
     * @param netstatInetErrors List that contains netstat -anA inet error output
     * @param netstatInetOutput List that contains netstat -anA inet output lines
     * @throws CollectorException 
     */
    public void processNetstatInet(Vector stateFilter, Map netstatInetLsofMap, List netstatInetErrors, List netstatInetOutput) throws CollectorException {

        Iterator netstatIterator = null;
        String line = null;
        String lastColumn = "";
        StringTokenizer tokens = null;

        netstatIterator = netstatInetOutput.iterator();

        while(netstatIterator.hasNext()){

            // Only the first line is skipped by position. Any other line is dropped only if it
            // contains "State". The inner loop drains the iterator, so the outer loop runs once.
            line = netstatIterator.next().toString().trim();
            while(netstatIterator.hasNext()) {

                line = netstatIterator.next().toString().trim();
                lastColumn = "";
                tokens = new StringTokenizer(line);
                while(tokens.hasMoreTokens()) {
                    lastColumn = tokens.nextToken();
                }

                // The "State" test is case-sensitive.
                if(stateFilter.isEmpty()) {
                    if(line.length() != 0 && line.indexOf("State") == -1) {
                        processNetstatLineLINUX(line, netstatInetLsofMap);            
                    }
                } else {
                    // A line is parsed once per filter entry equal, ignoring case, to its last
                    // column. Duplicate entries repeat the same put.
                    Iterator stateIterator = stateFilter.iterator();
                    while(stateIterator.hasNext()) {
                        if(lastColumn.equalsIgnoreCase((String)stateIterator.next())) {
                            if(line.length() != 0 && line.indexOf("State") == -1) {
                                processNetstatLineLINUX(line, netstatInetLsofMap);  
                            }
                        }
                    }
                }
            }
        }

        // Both lists are emptied, so the raw output is gone after this call.
        netstatInetErrors.clear();
        netstatInetOutput.clear();

    }

    /**
     * Processes netstat -anA inet6 output.
     * @param stateFilter Vector with the states to keep, matched against the last column of netstat -anA inet6 output
     * @param netstatInet6LsofMap Map netstat -anA inet6 processed lines 
     * @param netstatInet6Errors List that contains netstat -anA inet6 error output
     * @param netstatInet6Output List that contains netstat -anA inet6 output lines
     * @throws CollectorException
     */
    public void processNetstatInet6(Vector stateFilter, Map netstatInet6LsofMap, List netstatInet6Errors, List netstatInet6Output) throws CollectorException {

        Iterator netstatIterator = null;
        String line = null;
        String lastColumn = "";
        StringTokenizer tokens = null;

        netstatIterator = netstatInet6Output.iterator();

        while(netstatIterator.hasNext()){

            // As in the inet parser, only the first line is skipped before the draining inner
            // loop.
            line = netstatIterator.next().toString().trim();
            while(netstatIterator.hasNext()) {

                line = netstatIterator.next().toString().trim();
                lastColumn = "";
                tokens = new StringTokenizer(line);
                while(tokens.hasMoreTokens()) {
                    lastColumn = tokens.nextToken();
                }

                if(stateFilter.isEmpty()) {
                    if(line.length() != 0 && line.indexOf("State") == -1) {
                        processNetstatLineLINUX(line, netstatInet6LsofMap);            
                    }
                } else {
                    Iterator stateIterator = stateFilter.iterator();
                    while(stateIterator.hasNext()) {
                        if(lastColumn.equalsIgnoreCase((String)stateIterator.next())) {
                            if(line.length() != 0 && line.indexOf("State") == -1) {
                                processNetstatLineLINUX(line, netstatInet6LsofMap);  
                            }
                        }
                    }
                }
            }
        }
        netstatInet6Errors.clear();
        netstatInet6Output.clear();

    }

    /**
     * Processes netstat -anA unix output.
     * @param netstatUnixOutput List that contains netstat -anA unix output lines
     * @param netstatUnixLsofMap Map netstat -anA unix processed lines 
     * @param netstatUnixErrors List that contains netstat -anA unix error output
     * @throws CollectorException
     */
    public void processNetstatUnix(List netstatUnixOutput, Map netstatUnixLsofMap, List netstatUnixErrors) throws CollectorException {

        Iterator netstatIterator = null;
        String line = null;

        netstatIterator = netstatUnixOutput.iterator();

        while(netstatIterator.hasNext()){

            // Only the first line is skipped. Blank lines do not start new blocks here.
            line = netstatIterator.next().toString().trim();
            while(netstatIterator.hasNext()) {

                // The line is not trimmed, so a line of only spaces passes the length test and is
                // stored under the empty key with no type.
                line = netstatIterator.next().toString();            
                if(line.length() != 0 && line.indexOf("State") == -1) {
                    processUnixLineLINUX(line, netstatUnixLsofMap);
                }
            }
        }

        netstatUnixErrors.clear();
        netstatUnixOutput.clear();
    }

    /**
     * Processes netstat -anA inet output lines.
     * @param line netstat -anA inet processed lines
     * @param netstatInetLsofMap Map with processed netstat -anA inet data 
     */
    private void processNetstatLineLINUX(String line, Map netstatInetLsofMap) {

        String keyStr = "";
        String[] keyArray = new String[3];
        StringTokenizer tokens = null;
        String protocol = null;
        String columnStr = "";
        String hostIP = null;
        String[] netstatValue = new String[6];

        // Only lowercase tcp and udp are mapped. tcp6 and udp6 are kept as they are.
        tokens = new StringTokenizer(line, " ");
        protocol = null;
        if(tokens.hasMoreTokens()) {
            protocol = tokens.nextToken();
            if(protocol.equals("tcp")) {
                protocol = "TCP";
            } else if(protocol.equals("udp")) {
                protocol = "UDP";
            }
            // Two columns are skipped unconditionally. Fewer than three tokens throws
            // NoSuchElementException.
            tokens.nextToken();
            tokens.nextToken();
        }

        hostIP = null;
        columnStr = "";

        if(tokens.hasMoreTokens()) {
            hostIP = tokens.nextToken();
            if(hostIP.indexOf(":") != -1) {
                keyArray[2] = hostIP.substring(0, hostIP.lastIndexOf(":"));
                keyArray[0] = hostIP.substring(hostIP.lastIndexOf(":") + 1);
            } else {
                columnStr = " ";
            }
        }

        // The foreign address fills slots 1 and 2 in the same way. Without a colon, the whole
        // token goes to slot 4.
        if(tokens.hasMoreTokens()) {
            hostIP = tokens.nextToken();
            if(hostIP.indexOf(":") != -1) {
                netstatValue[1] = hostIP.substring(0, hostIP.lastIndexOf(":"));
                netstatValue[2] = hostIP.substring(hostIP.lastIndexOf(":") + 1);
            } else {
                netstatValue[4] = hostIP;
            }
        }

        // With no trailing column, slot 4 becomes empty, which discards a foreign token stored
        // just above.
        if(tokens.hasMoreTokens() == false) {
            netstatValue[4] = "";
        }

        // The last remaining token overwrites slot 4.
        while(tokens.hasMoreTokens()) {
            netstatValue[4] = tokens.nextToken();
        }

        keyArray[1] = protocol;

        if(keyArray[2].equals("0.0.0.0"))
        keyArray[2] = "*";

        // The key is port, protocol and address joined by single spaces.
        for (int i = 0; i < keyArray.length; i++) {
            keyStr = keyStr + keyArray[i] + " ";
        }

        keyStr = keyStr.trim();
        netstatInetLsofMap.put(keyStr, netstatValue);
    }

    /**
     * Processes netstat -anA unix output lines.
     * @param line netstat -anA unix output line
     * @param netstatUnixLsofMap Map netstat -anA unix processed lines 
     */
    private void processUnixLineLINUX(String line, Map netstatUnixLsofMap) {

        String[] tempStr = new String[5];
        StringTokenizer tokens = null;
        String unixType = "";
        String keyStr = "";
        String columnStr = "";

        // The first token is ignored, and tokens up to and including "]" are skipped. The token
        // after "]" is the type, stored in tempStr[0]. If there is no "]" token, everything is
        // consumed and the line is stored under the empty key with no type.
        tokens = new StringTokenizer(line, " ");
        unixType = "";

        if(tokens.hasMoreTokens())
        columnStr = tokens.nextToken();

        while(tokens.hasMoreTokens()) {
            if(tokens.nextToken().equals("]"))
            break;
        }

        if(tokens.hasMoreTokens()) {
            if(tokens.hasMoreTokens()) {
                unixType = tokens.nextToken();
                tempStr[0] = unixType;
                columnStr = "";
            }
        }

        keyStr = "";
        columnStr = "";
        // Only the last token decides the key. Because && binds tighter than ||, the dot test
        // applies only to tokens starting with 9. A token starting with 0 to 8, or with 9 and no
        // dot, gives an empty key; any other token is kept up to its first colon. Thus "... STREAM
        // LISTENING 123 /run/a" gives key "/run/a" with type STREAM, a line ending in 123 gives
        // the empty key, and "@abc:1" gives "@abc".
        while(tokens.hasMoreTokens()) {
            columnStr = tokens.nextToken();
            if(columnStr != null && (columnStr.startsWith("0") || columnStr.startsWith("1") || columnStr.startsWith("2") 
                    || columnStr.startsWith("3") || columnStr.startsWith("4") || columnStr.startsWith("5") || columnStr.startsWith("6") 
                    || columnStr.startsWith("7") || columnStr.startsWith("8") || (columnStr.startsWith("9")) && columnStr.indexOf(".") == -1)){
                keyStr = "";
            } else {
                keyStr = columnStr;
            }

            if(keyStr.indexOf(":") != -1)
            keyStr = keyStr.substring(0, keyStr.indexOf(":"));

        }

        // Entries with the empty key replace one another.
        netstatUnixLsofMap.put(keyStr, tempStr);

    }
}
