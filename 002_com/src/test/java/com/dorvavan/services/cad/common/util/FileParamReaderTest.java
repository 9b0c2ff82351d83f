package com.dorvavan.services.cad.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorvavan.services.cad.common.SIPSException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileParamReaderTest {

	@TempDir
	Path dir;

	@Test
	void readsKeyValueLinesAndSkipsComments() throws Exception {
		Path file = Files.writeString(dir.resolve("pathfile"),
				"# comment!x!\n  F_CERTIFICATE ! /srv/certif !\nDEBUG!NO!\nEMPTY!!\n");
		FileParamReader reader = new FileParamReader(file.toString());
		assertEquals("/srv/certif", reader.getParam("F_CERTIFICATE"));
		assertEquals("NO", reader.getParam("DEBUG"));
		assertEquals("", reader.getParam("EMPTY"));
		assertEquals("", reader.getParam("# comment"));
	}

	@Test
	void refusesALineWithoutTwoSeparators() throws Exception {
		Path file = Files.writeString(dir.resolve("pathfile"), "DEBUG!NO\n");
		assertThrows(SIPSException.class, () -> new FileParamReader(file.toString()));
	}
}
