package unix.multi.netlsof;

import any.common.CollectorException;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The parsing and command steps that each OS-specific controller provides. NetLsofBaseController
 * leaves all four abstract.
 */
public interface NetLsofInterface {

    public void processNetstatUnix(List netstatUnixRowsOutput,Map aliasesmap,List allpidsps) throws CollectorException;
	
	public void processNetstatInet6(Vector protocols, Map aliasesmap, List li, List ni) throws CollectorException;
	
	public void processNetstatInet(Vector protocols, Map aliasesmap, List l, List n) throws CollectorException;
	
	public String[] prepareNetstatPsStatements(Vector protocols, String[] netstatUnixOptions, String[] netstatInetOptions, String[] commandsProcessed) throws CollectorException;
}
