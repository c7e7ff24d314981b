/*
 * Stand-in for the host agent's part in running a collector: creates it by class name, hands it
 * the parameter values, calls executeV2() and prints every returned Message.
 *
 * java -cp <the modules' classes> host.RunCollector <collector class> [NAME=value ...]
 */
package host;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringJoiner;
import java.util.Vector;

public class RunCollector
{
	public static void main(String[] args) throws Exception
	{
		if (args.length == 0)
		{
			refuse("usage: host.RunCollector <collector class> [NAME=value ...]");
		}
		// The JDK picks its way of starting processes from os.name when it starts the first one,
		// and has none for a host such as SunOS that -Dos.name stands for, so the first one
		// starts under this machine's own name.
		String osName = System.getProperty("os.name");
		System.setProperty("os.name", new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/ostype"))).trim());
		Runtime.getRuntime().exec(new String[] {"/bin/sh", "-c", ":"}).waitFor();
		System.setProperty("os.name", osName);

		CollectorV2 collector = (CollectorV2) Class.forName(args[0]).getDeclaredConstructor().newInstance();

		Map values = new LinkedHashMap();
		for (int i = 1; i < args.length; i++)
		{
			int eq = args[i].indexOf('=');
			String name = eq < 0 ? args[i] : args[i].substring(0, eq);
			if (eq < 0 || !collector.getParameters().contains(name))
			{
				refuse("unknown parameter " + name + "; " + args[0] + " takes " + collector.getParameters());
			}
			Vector nameValues = (Vector) values.computeIfAbsent(name, key -> new Vector());
			nameValues.addElement(args[i].substring(eq + 1));
		}

		System.out.println(args[0] + " release " + collector.getReleaseNumber() + " for "
				+ Arrays.toString(collector.getCompatibleOS()) + ": " + description(collector));

		for (Object name : values.keySet())
		{
			collector.setParameterValues((String) name, (Vector) values.get(name));
		}
		for (Message message : collector.executeV2())
		{
			System.out.println(message.getName());
			for (Object row : message.getDataVector())
			{
				StringJoiner line = new StringJoiner("\t");
				for (Object value : (Object[]) row)
				{
					line.add(String.valueOf(value));
				}
				System.out.println(line);
			}
		}
	}

	/**
	 * The text under "description" in the collector's <class>Messages bundle where it has one.
	 */
	private static String description(CollectorV2 collector)
	{
		try
		{
			return ResourceBundle.getBundle(collector.getClass().getName() + "Messages").getString("description");
		}
		catch (MissingResourceException e)
		{
			return collector.getDescription();
		}
	}

	private static void refuse(String message)
	{
		System.err.println(message);
		System.exit(2);
	}
}
