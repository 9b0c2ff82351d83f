/*
 * Stand-in for the outside payment server that the service components post to, which can't be
 * had here. It is not the real server: it speaks the components' wire, checks seals with the
 * merchants' certificates, answers from the requests and the transactions it has seen (in memory),
 * prints the alerts that the API server posts, and issues sample merchant certificates.
 */
package paymentserver;

import com.dorvavan.services.cad.common.crypto.ComputeCardNumberKey;
import com.dorvavan.services.cad.common.crypto.DesCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaymentServer {

	/** First line of every answer; the components skip it. */
	static final String HEADER = "payment server stand-in";

	private final Certificates certificates;
	/** The office's and the checkout's call_transaction share one table; the 3-D calls have theirs. */
	private final Wire officeWire = new Wire("com.dorvavan.services.cad.apiserver.components.service.office.Constant",
			"com.dorvavan.services.cad.apiserver.components.service.checkout.Constant_office");
	private final Wire wire3d = new Wire("com.dorvavan.services.cad.apiserver.components.service.checkout.Constant");
	private final Checkout checkout = new Checkout(new Office());

	PaymentServer(Certificates certificates) {
		this.certificates = certificates;
	}

	public static void main(String[] args) throws Exception {
		if (args.length >= 3 && args[0].equals("serve")) {
			List<Path> folders = new ArrayList<>();
			for (int i = 2; i < args.length; i++)
				folders.add(Path.of(args[i]));
			new PaymentServer(new Certificates(folders)).serve(Integer.parseInt(args[1]));
		} else if (args.length == 3 && args[0].equals("issue")) {
			Certificates.issue(Path.of(args[1]), args[2]);
			System.out.println("issued " + args[1] + " for " + args[2]);
		} else if (args.length == 3 && args[0].equals("issue-library")) {
			Certificates.issueLibrary(Path.of(args[1]), args[2]);
			System.out.println("issued " + args[1] + " for " + args[2] + " (payment library layout)");
		} else {
			System.out.println("usage: serve PORT CERTIFICATE_FOLDER...   answers the components and the alerts");
			System.out.println("       issue FILE URL                     writes a merchant certificate naming URL");
			System.out.println("       issue-library FILE URL             the same in the payment library's layout");
			System.exit(2);
		}
	}

	void serve(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/alert", exchange -> {
			System.out.println("alert: " + form(exchange, "errorMsg"));
			reply(exchange, 200, "OK");
		});
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith("/call_transaction"))
				reply(exchange, 200, HEADER + "\n" + transaction(form(exchange, "DATA"), null) + "\n");
			else if (path.equals("/3doffice/call_transaction3d"))
				reply(exchange, 200, HEADER + "\n" + transaction(form(exchange, "DATA"),
						pair(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")), ";\\s*", "JSESSIONID")) + "\n");
			else
				reply(exchange, 404, "unknown service " + path);
		});
		server.start();
		checkout.base = "http://localhost:" + port;
		System.out.println("payment server stand-in listening on port " + port);
	}

	/**
	 * An office or checkout call, a 3-D one when it comes with its session (the JSESSIONID cookie):
	 * the sealed answer, or a two-character code in clear when the request can't be answered
	 * (30 unreadable, 03 merchant without certificate, 63 wrong seal).
	 */
	String transaction(String data, String session) {
		boolean threeD = session != null;
		Wire wire = threeD ? wire3d : officeWire;
		try {
			Map<String, String> request = wire.decode(data);
			String amount = request.getOrDefault("amount", "");
			String date = request.getOrDefault("transmission_date", "");
			String transactionId = request.getOrDefault("transaction_id", "");
			// the 3-D calls are sealed with the merchant id in place of the amount and transaction id
			String sealAmount = threeD ? request.getOrDefault("merchant_id", "") : amount;
			String sealId = threeD ? sealAmount : transactionId;
			Path certificate = certificates.find(request.getOrDefault("merchant_country", ""),
					request.getOrDefault("merchant_id", ""), request.getOrDefault("alternate_certificate", ""));
			String code;
			String answer;
			if (certificate == null)
				code = answer = "03";
			else if (!Wire.seal(request.get(""), sealAmount, date, sealId, certificate).equals(request.get("seal")))
				code = answer = "63";
			else {
				decipher(request, certificate, amount, date, transactionId,
						threeD ? new String[] {"card_number", "card_validity"} : new String[] {"card_number", "cvv_flag", "cvv_key"});
				Map<String, String> fields = threeD ? checkout.process3d(request, session, certificate) : checkout.process(request);
				code = fields.get(threeD ? "o3d_response_code" : "transaction_respcode");
				answer = wire.encode(fields, sealAmount, date, sealId, certificate);
			}
			System.out.println(request.get("processing_code") + " " + request.get("merchant_id") + " " + transactionId + " -> " + code);
			return answer;
		} catch (Exception e) {
			System.out.println("unreadable request: " + e);
			return "30";
		}
	}

	/**
	 * Card data travel as the given card parts (card/cvv_flag/cvv_key, or card/validity in the 3-D
	 * calls) and bank_number/account_id under the card keys.
	 */
	static void decipher(Map<String, String> request, Path certificate, String amount, String date, String transactionId,
			String[] cardParts) throws Exception {
		ComputeCardNumberKey keys = new ComputeCardNumberKey(certificate.toString(), amount, date, transactionId);
		String[][] parts = {cardParts, {"bank_number", "account_id"}};
		String[] sources = {"card_number", "account_id"};
		for (int i = 0; i < sources.length; i++) {
			String cyphered = request.getOrDefault(sources[i], "");
			if (cyphered.length() == 0)
				continue;
			String[] clear = new DesCipher(cyphered, keys.getKey1(), keys.getKey2(), false).getClearMessage().split("/", -1);
			for (int j = 0; j < parts[i].length && j < clear.length; j++)
				request.put(parts[i][j], clear[j]);
		}
	}

	static String form(HttpExchange exchange, String name) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		return URLDecoder.decode(pair(body, "&", name), StandardCharsets.ISO_8859_1);
	}

	/** The value of name in name=value pairs split by separator; "" when there is none. */
	static String pair(String pairs, String separator, String name) {
		for (String pair : pairs.split(separator))
			if (pair.startsWith(name + "="))
				return pair.substring(name.length() + 1);
		return "";
	}

	static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
