/*
 * Runs the Dovado client against one RouterStandIn that lives on a free loopback port for the
 * whole class, so all tests share its list of received SMS. Most clients come from dovado(), which
 * sets only host and port. answering() instead gives a client a fixed input stream and the
 * CONNECTED state, which tests parsing without a socket.
 */
package at.wellaza.util.dovado;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import at.wellaza.util.dovado.stub.RouterStandIn;

/**
 * Runs the client against the router stand-in on a free loopback port.
 */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class DovadoTest
{
	private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

	private static RouterStandIn router;

	@BeforeAll
	static void startRouter() throws IOException
	{
		// Port 0 lets the system pick a free port, which is read back later through getPort.
		router = new RouterStandIn(0, "admin", "admin");
	}

	@AfterAll
	static void stopRouter() throws IOException
	{
		router.close();
	}

	/**
	 * Builds a fresh client with no credentials set, relying on the builder's defaults.
	 */
	private static Dovado dovado()
	{
		return new DovadoBuilder(HOST, router.getPort()).build();
	}

	@Test
	void connectsAndDisconnects() throws DovadoException
	{
		Dovado dovado = new DovadoBuilder().setHost(HOST).setPort(router.getPort()).setUsername("admin").setPassword(null).build();

		assertTrue(dovado.connect());
		assertTrue(dovado.isConnected());
		assertTrue(dovado.disconnect());
		assertFalse(dovado.isConnected());
		// Disconnecting a client that is already disconnected is expected to report false.
		assertFalse(dovado.disconnect());
	}

	@Test
	void runsARawCommandConnectingFirst() throws DovadoException
	{
		Dovado dovado = dovado();

		assertEquals("ERROR: unknown command uptime", dovado.command("uptime"));
		assertTrue(dovado.isConnected());
		assertTrue(dovado.command("info").endsWith("\nEXTERNAL_IP=" + HOST));
		dovado.disconnect();
	}

	@Test
	void readsTheInfoFacts() throws DovadoException
	{
		Dovado dovado = dovado();

		assertEquals(RouterStandIn.PRODUCT_NAME, dovado.getName());
		assertEquals(RouterStandIn.FIRMWARE_REVISION, dovado.getVersion());
		// Expects DATE and TIME joined by one space, e.g. 2026-12-17 12:30:00.
		assertTrue(dovado.getTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"), dovado.getTime());
		assertEquals(HOST, dovado.getExternalIP());
		dovado.disconnect();
	}

	@Test
	void sendsAnSms() throws DovadoException
	{
		Dovado dovado = dovado();

		assertTrue(dovado.sendSMS("+0043664123456", "Hello\nworld\n."));
		// The shared list also holds messages from other tests, so only its last entry is checked.
		// The "+00" prefix is expected to be gone from the number, and the text's own final "."
		// line is expected to end the message.
		assertArrayEquals(new String[]{"43664123456", "Hello\nworld"}, router.messages.get(router.messages.size() - 1));
		// A doubled "." line would be read as the next command's answer.
		assertEquals("ERROR: unknown command uptime", dovado.command("uptime"));
		// A line holding a single "." inside the text must not end the message early.
		assertTrue(dovado.sendSMS("43664123456", ".\nuptime"));
		assertArrayEquals(new String[]{"43664123456", "..\nuptime"}, router.messages.get(router.messages.size() - 1));
		dovado.disconnect();
	}

	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void failsOnEmptyHostMissingArgumentsNoListenerAndSilentHost() throws Exception
	{
		// With no host set, connect throws instead of returning false as it does for a refused
		// port.
		assertThrows(DovadoException.class, () -> new DovadoBuilder().build().connect());

		assertFalse(dovado().sendSMS(null, "text"));
		assertFalse(dovado().sendSMS("43664123456", null));

		// Binding and then closing a socket yields a loopback port that most likely has no
		// listener.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			closedPort = socket.getLocalPort();
		}
		Dovado nobody = new DovadoBuilder(HOST, closedPort).build();
		assertFalse(nobody.connect());
		// command throws when it cannot connect, while connect itself only reports false.
		assertThrows(DovadoException.class, () -> nobody.command("info"));

		// Listening, but never greeting: the read times out.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			Dovado dovado = new DovadoBuilder(HOST, silent.getLocalPort()).build();
			assertFalse(dovado.connect());
			assertFalse(dovado.isConnected());
		}
	}

	@Test
	void failsWhenTheAnswerEndsEarly()
	{
		Dovado dovado = answering("PRODUCT_NAME=cut off");
		// The answer stops before the end marker, so reading must fail rather than return partial
		// data.
		assertThrows(DovadoException.class, dovado::getName);

		Dovado sms = answering("Enter the text line\n");
		assertThrows(DovadoException.class, () -> sms.sendSMS("43664123456", "Hello"));
	}

	@Test
	void readsInfoLinesWithColons() throws DovadoException
	{
		// TIME's value holds colons too, so only the first colon in a line may split key from
		// value.
		Dovado dovado = answering("DATE: 2026-12-17\nTIME: 12:30:00" + Constants.DOVADO_RESPONSE_END);

		assertEquals("2026-12-17 12:30:00", dovado.getTime());
	}

	/**
	 * A client without a host that counts as connected and reads the given answer from its stream.
	 */
	private static Dovado answering(String answer)
	{
		Dovado dovado = new DovadoBuilder().build();
		dovado.dovadoIn = new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8));
		dovado.dovadoOut = new PrintStream(new ByteArrayOutputStream());
		// Forced so that calls read the stream instead of connecting, which with no host set
		// throws.
		dovado.state = State.CONNECTED;
		return dovado;
	}
}
