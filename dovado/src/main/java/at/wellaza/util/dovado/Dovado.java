package at.wellaza.util.dovado;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.log4j.Logger;

/**
 * Talks to the device over telnet. The session is opened lazily by command and sendSMS when not
 * connected.
 */
public class Dovado
{
	private static final Logger log = Logger.getLogger(Dovado.class);

	/**
	 * Counts retries after the first try, so up to six attempts in all.
	 */
	private static final Integer MAX_RETRIES = 5;

	private final String host;
	private final Integer port;
	private final String user;
	private final String pass;

	protected TelnetClient dovado = new TelnetClient();

	protected InputStream dovadoIn;
	protected PrintStream dovadoOut;

	protected State state = State.DISCONNECTED;

	// ========================================
	protected Dovado(DovadoBuilder builder)
	{
		super();

		// Trimmed once here. The builder never holds null for these fields.
		this.host = builder.host.trim();
		this.port = builder.port;
		this.user = builder.user.trim();
		this.pass = builder.pass.trim();
	}

	// ========================================
	/**
	 * Checks if the dovado instance is connected
	 * 
	 * @return True if instance is connected
	 */
	public boolean isConnected()
	{
		return State.CONNECTED.equals(state);
	}

	// ========================================
	/**
	 * Sends the given command to the dovado instance
	 * 
	 * @param command
	 * @return Response from dovado for the given command. If the response is empty, then an empty string will be returned
	 * @throws DovadoException
	 */
	public String command(String command) throws DovadoException
	{
		return this.command(command, 0);
	}

	// ========================================
	public String getName() throws DovadoException
	{
		Map<String, String> info = this.toMap(this.command("info"));

		return info.get("PRODUCT_NAME");
	}

	public String getVersion() throws DovadoException
	{
		Map<String, String> info = this.toMap(this.command("info"));

		return info.get("Firmware_Revision");
	}

	public String getTime() throws DovadoException
	{
		Map<String, String> info = this.toMap(this.command("info"));

		// A missing key shows up as "null" in the joined text.
		return info.get("DATE") + " " + info.get("TIME");
	}

	public String getExternalIP() throws DovadoException
	{
		Map<String, String> info = this.toMap(this.command("info"));

		return info.get("EXTERNAL_IP");
	}
	
	public boolean sendSMS(String number, String content) throws DovadoException
	{
		return this.sendSMS(number, content, 0);
	}

	protected boolean sendSMS(String number, String content, Integer retryCount) throws DovadoException
	{
		// check not null parameter
		if (number == null) {return false;}
		if (content == null) {return false;}

		try
		{
			// try to connect if no connection available
			if (!isConnected() && !connect())
			{
				String error = "Unable to connect";
				log.debug(error);

				throw new DovadoException(error);
			}

			// Strips one leading "+", then one "00". For example, "+43664" and "0043664" both
			// become "43664".
			String numberTemp = number;
			if (numberTemp.startsWith("+"))
			{
				numberTemp = numberTemp.substring(1);
			}
			if (numberTemp.startsWith("00"))
			{
				numberTemp = numberTemp.substring(2);
			}

			// write ends the command at a newline, so newlines inside the number are removed.
			if (numberTemp.contains("\n"))
			{
				numberTemp = numberTemp.replace("\n", "");
			}

			String contentTemp = content;
			// A trailing "\n." is dropped because one is always appended below. For example,
			// "hi\n." is sent as "hi\n.".
			if (contentTemp.endsWith("\n."))
			{
				contentTemp = contentTemp.substring(0, contentTemp.length() - 2);
			}
			// A line holding a single "." would end the text early, so it is sent as "..".
			contentTemp = contentTemp.replaceAll("(?m)^\\.$", "..");

			// send command and read response
			String command = "sms sendtxt " + numberTemp;

			log.debug("--> " + command);

			write(dovadoOut, command);
			// The text is only written after "line\n" has been read.
			if (readUntil(dovadoIn, "line\n") == null) {throw new DovadoException("No text prompt");}

			String commandContent = contentTemp + "\n.";

			log.debug("--> " + commandContent);

			write(dovadoOut, commandContent);
			if (readUntil(dovadoIn, Constants.DOVADO_PROMT) == null) {throw new DovadoException("No answer after text");}

			return true;
		}
		catch (Throwable ex)
		{
			// always try to disconnect
			disconnect();

			// retry until the maximum number of retries is reached
			if (retryCount < MAX_RETRIES)
			{
				return sendSMS(number, content, retryCount + 1);
			}

			throw new DovadoException("Error while sending command", ex);
		}
	}

	// ========================================
	/**
	 * Connects to the dovado instance
	 * 
	 * @return True if the connection is established
	 * @throws DovadoException
	 */
	public boolean connect() throws DovadoException
	{
		try
		{
			// An empty host throws DovadoException, which the catches below do not handle. I/O
			// failures return false instead.
			if (host != null && !host.isEmpty())
			{
				if (port == null)
				{
					throw new DovadoException("Can't connect to host with invalid port");
				}

				dovado.setConnectTimeout(Constants.CONNECT_TIMEOUT);
				dovado.setDefaultTimeout(Constants.READ_TIMEOUT);
				dovado.connect(host, port);

				dovadoIn = dovado.getInputStream();
				dovadoOut = new PrintStream(dovado.getOutputStream());

				// telnet prompt and enter user
				if (readUntil(dovadoIn, 35) == null) {throw new IOException("No greeting");}

				write(dovadoOut, "user " + user);
				// The limit grows with the user name length.
				if (readUntil(dovadoIn, 45 + user.length()) == null) {throw new IOException("No answer to user");}

				// nothing to return with default settings
				write(dovadoOut, "pass " + pass);
				if (readUntil(dovadoIn) == null) {throw new IOException("No answer to pass");}

				// now we are connected
				state = State.CONNECTED;

				return true;
			}
			else
			{
				throw new DovadoException("Can't connect to invalid host");
			}
		}
		catch (UnknownHostException ex)
		{
			state = State.DISCONNECTED;
		}
		catch (IOException ex)
		{
			state = State.DISCONNECTED;

			// close a socket that opened before the login failed
			try
			{
				dovado.disconnect();
			}
			catch (IOException closeEx)
			{
			}
		}

		return false;
	}

	// ========================================
	/**
	 * Disconnects from the dovado instance
	 * 
	 * @return True if the connection was valid and is closed, false if the connection was already closed
	 */
	public Boolean disconnect()
	{
		log.debug("Disconnect");
		// disconnection is only possible if it's connected at all
		if (isConnected())
		{
			// Cleared first, so the instance counts as disconnected even if closing fails.
			state = State.DISCONNECTED;

			try
			{
				dovado.disconnect();
			}
			catch (IOException ex)
			{
			}

			IOUtils.closeQuietly(dovadoIn);
			dovadoIn = null;

			IOUtils.closeQuietly(dovadoOut);
			dovadoOut = null;

			return true;
		}

		return false;
	}

	// ========================================
	protected final void write(PrintStream out, String value)
	{
		// Nothing is written when the stream is null, and write errors are swallowed.
		if (out == null)
		{
			return;
		}

		try
		{
			out.print(value);
			out.print(Constants.LINE_END);
			out.flush();
		}
		catch (Exception ex)
		{
		}
	}

	// ========================================
	protected final String readUntil(InputStream in)
	{
		return readUntil(in, Constants.DOVADO_PROMT, -1);
	}

	protected final String readUntil(InputStream in, int charLimit)
	{
		return readUntil(in, Constants.DOVADO_PROMT, charLimit);
	}

	protected final String readUntil(InputStream in, String pattern)
	{
		return readUntil(in, pattern, -1);
	}

	/**
	 * Returns the text before pattern, with pattern removed. It returns null on end of stream, on
	 * reaching charLimit, or on error. A charLimit of -1 means no limit.
	 */
	protected final String readUntil(InputStream in, String pattern, int charLimit)
	{
		// check not null parameter
		if (in == null)
		{
			return null;
		}

		try
		{
			char lastChar = pattern.charAt(pattern.length() - 1);
			StringBuffer sb = new StringBuffer();
			int read = in.read();

			// stop at end of stream
			while (read != -1)
			{
				char ch = (char) read;
				sb.append(ch);

				// if hit last char, check if it's the pattern
				if (ch == lastChar && sb.toString().endsWith(pattern))
				{
					return sb.delete(sb.length() - pattern.length(), sb.length()).toString();
				}
				// if char limit is reached, return null to indicate the pattern was not found
				if (charLimit > -1 && sb.length() >= charLimit)
				{
					return null;
				}

				// get next char
				read = in.read();
			}
		}
		catch (Exception ex)
		{
		}

		return null;
	}

	protected final void clear(InputStream in)
	{
		try
		{
			// Only reads when bytes are already waiting, so an idle stream is left alone.
			if (in.available() > 0)
			{
				readUntil(in);
			}
		}
		catch (IOException ex)
		{
		}
	}

	/**
	 * Uses the same retry scheme as sendSMS. The response is the text before DOVADO_RESPONSE_END;
	 * if the stream ends or the read fails first, it retries and then throws.
	 */
	protected String command(String command, Integer retryCount) throws DovadoException
	{
		try
		{
			// try to connect if no connection available
			if (!isConnected() && !connect())
			{
				String error = "Unable to connect";
				log.debug(error);

				throw new DovadoException(error);
			}

			// send command and read response
			log.debug("--> " + command);

			write(dovadoOut, command);
			String response = readUntil(dovadoIn, Constants.DOVADO_RESPONSE_END);
			if (response == null) {throw new DovadoException("No answer");}

			log.debug("<-- " + response);

			return response;
		}
		catch (Throwable ex)
		{
			// always try to disconnect
			disconnect();

			// retry until the maximum number of retries is reached
			if (retryCount < MAX_RETRIES)
			{
				return command(command, retryCount + 1);
			}

			throw new DovadoException("Error while sending command", ex);
		}
	}

	// ========================================
	private final Map<String, String> toMap(String content)
	{
		Map<String, String> result = new HashMap<String, String>();

		String[] lines = content.split("\n");
		for (String line : lines)
		{
			String separator = null;
			if (line.contains("="))
			{
				separator = "=";
			}
			else if (line.contains(":"))
			{
				separator = ":";
			}

			if (separator != null && !separator.isEmpty())
			{
				int pos = line.indexOf(separator);
				String key = line.substring(0, pos).trim();
				String value = line.substring(pos + 1).trim();

				result.put(key, value);
			}
		}

		return result;
	}
}
