package unix.multi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes files at the fixed paths the collector reads, and puts back what was there.
 */
class SystemFiles
{
	private final Map<Path, byte[]> saved = new LinkedHashMap<>();
	private final List<Path> createdDirectories = new ArrayList<>();

	void write(String file, byte[] content) throws Exception
	{
		Path path = save(file);
		for (Path dir = path.getParent(); !Files.exists(dir); dir = dir.getParent())
		{
			createdDirectories.add(dir);
		}
		Files.createDirectories(path.getParent());
		Files.write(path, content);
	}

	void delete(String file) throws Exception
	{
		Files.deleteIfExists(save(file));
	}

	private Path save(String file) throws Exception
	{
		Path path = Paths.get(file);
		if (!saved.containsKey(path))
		{
			saved.put(path, Files.exists(path) ? Files.readAllBytes(path) : null);
		}
		return path;
	}

	void restore() throws Exception
	{
		for (Map.Entry<Path, byte[]> entry : saved.entrySet())
		{
			Files.deleteIfExists(entry.getKey());
			if (entry.getValue() != null)
			{
				Files.write(entry.getKey(), entry.getValue());
			}
		}
		// Deepest first, so each is empty when it goes.
		createdDirectories.sort(Comparator.comparing(Path::getNameCount).reversed());
		for (Path dir : createdDirectories)
		{
			Files.deleteIfExists(dir);
		}
	}
}
