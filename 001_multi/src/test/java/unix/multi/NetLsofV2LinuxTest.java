package unix.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unix.multi.NetLsofV2Run.rows;
import static unix.multi.NetLsofV2Run.run;

import com.ibm.jac.Message;

import java.net.InetSocketAddress;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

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
		Files.deleteIfExists(socketPath.getParent());
	}

	private static List<Object[]> tcpListenerRows(Message[] messages)
	{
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
		assertTrue((String) tcp.get(0)[10], ((String) tcp.get(0)[10]).endsWith("/java"));

		assertEquals("UNX_SOCKETS_LSOF_V2", messages[1].getName());
		assertEquals(1, rows(messages[1], "STREAM", socketPath.toString(), "java").size());
	}

	@Test
	public void protocolAndStateLeaveOtherSocketsOutAndResolveFillsTheName()
	{
		assertEquals(0, tcpListenerRows(run("PROTOCOL=UDP")).size());
		assertEquals(0, tcpListenerRows(run("STATE=ESTABLISHED")).size());

		List<Object[]> resolved = tcpListenerRows(run("RESOLVE_ADDRESSES=1", "PROTOCOL=TCP", "STATE=LISTEN"));
		assertEquals(1, resolved.size());
		assertNotNull(resolved.get(0)[6]);
	}

	@Test
	public void eachParameterMistakeGivesOneErrorMessage()
	{
		assertError("HCVHC0030E", run("PROTOCOL=FOO"));
		assertError("HCVHC0010E", run("RESOLVE_ADDRESSES=0", "RESOLVE_ADDRESSES=1"));
		assertError("HCVHC0030E", run("STATE=COOKIE_WAIT", "PROTOCOL=TCP"));
		assertEquals(2, run("STATE=COOKIE_WAIT", "PROTOCOL=SCTP").length);
	}

	private static void assertError(String id, Message[] messages)
	{
		assertEquals(1, messages.length);
		assertEquals(id, messages[0].getName());
	}
}
