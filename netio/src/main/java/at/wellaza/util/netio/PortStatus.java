/*
 * Maps each port status to a one-character code and back.
 */
package at.wellaza.util.netio;

public enum PortStatus {
	DEACTIVATED("0"),
	ACTIVATED("1"),
	UNCHANGED("u"),
	INTERRUPTED("i");
	
	private final String value;
	
	private PortStatus(String value) {
		this.value = value;
	}
	
	public String getName() {
		return name();
	}
	
	public String getValue() {
		return value;
	}
	
	/**
	 * Linear scan over all constants by code; an unknown or null code, such as "x", yields null.
	 */
	public static PortStatus getPortStatus(String value) {
		for (PortStatus status : PortStatus.values()) {
			if (status.getValue().equals(value)) {
				return status;
			}
		}
		
		return null;
	}
}
