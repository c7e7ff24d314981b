package unix.multi.netlsof;

import any.common.CollectorException;

import com.ibm.jac.CollectorV2;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Base controller for lsof based collection. Prepares the lsof statement and correlates lsof output
 * with netstat and ps output.
 */
public abstract class LsofController extends NetLsofBaseController {
    
    
    /** LSOF command */
    private static final String LSOF_COMMAND = "lsof";
    /** LSOF command flag -P */
    private static final String LSOF_FLAG_P = "-P";
    /** LSOF command flag -n */
    private static final String LSOF_FLAG_n = "n";
    /** LSOF command flag +c */
    private static final String LSOF_FLAG_c = " +c";
    /** LSOF command flag default process length */
    private static final int PROCESS_LENGTH = 15;

    /**
     * Prepares statement : /bin/sh -c LANG=C lsof -Pn +c length.
     * @param lsofCommandArray Empty String array of size 3
     * @param lsofProcessFilterVector Vector with process filter
     */
    public void prepareLsofStatements(String[] lsofCommandArray, Vector lsofProcessFilterVector) {
        
        // Runs "LANG=C lsof -Pn +c15" through the shell, with PROCESS_LENGTH appended without a
        // space. -P and -n keep ports and hosts numeric so they match the netstat -n keys, and
        // +c15 widens command names to 15 characters, the most a Linux command name holds.
        lsofCommandArray[0] = "/bin/sh";
        lsofCommandArray[1] = "-c";
        lsofCommandArray[2] = "LANG=C lsof -Pn +c" + PROCESS_LENGTH;       
    }

    /**
     * Correlate netstat fields with lsof fields. Correlation between netstat and lsof data will be done on net sockets (local address 
     * and service and target address and service).
     * @param lsofOutputList List that contains lsof output
     * @param lsofErrorList List that contains command output errors
     * @param lsofCommandArray String array of size three that contains lsof statement
     * @param psMap Map pid -> process path from ps output
     * @param socketProcessMap Map where correlated socket keys -> process names are stored
     * @param netstatInetMap Map with processed netstat socket lines
     * @param netstatInet6Map Second map with processed netstat socket lines
     * @param psEnvMap Map pid -> list of directories from the process environment
     * @param unixSockMap Map with unix sockets pairs
     * @param listeningInetMap Map where wildcard sockets found in netstatInetMap are stored
     * @param listeningInet6Map Map where wildcard sockets found in netstatInet6Map are stored
     * @param collector Collector used to run the command
     * @param processPathMap Map where process -> exact process path pairs are stored
     * @param socketPidMap Map socket key -> pid
     * @throws CollectorException
     */
    public void correlateNetstatLsof(List lsofOutputList, List lsofErrorList, String lsofCommandArray[], Map psMap, Map socketProcessMap, Map netstatInetMap, Map netstatInet6Map, Map psEnvMap, Map unixSockMap, Map listeningInetMap, Map listeningInet6Map, CollectorV2 collector, Map processPathMap, Map socketPidMap) throws CollectorException {

        String localPort = "";
        String socketAddress = "";
        String protocolStr = "";
        String target = "";
        String process = "";
        String temp = "";
        String[] lsofValue = null;
        String key = "";
        String[] keyArray = null;
        String[] listeningValue = null;
        String listeningKey = "";
        String lsofLine = "";
        int returnValue = 0;

        // A nonzero exit only records an error. Whatever output was collected is still correlated.
        returnValue = NetLsofUtils.getOutputFromCommand(lsofCommandArray, null, lsofOutputList, lsofErrorList, collector);
        if(returnValue != NORMAL_EXIT_CODE){
            handleCommandsErrorMessage(lsofErrorList, lsofCommandArray[2]);
        }

        try{

            for(Object object : lsofOutputList) 
            {
                // protocolStr is not reset per line, so a line without TCP or UDP keeps the
                // previous line's value. Both searches cover the whole line, and the UDP check
                // runs second, so a line containing both takes UDP.
                lsofLine = object.toString().trim();

            if(lsofLine.indexOf("TCP") != -1) {
                protocolStr = lsofLine.substring(lsofLine.indexOf("TCP"), lsofLine.indexOf("TCP") + 3).trim();
            }

            if(lsofLine.indexOf("UDP") != -1) {
                protocolStr = lsofLine.substring(lsofLine.indexOf("UDP"), lsofLine.indexOf("UDP") + 3).trim();
            }

            if(lsofLine.indexOf(":") != -1) {
                if(lsofLine.indexOf("->") != -1) {
                    localPort = lsofLine.substring(lsofLine.indexOf(":") + 1, lsofLine.indexOf("->")).trim();
                } else if(lsofLine.indexOf("(") != -1) {
                    if(lsofLine.indexOf("(") > lsofLine.indexOf(":")) {
                        localPort = lsofLine.substring(lsofLine.lastIndexOf(":") + 1, lsofLine.lastIndexOf("(")).trim();
                    }
                } else {
                    localPort = lsofLine.substring(lsofLine.lastIndexOf(":") + 1);
                }
            } else {
                localPort = " ";
            }

            // For net sockets socketAddress ends as the local address, and otherwise as the socket
            // path. An "@" takes the rest of the line, and a "/" overrides that with the text from
            // "/" to the first colon after it, or to " type=" or the end. The address is taken only
            // where the colon follows the protocol, so "protocol: TCP" leaves socketAddress empty.
            socketAddress = "";
            target = "";
            if(lsofLine.indexOf("@") != -1) {
                socketAddress = lsofLine.substring(lsofLine.indexOf("@"));
            }

            if(lsofLine.indexOf("/") != -1) {
                int pathStart = lsofLine.indexOf("/");
                int pathEnd = lsofLine.indexOf(":", pathStart);
                int typeStart = lsofLine.indexOf(" type=", pathStart);
                if(typeStart != -1 && (pathEnd == -1 || typeStart < pathEnd)) {
                    pathEnd = typeStart;
                }
                if(pathEnd != -1) {
                    socketAddress = lsofLine.substring(pathStart, pathEnd).trim();
                } else {
                    socketAddress = lsofLine.substring(pathStart).trim();
                }
            } else {
                if(lsofLine.indexOf("TCP") != -1 && lsofLine.indexOf(":") > lsofLine.indexOf("TCP")) {
                    socketAddress = lsofLine.substring(lsofLine.indexOf("TCP") + 3, lsofLine.indexOf(":")).trim();
                }
                if(lsofLine.indexOf("UDP") != -1 && lsofLine.indexOf(":") > lsofLine.indexOf("UDP")) {
                    socketAddress = lsofLine.substring(lsofLine.indexOf("UDP") + 3, lsofLine.indexOf(":")).trim();
                }
            }

            if(lsofLine.indexOf("->") != -1 && lsofLine.indexOf(":") != -1) {
                if(lsofLine.indexOf("->") + 2 < lsofLine.lastIndexOf(":")) {
                    target = lsofLine.substring(lsofLine.indexOf("->") + 2, lsofLine.lastIndexOf(":")).trim(); 
                } else if(lsofLine.indexOf("(") != -1) {
                    if(lsofLine.indexOf("->") + 2 < lsofLine.lastIndexOf("(")) {
                        target = lsofLine.substring(lsofLine.indexOf("->") + 2, lsofLine.indexOf("(")).trim();
                    }
                } else {
                    target = lsofLine.substring(lsofLine.indexOf("->") + 2).trim();
                }                
            }

            // On Linux, lines without a path or address use their last column as the socket name
            if(NetLsofUtils.getOsName().equals("LINUX") && lsofLine.indexOf(" /") == -1 && lsofLine.indexOf(":") == -1) {
                StringTokenizer linuxTokenizer = new StringTokenizer(lsofLine);

                while(linuxTokenizer.hasMoreTokens()) {
                    socketAddress = linuxTokenizer.nextToken();
                }                                
            }

            process = " ";
            String pid = " ";
            lsofValue = null;
            key = "";
            keyArray = new String[3];
            keyArray[0] = localPort;
            keyArray[1] = protocolStr;
            keyArray[2] = socketAddress;
            temp = "";

            for (int i = 0; i < keyArray.length; i++) {
                temp = temp + keyArray[i] + " ";
            }

            key = temp.trim();
            if(netstatInetMap.containsKey(key))
            {
                // The value array is the one held in the netstat map, so writing slot 3 stores the
                // lsof command column in that map's own entry.
                lsofValue = (String[])netstatInetMap.get(key);                
                lsofValue[3] = lsofLine.substring(0, lsofLine.indexOf(" "));
                listeningValue = new String[4];

                // When both the local port and address are "*", the entry is stored under "command
                // protocol" with slot 1 holding the netstat last column, slot 2 the foreign
                // address and slot 3 the foreign port. Otherwise the socket key maps to the
                // command in socketProcessMap.
                if(keyArray[0].equals("*") && keyArray[2].equals("*")) {
                    listeningKey = lsofValue[3] + " " + keyArray[1];
                    listeningValue[1] = lsofValue[4];
                    listeningValue[2] = lsofValue[1];
                    listeningValue[3] = lsofValue[2];
                    listeningInetMap.put(listeningKey, listeningValue);
                } else {
                    socketProcessMap.put(key, lsofValue[3]);
                }
                process = lsofValue[3];
                // The second lsof column, the pid, drives the path lookup and is stored per key in
                // socketPidMap. A line with only two columns throws here.
                String pathData = lsofLine.substring(lsofLine.indexOf(" ")).trim();
                pid = pathData.substring(0, pathData.indexOf(" "));

                correlateProcesPath(pid, process, psMap, psEnvMap, processPathMap, socketPidMap);
                socketPidMap.put(key, pid);
            }

            // This check is independent, so a key present in both maps is processed twice, and the
            // second write to socketProcessMap wins.
            if(netstatInet6Map.containsKey(key))
            {
                lsofValue = (String[])netstatInet6Map.get(key);
                lsofValue[3] = lsofLine.substring(0, lsofLine.indexOf(" "));
                listeningValue = new String[4];

                if(keyArray[0].equals("*") && keyArray[2].equals("*")) {
                    listeningKey = lsofValue[3] + " " + keyArray[1];
                    listeningValue[1] = lsofValue[4];
                    listeningValue[2] = lsofValue[1];
                    listeningValue[3] = lsofValue[2];
                    listeningInet6Map.put(listeningKey, listeningValue);
                } else {
                    socketProcessMap.put(key, lsofValue[3]);
                }
                process = lsofValue[3];
                String pathData = lsofLine.substring(lsofLine.indexOf(" ")).trim();
                pid = pathData.substring(0, pathData.indexOf(" "));

                correlateProcesPath(pid, process, psMap, psEnvMap, processPathMap, socketPidMap);
                socketPidMap.put(key, pid);
            }

            // socketAddress is tried before target. If neither matches, socketKey stays empty and
            // still matches an entry the unix parsers stored under the empty key.
            String socketKey = "";
            if(unixSockMap.containsKey(socketAddress))
                socketKey = socketAddress;
            else if(unixSockMap.containsKey(target))
                socketKey = target;
            
            if(unixSockMap.containsKey(socketKey)) {
                lsofValue = (String[])unixSockMap.get(socketKey);
                if(lsofLine.indexOf(" ") != -1) {

                    lsofValue[3] = lsofLine.substring(0, lsofLine.indexOf(" "));
                    socketProcessMap.put(socketKey, lsofValue[3]);
                    process = lsofValue[3];
                    String pathData = lsofLine.substring(lsofLine.indexOf(" ")).trim();
                    pid = pathData.substring(0, pathData.indexOf(" "));
                }
                // A line without a space keeps process and pid as they were, " " unless
                // a net-socket match on this same line set them.
                correlateProcesPath(pid, process, psMap, psEnvMap, processPathMap, socketPidMap);
            } 
            }
        } catch(Exception e) {
            throw new CollectorException("Error occured in: correlateNetstatLsof(). Error message: " + e.getMessage());
        }        
    }

    /**
     * Correlates process - process path data. Takes the path of the pid from the ps output, otherwise looks for the
     * process in the directories of the process environment.
     * @param pid String which contains the process id
     * @param processName String which contains process name
     * @param psMap Map that contains pid - process path pairs
     * @param psEnvMap Map that contains pid - list of environment directories pairs
     * @param processPathMap Map where process with exact process path will be stored    
     * @param socketPidMap Map socket key -> pid
     * @throws CollectorException
     */
    private void correlateProcesPath(String pid, String processName, Map psMap, Map psEnvMap, Map processPathMap, Map socketPidMap) throws CollectorException {

        Iterator pidIterator = null;
        String psPid = "";
        String path = "";
        Iterator directoryIterator = null;

        try {
            // Every ps entry whose pid equals the given pid sets the path. The result is keyed by
            // process name, so a later pid with the same name replaces the earlier path.
            pidIterator = psMap.keySet().iterator();
            while(pidIterator.hasNext()) {

                psPid = (String)pidIterator.next();
                path = (String)psMap.get(psPid);

                if(pid.equals(psPid)){
                    processPathMap.put(processName, path);
                }
            }


            // The environment fallback runs only when the name has no path yet from this or an
            // earlier call. Directories end with "/", so "/usr/sbin/" plus "sshd" forms
            // "/usr/sbin/sshd". Each candidate that exists on this host replaces the previous one,
            // so the last existing directory in PWD and PATH order wins.
            if(processPathMap.containsKey(processName) == false) {
                pidIterator = psEnvMap.keySet().iterator();

                while(pidIterator.hasNext()) {
                    psPid = (String)pidIterator.next();
                    if(pid.equals(psPid)) {
                        directoryIterator = ((List)psEnvMap.get(psPid)).iterator();
                        while(directoryIterator.hasNext()) {
                            path = directoryIterator.next() + processName;

                            if(new File(path).exists()) {
                                processPathMap.put(processName, path);
                            }
                            else
                                path = processName;						
                        }	
                    }	
                }
            }
        }catch(Exception e) {
            throw new CollectorException("Error occured in: correlateProcesPath(). Error message: " + e.getMessage());
        }
    }

    /**
     * Runs the ps statement. Stores pid - process path pairs in psMap and collects the PWD and PATH
     * directories of every process.
     * @param psCommandArray ps statement
     * @param psMap Map where pid - process path pairs will be stored
     * @param collector Collector used to run the command
     * @return Map pid - list of directories from the process environment
     * @throws CollectorException
     */
    public Map processPSCommand(String[] psCommandArray, Map psMap, CollectorV2 collector) throws CollectorException {        

        String psCommandLine = "";
        StringTokenizer psCommandLineTokens = null;
        List psCommandLineEntry = null;
        Map psCommandEnvMap = new HashMap();
        String processToken = "";
        List psCommandLineOutput = null;
        List psCommandLineError = null;       

        // A null statement returns an empty map and leaves psMap unchanged. A nonzero exit also
        // yields an empty map without parsing.
        if(psCommandArray != null) {
            psCommandLineOutput = new Vector();
            psCommandLineError = new Vector();
            try {

                if(NetLsofUtils.getOutputFromCommand(psCommandArray, null, psCommandLineOutput, psCommandLineError, collector) == NORMAL_EXIT_CODE) {
                    Iterator psLineIterator = psCommandLineOutput.iterator();
                    while(psLineIterator.hasNext()) {

                        psCommandLineEntry = new Vector();
                        psCommandLine = psLineIterator.next().toString().trim();
                        processToken = "";
                        psCommandLineTokens = new StringTokenizer(psCommandLine);
                        // The first token is the pid. A blank output line throws here and is
                        // rethrown as CollectorException.
                        String processId = psCommandLineTokens.nextToken();

                        // On AIX, the three columns between the pid and the command are skipped.
                        if(NetLsofUtils.getOsName().equals("AIX"))
                        {
                            processToken = "";
                            if(psCommandLineTokens.hasMoreTokens())
                            processToken = psCommandLineTokens.nextToken();
                         
                            processToken = "";
                            if(psCommandLineTokens.hasMoreTokens())
                            processToken = psCommandLineTokens.nextToken();
                             
                            processToken = "";
                            if(psCommandLineTokens.hasMoreTokens())
                            processToken = psCommandLineTokens.nextToken();
                        }

                        // The command token is stored only when it names an existing file.
                        processToken = "";
                        if(psCommandLineTokens.hasMoreTokens()){
                            processToken = psCommandLineTokens.nextToken();
                            if(new File(processToken).exists()) {
                                psMap.put(processId, processToken);
                            }
                        }

                        // PWD and PATH values are collected in line order, each ending with "/":
                        // "PATH=/usr/bin:/bin" gives "/usr/bin/" and "/bin/". Empty PATH segments
                        // are skipped by the tokenizer.
                        processToken = "";
                        while(psCommandLineTokens.hasMoreTokens()) {
                            processToken = psCommandLineTokens.nextToken();
                            if(processToken.startsWith("PWD=")) {
                                String pwdValue = processToken.substring("PWD=".length());
                                if(pwdValue.endsWith("/") == false) {
                                    psCommandLineEntry.add(pwdValue + "/");
                                } else {
                                    psCommandLineEntry.add(pwdValue);
                                }
                            }

                            if(processToken.startsWith("PATH=")) {
                                String pathValue = processToken.substring("PATH=".length());
                                StringTokenizer processTokenTokenizer = new StringTokenizer(pathValue, ":");
                                while(processTokenTokenizer.hasMoreTokens()) {
                                    String pathEntry = processTokenTokenizer.nextToken();
                                    if(pathEntry.endsWith("/") == false) {
                                        psCommandLineEntry.add(pathEntry + "/"); 
                                    } else {
                                        psCommandLineEntry.add(pathEntry);
                                    }
                                }
                            }
                        }
                        // Every pid gets an entry, possibly an empty list. A repeated pid replaces
                        // the earlier one.
                        psCommandEnvMap.put(processId, psCommandLineEntry);                        
                    }
                }
                psCommandLineOutput.clear();
                psCommandLineOutput = null;
                psCommandLineError.clear();
                psCommandLineError = null;
            } catch(CollectorException e) {
                throw e;
            }
            catch(Exception e) {
                throw new CollectorException("Error occured in: processPSCommand(). Error message: " + e.getMessage());
            }
        }

        return psCommandEnvMap;
    }
}
