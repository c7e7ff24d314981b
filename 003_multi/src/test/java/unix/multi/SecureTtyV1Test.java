/*
 * Writes /etc/securetty, runs SecureTtyV1 and checks its single table. Before each test the file's
 * bytes are saved; afterwards they are written back, or the file is deleted if there was none.
 */
package unix.multi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.jac.Message;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SecureTtyV1Test
{
	private static final Path SECURETTY = Paths.get("/etc/securetty");

	private byte[] saved;

	@Before
	public void save() throws Exception
	{
		// Null marks a file that was absent, so restore deletes the file instead of writing it.
		saved = Files.exists(SECURETTY) ? Files.readAllBytes(SECURETTY) : null;
	}

	@After
	public void restore() throws Exception
	{
		if (saved == null)
		{
			Files.deleteIfExists(SECURETTY);
		}
		else
		{
			Files.write(SECURETTY, saved);
		}
	}

	@Test
	public void listsEachTerminalInFileOrder() throws Exception
	{
		// The comment line and the blank line are dropped and the padded console entry is trimmed,
		// leaving two rows after the header.
		Files.write(SECURETTY, "tty1\n# a comment\n\n  console  \n".getBytes());

		Message[] messages = new SecureTtyV1().executeV2();

		assertEquals(1, messages.length);
		assertEquals("UNIX_SECURETTY_V1", messages[0].getName());
		Vector rows = messages[0].getDataVector();
		assertEquals(3, rows.size());
		assertArrayEquals(new Object[] {"TTY_NAME"}, (Object[]) rows.get(0));
		assertArrayEquals(new Object[] {"tty1"}, (Object[]) rows.get(1));
		assertArrayEquals(new Object[] {"console"}, (Object[]) rows.get(2));
	}

	@Test
	public void missingFileGivesHeaderRowAlone() throws Exception
	{
		// With no file, the table still comes back, holding only its TTY_NAME header.
		Files.deleteIfExists(SECURETTY);

		Message[] messages = new SecureTtyV1().executeV2();

		assertEquals(1, messages.length);
		assertEquals(1, messages[0].getDataVector().size());
	}
}
