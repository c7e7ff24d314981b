package unix.multi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Writes files at the fixed paths the collector reads, and puts back what was there.
 */
class SystemFiles
{
	/** The paths touched; an original waits beside its path under the suffix .saved. */
	private final Set<Path> touched = new LinkedHashSet<>();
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
		if (touched.add(path) && Files.exists(path))
		{
			Files.move(path, saved(path));
		}
		return path;
	}

	private static Path saved(Path path)
	{
		return Paths.get(path + ".saved");
	}

	void restore() throws Exception
	{
		for (Path path : touched)
		{
			Files.deleteIfExists(path);
			if (Files.exists(saved(path)))
			{
				Files.move(saved(path), path);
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
