/*
 * Client connection state: commands connect first unless it is CONNECTED.
 */
package at.wellaza.util.dovado;

public enum State
{
	DISCONNECTED,
	CONNECTED;

	public String getName()
	{
		return this.name();
	}
}
