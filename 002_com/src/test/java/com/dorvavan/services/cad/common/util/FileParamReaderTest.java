/*
 * Checks the readers of the parameter files. Pathfile lines are split on "!" into key and value,
 * trimmed, and a comment line gives no value. Lines with fewer than two separators are refused.
 * Colon-separated merchant lines are read from the office file and from a payid file. A failed
 * localized lookup must leave the default locale as it was.
 */
package com.dorvavan.services.cad.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvavan.services.cad.common.NlsV2;
import com.dorvavan.services.cad.common.SIPSException;
import com.dorvavan.services.cad.common.SIPSMerchant;
import com.dorvavan.services.cad.common.SIPSPathFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileParamReaderTest {

	@TempDir
	Path dir;

	@Test
	void readsKeyValueLinesAndSkipsComments() throws Exception {
		// The file holds a comment line, a key padded with spaces, a plain line and a line whose
		// value is empty.
		Path file = Files.writeString(dir.resolve("pathfile"),
				"# comment!x!\n  F_CERTIFICATE ! /srv/certif !\nDEBUG!NO!\nEMPTY!!\n");
		FileParamReader reader = new FileParamReader(file.toString());
		// Spaces around both the key and the value are dropped.
		assertEquals("/srv/certif", reader.getParam("F_CERTIFICATE"));
		assertEquals("NO", reader.getParam("DEBUG"));
		assertEquals("", reader.getParam("EMPTY"));
		// The comment line yields only an empty value, even though it has two separators.
		assertEquals("", reader.getParam("# comment"));
		// SIPSPathFile, given "!" as separator, reads the same value as FileParamReader.
		assertEquals("/srv/certif", new SIPSPathFile(file.toString(), "!").getParam("F_CERTIFICATE"));
	}

	@Test
	void readsEveryMerchantLine() throws Exception {
		// These are two merchant lines of twelve fields; the second ends with two empty fields.
		Path file = Files.writeString(dir.resolve("merchants"),
				"fr:111:t:p:One:alias1:h:host:1:5411:c:b\nfr:222:t:p:Two:alias2:h:host:1:5411::\n");
		assertEquals("alias1", new SIPSMerchant(SIPSMerchant.TYPE_OFFICE, file.toString()).getAlias("fr", "111"));
		// The check is made through the class, so merchants loaded earlier from any file are found
		// here.
		assertTrue(SIPSMerchant.exists("fr", "222"));
		// A payid file line carries only the country and the merchant id.
		new SIPSMerchant(Files.writeString(dir.resolve("payid"), "fr:333\n").toString());
		assertTrue(SIPSMerchant.exists("fr", "333"));
	}

	@Test
	void localizedLookupRestoresTheLocale() {
		Locale before = Locale.getDefault();
		// The lookup must fail for an unknown key and an unknown language.
		assertThrows(Exception.class, () -> new NlsV2().getErrorMessage("none", "com.dorvavan.services.cad.common", "xx"));
		assertEquals(before, Locale.getDefault());
	}

	@Test
	void refusesALineWithoutTwoSeparators() throws Exception {
		// A line with a single separator makes the constructor fail.
		Path file = Files.writeString(dir.resolve("pathfile"), "DEBUG!NO\n");
		assertThrows(SIPSException.class, () -> new FileParamReader(file.toString()));
	}
}
