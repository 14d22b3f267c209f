/*
 * Checks NetworkingUtilities' address parsing and formatting with fixed inputs: IPv4 and MAC
 * validation, the flag for empty input, splitting of an IP,MAC value, and turning a discovery
 * number into dotted form.
 */
package com.AltaBex.MobileACS.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NetworkingUtilitiesTest {

	@Test
	public void addressesAndMasks() {
		// Masks pass as addresses too. 256 exceeds an octet, and three parts, five parts or
		// letters are all refused.
		assertTrue(NetworkingUtilities.isIPValid("192.168.1.1", false));
		assertTrue(NetworkingUtilities.isIPValid("255.255.255.0", false));
		assertTrue(NetworkingUtilities.isIPValid("0.0.0.0", false));
		assertFalse(NetworkingUtilities.isIPValid("256.1.1.1", false));
		assertFalse(NetworkingUtilities.isIPValid("10.0.0", false));
		assertFalse(NetworkingUtilities.isIPValid("10.0.0.1.5", false));
		assertFalse(NetworkingUtilities.isIPValid("a.b.c.d", false));
	}

	@Test
	public void emptyFieldFollowsTheFlag() {
		// The second argument decides whether an empty string is accepted, for both the IP and the
		// MAC check.
		assertTrue(NetworkingUtilities.isIPValid("", true));
		assertFalse(NetworkingUtilities.isIPValid("", false));
		assertTrue(NetworkingUtilities.isMACValid("", true));
		assertFalse(NetworkingUtilities.isMACValid("", false));
	}

	@Test
	public void macsWithDashesOrColons() {
		assertTrue(NetworkingUtilities.isMACValid("00-1d-AA-bb-02-ff", false));
		assertTrue(NetworkingUtilities.isMACValid("00:1D:AA:BB:02:FF", false));
		// Either dashes or colons pass, but not both in one address. Five groups, or a group that
		// is not hex such as GG, fail.
		assertFalse(NetworkingUtilities.isMACValid("00-1D:AA-BB-02-FF", false));
		assertFalse(NetworkingUtilities.isMACValid("00-1D-AA-BB-02", false));
		assertFalse(NetworkingUtilities.isMACValid("00-1D-AA-BB-02-GG", false));
	}

	@Test
	public void ipMacValueSplitsAtTheComma() {
		assertEquals("192.168.1.10", NetworkingUtilities.getIPFromIPMAC("192.168.1.10,00-11-22-33-44-55"));
		assertEquals("00-11-22-33-44-55", NetworkingUtilities.getMACFromIPMAC("192.168.1.10,00-11-22-33-44-55"));
		// An empty value gives empty strings for both halves rather than failing.
		assertEquals("", NetworkingUtilities.getIPFromIPMAC(""));
		assertEquals("", NetworkingUtilities.getMACFromIPMAC(""));
	}

	@Test
	public void discoveryAddressesAreMostSignificantByteFirst() {
		// The first octet is the high byte: 192×16777216 + 168×65536 + 1×256 + 1 = 3232235777, and
		// 10×16777216 + 255 = 167772415.
		assertEquals("192.168.1.1", NetworkingUtilities.longToStringIp(3232235777L));
		assertEquals("10.0.0.255", NetworkingUtilities.longToStringIp(167772415L));
	}
}
