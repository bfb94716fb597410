/*
 * Lists connection states; getName returns the declared constant name, e.g. "CONNECTED".
 */
package at.wellaza.util.netio;

public enum State {
	DISCONNECTED,
	CONNECTED,
	AUTHORIZED;
	
	public String getName() {
		return name();
	}
}
