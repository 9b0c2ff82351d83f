/*
 * Calls each office function through the service port, mostly through expect, which prefixes
 * MERCHANT and checks response code, new_status and new_amount in one go. A transaction is kept
 * between calls, so later calls in a test act on the state earlier ones left, and each test uses
 * its own transaction ids. The stub answers the requests and logs them. Certificates issued
 * separately for one merchant make the stub refuse the seal.
 */
package com.dorvavan.services.cad.apiserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import paymentserver.Certificates;

/**
 * The office functions, from the service port of the running server to the payment server
 * stand-in and back.
 */
class OfficeTest extends ServiceTestBase {

	static String office(String function, String attributes) throws Exception {
		return service("office", function, attributes);
	}

	/** Calls a function and checks the response code, the status and the amount it answers. */
	static String expect(String function, String attributes, String code, String status, String amount) throws Exception {
		String answer = office(function, MERCHANT + attributes);
		assertTrue(answer.startsWith("<response component=\"office\" name=\"" + function + "\"><" + function + " "), answer);
		assertEquals(code, attribute(answer, "response_code"), answer);
		// new_status is compared for refusals too; an unknown transaction answers it empty.
		assertEquals(status, attribute(answer, "new_status"), answer);
		// Passing null skips the amount check.
		if (amount != null)
			assertEquals(amount, attribute(answer, "new_amount"), answer);
		return answer;
	}

	@Test
	void authorisedThenValidatedCancelledCreditedAndReadBack() throws Exception {
		// Amounts: authorised 1000, validated at 900, then a cancel of 100 leaves 800. A credit of
		// 300 keeps new_amount 800, with credit_amount 300 and status CREDITED.
		String author = expect("authorisation", "transaction_id=\"100001\" amount=\"1000\" capture_mode=\"VALIDATION\" order_id=\"O1\" "
				+ "data=\"A&amp;B &quot;C&quot;\" " + CARD, "00", "TO_VALIDATE", "1000");
		assertTrue(attribute(author, "authorisation_id").matches("\\d{6}"));
		assertEquals("4D", attribute(author, "cvv_response_code"));
		expect("validate", "transaction_id=\"100001\" amount=\"900\"", "00", "TO_CAPTURE", "900");
		expect("cancel", "transaction_id=\"100001\" amount=\"100\"", "00", "TO_CAPTURE", "800");
		String credit = expect("credit", "transaction_id=\"100001\" amount=\"300\"", "00", "CREDITED", "800");
		assertEquals("300", attribute(credit, "credit_amount"));

		// read gives the original 1000 as new_amount, the masked card, and the data with its
		// entities as sent.
		String read = office("read", MERCHANT + "transaction_id=\"100001\" payment_date=\"" + TODAY + "\"");
		assertEquals("00", attribute(read, "response_code"), read);
		assertEquals("CREDITED", attribute(read, "new_status"));
		assertEquals("1000", attribute(read, "new_amount"));
		assertEquals("300", attribute(read, "credit_amount"));
		assertEquals("#### #### #### 7893", attribute(read, "card_number"));
		assertEquals("O1", attribute(read, "order_id"));
		assertEquals("A&amp;B &quot;C&quot;", attribute(read, "data"));
		assertEquals(attribute(author, "authorisation_id"), attribute(read, "authorisation_id"));
		assertTrue(stub.output().contains("RD 000000000005555 100001 -> 00"));
	}

	@Test
	void refusalsComeFromTheCardAndTheTransactionsSeen() throws Exception {
		// The card ending 7890 gets 14, and the good card with card_validity 201001 gets 54.
		expect("authorisation", "transaction_id=\"100002\" amount=\"500\" card_number=\"4970101234567890\" card_validity=\"203012\"",
				"14", "REFUSED", "500");
		expect("authorisation", "transaction_id=\"100003\" amount=\"500\" card_number=\"4970101234567893\" card_validity=\"201001\"",
				"54", "REFUSED", "500");
		expect("authorisation", "transaction_id=\"100004\" amount=\"500\" " + CARD, "00", "TO_CAPTURE", "500");
		// Reusing transaction id 100004 gets 94 and leaves the first authorisation as it was.
		expect("authorisation", "transaction_id=\"100004\" amount=\"500\" " + CARD, "94", "TO_CAPTURE", "500");
		// Validating a transaction already TO_CAPTURE gets 12, and cancelling 600 of 500 gets 13.
		// Cancelling all 500 makes it CANCELLED at 0, after which a credit gets 12.
		expect("validate", "transaction_id=\"100004\" amount=\"500\"", "12", "TO_CAPTURE", "500");
		expect("cancel", "transaction_id=\"100004\" amount=\"600\"", "13", "TO_CAPTURE", "500");
		expect("cancel", "transaction_id=\"100004\" amount=\"500\"", "00", "CANCELLED", "0");
		expect("credit", "transaction_id=\"100004\" amount=\"100\"", "12", "CANCELLED", "0");
		// read and validate of unknown ids get 25, with an empty status.
		assertEquals("25", attribute(office("read", MERCHANT + "transaction_id=\"999999\""), "response_code"));
		expect("validate", "transaction_id=\"999998\" amount=\"500\"", "25", "", "500");
	}

	@Test
	void splitAndDuplicateCopyATransaction() throws Exception {
		expect("authorisation", "transaction_id=\"100010\" amount=\"1000\" " + CARD, "00", "TO_CAPTURE", "1000");
		String from = "from_transaction_id=\"100010\" from_payment_date=\"" + TODAY + "\" ";
		// Splitting 400 off 1000 leaves 600, so a split of 700 gets 13 and answers 600.
		expect("split", "transaction_id=\"100011\" amount=\"400\" " + from, "00", "TO_CAPTURE", "400");
		expect("split", "transaction_id=\"100012\" amount=\"700\" " + from, "13", "TO_CAPTURE", "600");
		// duplicate copies 250 into a new transaction of type DUPLICATE; from the unknown 555555
		// it gets 25.
		String duplicate = expect("duplicate", "transaction_id=\"100013\" amount=\"250\" " + from, "00", "TO_CAPTURE", "250");
		assertTrue(office("read", MERCHANT + "transaction_id=\"100013\"").contains("transaction_type=\"DUPLICATE\""), duplicate);
		expect("duplicate", "transaction_id=\"100014\" amount=\"250\" from_transaction_id=\"555555\"", "25", "", "250");
	}

	@Test
	void settleFinancePrepaidAndCreditHolderCreateOnACard() throws Exception {
		// Each function creates a transaction on the card in its own status: settle CAPTURED,
		// finance TO_CAPTURE, credit_holder TO_CREDIT. card_number 123 is refused with 14.
		expect("settle", "transaction_id=\"100020\" amount=\"500\" " + CARD, "00", "CAPTURED", "500");
		expect("finance", "transaction_id=\"100021\" amount=\"500\" " + CARD, "00", "TO_CAPTURE", "500");
		String prepaid = office("prepaid", MERCHANT + "transaction_id=\"100022\" amount=\"500\" pin_code=\"1234\" " + CARD);
		assertEquals("00", attribute(prepaid, "response_code"), prepaid);
		assertEquals("500", attribute(prepaid, "authorised_amount"));
		// account_serial is the card number's last four digits.
		assertEquals("7893", attribute(prepaid, "account_serial"));
		String holder = expect("credit_holder", "transaction_id=\"100023\" amount=\"500\" " + CARD, "00", "TO_CREDIT", "500");
		assertEquals("500", attribute(holder, "credit_amount"));
		expect("settle", "transaction_id=\"100024\" amount=\"500\" card_number=\"123\"", "14", "REFUSED", "500");
	}

	@Test
	void elvDirectDebitAndCreditTransferCreateOnAnAccount() throws Exception {
		String elv = office("elv", MERCHANT + "transaction_id=\"100030\" amount=\"500\" bank_number=\"12345678\" account_id=\"0123456789\"");
		assertEquals("00", attribute(elv, "response_code"), elv);
		// Without bank_number and account_id, elv gets 14.
		assertEquals("14", attribute(office("elv", MERCHANT + "transaction_id=\"100031\" amount=\"500\""), "response_code"));
		expect("direct_debit", "transaction_id=\"100032\" amount=\"500\" iban=\"DE89370400440532013000\"", "00", "TO_CAPTURE", "500");
		String transfer = office("credit_transfer", MERCHANT + "transaction_id=\"100033\" amount=\"500\" iban=\"DE89370400440532013000\" "
				+ "firstname=\"Ann\" surname=\"Lee\" bank_name=\"Bank\" city=\"Paris\"");
		assertEquals("00", attribute(transfer, "response_code"), transfer);
		// account_holder joins firstname and surname with a space.
		assertEquals("Ann Lee", attribute(transfer, "account_holder"));
		assertEquals("DE89370400440532013000", attribute(transfer, "iban"));
		// payment_reference is the merchant id, the transaction id and today's date run together:
		// 000000000005555, then 100033, then TODAY.
		assertEquals("000000000005555100033" + TODAY, attribute(transfer, "payment_reference"));
		assertTrue(office("read", MERCHANT + "transaction_id=\"100032\"").contains("transaction_type=\"DIRECT_DEBIT\""));
	}

	@Test
	void adviceForcesARefusedAuthorisation() throws Exception {
		expect("authorisation", "transaction_id=\"100040\" amount=\"500\" card_number=\"4970101234567890\"", "14", "REFUSED", "500");
		// advice moves the refused 100040 to TO_CAPTURE with the authorisation id given; a second
		// advice gets 12, and one for an unknown id gets 25.
		String advice = expect("advice", "transaction_id=\"100040\" authorisation_id=\"777777\"", "00", "TO_CAPTURE", "500");
		assertEquals("777777", attribute(advice, "authorisation_id"));
		expect("advice", "transaction_id=\"100040\" authorisation_id=\"777777\"", "12", "TO_CAPTURE", "500");
		expect("advice", "transaction_id=\"999997\" amount=\"500\" authorisation_id=\"777777\"", "25", "", "500");
	}

	@Test
	void checkFindsThePathfileAndTheCertificate() throws Exception {
		assertEquals("<response  pathfile=\"OK\"  certificate=\"OK\" />", office("check", MERCHANT));
		assertTrue(office("check", "merchant_country=\"fr\" merchant_id=\"000000000009999\"")
				.startsWith("<Error message=\"Cannot open the merchant certificate ("), "unknown merchant");
	}

	@Test
	void missingFieldOrCertificateGetsAnError() throws Exception {
		// A missing amount is reported by the 3-to-12-digits rule, and an empty transaction_id as
		// not filled.
		assertEquals("<Error message=\"com.dorvavan.services.cad.common.SIPSException: A SIPS error occured : "
				+ "Invalid request field ( the amount must have 3 to 12 digits ) \"/>",
				office("authorisation", MERCHANT + "transaction_id=\"100050\" " + CARD));
		assertEquals("<Error message=\"com.dorvavan.services.cad.common.SIPSException: A SIPS error occured : "
				+ "Invalid request field ( transaction_id is not filled ) \"/>",
				office("authorisation", MERCHANT + "transaction_id=\"\" amount=\"500\" " + CARD));
		// Merchant 9999 has no certificate file, and the message ends with the path that was
		// tried, certif.fr. followed by the id.
		String noCertificate = office("authorisation", "merchant_country=\"fr\" merchant_id=\"000000000009999\" "
				+ "transaction_id=\"100051\" amount=\"500\" " + CARD);
		assertTrue(noCertificate.matches("<Error message=\".*Cannot open the merchant certificate : .*certif.fr.000000000009999\"/>"),
				noCertificate);
	}

	@Test
	void answerToAWrongSealIsARefusal() throws Exception {
		// The server's office folder and the stub's own folder each get a separately issued
		// certificate for merchant 7777, so the seals do not match: the stub logs 63 and the
		// server reports a refusal.
		Certificates.issue(dir.resolve("office/certif.fr.000000000007777"), StubProcess.URL);
		Certificates.issue(stub.own.resolve("certif.fr.000000000007777"), StubProcess.URL);
		String answer = office("authorisation", "merchant_country=\"fr\" merchant_id=\"000000000007777\" transaction_id=\"100060\" "
				+ "amount=\"500\" " + CARD);
		assertTrue(answer.endsWith("The payment server refused the request\"/>"), answer);
		assertTrue(stub.output().contains("AU 000000000007777 100060 -> 63"));
	}

	@Test
	void exampleRunsFromTheFolderOfItsPathfile() throws Exception {
		// The example runs from the folder of its pathfile, given as D:\pathfile, and its output
		// must report transaction 70346 as REFUSED with code 14.
		String out = example("office", "D:\\pathfile", "com.dorvavan.services.cad.apiserver.components.service.office.ExempleApiOffice",
				"office.jar");
		assertTrue(out.startsWith("Autor Results\n\ndiag_response_code = 14\n"), out);
		assertTrue(out.contains("transaction_id = 70346\n") && out.contains("transaction_status = REFUSED\n"), out);
	}
}
