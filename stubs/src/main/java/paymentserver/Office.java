/*
 * Stand-in for the outside payment server (not the real one, which can't be had here): the
 * transactions of the office calls, kept in memory.
 */
package paymentserver;

import com.dorvavan.services.cad.common.util.CardUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers each processing code from the request and from the transactions already seen.
 * Response codes: 00 approved, 12 operation not allowed in the transaction's state, 13 invalid
 * amount, 14 invalid card or account, 25 unknown transaction, 54 expired card, 94 transaction
 * already known.
 */
public class Office {

	/** Transactions by merchant_id/transaction_id/payment_date. */
	private final Map<String, Map<String, String>> transactions = new LinkedHashMap<>();
	private int lastAuthorisation = 100000;

	public synchronized Map<String, String> process(Map<String, String> request) {
		String code = request.getOrDefault("processing_code", "");
		switch (code) {
			case "AU": return create(request, "AUTHOR", null);
			case "ST": return create(request, "SETTLE", "CAPTURED");
			case "FI": return create(request, "FINANCE", null);
			case "AP": return create(request, "PREPAID", null);
			case "CH": return create(request, "CREDIT_HOLDER", "TO_CREDIT");
			case "EL": return create(request, "ELV", null);
			case "DD": return create(request, "DIRECT_DEBIT", null);
			case "CT": return create(request, "CREDIT_TRANSFER", null);
			case "SP": return copy(request, true);
			case "DU": return copy(request, false);
			case "RD": return read(request);
			default: return change(request, code);
		}
	}

	/** A new transaction, checked from its card or account. */
	private Map<String, String> create(Map<String, String> request, String type, String capturedStatus) {
		String key = key(request.get("merchant_id"), request.get("transaction_id"), request.get("payment_date"));
		if (transactions.containsKey(key))
			return answer(request, "94", transactions.get(key));
		String code = type.equals("ELV") || type.equals("DIRECT_DEBIT") || type.equals("CREDIT_TRANSFER")
				? checkAccount(request) : checkCard(request.getOrDefault("card_number", ""), request.getOrDefault("card_validity", ""));
		Map<String, String> t = new LinkedHashMap<>();
		for (String field : new String[] {"merchant_country", "merchant_id", "transaction_id", "payment_date", "currency_code",
				"card_validity", "card_type", "order_id", "order_validity", "capture_mode", "capture_day", "customer_id",
				"return_context", "data", "order_channel", "payment_pattern", "customer_email", "customer_ip_address"})
			t.put(field, request.getOrDefault(field, ""));
		t.put("payment_time", now("HHmmss"));
		t.put("transaction_type", type);
		t.put("origin_amount", request.get("amount"));
		t.put("amount", request.get("amount"));
		t.put("credit_amount", type.equals("CREDIT_HOLDER") ? request.get("amount") : "0");
		t.put("response_code", code);
		String number = request.getOrDefault("card_number", "");
		t.put("card_number", number.length() > 4 ? CardUtil.MaskCardNumber2(number) : "");
		t.put("cvv_response_code", cvvResponse(request));
		if (code.equals("00")) {
			t.put("authorisation_id", String.valueOf(++lastAuthorisation));
			t.put("transaction_status", capturedStatus != null ? capturedStatus
					: "VALIDATION".equals(request.get("capture_mode")) ? "TO_VALIDATE" : "TO_CAPTURE");
		} else {
			t.put("transaction_status", "REFUSED");
		}
		transactions.put(key, t);
		Map<String, String> answer = answer(request, code, t);
		if (type.equals("PREPAID")) {
			answer.put("author_session", t.getOrDefault("authorisation_id", ""));
			answer.put("account_serial", number.length() > 4 ? number.substring(number.length() - 4) : "");
		}
		if (type.equals("CREDIT_TRANSFER") && code.equals("00")) {
			answer.put("payment_reference", t.get("merchant_id") + t.get("transaction_id") + t.get("payment_date"));
			answer.put("account_holder", (request.getOrDefault("firstname", "") + " " + request.getOrDefault("surname", "")).trim());
			answer.put("bank_name", request.getOrDefault("bank_name", ""));
			answer.put("city", request.getOrDefault("city", ""));
			answer.put("iban", request.getOrDefault("iban", ""));
			answer.put("bank_account_number", request.getOrDefault("account_id", ""));
		}
		return answer;
	}

	/** Split (part of the amount moves to a new transaction) or duplicate (a new one on the same card). */
	private Map<String, String> copy(Map<String, String> request, boolean split) {
		Map<String, String> from = find(request.get("merchant_id"), request.getOrDefault("from_transaction_id", ""),
				request.getOrDefault("from_payment_date", ""));
		if (from == null)
			return answer(request, "25", null);
		String key = key(request.get("merchant_id"), request.get("transaction_id"), request.get("payment_date"));
		if (transactions.containsKey(key))
			return answer(request, "94", transactions.get(key));
		long amount = Long.parseLong(request.get("amount"));
		if (from.get("transaction_status").equals("REFUSED") || split && !isOpen(from))
			return answer(request, "12", from);
		if (split && amount > Long.parseLong(from.get("amount")))
			return answer(request, "13", from);
		Map<String, String> t = new LinkedHashMap<>(from);
		t.put("transaction_id", request.get("transaction_id"));
		t.put("payment_date", request.getOrDefault("payment_date", now("yyyyMMdd")));
		t.put("payment_time", now("HHmmss"));
		t.put("origin_amount", request.get("amount"));
		t.put("amount", request.get("amount"));
		t.put("credit_amount", "0");
		t.put("transaction_type", split ? "SPLIT" : "DUPLICATE");
		t.put("transaction_status", "TO_CAPTURE");
		t.put("authorisation_id", split ? from.get("authorisation_id") : String.valueOf(++lastAuthorisation));
		if (split)
			from.put("amount", String.valueOf(Long.parseLong(from.get("amount")) - amount));
		transactions.put(key, t);
		return answer(request, "00", t);
	}

	/** Validate, cancel, credit and advice act on a known transaction. */
	private Map<String, String> change(Map<String, String> request, String code) {
		Map<String, String> t = find(request.get("merchant_id"), request.get("transaction_id"), request.getOrDefault("payment_date", ""));
		if (t == null)
			return answer(request, "25", null);
		String status = t.get("transaction_status");
		long current = Long.parseLong(t.get("amount"));
		long credited = Long.parseLong(t.get("credit_amount"));
		long amount = code.equals("AD") ? 0 : Long.parseLong(request.get("amount"));
		switch (code) {
			case "VA":
				if (!status.equals("TO_VALIDATE"))
					return answer(request, "12", t);
				if (amount > current)
					return answer(request, "13", t);
				t.put("amount", String.valueOf(amount));
				t.put("transaction_status", "TO_CAPTURE");
				break;
			case "CA":
				if (!isOpen(t))
					return answer(request, "12", t);
				if (amount > current)
					return answer(request, "13", t);
				t.put("amount", String.valueOf(current - amount));
				if (current == amount)
					t.put("transaction_status", "CANCELLED");
				break;
			case "CR":
				if (!status.equals("TO_CAPTURE") && !status.equals("CAPTURED") && !status.equals("CREDITED"))
					return answer(request, "12", t);
				if (amount > current - credited)
					return answer(request, "13", t);
				t.put("credit_amount", String.valueOf(credited + amount));
				t.put("transaction_status", "CREDITED");
				break;
			case "AD":
				// a referred or refused authorisation forced with the authorisation id given by phone
				if (!status.equals("REFUSED") || request.getOrDefault("authorisation_id", "").length() == 0)
					return answer(request, "12", t);
				t.put("authorisation_id", request.get("authorisation_id"));
				t.put("response_code", "00");
				t.put("transaction_status", "VALIDATION".equals(t.get("capture_mode")) ? "TO_VALIDATE" : "TO_CAPTURE");
				break;
			default:
				return answer(request, "12", t);
		}
		t.put("modif_date", now("yyyyMMddHHmmss"));
		return answer(request, "00", t);
	}

	/** The whole record of a transaction. */
	private Map<String, String> read(Map<String, String> request) {
		Map<String, String> t = find(request.get("merchant_id"), request.get("transaction_id"), request.getOrDefault("payment_date", ""));
		if (t == null)
			return answer(request, "25", null);
		Map<String, String> answer = answer(request, "00", t);
		for (Map.Entry<String, String> field : t.entrySet())
			answer.putIfAbsent(field.getKey(), field.getValue());
		return answer;
	}

	Map<String, String> answer(Map<String, String> request, String code, Map<String, String> t) {
		Map<String, String> answer = new LinkedHashMap<>();
		for (String field : new String[] {"merchant_country", "merchant_id", "transaction_id", "transmission_date", "currency_code"})
			answer.put(field, request.getOrDefault(field, ""));
		answer.put("transaction_respcode", code);
		answer.put("bank_response_code", code);
		answer.put("transaction_time", now("HHmmss"));
		answer.put("transaction_date", t == null ? now("yyyyMMdd") : t.get("payment_date"));
		answer.put("amount", t == null ? request.getOrDefault("amount", "") : t.get("amount"));
		if (t != null) {
			answer.put("currency_code", t.get("currency_code"));
			answer.put("authorisation_id", t.getOrDefault("authorisation_id", ""));
			answer.put("transaction_status", t.get("transaction_status"));
			answer.put("credit_amount", t.get("credit_amount"));
			answer.put("cvv_response_code", t.get("cvv_response_code"));
			answer.put("transaction_certificate",
					Integer.toHexString((t.get("merchant_id") + t.get("transaction_id") + t.get("payment_date") + code).hashCode()));
		}
		return answer;
	}

	private Map<String, String> find(String merchantId, String transactionId, String paymentDate) {
		if (paymentDate.length() > 0)
			return transactions.get(key(merchantId, transactionId, paymentDate));
		Map<String, String> latest = null;
		for (Map.Entry<String, Map<String, String>> t : transactions.entrySet())
			if (t.getKey().startsWith(merchantId + "/" + transactionId + "/"))
				latest = t.getValue();
		return latest;
	}

	private static boolean isOpen(Map<String, String> t) {
		return t.get("transaction_status").equals("TO_CAPTURE") || t.get("transaction_status").equals("TO_VALIDATE");
	}

	private static String key(String merchantId, String transactionId, String paymentDate) {
		return merchantId + "/" + transactionId + "/" + (paymentDate == null || paymentDate.isEmpty() ? now("yyyyMMdd") : paymentDate);
	}

	/** 14 for a number that fails the Luhn check, 54 for a card past its validity (YYYYMM), else 00. */
	static String checkCard(String number, String validity) {
		if (!number.matches("\\d{12,19}"))
			return "14";
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1)
				digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
			sum += digit;
		}
		if (sum % 10 != 0)
			return "14";
		if (validity.matches("\\d{6}") && validity.compareTo(now("yyyyMM")) < 0)
			return "54";
		return "00";
	}

	private static String checkAccount(Map<String, String> request) {
		boolean account = request.getOrDefault("bank_number", "").length() > 0 && request.getOrDefault("account_id", "").length() > 0;
		return account || request.getOrDefault("iban", "").length() > 0 ? "00" : "14";
	}

	/** 4D when a card verification value of 3 or 4 digits came with the flag 1, 4E when it did not. */
	private static String cvvResponse(Map<String, String> request) {
		if (!"1".equals(request.get("cvv_flag")))
			return "";
		return request.getOrDefault("cvv_key", "").matches("\\d{3,4}") ? "4D" : "4E";
	}

	static String now(String pattern) {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
	}
}
