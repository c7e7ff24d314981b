/*
 * Declares the four operations every controller must provide; NetLsofBaseController implements the
 * interface but leaves all four abstract, so concrete subclasses supply them, and each may throw
 * CollectorException.
 */
package unix.multi.netlsof;

import any.common.CollectorException;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public interface NetLsofInterface {

    public void processNetstatUnix(List netstatOutput,Map netstatMap,List netstatErrors) throws CollectorException;
	
	public void processNetstatInet6(Vector stateFilter, Map netstatMap, List netstatErrors, List netstatOutput) throws CollectorException;
	
	public void processNetstatInet(Vector stateFilter, Map netstatMap, List netstatErrors, List netstatOutput) throws CollectorException;
	
	public String[] prepareNetstatPsStatements(Vector resolveAddresses, String[] netstatInetCommand, String[] netstatInet6Command, String[] netstatUnixCommand) throws CollectorException;
}
