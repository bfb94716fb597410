/*
 * Holds a package-visible default charset name; the private constructor blocks instantiation.
 */
package at.wellaza.util.netio;

public class Constants {
	protected static final String DEFAULT_CHARSET = "UTF-8";

	private Constants() {
	}
	
}
