/*
 * Stand-in for the outside payment server (not the real one, which can't be had here): its end of
 * the wire, built on the project's own codec classes so that both ends agree.
 */
package paymentserver;

import com.dorvavan.services.cad.common.SIPSException;
import com.dorvavan.services.cad.common.SimpleNlv;
import com.dorvavan.services.cad.common.crypto.DesSeal;
import com.dorvavan.services.cad.common.crypto.MaillardCypher;
import com.dorvavan.services.cad.common.crypto.MaillardKey;

import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * A message is the Maillard encoding (hex) of an NLV record, whose fields are numbered by the
 * component's Constant bundle, followed by a 16-character DES seal made with the key that
 * MaillardKey draws from the merchant's certificate and three of the values.
 */
public class Wire {

	private final Map<String, String> names = new LinkedHashMap<>();
	private final Map<String, String> codes = new LinkedHashMap<>();

	/** The field codes of the given Constant bundles (api_version is a value, not a field). */
	public Wire(String... constantBundles) {
		for (String bundle : constantBundles) {
			ResourceBundle constants = ResourceBundle.getBundle(bundle);
			for (String name : constants.keySet()) {
				if (name.equals("api_version"))
					continue;
				codes.put(name, constants.getString(name));
				names.put(constants.getString(name), name);
			}
		}
	}

	/** The named fields of a message, and its cyphered part and seal under "" and "seal". */
	public Map<String, String> decode(String message) throws SIPSException {
		String cyphered = message.substring(0, message.length() - 16);
		MaillardCypher cypher = new MaillardCypher();
		cypher.setCypherMessage(cyphered);
		SimpleNlv record = new SimpleNlv();
		record.fromString(cypher.getClearMessage());
		Map<String, String> fields = new LinkedHashMap<>();
		for (Enumeration<?> e = record.keys(); e.hasMoreElements();) {
			String code = (String) e.nextElement();
			fields.put(names.getOrDefault(code, code), String.valueOf(record.get(code)));
		}
		fields.put("", cyphered);
		fields.put("seal", message.substring(message.length() - 16));
		return fields;
	}

	/** The message of the given fields (empty ones left out), sealed with the key of these values. */
	public String encode(Map<String, String> fields, String amount, String date, String transactionId, Path certificate)
			throws SIPSException {
		SimpleNlv record = new SimpleNlv();
		for (Map.Entry<String, String> field : fields.entrySet())
			if (field.getValue() != null && field.getValue().length() > 0 && codes.containsKey(field.getKey()))
				record.put(Integer.parseInt(codes.get(field.getKey())), field.getValue());
		String cyphered = new MaillardCypher(record.toString()).getCypherMessage();
		return cyphered + seal(cyphered, amount, date, transactionId, certificate);
	}

	public static String seal(String cyphered, String amount, String date, String transactionId, Path certificate)
			throws SIPSException {
		String key = new MaillardKey().getKey(amount, date, transactionId, certificate.toString());
		return new DesSeal(key, cyphered).getSeal();
	}
}
