/*
 * Tests two rules. Profile.setPicture must keep a file's bytes unchanged in the Picture category
 * as Base64, and Debug's accept and reject patterns must decide which lines println prints.
 */
package com.eltatro.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

import proximity.debug.Debug;

/** Rules that the Profile and Debug tabs rest on; runs in target/test-run. */
public class TabRulesTest {

	@Test
	public void changedPhotoKeepsEveryByte() throws Exception {
		// Every possible byte value appears once, so any byte that the encoding changed or dropped
		// would make the array comparison fail.
		byte[] photo = new byte[256];
		for (int i = 0; i < photo.length; i++) photo[i] = (byte) i;
		File file = new File("photo.bin");
		Files.write(file.toPath(), photo);
		Profile profile = new Profile();
		profile.setCategories(new java.util.ArrayList());
		profile.setPicture(file);
		assertArrayEquals(photo, Base64.decodeBase64(profile.getCategoryValue("Picture").getBytes()));
	}

	@Test
	public void debugPrintsExactlyWhatTheRulesLetThrough() {
		Debug.addAccept("TCPSend");
		Debug.addAccept("TCPSend.*");
		Debug.addReject(".*secret.*");
		String printed = ProfileStoreTest.output(() -> {
			Debug.println("TCPSend: sent");
			Debug.println("TCPSend: secret sent");
			Debug.println("MulticastManager: hello");
		});
		Debug.removeAccept("TCPSend.*");
		String afterRemove = ProfileStoreTest.output(() -> Debug.println("TCPSend: sent"));
		// Debug's rules are static, so both sets are cleared before the assertions can fail and
		// leave them behind.
		Debug.removeAllAccept();
		Debug.removeAllReject();
		// Only the first line gets through. The second matches an accept pattern but also the
		// reject pattern, and the third matches no accept pattern.
		assertEquals("TCPSend: sent" + System.lineSeparator(), printed);
		// The exact pattern TCPSend is still accepted but does not cover the whole line, so
		// nothing prints.
		assertEquals("", afterRemove);
	}
}
