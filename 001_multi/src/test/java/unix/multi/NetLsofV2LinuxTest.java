/*
 * Runs NetLsofV2 on this machine's own commands. listen opens an IPv4 TCP listener on a free
 * loopback port and a Unix socket in a fresh temporary directory, both held by this JVM, so tests
 * can look for rows naming java. close releases both and deletes the socket file and then its
 * directory. Other tests use saved outputs, check parameter mistakes, or call the command runner
 * directly.
 */
package unix.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unix.multi.NetLsofV2Run.removeOutputs;
import static unix.multi.NetLsofV2Run.rows;
import static unix.multi.NetLsofV2Run.run;
import static unix.multi.NetLsofV2Run.saveOutput;

import com.ibm.jac.Message;

import java.net.InetSocketAddress;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unix.multi.netlsof.NetLsofUtils;

/**
 * NetLsofV2 on this Linux machine's own netstat, lsof and ps.
 */
public class NetLsofV2LinuxTest
{
	private static ServerSocketChannel tcpListener;
	private static ServerSocketChannel unixListener;
	private static Path socketPath;
	private static String port;

	@BeforeClass
	public static void listen() throws Exception
	{
		// An IPv4 socket: netstat shows Java's default dual-stack one as tcp6.
		tcpListener = ServerSocketChannel.open(StandardProtocolFamily.INET);
		tcpListener.bind(new InetSocketAddress("127.0.0.1", 0));
		// Port 0 let the system choose; the chosen port is kept as a string, the form in which
		// table cells are compared.
		port = String.valueOf(((InetSocketAddress) tcpListener.getLocalAddress()).getPort());
		socketPath = Files.createTempDirectory("netlsof").resolve("test.sock");
		unixListener = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
		unixListener.bind(UnixDomainSocketAddress.of(socketPath));
	}

	@AfterClass
	public static void close() throws Exception
	{
		tcpListener.close();
		unixListener.close();
		Files.deleteIfExists(socketPath);
		// The directory goes last because it must be empty to be deleted.
		Files.deleteIfExists(socketPath.getParent());
	}

	private static List<Object[]> tcpListenerRows(Message[] messages)
	{
		// Protocol, local IPv4 address, local port and state together single out the listener
		// opened in setup.
		return rows(messages[0], "TCP", "127.0.0.1", null, port, null, null, null, null, "LISTEN");
	}

	@Test
	public void reportsTheProcessOfEachListeningPortAndUnixSocket()
	{
		Message[] messages = run();

		assertEquals(2, messages.length);
		assertEquals("UNX_NETSTAT_LSOF_V2", messages[0].getName());
		List<Object[]> tcp = tcpListenerRows(messages);
		assertEquals(1, tcp.size());
		assertEquals("java", tcp.get(0)[9]);
		// Column 9 is the command and column 10 its program path, which is checked only for its
		// ending because the JDK's location varies.
		assertTrue((String) tcp.get(0)[10], ((String) tcp.get(0)[10]).endsWith("/java"));

		assertEquals("UNX_SOCKETS_LSOF_V2", messages[1].getName());
		assertEquals(1, rows(messages[1], "STREAM", socketPath.toString(), "java").size());
	}

	@Test
	public void protocolAndStateLeaveOtherSocketsOutAndResolveFillsTheName() throws Exception
	{
		// Each filter alone must drop the listener, which is TCP and listening, not established.
		assertEquals(0, tcpListenerRows(run("PROTOCOL=UDP")).size());
		assertEquals(0, tcpListenerRows(run("STATE=ESTABLISHED")).size());

		// A connection of its own, so that no row of it stands under the listener's key.
		try (ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.INET);
				SocketChannel client = SocketChannel.open(StandardProtocolFamily.INET))
		{
			server.bind(new InetSocketAddress("127.0.0.1", 0));
			client.connect(server.getLocalAddress());
			String serverPort = String.valueOf(((InetSocketAddress) server.getLocalAddress()).getPort());
			// Matching the foreign port to the server's port picks the client end; column 6 must
			// then be filled.
			List<Object[]> resolved = rows(run("RESOLVE_ADDRESSES=1", "PROTOCOL=TCP", "STATE=ESTABLISHED")[0],
					"TCP", "127.0.0.1", null, null, "127.0.0.1", null, null, serverPort, "ESTABLISHED");
			assertEquals(1, resolved.size());
			assertNotNull(resolved.get(0)[6]);
		}
	}

	@Test
	public void unixSocketTakesTheProgramPathOfItsLsofCommandPastASocketOfUnknownProtocol() throws Exception
	{
		String header = "Proto Recv-Q Send-Q Local Address           Foreign Address         State";
		saveOutput("netstat -anA inet", "Active Internet connections (servers and established)", header);
		saveOutput("netstat -anA inet6", "Active Internet connections (servers and established)", header);
		saveOutput("netstat -anA unix", "Active UNIX domain sockets (servers and established)",
				"Proto RefCnt Flags       Type       State         I-Node   Path",
				"unix  2      [ ACC ]     STREAM     LISTENING     22487    /tmp/saved.sock");
		String pid = String.valueOf(ProcessHandle.current().pid());
		// The unknown-protocol socket line comes first. The unix line carries this JVM's pid and
		// the same inode, 22487, and path as the netstat line, so its program path ends in /java.
		saveOutput("lsof -Pn +c15", "COMMAND  PID USER   FD   TYPE             DEVICE SIZE/OFF  NODE NAME",
				"java    " + pid + " root    3u   sock                0,9      0t0 23678 protocol: TCP",
				"java    " + pid + " root    4u   unix 0x00000000cdbcdce1      0t0 22487 /tmp/saved.sock type=STREAM (LISTEN)");
		try
		{
			Message[] messages = run();

			assertEquals(2, messages.length);
			List<Object[]> unix = rows(messages[1], "STREAM", "/tmp/saved.sock", "java");
			assertEquals(1, unix.size());
			assertTrue((String) unix.get(0)[3], ((String) unix.get(0)[3]).endsWith("/java"));
		}
		finally
		{
			// The outputs are removed even on failure, so no other test sees them.
			removeOutputs();
		}
	}

	@Test(timeout = 10000)
	public void commandThatFillsTheErrorPipeEndsWithItsOutputAndErrorLines() throws Exception
	{
		List output = new ArrayList();
		List errors = new ArrayList();

		// The shell writes 30000 lines to standard error, well past a typical pipe buffer, before
		// its one output line; the timeout turns a stall into a failure.
		int exitCode = NetLsofUtils.getOutputFromCommand(new String[] {"/bin/sh", "-c", "seq 30000 >&2; echo done; exit 3"},
				null, output, errors, new NetLsofV2());

		// The exit status is returned, and output and error lines stay in separate lists.
		assertEquals(3, exitCode);
		assertEquals(Arrays.asList("done"), output);
		assertEquals(30000, errors.size());
	}

	@Test
	public void eachParameterMistakeGivesOneErrorMessage()
	{
		assertError("HCVHC0030E", run("PROTOCOL=FOO"));
		assertError("HCVHC0010E", run("RESOLVE_ADDRESSES=0", "RESOLVE_ADDRESSES=1"));
		assertError("HCVHC0030E", run("STATE=COOKIE_WAIT", "PROTOCOL=TCP"));
		// COOKIE_WAIT is refused with PROTOCOL=TCP but accepted with SCTP, which returns the usual
		// two tables.
		assertEquals(2, run("STATE=COOKIE_WAIT", "PROTOCOL=SCTP").length);
	}

	private static void assertError(String id, Message[] messages)
	{
		// An error run returns one Message, named by its message id.
		assertEquals(1, messages.length);
		assertEquals(id, messages[0].getName());
	}
}
