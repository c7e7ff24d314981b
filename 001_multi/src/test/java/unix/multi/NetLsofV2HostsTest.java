/*
 * Runs NetLsofV2 with os.name set to AIX and then SunOS on command outputs saved through
 * NetLsofV2Run.saveOutput, and checks its IP socket table, messages[0], and its Unix socket table,
 * messages[1]. The AIX test pairs netstat with lsof, and the Solaris test pairs netstat with ps
 * and one pfiles output per pid. After each test, restore puts back os.name and removes the saved
 * outputs. The last test calls the Solaris rpcinfo merge directly.
 */
package unix.multi;

import static org.junit.Assert.assertEquals;
import static unix.multi.NetLsofV2Run.removeOutputs;
import static unix.multi.NetLsofV2Run.rows;
import static unix.multi.NetLsofV2Run.run;
import static unix.multi.NetLsofV2Run.saveOutput;

import com.ibm.jac.Message;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unix.multi.netlsof.SolarisController;

/**
 * NetLsofV2 as on AIX and on Solaris, on outputs saved in each host's format and given by the
 * stand-in host commands.
 */
public class NetLsofV2HostsTest
{
	/**
	 * Read when the test instance is built, before any test changes it, so that restore can put it
	 * back.
	 */
	private final String osName = System.getProperty("os.name");

	/**
	 * The JDK picks its way of starting processes from os.name when it starts the first one, and
	 * has none for SunOS, so one starts before os.name changes.
	 */
	@BeforeClass
	public static void startAProcess() throws Exception
	{
		Runtime.getRuntime().exec(new String[] {"/bin/sh", "-c", ":"}).waitFor();
	}

	@After
	public void restore() throws Exception
	{
		// Removing the saved outputs keeps one test's host format from reaching the next test.
		System.setProperty("os.name", osName);
		removeOutputs();
	}

	@Test
	public void aixRowsComeFromNetstatAndLsof() throws Exception
	{
		// AIX netstat joins address and port with a dot, as in *.22, while lsof writes *:22; the
		// asserted rows pair the two and take the command from lsof.
		saveOutput("netstat -anf inet",
				"Active Internet connections (including servers)",
				"Proto Recv-Q Send-Q  Local Address          Foreign Address        (state)",
				"tcp4       0      0  *.22                   *.*                    LISTEN",
				"tcp4       0      0  127.0.0.1.22           127.0.0.1.40000        ESTABLISHED");
		saveOutput("netstat -anf inet6",
				"Active Internet connections (including servers)",
				"Proto Recv-Q Send-Q  Local Address          Foreign Address        (state)",
				"tcp        0      0  *.8080                 *.*                    LISTEN");
		saveOutput("netstat -anf unix",
				"Active UNIX domain sockets",
				"SADR/PCB         Type   Recv-Q Send-Q Inode            Conn             Refs             Nextref          Addr",
				"f1000e0000a8e5c8 stream      0      0 f1000b02a0a2c820                0                0                0 /tmp/.aix.sock");
		saveOutput("lsof -Pn +c15",
				"COMMAND    PID USER   FD   TYPE             DEVICE SIZE/OFF NODE NAME",
				"sshd      4000 root    3u  IPv4 0xf1000e0000b1e3b0      0t0  TCP *:22 (LISTEN)",
				"sshd      4100 root    4u  IPv4 0xf1000e0000b1e3c0      0t0  TCP 127.0.0.1:22->127.0.0.1:40000 (ESTABLISHED)",
				"httpd     4200 root    5u  IPv6 0xf1000e0000b1e3d0      0t0  TCP *:8080 (LISTEN)",
				"srcmstr   4300 root    6u  unix 0xf1000e0000a8e5c8      0t0       /tmp/.aix.sock");
		System.setProperty("os.name", "AIX");

		Message[] messages = run();

		assertEquals(2, messages.length);
		// Row 0 of the data vector is the header, hence the minus one: two tcp4 lines and one
		// inet6 line make three.
		assertEquals(3, messages[0].getDataVector().size() - 1);
		// Columns run protocol, local IPv4, local IPv6, local port, foreign IPv4, foreign IPv6, a
		// column left unmatched here, foreign port, state and command; null matches any value.
		assertEquals(1, rows(messages[0], "TCP", "*", null, "22", "*", null, null, "*", "LISTEN", "sshd").size());
		assertEquals(1, rows(messages[0], "TCP", "127.0.0.1", null, "22", "127.0.0.1", null, null, "40000", "ESTABLISHED", "sshd").size());
		// The line from the inet6 listing puts its addresses in the IPv6 columns, 2 and 5.
		assertEquals(1, rows(messages[0], "TCP", null, "*", "8080", null, "*", null, "*", "LISTEN", "httpd").size());
		// Unix rows hold type, path and command; the lsof line for srcmstr shares the path and the
		// address in the netstat SADR/PCB field.
		assertEquals(1, rows(messages[1], "stream", "/tmp/.aix.sock", "srcmstr").size());
	}

	private static void saveSolarisOutputs() throws Exception
	{
		// Solaris netstat splits its listing into UDP and TCP sections, each with its own header,
		// and the UDP line has no remote address.
		saveOutput("netstat -anf inet",
				"",
				"UDP: IPv4",
				"   Local Address        Remote Address      State",
				"-------------------- -------------------- ----------",
				"127.0.0.1.514                              Idle",
				"",
				"TCP: IPv4",
				"   Local Address        Remote Address    Swind Send-Q Rwind Recv-Q    State",
				"-------------------- -------------------- ----- ------ ----- ------ -----------",
				"127.0.0.1.22               *.*                0      0 128000      0 LISTEN",
				"127.0.0.1.40000      127.0.0.1.22         128000      0 128000      0 ESTABLISHED");
		saveOutput("netstat -anf inet6",
				"",
				"TCP: IPv6",
				"   Local Address                     Remote Address                 Swind Send-Q Rwind Recv-Q   State      If",
				"--------------------------------- --------------------------------- ----- ------ ----- ------ ----------- -----",
				"::1.8080                                *.*                             0      0 128000      0 LISTEN");
		saveOutput("netstat -anf unix",
				"Active UNIX domain sockets",
				"Address  Type          Vnode     Conn  Local Addr      Remote Addr",
				"30001d5d9a8 stream-ord 300026bd0c0 00000000 /tmp/.sol.sock");
		saveOutput("ps -eo pid,comm,uid",
				"  PID COMMAND          UID",
				"  100 /usr/bin/bash      0",
				"  200 /usr/bin/cat    1000");
		// Each pid that ps lists gets its own pfiles output; pid 100 holds the IPv4 listener on 22
		// and the IPv6 one on 8080.
		saveOutput("pfiles 100",
				"100:\t/usr/bin/bash",
				"  Current rlimit: 256 file descriptors",
				"   3: S_IFSOCK mode:0666 dev:332,0 ino:23456 uid:0 gid:0 size:0",
				"      O_RDWR",
				"        SOCK_STREAM",
				"        SO_REUSEADDR,SO_SNDBUF(49152),SO_RCVBUF(128000)",
				"        sockname: AF_INET 127.0.0.1  port: 22",
				"   4: S_IFSOCK mode:0666 dev:332,0 ino:23457 uid:0 gid:0 size:0",
				"        SOCK_STREAM",
				"        sockname: AF_INET6 ::1  port: 8080");
		saveOutput("pfiles 200",
				"200:\t/usr/bin/cat",
				"   3: S_IFSOCK mode:0666 dev:332,0 ino:23458 uid:0 gid:0 size:0",
				"        SOCK_STREAM",
				"        sockname: AF_INET 127.0.0.1  port: 40000",
				"        peername: AF_INET 127.0.0.1  port: 22",
				"   4: S_IFSOCK mode:0666 dev:332,0 ino:23459 uid:0 gid:0 size:0",
				"        SOCK_DGRAM",
				"        sockname: AF_INET 127.0.0.1  port: 514",
				"   5: S_IFSOCK mode:0666 dev:332,0 ino:23460 uid:0 gid:0 size:0",
				"        SOCK_STREAM",
				"        sockname: AF_UNIX /tmp/.sol.sock");
	}

	@Test
	public void solarisRowsComeFromNetstatPsAndPfiles() throws Exception
	{
		saveSolarisOutputs();
		System.setProperty("os.name", "SunOS");

		Message[] messages = run();

		assertEquals(2, messages.length);
		assertEquals(4, messages[0].getDataVector().size() - 1);
		// Idle comes back as IDLE; column 9 is the last part of the program path, and columns 10
		// and 11 are the path and uid from ps.
		assertEquals(1, rows(messages[0], "UDP", "127.0.0.1", null, "514", null, null, null, null, "IDLE",
				"cat", "/usr/bin/cat", "1000").size());
		assertEquals(1, rows(messages[0], "TCP", "127.0.0.1", null, "22", "*", null, null, "*", "LISTEN",
				"bash", "/usr/bin/bash", "0").size());
		// Local port 40000 is the sockname of pid 200's socket and port 22 is its peername, so the
		// row names cat, not bash, which owns the listener on 22.
		assertEquals(1, rows(messages[0], "TCP", "127.0.0.1", null, "40000", "127.0.0.1", null, null, "22", "ESTABLISHED",
				"cat", "/usr/bin/cat", "1000").size());
		assertEquals(1, rows(messages[0], "TCP", null, "::1", "8080", null, "*", null, "*", "LISTEN",
				"bash", "/usr/bin/bash", "0").size());
		// The type keeps Solaris' stream-ord spelling, and the path matches pid 200's AF_UNIX
		// sockname.
		assertEquals(1, rows(messages[1], "stream-ord", "/tmp/.sol.sock", "cat", "/usr/bin/cat").size());

		// STATE=LISTEN keeps the listener and drops every ESTABLISHED row.
		Message listeners = run("STATE=LISTEN")[0];
		assertEquals(1, rows(listeners, "TCP", "127.0.0.1", null, "22").size());
		assertEquals(0, rows(listeners, null, null, null, null, null, null, null, null, "ESTABLISHED").size());
	}

	@Test
	public void rpcinfoEntryIsCopiedForItsPortAndProtocolOnly() throws Exception
	{
		Map rpcinfo = new HashMap();
		rpcinfo.put("TCP 111", "rpcbind");
		Map udpOnly = new HashMap();
		udpOnly.put("111 UDP * null null ||1", new String[6]);
		Map copied = new HashMap();

		// rpcinfo maps protocol and port to a service name; with only a UDP entry on port 111, TCP
		// 111 is not copied.
		new SolarisController().corelateNetstatRPCInfo(udpOnly, new HashMap(), rpcinfo, copied);
		assertEquals(0, copied.size());

		Map tcp = new HashMap();
		tcp.put("111 TCP 127.0.0.1 * * ||2", new String[6]);
		// Once a TCP entry on 111 exists, the name is copied under its rpcinfo key.
		new SolarisController().corelateNetstatRPCInfo(udpOnly, tcp, rpcinfo, copied);
		assertEquals("rpcbind", copied.get("TCP 111"));
	}
}
