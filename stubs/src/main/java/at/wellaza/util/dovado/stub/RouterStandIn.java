/*
 * Stand-in for the mobile-broadband router device that Dovado talks to over telnet; not the
 * router's software. It speaks the dialogue that Dovado reads, on loopback, one thread a connection.
 */
package at.wellaza.util.dovado.stub;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RouterStandIn implements Closeable
{
	public static final String PRODUCT_NAME = "Router stand-in";
	public static final String FIRMWARE_REVISION = "1.0-stand-in";

	/** Ends every answer to a command after the login: newline, ETB, newline and the prompt. */
	private static final String RESPONSE_END = "\n\u0017\n>>";

	/** Each SMS received, as {number, text}. */
	public final List<String[]> messages = new CopyOnWriteArrayList<>();

	private final ServerSocket server;
	private final String user;
	private final String pass;

	/**
	 * Listens on the loopback address at port (0 takes a free one) and serves until closed.
	 */
	public RouterStandIn(int port, String user, String pass) throws IOException
	{
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.user = user;
		this.pass = pass;
		new Thread(this::acceptAll, "router-stand-in").start();
	}

	/**
	 * Arguments: [PORT [USER PASS]], defaults 6435 and admin/admin.
	 */
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 6435;
		RouterStandIn router = args.length > 2 ? new RouterStandIn(port, args[1], args[2]) : new RouterStandIn(port, "admin", "admin");
		System.out.println("Router stand-in listening on " + router.server.getInetAddress().getHostAddress() + ":" + router.getPort());
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	@Override
	public void close() throws IOException
	{
		server.close();
	}

	private void acceptAll()
	{
		try
		{
			while (true)
			{
				Socket socket = server.accept();
				Thread connection = new Thread(() -> serve(socket), "router-stand-in-connection");
				connection.setDaemon(true);
				connection.start();
			}
		}
		catch (IOException ex)
		{
			// closed
		}
	}

	private void serve(Socket socket)
	{
		try (socket)
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = socket.getOutputStream();
			send(out, "Router stand-in\n>>");

			String givenUser = null;
			boolean loggedIn = false;
			String line;
			while ((line = in.readLine()) != null)
			{
				if (line.startsWith("user "))
				{
					givenUser = line.substring(5);
					send(out, "Password for " + givenUser + ":\n>>");
				}
				else if (line.startsWith("pass "))
				{
					loggedIn = user.equals(givenUser) && pass.equals(line.substring(5));
					send(out, (loggedIn ? "Logged in" : "Login failed") + "\n>>");
				}
				else if (!loggedIn)
				{
					send(out, "ERROR: not logged in" + RESPONSE_END);
				}
				else if (line.equals("info"))
				{
					LocalDateTime now = LocalDateTime.now();
					// The answer gives a fixed product name and firmware revision, this process's
					// clock, and the loopback address it listens on as EXTERNAL_IP, where a real
					// router reports its own model, firmware, time and external address.
					send(out, "PRODUCT_NAME=" + PRODUCT_NAME + "\nFirmware_Revision=" + FIRMWARE_REVISION
							+ "\nDATE=" + now.format(DateTimeFormatter.ISO_LOCAL_DATE)
							+ "\nTIME=" + now.format(DateTimeFormatter.ofPattern("HH:mm:ss"))
							+ "\nEXTERNAL_IP=" + socket.getLocalAddress().getHostAddress() + RESPONSE_END);
				}
				else if (line.startsWith("sms sendtxt "))
				{
					String number = line.substring(12);
					send(out, "Enter the text, ending with a single . on a line\n");
					List<String> lines = new ArrayList<>();
					while ((line = in.readLine()) != null && !line.equals("."))
					{
						lines.add(line);
					}
					String text = String.join("\n", lines);
					// The message is only recorded here and printed, never sent over a mobile
					// network as a real router would do.
					messages.add(new String[]{number, text});
					System.out.println("SMS to " + number + ": " + text);
					send(out, "SMS sent to " + number + RESPONSE_END);
				}
				else
				{
					send(out, "ERROR: unknown command " + line + RESPONSE_END);
				}
			}
		}
		catch (IOException ex)
		{
			// the client went away
		}
	}

	private static void send(OutputStream out, String text) throws IOException
	{
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
