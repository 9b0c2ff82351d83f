/*
 * Checks the certificate-based crypto on a certificate of random text. DesSeal is checked under
 * keys from MaillardKey. Card data makes a triple-DES round trip under the keys of
 * ComputeCardNumberKey. An NLV record makes a Maillard-cypher round trip.
 */
package com.dorvavan.services.cad.common.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvavan.services.cad.common.SIPSException;
import com.dorvavan.services.cad.common.SimpleNlv;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SealAndCipherTest {

	@TempDir
	Path dir;

	String certif;

	@BeforeEach
	void certificate() throws Exception {
		// The fixed seed gives the same certificate on every run. 30 lines of 70 characters cover
		// the 25 lines of at least 65 that the keys read.
		Random random = new Random(7);
		StringBuilder text = new StringBuilder();
		for (int line = 0; line < 30; line++) {
			for (int col = 0; col < 70; col++)
				text.append((char) ('0' + random.nextInt(75)));
			text.append('\n');
		}
		certif = Files.writeString(dir.resolve("certif.fr.011223344550000"), text).toString();
	}

	@Test
	void sealMatchesItsMessageOnlyUnderItsKey() throws Exception {
		String key = new MaillardKey().getKey("1500", "20261217101010", "123456", certif);
		// The seal key is 8 characters long, as DesSeal takes.
		assertEquals(8, key.length());
		String seal = new DesSeal(key, "0102message").getSeal();
		assertTrue(seal.matches("[0-9a-f]{16}"), seal);
		assertEquals(seal, new DesSeal(key, "0102message").getSeal());
		// Changing the message's last character changes the seal.
		assertNotEquals(seal, new DesSeal(key, "0102messagf").getSeal());
		String otherKey = new MaillardKey().getKey("2500", "20261218111111", "654321", certif);
		// A key from another amount, date and transaction id gives another seal for the same
		// message.
		assertNotEquals(seal, new DesSeal(otherKey, "0102message").getSeal());
	}

	@Test
	void cardDataComesBackUnderTheKeysOfTheSameTransaction() throws Exception {
		ComputeCardNumberKey keys = new ComputeCardNumberKey(certif, "1500", "20261217101010", "123456");
		assertTrue(keys.getKey1().matches("[0-9a-f]{16}"));
		String cyphered = new DesCipher("4970101234567890/1228/123", keys.getKey1(), keys.getKey2(), true)
				.getCipherMessage();
		// The hex comes in whole 8-byte blocks. The 25-character text pads to 32 bytes, which
		// gives 64 hex digits.
		assertTrue(cyphered.matches("([0-9a-f]{16})+"), cyphered);
		assertEquals("4970101234567890/1228/123",
				new DesCipher(cyphered, keys.getKey1(), keys.getKey2(), false).getClearMessage());
	}

	@Test
	void recordSurvivesTheMaillardEncoding() throws Exception {
		SimpleNlv record = new SimpleNlv();
		record.put(12, "011223344550000");
		record.put(40, "a \"quoted\" value");
		// A second record built in between must not affect the one already written.
		new SimpleNlv(2, 3);
		MaillardCypher cypher = new MaillardCypher();
		cypher.setClearMessage(record.toString());
		assertTrue(cypher.getCypherMessage().matches("[0-9a-f]+"));

		MaillardCypher back = new MaillardCypher();
		back.setCypherMessage(cypher.getCypherMessage());
		SimpleNlv decoded = new SimpleNlv();
		decoded.fromString(back.getClearMessage());
		assertEquals("011223344550000", decoded.get("012"));
		assertEquals("a \"quoted\" value", decoded.get("040"));
		// A clear message of 9000 characters is refused when the cypher is built.
		assertThrows(SIPSException.class, () -> new MaillardCypher("x".repeat(9000)));
	}
}
