/*
 * Stand-in for the outside payment server (not the real one, which can't be had here): the
 * checkout calls, with their 3-D sessions, wallets and buyster payments kept in memory.
 */
package paymentserver;

import com.dorvavan.services.cad.common.SIPSException;
import com.dorvavan.services.cad.common.crypto.ComputeCardNumberKey;
import com.dorvavan.services.cad.common.crypto.DesCipher;
import com.dorvavan.services.cad.common.util.CardUtil;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 3-D calls: I3 checks the card and opens a 3-D session on it, W3 does the same and keeps the card
 * in the merchant's wallet (or takes the wallet's card); L3 authenticates the session and A3
 * orders on it, an office authorisation on the session's card. Other calls: MO orders on a
 * wallet's card, BI opens a buyster payment and BC confirms it. The response codes are Office's;
 * 25 also stands for an unknown 3-D session or buyster payment, 14 for an unknown wallet card.
 * The cardholder's and the buyer's own steps (the pages at o3d_office_url_acs and
 * redirection_url) are not served: they are taken as done.
 */
public class Checkout {

	private static final Map<String, String> DESCRIPTIONS = Map.of("00", "approved", "12", "not allowed in the transaction's state",
			"13", "invalid amount", "25", "unknown transaction", "94", "transaction already known");

	/** This stand-in's URL, which the session and payment pages name. */
	String base = "";
	private final Office office;
	/** 3-D sessions by id. */
	private final Map<String, Map<String, String>> sessions = new LinkedHashMap<>();
	/** The cards of each merchant_id/wallet_id by payment_mean_id. */
	private final Map<String, Map<String, Map<String, String>>> wallets = new LinkedHashMap<>();
	/** Buyster payments by merchant_id/transaction_id/payment_date. */
	private final Map<String, Map<String, String>> payments = new LinkedHashMap<>();
	private int last = 100000;

	public Checkout(Office office) {
		this.office = office;
	}

	/** A 3-D call on the session of the JSESSIONID cookie; the card it answers is enciphered. */
	public synchronized Map<String, String> process3d(Map<String, String> request, String session, Path certificate)
			throws SIPSException {
		String processing = request.getOrDefault("processing_code", "");
		Map<String, String> answer = new LinkedHashMap<>();
		answer.put("merchant_country", request.get("merchant_country"));
		answer.put("merchant_id", request.get("merchant_id"));
		Map<String, String> card = card(request);
		String code;
		if (processing.equals("I3") || processing.equals("W3")) {
			Map<String, String> kept = processing.equals("W3") && card.get("card_number").isEmpty() ? walletCard(request) : null;
			card = kept != null ? kept : card;
			code = Office.checkCard(card.get("card_number"), card.get("card_validity"));
			if (code.equals("00")) {
				if (processing.equals("W3") && kept == null) {
					card.put("payment_mean_id", String.valueOf(++last));
					wallets.computeIfAbsent(request.get("merchant_id") + "/" + request.get("wallet_id"), w -> new LinkedHashMap<>())
							.put(card.get("payment_mean_id"), card);
				}
				String id = String.valueOf(++last);
				Map<String, String> opened = new LinkedHashMap<>(request);
				opened.putAll(card);
				opened.put("state", "ENROLLED");
				sessions.put(id, opened);
				answer.put("o3d_session_id", id);
				answer.put("o3d_office_url_acs", base + "/3doffice/acs/" + id);
			}
			if (processing.equals("W3"))
				answer.put("response_code", code);
		} else {
			Map<String, String> s = sessions.get(session);
			if (s != null && !(s.get("merchant_id").equals(request.get("merchant_id"))
					&& s.get("transaction_id").equals(request.get("transaction_id"))))
				s = null;
			if (s == null)
				code = "25";
			else if (!s.get("amount").equals(request.get("amount")))
				code = "13";
			else
				code = s.get("state").equals(processing.equals("L3") ? "ENROLLED" : "AUTHENTICATED") ? "00" : "12";
			if (code.equals("00"))
				s.put("state", processing.equals("L3") ? "AUTHENTICATED" : "ORDERED");
			if (processing.equals("A3"))
				answer.putAll(code.equals("00") ? authorise(request, s) : office.answer(request, code, null));
			if (s != null)
				card = s;
		}
		answer.put("o3d_response_code", code);
		// the card travels as card/validity under the keys of the answer's transmission date
		String date = Office.now("yyyyMMddHHmmss");
		ComputeCardNumberKey keys = new ComputeCardNumberKey(certificate.toString(), date.substring(0, 12), date, date.substring(0, 6));
		answer.put("transmission_date", date);
		answer.put("card_type", card.get("card_type"));
		if (!card.get("card_number").isEmpty())
			answer.put("card_number", new DesCipher(card.get("card_number") + "/" + card.get("card_validity"), keys.getKey1(),
					keys.getKey2(), true).getCipherMessage());
		return answer;
	}

	/** The wallet order and buyster calls; the others are the office's. */
	public synchronized Map<String, String> process(Map<String, String> request) {
		switch (request.getOrDefault("processing_code", "")) {
			case "MO": return walletOrder(request);
			case "BI": return buysterInitiate(request);
			case "BC": return buysterConfirm(request);
			default: return office.process(request);
		}
	}

	private Map<String, String> walletOrder(Map<String, String> request) {
		Map<String, String> card = walletCard(request);
		if (card == null)
			return office.answer(request, "14", null);
		Map<String, String> answer = authorise(request, card);
		answer.put("payment_mean_id", card.get("payment_mean_id"));
		answer.put("masked_pan", CardUtil.MaskCardNumber2(card.get("card_number")));
		answer.put("card_type", card.get("card_type"));
		answer.put("data", request.getOrDefault("data", ""));
		return answer;
	}

	/** A payment that waits for the buyer: 13 for a zero amount, 94 when it is known. */
	private Map<String, String> buysterInitiate(Map<String, String> request) {
		String key = request.get("merchant_id") + "/" + request.get("transaction_id") + "/" + request.get("payment_date");
		Map<String, String> t = payments.get(key);
		String code = t != null ? "94" : Long.parseLong(request.get("amount")) > 0 ? "00" : "13";
		if (t == null) {
			t = new LinkedHashMap<>();
			for (String field : new String[] {"merchant_id", "transaction_id", "payment_date", "amount", "currency_code", "capture_mode",
					"return_context"})
				t.put(field, request.getOrDefault(field, ""));
			t.put("merchant_session_id", String.valueOf(++last));
			t.put("transaction_status", code.equals("00") ? "TO_CONFIRM" : "REFUSED");
			payments.put(key, t);
		}
		Map<String, String> answer = buysterAnswer(request, code, t);
		answer.put("redirection_url", base + "/buyster/" + t.get("merchant_session_id"));
		answer.put("return_context", t.get("return_context"));
		return answer;
	}

	/** The buyer's payment, confirmed once: then to validate or to capture as its capture mode says. */
	private Map<String, String> buysterConfirm(Map<String, String> request) {
		Map<String, String> t = payments.get(request.get("merchant_id") + "/" + request.get("transaction_id") + "/"
				+ request.get("transaction_date"));
		String code = t == null ? "25" : t.get("transaction_status").equals("TO_CONFIRM") ? "00" : "12";
		if (code.equals("00")) {
			t.put("authorisation_id", String.valueOf(++last));
			t.put("transaction_status", "VALIDATION".equals(t.get("capture_mode")) ? "TO_VALIDATE" : "TO_CAPTURE");
		}
		return buysterAnswer(request, code, t);
	}

	private Map<String, String> buysterAnswer(Map<String, String> request, String code, Map<String, String> t) {
		Map<String, String> answer = office.answer(request, code, t);
		answer.put("response_description", DESCRIPTIONS.get(code));
		if (t != null)
			answer.put("merchant_session_id", t.get("merchant_session_id"));
		return answer;
	}

	/** An office authorisation on the given card, with the request's amount and cvv. */
	private Map<String, String> authorise(Map<String, String> request, Map<String, String> card) {
		Map<String, String> authorisation = new LinkedHashMap<>(request);
		for (String field : new String[] {"card_number", "card_validity", "card_type"})
			authorisation.put(field, card.get(field));
		authorisation.put("processing_code", "AU");
		if (authorisation.getOrDefault("payment_date", "").isEmpty())
			authorisation.put("payment_date", Office.now("yyyyMMdd"));
		return office.process(authorisation);
	}

	/** The wallet's card named by payment_mean_id, or its latest; null when there is none. */
	private Map<String, String> walletCard(Map<String, String> request) {
		Map<String, Map<String, String>> cards = wallets.getOrDefault(request.get("merchant_id") + "/" + request.get("wallet_id"), Map.of());
		String id = request.getOrDefault("payment_mean_id", "");
		return id.isEmpty() ? cards.values().stream().reduce((a, b) -> b).orElse(null) : cards.get(id);
	}

	private static Map<String, String> card(Map<String, String> request) {
		Map<String, String> card = new LinkedHashMap<>();
		for (String field : new String[] {"card_number", "card_validity", "card_type"})
			card.put(field, request.getOrDefault(field, ""));
		return card;
	}
}
