/*
 * Runs FailedLoginV1 after writing a failed-login or su log at the path each platform reads, with
 * os.name set to Linux, AIX, SunOS or HP-UX, and checks its six tables. Login failures fill
 * messages[0] to [2] as total, per-user and detail rows, and su failures fill [3] to [5]. Binary
 * records are laid out field by field in a ByteBuffer. SystemFiles moves real files aside, and
 * restore puts them and the system properties back after each test.
 */
package unix.multi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.jac.Message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * FailedLoginV1 on each platform's files, written at the paths the collector reads.
 */
public class FailedLoginV1Test
{
	private final SystemFiles files = new SystemFiles();
	/**
	 * Each test instance takes its own copy, so os.name, os.arch and os.version set by a test are
	 * all undone.
	 */
	private final Properties properties = (Properties) System.getProperties().clone();

	@After
	public void restore() throws Exception
	{
		files.restore();
		System.setProperties(properties);
	}

	private static Message[] run(String os, String... parameters)
	{
		System.setProperty("os.name", os);
		FailedLoginV1 collector = new FailedLoginV1();
		for (String parameter : parameters)
		{
			String[] nameValue = parameter.split("=", 2);
			// A NAME given twice gets two values, which the mistake test relies on.
			collector.getParameterValues(nameValue[0]).add(nameValue[1]);
		}
		return collector.executeV2();
	}

	private static List rows(Message message)
	{
		// Skips the header row; the result is a view of the data vector.
		return message.getDataVector().subList(1, message.getDataVector().size());
	}

	private static long millis(String minute) throws Exception
	{
		return new SimpleDateFormat("yyyyMMdd.HHmm").parse(minute).getTime();
	}

	private static Timestamp at(String minute) throws Exception
	{
		return new Timestamp(millis(minute));
	}

	private static void put(ByteBuffer record, int offset, String text)
	{
		record.position(offset);
		record.put(text.getBytes());
	}

	/** A 384-byte Linux btmp record. */
	private static byte[] linuxRecord(String line, String user, String minute, ByteOrder order, String ip) throws Exception
	{
		ByteBuffer record = ByteBuffer.allocate(FailedLoginV1.LINUX_UTMP_SIZE);
		put(record, 8, line);
		put(record, 44, user);
		put(record, 76, "localhost");
		// Only this int, the time in whole seconds, takes the chosen byte order; the text fields
		// are plain bytes.
		record.order(order).putInt(340, (int) (millis(minute) / 1000));
		String[] octets = ip.split("\\.");
		for (int i = 0; i < 4; i++)
		{
			record.put(348 + i, (byte) Integer.parseInt(octets[i]));
		}
		return record.array();
	}

	private static byte[] join(byte[]... records)
	{
		// Every record is taken to be as long as the first.
		ByteBuffer all = ByteBuffer.allocate(records.length * records[0].length);
		for (byte[] record : records)
		{
			all.put(record);
		}
		return all.array();
	}

	@Test
	public void linuxFailedLoginsGiveTotalUserAndDetailRows() throws Exception
	{
		ByteOrder order = ByteOrder.nativeOrder();
		files.write("/var/log/btmp", join(
				linuxRecord("pts/1", "root", "20251201.1000", order, "127.0.0.9"),
				linuxRecord("pts/1", "root", "20251201.1200", order, "127.0.0.1"),
				linuxRecord("pts/2", "root", "20251201.1205", order, "127.0.0.1"),
				linuxRecord("pts/2", "root", "20251201.1210", order, "127.0.0.1"),
				linuxRecord("pts/3", "nosuchuser", "20251201.1220", order, "127.0.0.2")));
		// Worked numbers: SCAN_TIME=60 back from 12:30 leaves the 10:00 record out, so four
		// failures count. All four fall within FLOAT_TIME=30 of 12:00, meeting TOTAL_THRESHOLD=4,
		// and root has three, meeting USER_THRESHOLD=3; each window row ends 30 minutes after its
		// first failure.
		String[] parameters = {"END_TIME=20251201.1230", "SCAN_TIME=60", "TOTAL_THRESHOLD=4", "USER_THRESHOLD=3",
				"FLOAT_TIME=30", "DETAILS_ENABLED=1"};

		Message[] messages = run("Linux", parameters);

		assertEquals(6, messages.length);
		assertEquals("UNIX_FAILED_LOGIN_TOTAL_VIO_V1", messages[0].getName());
		List total = rows(messages[0]);
		assertEquals(1, total.size());
		assertArrayEquals(new Object[] {4, at("20251201.1200"), at("20251201.1230")}, (Object[]) total.get(0));
		List user = rows(messages[1]);
		assertEquals(1, user.size());
		assertArrayEquals(new Object[] {"root", 3, at("20251201.1200"), at("20251201.1230")}, (Object[]) user.get(0));
		List details = rows(messages[2]);
		assertEquals(4, details.size());
		assertArrayEquals(new Object[] {"root", at("20251201.1200"), "localhost", "pts/1"}, (Object[]) details.get(0));
		// The user nosuchuser comes back as UNKNOWN.
		assertArrayEquals(new Object[] {"UNKNOWN", at("20251201.1220"), "localhost", "pts/3"}, (Object[]) details.get(3));

		// With RESOLVE_ADDRESSES=0, the detail's third column holds the record's address bytes,
		// dotted, instead of its host field.
		List addressed = rows(run("Linux", "END_TIME=20251201.1230", "SCAN_TIME=60", "DETAILS_ENABLED=1", "RESOLVE_ADDRESSES=0")[2]);
		assertEquals("127.0.0.2", ((Object[]) addressed.get(3))[2]);
	}

	@Test
	public void linuxRecordTimeIsReadInTheByteOrderOfTheArch() throws Exception
	{
		String[] parameters = {"END_TIME=20251201.1230", "SCAN_TIME=60", "DETAILS_ENABLED=1"};
		// aarch64 and i386 read the time little-endian and ppc64 big-endian, so the record written
		// for each arch yields its detail row.
		System.setProperty("os.arch", "aarch64");
		files.write("/var/log/btmp", linuxRecord("pts/1", "root", "20251201.1200", ByteOrder.LITTLE_ENDIAN, "127.0.0.1"));
		assertEquals(1, rows(run("Linux", parameters)[2]).size());

		System.setProperty("os.arch", "i386");
		assertEquals(1, rows(run("Linux", parameters)[2]).size());

		System.setProperty("os.arch", "ppc64");
		files.write("/var/log/btmp", linuxRecord("pts/1", "root", "20251201.1200", ByteOrder.BIG_ENDIAN, "127.0.0.1"));
		assertEquals(1, rows(run("Linux", parameters)[2]).size());
	}

	@Test
	public void aixFailedLoginRecordsReachTheTables() throws Exception
	{
		ByteBuffer record = ByteBuffer.allocate(FailedLoginV1.AIX_UTMP_SIZE);
		put(record, 0, "alice");
		put(record, 270, "pts/4");
		// AIX times use the buffer's default big-endian order, at offset 348.
		record.putInt(348, (int) (millis("20251201.1200") / 1000));
		put(record, 356, "localhost");
		files.write("/etc/security/failedlogin", record.array());
		System.setProperty("os.version", "7.2");

		List details = rows(run("AIX", "END_TIME=20251201.1230", "SCAN_TIME=60", "DETAILS_ENABLED=1")[2]);

		assertEquals(1, details.size());
		assertArrayEquals(new Object[] {"alice", at("20251201.1200"), "localhost", "pts/4"}, (Object[]) details.get(0));
	}

	@Test
	public void solarisLoginlogLinesReachTheTables() throws Exception
	{
		// Solaris loginlog lines are user, terminal and date split by colons; with no host field,
		// the detail's third column is null.
		files.write("/var/adm/loginlog", "root:/dev/pts/2:Mon Dec 01 12:00:00 2025\nnosuchuser:/dev/pts/3:Mon Dec 01 12:10:00 2025\n".getBytes());

		Message[] messages = run("SunOS", "END_TIME=20251201.1230", "SCAN_TIME=60", "DETAILS_ENABLED=1", "TOTAL_THRESHOLD=2", "FLOAT_TIME=30");

		// Two failures ten minutes apart meet TOTAL_THRESHOLD=2 within FLOAT_TIME=30, giving one
		// row from 12:00 to 12:30.
		assertArrayEquals(new Object[] {2, at("20251201.1200"), at("20251201.1230")}, (Object[]) rows(messages[0]).get(0));
		List details = rows(messages[2]);
		assertArrayEquals(new Object[] {"root", at("20251201.1200"), null, "/dev/pts/2"}, (Object[]) details.get(0));
		assertEquals("UNKNOWN", ((Object[]) details.get(1))[0]);
	}

	@Test
	public void hpuxBtmpRecordsReachTheTables() throws Exception
	{
		ByteBuffer record = ByteBuffer.allocate(FailedLoginV1.HPUX_UTMP_SIZE);
		put(record, 0, "root");
		put(record, 12, "pts/5");
		record.putInt(36, (int) (millis("20251201.1200") / 1000));
		put(record, 40, "localhost");
		// Bytes 56 to 59 hold the address, and the middle two stay zero.
		record.put(56, (byte) 127).put(59, (byte) 3);
		files.write("/var/adm/btmp", record.array());

		List details = rows(run("HP-UX", "END_TIME=20251201.1230", "SCAN_TIME=60", "DETAILS_ENABLED=1", "RESOLVE_ADDRESSES=0")[2]);

		assertArrayEquals(new Object[] {"root", at("20251201.1200"), "127.0.0.3", "pts/5"}, (Object[]) details.get(0));
	}

	/**
	 * Each line gives month/day with no year, the time, - for a failure or + for a success, the
	 * terminal, and from-user-to-user.
	 */
	private static final String SULOG = "SU 12/30 10:00 - pts/1 alice-root\n"
			+ "SU 12/30 10:05 + pts/1 alice-root\n"
			+ "SU 12/30 10:10 - pts/1 alice-root\n"
			+ "SU 01/02 09:00 - pts/2 bob-root\n";

	private static final String[] SU_PARAMETERS = {"FAILURE_TYPES=1", "SCAN_TIME=1000000", "TOTAL_THRESHOLD=1",
			"USER_THRESHOLD=2", "FLOAT_TIME=60", "DETAILS_ENABLED=1"};

	/**
	 * The year counts back from the current one; GregorianCalendar months start at zero, so
	 * callers pass Calendar constants.
	 */
	private static Timestamp suTime(int yearsBack, int month, int day, int hour, int minute)
	{
		int year = Calendar.getInstance().get(Calendar.YEAR) - yearsBack;
		return new Timestamp(new GregorianCalendar(year, month, day, hour, minute).getTimeInMillis());
	}

	@Test
	public void linuxFailedSuCountsFailuresOnlyAndDatesDecemberTheYearBefore() throws Exception
	{
		files.write("/var/log/sulog", SULOG.getBytes());

		Message[] messages = run("Linux", SU_PARAMETERS);

		assertEquals(6, messages.length);
		// FAILURE_TYPES=1 leaves the login total empty and fills su tables 3 to 5.
		assertEquals(0, rows(messages[0]).size());
		List total = rows(messages[3]);
		assertEquals(2, total.size());
		// Alice's failures at 10:00 and 10:10 fall in one FLOAT_TIME=60 window ending at 11:00,
		// and the 10:05 success is not counted. Bob's single failure makes the second row.
		assertArrayEquals(new Object[] {2, suTime(1, Calendar.DECEMBER, 30, 10, 0), suTime(1, Calendar.DECEMBER, 30, 11, 0)}, (Object[]) total.get(0));
		assertEquals(1, ((Object[]) total.get(1))[0]);
		List user = rows(messages[4]);
		assertEquals(1, user.size());
		assertEquals("alice", ((Object[]) user.get(0))[0]);
		assertEquals(2, ((Object[]) user.get(0))[1]);
		List details = rows(messages[5]);
		assertEquals(3, details.size());
		// Detail columns are the target user, the time and the user who ran su.
		assertArrayEquals(new Object[] {"root", suTime(1, Calendar.DECEMBER, 30, 10, 0), "alice"}, (Object[]) details.get(0));
		assertArrayEquals(new Object[] {"root", suTime(0, Calendar.JANUARY, 2, 9, 0), "bob"}, (Object[]) details.get(2));
	}

	@Test
	public void aixAndSolarisReadTheirOwnSulog() throws Exception
	{
		// AIX reads /var/adm/sulog. Solaris finds that file emptied, yet still gets three rows
		// from the file named by SULOG= in /etc/default/su.
		files.write("/var/adm/sulog", SULOG.getBytes());
		assertEquals(3, rows(run("AIX", SU_PARAMETERS)[5]).size());

		files.write("/var/adm/sulog", new byte[0]);
		files.write("/etc/default/su", "# su settings\nSULOG=/var/adm/sulog.test\n".getBytes());
		files.write("/var/adm/sulog.test", SULOG.getBytes());
		assertEquals(3, rows(run("SunOS", SU_PARAMETERS)[5]).size());
	}

	@Test
	public void parameterMistakesAndAMissingLogGiveOneErrorMessage() throws Exception
	{
		// SCAN_TIME=0 and a second FAILURE_TYPES value are each refused with their own id.
		assertError("HCVHC0030E", run("Linux", "SCAN_TIME=0"));
		assertError("HCVHC0010E", run("Linux", "FAILURE_TYPES=0", "FAILURE_TYPES=1"));
		files.delete("/var/log/btmp");
		// With btmp gone, the run gives one error message instead of empty tables.
		assertError("HCVHC0002E", run("Linux"));
	}

	private static void assertError(String id, Message[] messages)
	{
		assertEquals(1, messages.length);
		assertEquals(id, messages[0].getName());
	}
}
