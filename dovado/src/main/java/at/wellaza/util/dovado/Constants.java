/*
 * Shared settings for the telnet link to the device: the charset name, the line ending, the prompt
 * and response-end markers that reads stop at, the timeouts in milliseconds and the default port.
 */
package at.wellaza.util.dovado;

class Constants
{
	protected static final String DEFAULT_CHARSET = "UTF-8";

	protected static final String LINE_END = new String(new byte[]{'\n'});

	protected static final String DOVADO_PROMT = new String(new byte[]{'\n', '>', '>'});
	protected static final String DOVADO_RESPONSE_END = new String(new byte[]{'\n', '\27', '\n', '>', '>'});

	protected static final int CONNECT_TIMEOUT = 2000;

	/**
	 * Longest wait for the device's answer to a read.
	 */
	protected static final int READ_TIMEOUT = 30000;

	protected static final int IP_PORT = 6435;

	private Constants()
	{
	}
}
