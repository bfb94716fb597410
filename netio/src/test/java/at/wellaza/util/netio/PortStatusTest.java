/*
 * Checks that getPortStatus maps exactly 0, 1, u and i to their statuses and gives null for any
 * other code, including null.
 */
package at.wellaza.util.netio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class PortStatusTest {
	@Test
	void decodesTheFourCodesAndNothingElse() {
		assertEquals(PortStatus.DEACTIVATED, PortStatus.getPortStatus("0"));
		assertEquals(PortStatus.ACTIVATED, PortStatus.getPortStatus("1"));
		assertEquals(PortStatus.UNCHANGED, PortStatus.getPortStatus("u"));
		assertEquals(PortStatus.INTERRUPTED, PortStatus.getPortStatus("i"));
		assertNull(PortStatus.getPortStatus("2"));
		// Matching is case-sensitive.
		assertNull(PortStatus.getPortStatus("U"));
		assertNull(PortStatus.getPortStatus(null));
	}
}
