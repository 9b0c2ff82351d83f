/*
 * Checks the payment library's demos and its call and response functions against the sample
 * merchant. Before each test the demo folder is copied into a temporary directory, and the
 * pathfile entries are rewritten to point into that copy. Request and Response then run in a
 * separate JVM from the copy, and their printed output is checked. The in-JVM calls use the
 * rewritten pathfile to decode what the demos print, or to seal and read back a response built
 * here. Other tests cover the message lookups, the NLV records and the fixed-length values.
 */
package com.dorvavan.services.cad.apipayment.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvavan.services.cad.apipayment.SIPSCallParm;
import com.dorvavan.services.cad.apipayment.SIPSResponseParm;
import com.dorvavan.services.cad.common.crypto.DesCipher;
import com.dorvavan.services.cad.commonpay.CString;
import com.dorvavan.services.cad.commonpay.NlsV2;
import com.dorvavan.services.cad.commonpay.SIPSDataObject;
import com.dorvavan.services.cad.commonpay.SIPSException;
import com.dorvavan.services.cad.commonpay.SimpleNlv;
import com.dorvavan.services.cad.commonpay.crypto.ComputeCardNumberKey;
import com.dorvavan.services.cad.commonpay.crypto.MaillardCypher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The payment library's jobs: the demos run from a copy of the sample folder as their users run
 * them, and the call and response functions work on the sample merchant's certificate.
 */
class SIPSApiWebTest {

	/**
	 * Folder of the sample's parameter files inside the demo tree; it is resolved under the
	 * temporary copy, not read from its own drive.
	 */
	static final String PARAM = "D:/Projets/apipaymentjava/param/";
	/**
	 * Fields passed to dataEncode as the sealed ones when a response is built in this class.
	 */
	static final String[] SEALED = {SIPSResponseParm.AMOUNT, SIPSResponseParm.TRANSMISSION_DATE,
			SIPSResponseParm.TRANSACTION_ID, SIPSResponseParm.MERCHANT_COUNTRY, SIPSResponseParm.MERCHANT_ID};

	@TempDir
	Path dir;

	/** The pathfile of the copy, with absolute paths, for the calls made in this JVM. */
	String pathfile;

	@BeforeEach
	void copySample() throws Exception {
		Path demo = Path.of("demo");
		try (Stream<Path> files = Files.walk(demo)) {
			// The cast lets the walk's iterator drive a for-each loop. The walk gives each
			// directory before its contents, so the parent folder already exists when a file is
			// copied into it.
			for (Path file : (Iterable<Path>) files::iterator) {
				// The demo root relativizes to an empty path, so it resolves to the temporary
				// directory itself, which createDirectories accepts.
				Path copy = dir.resolve(demo.relativize(file).toString());
				if (Files.isDirectory(file))
					Files.createDirectories(copy);
				else
					Files.copy(file, copy);
			}
		}
		Path absolute = dir.resolve("pathfile");
		// Each value starting "!D:/" gets the copy's folder put in front, so the path points
		// inside the copy. For example "!D:/Projets/" becomes "!<tmp>/D:/Projets/".
		Files.writeString(absolute, Files.readString(dir.resolve(PARAM + "pathfile")).replace("!D:/", "!" + dir + "/D:/"));
		pathfile = absolute.toString();
	}

	String run(String demo) throws Exception {
		// Starts a fresh JVM with this test's class path, and the copy as its working directory,
		// so the demo finds its relative files there. Its error stream is merged into its output.
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "com.dorvavan.services.cad.apipayment.web." + demo)
				.directory(dir.toFile()).redirectErrorStream(true).start();
		// A demo that has not ended after 30 seconds fails the test here, before its output is
		// read.
		assertTrue(process.waitFor(30, TimeUnit.SECONDS));
		return new String(process.getInputStream().readAllBytes());
	}

	@Test
	void requestPrintsTheFormThatPostsTheSealedCallToTheCertificatesUrl() throws Exception {
		String out = run("Request");
		// The form must come first in the output and post to the URL taken from the copied
		// certificate.
		assertTrue(out.startsWith("<FORM METHOD=POST ACTION=\"http://localhost:7090/callpayment\" TARGET=\"\">\n"
				+ "<INPUT TYPE=HIDDEN NAME=DATA VALUE=\""), out);
		// Takes the name of each image button in the order printed; the test expects exactly the
		// three card schemes.
		List<String> buttons = Pattern.compile("<INPUT TYPE=IMAGE NAME=(\\w+) ").matcher(out).results().map(m -> m.group(1)).toList();
		assertEquals(List.of("CB", "VISA", "MASTERCARD"), buttons);
		assertTrue(out.contains("Pay by card on a secure (SSL) link <IMG BORDER=0 SRC=\"/logo/ssl.gif\">"), out);

		Matcher data = Pattern.compile("NAME=DATA VALUE=\"(\\w+)\"").matcher(out);
		assertTrue(data.find());
		// The DATA value is decoded by the response function, using the copy's pathfile, to reach
		// the call's fields.
		SIPSDataObject call = new SIPSApiWeb(pathfile).sipsPaymentResponseFunc(data.group(1));
		assertEquals("011223344550000", call.getValue("merchant_id"));
		assertEquals("96426", call.getValue("amount"));
		assertEquals("978", call.getValue("currency_code"));
		// The customer id must not come back as the value that was written in clear.
		assertNotEquals("0123456789012345678", call.getValue("customer_id"));
		// Two successive transaction ids must differ.
		assertNotEquals(SIPSApiWeb.getTransactionId(), SIPSApiWeb.getTransactionId());
	}

	@Test
	void debugTablesComeBeforeTheForm() throws Exception {
		Path file = dir.resolve(PARAM + "pathfile");
		// Debug is switched on in the pathfile that the demo reads from its working directory. The
		// rewritten absolute copy is left untouched.
		Files.writeString(file, Files.readString(file).replace("DEBUG!NO!", "DEBUG!YES!"));
		String out = run("Request");
		assertTrue(out.startsWith("<DIV align=\"center\">"), out);
		// The last form in the output is the reference point. The certificate read and the end of
		// debug must both be printed before it.
		int form = out.lastIndexOf("<FORM METHOD=POST");
		assertTrue(out.indexOf("Reading F_CERTIFICATE (" + PARAM + "certif.fr.011223344550000) OK") < form, out);
		assertTrue(out.indexOf("END DEBUG MODE") < form, out);
	}

	@Test
	void callMissingAMandatoryFieldEndsInTheLibrarysError() throws Exception {
		SIPSDataObject call = new SIPSCallParm();
		call.setValue("merchant_id", "011223344550000");
		call.setValue("normal_return_url", "http://host.example/ok");
		call.setValue("cancel_return_url", "http://host.example/cancel");
		// The call lacks only the amount, and the library must refuse it with this exact message.
		SIPSException e = assertThrows(SIPSException.class, () -> new SIPSApiWeb(pathfile).sipsPaymentCallFunc(call));
		assertEquals("Missing mandatory field : amount", e.getMessage());
	}

	@Test
	void responseSealedWithTheSampleCertificateIsDecodedAndATamperedOneRefused() throws Exception {
		SIPSApiWeb api = new SIPSApiWeb(pathfile);
		SIPSDataObject sent = new SIPSResponseParm();
		sent.setValue("merchant_id", "011223344550000");
		sent.setValue("merchant_country", "fr");
		sent.setValue("amount", "2500");
		sent.setValue("transaction_id", "123456");
		sent.setValue("currency_code", "978");
		sent.setValue("response_code", "00");
		sent.setValue("payment_means", "CB");
		sent.setValue("language", "ge");
		// The card keys come from the certificate, the amount, the transmission date and the
		// transaction id of this response. The decoder can derive the same keys from the sealed
		// fields.
		ComputeCardNumberKey keys = new ComputeCardNumberKey(dir.resolve(PARAM + "certif.fr.011223344550000").toString(), "2500",
				sent.getValue("transmission_date"), "123456");
		sent.setValue("ciphered_cid", new DesCipher("CUSTOMER42", keys.getKey1(), keys.getKey2(), true).getCipherMessage());
		// The response is sealed the way the payment server would seal it, with the same
		// certificate.
		String message = api.dataEncode(sent, SEALED);

		SIPSDataObject got = new SIPSApiWeb(pathfile).sipsPaymentResponseFunc(message);
		for (String field : new String[] {"merchant_id", "merchant_country", "amount", "transaction_id", "currency_code",
				"response_code", "payment_means", "transmission_date"})
			assertEquals(sent.getValue(field), got.getValue(field), field);
		assertEquals("CUSTOMER42", got.getValue("customer_id"));
		// The language is sent as "ge" and read back as "de".
		assertEquals("de", got.getValue("language"));

		MaillardCypher cypher = new MaillardCypher();
		// The last 16 characters are the seal, and the rest is the Maillard-cyphered body, which
		// is deciphered here.
		cypher.setCypherMessage(message.substring(0, message.length() - 16));
		// The text holding the 2500 amount is changed to 9500 and cyphered again, while the
		// original seal is kept. The seal no longer matches the body.
		MaillardCypher tampered = new MaillardCypher(cypher.getClearMessage().replace("0042500", "0049500"));
		SIPSException e = assertThrows(SIPSException.class, () -> new SIPSApiWeb(pathfile)
				.sipsPaymentResponseFunc(tampered.getCypherMessage() + message.substring(message.length() - 16)));
		assertTrue(e.getMessage().contains("<TD>MAC Error</TD>"), e.getMessage());
		// A clear message of 9000 characters is refused by the constructor itself.
		assertThrows(SIPSException.class, () -> new MaillardCypher("x".repeat(9000)));
	}

	@Test
	void responseDemoDecodesItsMessageAndEndsInTheSealCheck() throws Exception {
		// The Response demo decodes its built-in message, but that message fails the seal check on
		// the copied certificate.
		String out = run("Response");
		assertTrue(out.startsWith("Error = com.dorvavan.services.cad.commonpay.SIPSException: "), out);
		assertTrue(out.contains("<TD>MAC Error</TD>"), out);
	}

	@Test
	void lookupsGiveTheDefaultLocaleBack() throws Exception {
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMAN);
		try {
			// Two threads look up the same message under French and Italian, 100000 times each, to
			// show that concurrent lookups leave the process default alone.
			Thread other = new Thread(() -> { for (int i = 0; i < 100000; i++) Nls.getResource("1", Locale.FRENCH); });
			other.start();
			for (int i = 0; i < 100000; i++)
				Nls.getResource("1", Locale.ITALIAN);
			other.join();
			String pack = "com.dorvavan.services.cad.commonpay";
			// An unknown key must raise MissingResourceException in both lookup classes, and still
			// leave the default locale as it was.
			assertThrows(MissingResourceException.class, () -> new com.dorvavan.services.cad.commonpay.Nls().getErrorMessage("no", pack, "fr"));
			assertThrows(MissingResourceException.class, () -> new NlsV2().getErrorMessage("no", pack, "fr"));
			assertEquals(Locale.GERMAN, Locale.getDefault());
		} finally {
			// Restores the default locale even when an assertion fails, so later tests see the
			// usual one.
			Locale.setDefault(before);
		}
	}

	@Test
	void constantsComeFromThePackageAsked() throws Exception {
		String web = "com.dorvavan.services.cad.apipayment.web";
		// A commonpay constant and a web resource are looked up first. Later lookups must still
		// answer from the package they name.
		com.dorvavan.services.cad.commonpay.Nls.getConstant("api_version", "com.dorvavan.services.cad.commonpay");
		com.dorvavan.services.cad.commonpay.Nls.getResource("1", web);
		// BLOCK_MAX is asked of the web package and must give its value there, "3".
		assertEquals("3", com.dorvavan.services.cad.commonpay.Nls.getConstant("BLOCK_MAX", web));
		// With no package given, api_version gives "600".
		assertEquals("600", com.dorvavan.services.cad.commonpay.Nls.getConstant("api_version"));
	}

	@Test
	void nlvRecordDecodesAsEncodedAndATruncatedOneIsRefused() throws Exception {
		SimpleNlv nlv = new SimpleNlv();
		nlv.put(5, "123456");
		nlv.put(8, "");
		// A second record is built between encoding and decoding, and the first record's text must
		// still decode.
		new SimpleNlv(2, 3);
		SimpleNlv got = new SimpleNlv();
		got.fromString(nlv.toString());
		// Field 5 is read back under its three-digit name "005".
		assertEquals("123456", got.get("005"));
		// A record cut to its first 20 characters must be refused.
		assertThrows(SIPSException.class, () -> new SimpleNlv().fromString(nlv.toString().substring(0, 20)));
	}

	@Test
	void fixedValueTakesAShorterValueAndKeepsIt() throws Exception {
		CString value = new CString("005", "123456");
		// A two-character value goes into the six-character field.
		value.fsetValFromString("12");
		value.changeLength(6);
		// After the length is set back to 6, the shorter value is kept as it was, without padding.
		assertEquals("12", value.getStringVal());
	}
}
