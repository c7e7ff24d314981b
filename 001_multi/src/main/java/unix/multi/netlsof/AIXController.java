package unix.multi.netlsof;

import any.common.CollectorException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses AIX netstat -anf output into maps that correlateNetstatLsof later looks up. Inet entries
 * are keyed "port protocol address", the same layout that method builds from lsof lines.
 */
public class AIXController extends LsofController {

    /**
     * Prepares netstat -anf inet, netstat -anf inet6 and netstat -anf unix statements.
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
        // Each array needs room for three entries and becomes /bin/sh -c "<statement>". The shell
        // then applies the LANG=C prefix, which keeps netstat output in the C locale that text
        // tests such as the "state" check depend on.
        netstatInetCommand[0] = "/bin/sh";
        netstatInetCommand[1] = "-c";
        netstatInet6Command[0] = "/bin/sh";
        netstatInet6Command[1] = "-c";
        netstatUnixCommand[0] = "/bin/sh";
        netstatUnixCommand[1] = "-c";
        osName = NetLsofUtils.getOsName();
        psCommand = "/usr/bin/ps";
        // With these flags, processPSCommand on AIX skips three columns after the pid before it
        // reads the command path.
        psFlagCommand = "g eww";
        psCommandFlags = NetLsofUtils.getUnixCommand(psCommand, psFlagCommand, osName);

        netstatInetCommand[2] = "LANG=C netstat -anf inet";
        netstatInet6Command[2] = "LANG=C netstat -anf inet6";
        netstatUnixCommand[2] = "LANG=C netstat -anf unix";

        return psCommandFlags; 
    }

    /**
     * Processes netstat -anf inet output.
     * @param stateFilter Vector with the states to keep, matched against the last column of netstat -anf inet output
     * @param netstatInetLsofMap Map netstat -anf inet processed lines 
     * @param netstatInetErrors List that contains netstat -anf inet error output
     * @param netstatInetOutput List that contains netstat -anf inet output lines
     * @throws CollectorException 
     */
    public void processNetstatInet(Vector stateFilter, Map netstatInetLsofMap, List netstatInetErrors, List netstatInetOutput) throws CollectorException {

        Iterator netstatIterator = null;
        String line = null;
        String lastColumn = "";
        StringTokenizer tokens = null;

        netstatIterator = netstatInetOutput.iterator();

        while(netstatIterator.hasNext()){

            // The first two lines are consumed and never parsed. The inner loop drains the
            // iterator, so this outer loop runs at most once.
            line = netstatIterator.next().toString().trim();
            line = "";
            if(netstatIterator.hasNext())
            line = netstatIterator.next().toString().trim();

            while(netstatIterator.hasNext()) {

                line = netstatIterator.next().toString().trim();
                lastColumn = "";
                tokens = new StringTokenizer(line);
                // lastColumn ends as the last whitespace-separated token, or stays empty for a
                // blank line.
                while(tokens.hasMoreTokens()) {
                    lastColumn = tokens.nextToken();
                }

                // With no filter, every non-blank line is parsed. The "state" test is
                // case-sensitive.
                if(stateFilter.isEmpty()) {
                    if(line.length() != 0 && line.indexOf("state") == -1) {
                        processNetstatLineAIX(line, netstatInetLsofMap);            
                    }
                } else {
                    // Otherwise a line is parsed once for each filter entry equal, ignoring case,
                    // to its last column. Duplicate entries only repeat the same put.
                    Iterator stateIterator = stateFilter.iterator();
                    while(stateIterator.hasNext()) {
                        if(lastColumn.equalsIgnoreCase((String)stateIterator.next())) {
                            if(line.length() != 0 && line.indexOf("state") == -1) {
                                processNetstatLineAIX(line, netstatInetLsofMap);  
                            }
                        }
                    }
                }
            }
        }

        // Both lists are emptied, so callers cannot read the raw output after this call.
        netstatInetErrors.clear();
        netstatInetOutput.clear();

    }

    /**
     * Processes netstat -anf inet6 output.
     * @param stateFilter Vector with the states to keep, matched against the last column of netstat -anf inet6 output
     * @param netstatInet6LsofMap Map netstat -anf inet6 processed lines 
     * @param netstatInet6Errors List that contains netstat -anf inet6 error output
     * @param netstatInet6Output List that contains netstat -anf inet6 output lines
     * @throws CollectorException
     */
    public void processNetstatInet6(Vector stateFilter, Map netstatInet6LsofMap, List netstatInet6Errors, List netstatInet6Output) throws CollectorException {

        Iterator netstatIterator = null;
        String line = null;
        String lastColumn = "";
        StringTokenizer tokens = null;

        netstatIterator = netstatInet6Output.iterator();

        while(netstatIterator.hasNext()){

            // Only the first line is skipped here, one fewer than in the inet parser. The inner
            // loop drains the iterator, so the outer loop runs once.
            line = netstatIterator.next().toString().trim();
            while(netstatIterator.hasNext()) {

                line = netstatIterator.next().toString().trim();
                lastColumn = "";
                tokens = new StringTokenizer(line);
                while(tokens.hasMoreTokens()) {
                    lastColumn = tokens.nextToken();
                }

                if(stateFilter.isEmpty()) {
                    if(line.length() != 0 && line.indexOf("state") == -1) {
                        processNetstatLineAIX(line, netstatInet6LsofMap);            
                    }
                } else {
                    Iterator stateIterator = stateFilter.iterator();
                    while(stateIterator.hasNext()) {
                        if(lastColumn.equalsIgnoreCase((String)stateIterator.next())) {
                            if(line.length() != 0 && line.indexOf("state") == -1) {
                                processNetstatLineAIX(line, netstatInet6LsofMap);  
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
     * Processes netstat -anf unix output.
     * @param netstatUnixOutput List that contains netstat -anf unix output lines
     * @param netstatUnixLsofMap Map netstat -anf unix processed lines 
     * @param netstatUnixErrors List that contains netstat -anf unix error output
     * @throws CollectorException
     */
    public void processNetstatUnix(List netstatUnixOutput, Map netstatUnixLsofMap, List netstatUnixErrors) throws CollectorException {

        Iterator netstatIterator = null;
        String line = null;

        // The first two lines of each block are skipped.
        netstatIterator = netstatUnixOutput.iterator();

        while(netstatIterator.hasNext()){

            line = netstatIterator.next().toString().trim();
            if(netstatIterator.hasNext()) {               
                line = netstatIterator.next().toString().trim();
            }

            // Stops at a blank line or at the end of the list. After a blank line, the outer loop
            // starts a new block and again skips two lines.
            while(netstatIterator.hasNext() && !(line = netstatIterator.next().toString().trim()).equals("")) {

                if(line.length() != 0 && line.indexOf("state") == -1) {
                    processUnixLineAIX(line, netstatUnixLsofMap);
                }
            }

            // After a blank line this does nothing. At the end of the list it parses the last line
            // read once more, which for a line already parsed only replaces its entry with an
            // equal one.
            if(line.length() != 0 && line.indexOf("state") == -1) {
                processUnixLineAIX(line, netstatUnixLsofMap);
            }
        }
        
        netstatUnixErrors.clear();
        netstatUnixOutput.clear();
    }

    /**
     * Processes netstat -anf unix output lines.
     * @param line netstat -anf unix output line
     * @param netstatUnixLsofMap Map netstat -anf unix processed lines 
     */
    private void processUnixLineAIX(String line, Map netstatUnixLsofMap) {

        String[] tempStr = new String[5];
        StringTokenizer tokens = null;
        String unixType = "";
        String keyStr = "";
        String columnStr = "";

        // The first token is ignored and the second is stored as tempStr[0]. Of the rest, the last
        // token starting with "/" becomes the key; for tokens a b c /x/y the key is "/x/y" and
        // tempStr[0] is "b".
        tokens = new StringTokenizer(line, " ");
        unixType = "";

        if(tokens.hasMoreTokens()) {
            columnStr = tokens.nextToken();
        }

        if(tokens.hasMoreTokens()) {
            unixType = tokens.nextToken();
            tempStr[0] = unixType;
            columnStr = "";
        }

        keyStr = "";
        columnStr = "";
        while(tokens.hasMoreTokens()) {
            columnStr = tokens.nextToken();
            if(columnStr.startsWith("/")) {
                keyStr = columnStr;
            }
        }

        // Lines with no such token share the empty key, so they replace one another. Slot 3 is
        // filled later by correlateNetstatLsof.
        netstatUnixLsofMap.put(keyStr, tempStr);
    }

    /**
     * Process netstat -anf inet output lines.
     * @param line netstat -anf inet processed lines
     * @param netstatInetLsofMap Map with processed netstat -anf inet data 
     */
    private void processNetstatLineAIX(String line, Map netstatInetLsofMap) {

        String keyStr = "";
        String[] keyArray = new String[3];
        StringTokenizer tokens = null;
        String protocol = null;
        String columnStr = "";
        String hostIP = null;
        String[] netstatValue = new String[6];

        // tcp and tcp4 become TCP, and udp and udp4 become UDP. Any other protocol text, such as
        // tcp6, is kept as it is.
        tokens = new StringTokenizer(line, " ");
        protocol = null;
        if(tokens.hasMoreTokens()) {
            protocol = tokens.nextToken();
            if(protocol.equals("tcp")||  protocol.equals("tcp4")) {
                protocol = "TCP";
            } else if(protocol.equals("udp") ||  protocol.equals("udp4"))
            {
                protocol = "UDP";
            }
            // Two columns are skipped unconditionally. A line with fewer than three tokens throws
            // NoSuchElementException, which this class does not catch.
            tokens.nextToken();
            tokens.nextToken();
       }

        hostIP = null;
        columnStr = "";
        netstatValue[4] = "";

        if(tokens.hasMoreTokens()) {
            hostIP = tokens.nextToken();
            if(hostIP.indexOf(".") != -1) {
                keyArray[2] = hostIP.substring(0, hostIP.lastIndexOf("."));
                keyArray[0] = hostIP.substring(hostIP.lastIndexOf(".") + 1);
            } else {
                columnStr = " ";
            }
        }

        // The foreign address fills slots 1 and 2 in the same way. Without a dot, the whole token
        // goes to slot 4.
        if(tokens.hasMoreTokens()) {
            hostIP = tokens.nextToken();
            if(hostIP.indexOf(".") != -1) {
                netstatValue[1] = hostIP.substring(0, hostIP.lastIndexOf("."));
                netstatValue[2] = hostIP.substring(hostIP.lastIndexOf(".") + 1);
            } else {
                netstatValue[4] = hostIP;
            }
        }

        // The last remaining column overwrites slot 4. If none remains, slot 4 keeps the foreign
        // token or the empty string set above.
        while(tokens.hasMoreTokens()) {
            netstatValue[4] = tokens.nextToken();
        }

        keyArray[1] = protocol;

        for (int i = 0; i < keyArray.length; i++) {
            keyStr = keyStr + keyArray[i] + " ";
        }

        keyStr = keyStr.trim();
        // A later line with the same key replaces the earlier value array.
        netstatInetLsofMap.put(keyStr, netstatValue);
    }
}
