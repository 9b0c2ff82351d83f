/*
 * Makes transactions through office and reads them back with diag, whose answer must carry the
 * record's amounts, status, order and authorisation id. Office calls use MERCHANT and diag calls
 * use DIAG. The stub logs each diagnostic as an RD line.
 */
package com.dorvavan.services.cad.apiserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The diag functions, from the service port of the running server to the payment server
 * stand-in and back: the diagnostic reads the record of a transaction that office made.
 */
class DiagTest extends ServiceTestBase {

	static final String DIAG = "merchant_country=\"fr\" merchant_id=\"000000000005555\" ";

	@Test
	void diagnosticReturnsTheRecordOfATransactionThatOfficeAuthorised() throws Exception {
		// Authorised for 1000, then validated at 900: origin_amount keeps 1000, current_amount
		// shows 900, and the status moves to TO_CAPTURE.
		String author = service("office", "authorisation", MERCHANT + "transaction_id=\"200001\" amount=\"1000\" "
				+ "capture_mode=\"VALIDATION\" order_id=\"O2\" " + CARD);
		assertEquals("00", attribute(author, "response_code"), author);
		assertEquals("00", attribute(service("office", "validate", MERCHANT + "transaction_id=\"200001\" amount=\"900\""), "response_code"));

		String diag = service("diag", "diagnostic", DIAG + "transaction_id=\"200001\" payment_date=\"" + TODAY + "\"");
		assertTrue(diag.startsWith("<response component=\"diag\" name=\"diagnostic\"><diagnostic "), diag);
		assertEquals("00", attribute(diag, "diagnostic_code"), diag);
		assertEquals(TODAY, attribute(diag, "payment_date"));
		assertEquals("1000", attribute(diag, "origin_amount"));
		assertEquals("900", attribute(diag, "current_amount"));
		assertEquals("00", attribute(diag, "response_code"));
		assertEquals("TO_CAPTURE", attribute(diag, "transaction_status"));
		assertEquals("O2", attribute(diag, "order_id"));
		assertEquals(attribute(author, "authorisation_id"), attribute(diag, "authorisation_id"));
		assertTrue(stub.output().contains("RD 000000000005555 200001 -> 00"));

		// An unknown transaction gets diagnostic_code 25 and an empty payment_date.
		String unknown = service("diag", "diagnostic", DIAG + "transaction_id=\"299999\" payment_date=\"" + TODAY + "\"");
		assertEquals("25", attribute(unknown, "diagnostic_code"), unknown);
		assertEquals("", attribute(unknown, "payment_date"));
	}

	@Test
	void checkFindsThePathfileAndTheCertificate() throws Exception {
		assertEquals("<response  pathfile=\"OK\"  certificate=\"OK\" />", service("diag", "check", DIAG));
	}

	@Test
	void paymentDateOfTheWrongLengthGetsAnError() throws Exception {
		// TODAY.substring(1) drops the first digit, leaving seven, which fails the length check.
		assertEquals("<Error message=\"com.dorvavan.services.cad.common.SIPSException: A SIPS error occured : "
				+ "Invalid request field ( payment_date has the wrong length ) \"/>",
				service("diag", "diagnostic", DIAG + "transaction_id=\"200002\" payment_date=\"" + TODAY.substring(1) + "\""));
	}

	@Test
	void exampleRunsFromTheFolderOfItsPathfileAndPrintsTheRecord() throws Exception {
		// the transaction that the example diagnoses: the second of several payments keeps its date
		String author = service("office", "authorisation", "merchant_country=\"fr\" merchant_id=\"011223344552222\" "
				+ "transaction_id=\"1000\" payment_date=\"20030825\" data=\"NB_PAYMENT=3;SEQUENCE=2\" amount=\"1500\" " + CARD);
		assertEquals("00", attribute(author, "response_code"), author);
		// The example runs from the folder of the pathfile path given here, with the office and
		// diag jars, and must print the xmlResponse of that transaction.
		String out = example("diag", "C:\\sips_office\\API\\Server\\diag\\param\\pathfile",
				"com.dorvavan.services.cad.apiserver.components.service.diag.ExempleDiag", "office.jar", "diag.jar");
		assertTrue(out.startsWith("xmlResponse = <response component=\"diag\" name=\"diag\"><diag diagnostic_code=\"00\" "), out);
		// payment_date and origin_amount must be those of the authorisation above.
		assertTrue(out.contains(" payment_date=\"20030825\" ") && out.contains(" origin_amount=\"1500\" ")
				&& out.contains(" transaction_status=\"TO_CAPTURE\" ") && out.contains(" response_code=\"00\" "), out);
	}
}
