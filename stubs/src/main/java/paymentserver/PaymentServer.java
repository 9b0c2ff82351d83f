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
	private final Wire officeWire = new Wire("com.dorvavan.services.cad.apiserver.components.service.office.Constant");
	private final Office office = new Office();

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
				reply(exchange, 200, HEADER + "\n" + transaction(form(exchange, "DATA")) + "\n");
			else
				reply(exchange, 404, "unknown service " + path);
		});
		server.start();
		System.out.println("payment server stand-in listening on port " + port);
	}

	/**
	 * An office call: the sealed answer, or a two-character code in clear when the request can't
	 * be answered (30 unreadable, 03 merchant without certificate, 63 wrong seal).
	 */
	String transaction(String data) {
		try {
			Map<String, String> request = officeWire.decode(data);
			String amount = request.getOrDefault("amount", "");
			String date = request.getOrDefault("transmission_date", "");
			String transactionId = request.getOrDefault("transaction_id", "");
			Path certificate = certificates.find(request.getOrDefault("merchant_country", ""),
					request.getOrDefault("merchant_id", ""), request.getOrDefault("alternate_certificate", ""));
			String code;
			String answer;
			if (certificate == null)
				code = answer = "03";
			else if (!Wire.seal(request.get(""), amount, date, transactionId, certificate).equals(request.get("seal")))
				code = answer = "63";
			else {
				decipher(request, certificate, amount, date, transactionId);
				Map<String, String> fields = office.process(request);
				code = fields.get("transaction_respcode");
				answer = officeWire.encode(fields, amount, date, transactionId, certificate);
			}
			System.out.println(request.get("processing_code") + " " + request.get("merchant_id") + " " + transactionId + " -> " + code);
			return answer;
		} catch (Exception e) {
			System.out.println("unreadable request: " + e);
			return "30";
		}
	}

	/** Card data travel as card/cvv_flag/cvv_key and bank_number/account_id under the card keys. */
	static void decipher(Map<String, String> request, Path certificate, String amount, String date, String transactionId)
			throws Exception {
		ComputeCardNumberKey keys = new ComputeCardNumberKey(certificate.toString(), amount, date, transactionId);
		String[][] parts = {{"card_number", "cvv_flag", "cvv_key"}, {"bank_number", "account_id"}};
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
		for (String pair : body.split("&"))
			if (pair.startsWith(name + "="))
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.ISO_8859_1);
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
