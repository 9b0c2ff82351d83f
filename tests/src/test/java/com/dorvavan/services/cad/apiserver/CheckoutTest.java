/*
 * Sends checkout functions for one merchant through the service port and checks the XML answers
 * field by field. The 3-D flow keeps a session between calls: enrolment returns an o3d_session_id,
 * and the authenticate and order calls must carry it, in that order. The wallet and
 * initiate/confirm flows likewise depend on an earlier call. The remaining tests call the
 * component classes in-process, check the merchant check and an error answer, and compile and run
 * the shipped example.
 */
package com.dorvavan.services.cad.apiserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.concurrent.TimeUnit;

import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

import com.dorvavan.services.cad.apiserver.components.service.checkout.Nls;
import com.dorvavan.services.cad.apiserver.components.service.checkout.NlsV2Office;
import com.dorvavan.services.cad.apiserver.components.service.checkout.Rep3D;
import com.dorvavan.services.cad.apiserver.components.service.checkout.SIPSCheckoutResponseParm;
import com.dorvavan.services.cad.apiserver.components.service.checkout.SIPSParm;

/**
 * The checkout functions, from the service port of the running server to the payment server
 * stand-in and back.
 */
class CheckoutTest extends ServiceTestBase {

	/**
	 * Merchant whose checkCheckout answers OK for pathfile and certificate; id 000000000009999
	 * fails to open its certificate.
	 */
	static final String MERCHANT = "merchant_country=\"fr\" merchant_id=\"000000000006666\" currency_code=\"978\" ";
	/**
	 * Card answered 00; the same number ending 7890 is refused with 14.
	 */
	static final String CARD = "card_number=\"4970101234567893\" card_validity=\"203012\" card_type=\"VISA\" ";
	static final String SHOP = "merchant_name=\"Shop\" merchant_url=\"http://shop.example\" merchant_url_return=\"http://shop.example/back\" ";

	/** Calls a function for the sample merchant; its answer must be well-formed XML. */
	static String checkout(String function, String attributes) throws Exception {
		String answer = service("checkout", function, MERCHANT + attributes);
		// Parsing throws on an answer that is not well-formed XML, such as one with an unescaped &
		// or quote in the data attribute.
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8)));
		// The outer element must name the function called, and the first inner element must be
		// that function.
		assertTrue(answer.startsWith("<response component=\"checkout\" name=\"" + function + "\"><" + function + " "), answer);
		return answer;
	}

	@Test
	void enrolmentOpensASessionThatIsAuthenticatedThenOrdered() throws Exception {
		String enrolment = checkout("card3D_CheckEnrollment", "transaction_id=\"200001\" amount=\"1000\" " + CARD + SHOP);
		assertEquals("00", attribute(enrolment, "o3d_response_code"), enrolment);
		// Every later step of this flow repeats the enrolment's transaction id and amount along
		// with its session id.
		String session = "transaction_id=\"200001\" amount=\"1000\" o3d_session_id=\"" + attribute(enrolment, "o3d_session_id") + "\" ";
		// The ACS URL answered lies under the stub's URL.
		assertTrue(attribute(enrolment, "o3d_office_url_acs").startsWith(StubProcess.URL + "/3doffice/"), enrolment);

		// Ordering before authenticating gets 12, the first authentication 00 and a repeat 12, so
		// a step out of turn or repeated is refused with 12.
		assertEquals("12", attribute(checkout("card3D_Order", session), "o3d_response_code"));
		assertEquals("00", attribute(checkout("card3D_Authenticate", session), "o3d_response_code"));
		assertEquals("12", attribute(checkout("card3D_Authenticate", session), "o3d_response_code"));
		// With capture_mode VALIDATION the order ends TO_VALIDATE, dated today, with a six-digit
		// authorisation id, and the stub logs the A3 request for this merchant and transaction
		// with code 00.
		String order = checkout("card3D_Order", session + "capture_mode=\"VALIDATION\"");
		assertEquals("00", attribute(order, "o3d_response_code"), order);
		assertEquals("00", attribute(order, "response_code"));
		assertEquals("TO_VALIDATE", attribute(order, "status"));
		assertEquals(TODAY, attribute(order, "transaction_date"));
		assertTrue(attribute(order, "authorisation_id").matches("\\d{6}"), order);
		assertTrue(stub.output().contains("A3 000000000006666 200001 -> 00"));

		// An enrolment with the card ending 7890 and no shop attributes gets 14.
		assertEquals("14", attribute(checkout("card3D_CheckEnrollment", "transaction_id=\"200002\" amount=\"1000\" "
				+ "card_number=\"4970101234567890\" card_validity=\"203012\""), "o3d_response_code"));
		// A session id the server never issued gets 25, even for a transaction that has a session.
		String unknown = checkout("card3D_Authenticate", "transaction_id=\"200001\" amount=\"1000\" o3d_session_id=\"999\"");
		assertEquals("25", attribute(unknown, "o3d_response_code"), unknown);
	}

	@Test
	void walletCheckKeepsTheCardThatTheWalletOrderPaysWith() throws Exception {
		// The wallet check stores the card for wallet W1; the order below sends no card, yet its
		// masked_pan ends 7893.
		String check = checkout("merchantWallet3D_CheckEnrollment", "wallet_id=\"W1\" transaction_id=\"200010\" amount=\"500\" " + CARD + SHOP);
		assertEquals("00", attribute(check, "o3d_response_code"), check);
		assertEquals("00", attribute(check, "response_code"));
		assertTrue(attribute(check, "o3d_session_id").length() > 0);

		// The data attribute goes in with XML entities and must come back exactly so, still
		// escaped.
		String order = checkout("merchantWallet_Order", "wallet_id=\"W1\" transaction_id=\"200011\" amount=\"700\" cvv_flag=\"1\" cvv_key=\"123\" "
				+ "data=\"a=1&amp;b=&quot;2&quot;\"");
		assertEquals("00", attribute(order, "response_code"), order);
		assertEquals("a=1&amp;b=&quot;2&quot;", attribute(order, "data"));
		assertEquals("TO_CAPTURE", attribute(order, "transaction_status"));
		assertEquals("#### #### #### 7893", attribute(order, "masked_pan"));
		assertEquals("4D", attribute(order, "cvv_response_code"));
		assertEquals("700", attribute(order, "amount"));
		assertTrue(attribute(order, "payment_mean_id").matches("\\d{6}"), order);
		// Wallet W2 was never checked, so its order gets 14.
		assertEquals("14", attribute(checkout("merchantWallet_Order", "wallet_id=\"W2\" transaction_id=\"200012\" amount=\"700\""),
				"response_code"));
	}

	@Test
	void buysterInitiateThenConfirm() throws Exception {
		// Initiate answers today's transaction_date and a redirection URL under the stub's URL;
		// confirm must send that date back.
		String initiate = checkout("buyster_Initiate", "transaction_id=\"200020\" amount=\"800\" capture_mode=\"VALIDATION\" "
				+ "capture_day=\"0\" merchant_url_return=\"http://shop.example/back\" return_context=\"a&amp;b\"");
		assertEquals("00", attribute(initiate, "response_code"), initiate);
		assertEquals(TODAY, attribute(initiate, "transaction_date"));
		assertTrue(attribute(initiate, "redirection_url").startsWith(StubProcess.URL + "/"), initiate);

		String confirm = checkout("buyster_Confirm", "transaction_id=\"200020\" transaction_date=\"" + TODAY + "\"");
		assertEquals("00", attribute(confirm, "response_code"), confirm);
		assertEquals("TO_VALIDATE", attribute(confirm, "transaction_status"));
		assertTrue(attribute(confirm, "authorisation_id").matches("\\d{6}"), confirm);
		// A repeated confirm gets 12, and a confirm of an unknown transaction gets 25.
		assertEquals("12", attribute(checkout("buyster_Confirm", "transaction_id=\"200020\" transaction_date=\"" + TODAY + "\""),
				"response_code"));
		assertEquals("25", attribute(checkout("buyster_Confirm", "transaction_id=\"200021\" transaction_date=\"" + TODAY + "\""),
				"response_code"));
	}

	@Test
	void bundlesRestoreTheLocaleResponseChecksPassAndThe3DAnswerRoundTrips() throws Exception {
		Locale locale = Locale.getDefault();
		// The lookup with an unknown key in German throws, and the default locale must be the same
		// afterwards, so a locale set for the lookup is put back on failure too.
		assertThrows(MissingResourceException.class, () -> new NlsV2Office().getErrorMessage("none", "none", "de"));
		assertEquals(locale, Locale.getDefault());
		// A key missing from the French bundle comes back as the key itself.
		assertEquals("none", Nls.getResource("none", Locale.FRENCH));

		// A 3-D authentication answer with code 00 must pass its own checks and accept status
		// TO_CAPTURE; an exception from either fails the test.
		SIPSCheckoutResponseParm authentication = new SIPSCheckoutResponseParm(SIPSParm.IDX_AUTHENT3D);
		authentication.setValue("o3d_response_code", "00");
		authentication.checkSpecific();
		authentication.check("transaction_status", "TO_CAPTURE");

		// Concatenating and splitting back keeps a URL holding & and = whole, while the sid and
		// the DS code list come back empty.
		Rep3D rep = new Rep3D("checkEnroll3d", "P", "D", null, "http://acs/?a=1&b=2", "", "Y", null, "VISA");
		Rep3D back = new Rep3D();
		back.unconcatRep3D(rep.concatRep3D());
		assertEquals("http://acs/?a=1&b=2||", back.getUrlACS() + "|" + back.getSid() + "|" + back.getListeCodeDS());
	}

	@Test
	void checkFindsThePathfileAndTheCertificate() throws Exception {
		assertEquals("<response  pathfile=\"OK\"  certificate=\"OK\" />", service("checkout", "checkCheckout", MERCHANT));
		assertTrue(service("checkout", "checkCheckout", "merchant_country=\"fr\" merchant_id=\"000000000009999\"")
				.startsWith("<Error message=\"Cannot open the merchant certificate ("), "unknown merchant");
	}

	@Test
	void missingMandatoryFieldGetsAnError() throws Exception {
		// A missing amount comes back as the exception's text in an Error element instead of a
		// response.
		assertEquals("<Error message=\"com.dorvavan.services.cad.common.SIPSException: A SIPS error occured : "
				+ "Missing mandatory field : amount\"/>",
				service("checkout", "card3D_CheckEnrollment", MERCHANT + "transaction_id=\"200030\" " + CARD));
	}

	@Test
	void exampleRunsOnceItHoldsTheMerchantId() throws Exception {
		// Calling getParent twice leads from example/server/checkout back to example. That folder
		// becomes the working directory, so server/checkout/pathfile is found relative to it.
		Path example = Files.createDirectories(dir.resolve("example/server/checkout")).getParent().getParent();
		Files.copy(dir.resolve("checkout/pathfile"), example.resolve("server/checkout/pathfile"));
		String name = "com/dorvavan/services/cad/apiserver/components/service/checkout/ExempleCheckout";
		// YOUR_MERCHANT_ID in the example's source becomes the sample merchant before the source
		// is compiled against ServerProcess.COM_JAR and checkout.jar.
		Path source = Files.writeString(example.resolve("ExempleCheckout.java"), Files.readString(ServerProcess.ROOT
				.resolve("008_checkout/src/main/java/" + name + ".java")).replace("YOUR_MERCHANT_ID", "000000000006666"));
		String classPath = ServerProcess.COM_JAR + ":" + ServerProcess.ROOT.resolve("server/components/service/checkout.jar");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classPath, "-d",
				example.resolve("classes").toString(), source.toString()));
		Process run = new ProcessBuilder(ServerProcess.JAVA, "-cp",
				"classes:" + classPath, name.replace('/', '.')).directory(example.toFile()).redirectErrorStream(true).start();
		// The example must end within 30 s and print, with its error output merged in, exactly the
		// enrolment result with code 14.
		assertTrue(run.waitFor(30, TimeUnit.SECONDS));
		String out = new String(run.getInputStream().readAllBytes());
		assertEquals("CheckEnroll3d Results\n\n3d_response_code = 14\n", out);
	}
}
