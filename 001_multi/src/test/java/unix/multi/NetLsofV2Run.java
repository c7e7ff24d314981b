package unix.multi;

import com.ibm.jac.Message;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.stream.Stream;

/**
 * Runs NetLsofV2 as the host does and finds rows in what it returns.
 */
class NetLsofV2Run
{
	private static final Path OUTPUTS = Paths.get(System.getenv("HOST_OUTPUTS"));

	/**
	 * Saves the output that the stand-in host command gives for this command line.
	 */
	static void saveOutput(String commandLine, String... lines) throws IOException
	{
		Files.createDirectories(OUTPUTS);
		Files.write(OUTPUTS.resolve(commandLine), Arrays.asList(lines));
	}

	static void removeOutputs() throws IOException
	{
		if (Files.exists(OUTPUTS))
		{
			try (Stream<Path> saved = Files.list(OUTPUTS))
			{
				for (Path path : (Iterable<Path>) saved::iterator)
				{
					Files.delete(path);
				}
			}
		}
	}

	/**
	 * Hands in NAME=value pairs, a NAME given twice getting two values, and calls executeV2.
	 */
	static Message[] run(String... parameters)
	{
		NetLsofV2 collector = new NetLsofV2();
		for (String parameter : parameters)
		{
			String[] nameValue = parameter.split("=", 2);
			collector.getParameterValues(nameValue[0]).add(nameValue[1]);
		}
		return collector.executeV2();
	}

	/**
	 * The data rows of a table whose columns hold the given values, null meaning any value.
	 */
	static List<Object[]> rows(Message table, Object... values)
	{
		List<Object[]> found = new ArrayList<>();
		Vector data = table.getDataVector();
		for (int i = 1; i < data.size(); i++)
		{
			Object[] row = (Object[]) data.get(i);
			boolean matches = true;
			for (int col = 0; col < values.length; col++)
			{
				matches &= values[col] == null || values[col].equals(row[col]);
			}
			if (matches)
			{
				found.add(row);
			}
		}
		return found;
	}
}
