/*
 * Stand-in for the outside payment server (not the real one, which can't be had here): the
 * merchant certificates that it issues and reads back.
 */
package paymentserver;

import com.dorvavan.services.cad.common.crypto.DesCypher;
import com.dorvavan.services.cad.common.util.Tools;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Stream;

/**
 * A certificate is the secret that the payment server shares with one merchant: its first 25
 * lines of at least 65 characters feed the seal and card keys (MaillardKey), its first 16
 * characters give the DES key of its parameter blocks, and lines 29 to 32 hold the block with the
 * payment server's URL, as CertifReader reads it.
 */
public class Certificates {

	static final int URL_LINE = 29;
	static final String LIBRARY_MARKER = "certificate_data";
	private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final SecureRandom RANDOM = new SecureRandom();

	private final List<Path> folders;

	public Certificates(List<Path> folders) {
		this.folders = folders;
	}

	/** Writes a new certificate whose URL block names url. */
	public static void issue(Path file, String url) throws IOException {
		StringBuilder text = randomLines(URL_LINE);
		text.append(block(text.substring(0, 16), url));
		write(file, text);
	}

	/**
	 * Writes a new certificate in the layout of the merchant's payment library (001_cad, its
	 * CertifReader and MaillardKey): a marker line, the 25 lines of the seal and card keys (the
	 * first 16 characters giving the DES key of the blocks), the URL block, 13 more lines, then
	 * the line of the issue date (dd/MM/yyyy) and the issuing server, 42 lines after the marker.
	 */
	public static void issueLibrary(Path file, String url) throws IOException {
		StringBuilder text = new StringBuilder(LIBRARY_MARKER).append('\n');
		StringBuilder keys = randomLines(25);
		text.append(keys).append(block(keys.substring(0, 16), url)).append(randomLines(13));
		text.append("date,").append(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
				.append(",server,").append(PaymentServer.HEADER).append('\n');
		write(file, text);
	}

	/** count lines of 72 random characters */
	private static StringBuilder randomLines(int count) {
		StringBuilder text = new StringBuilder();
		for (int line = 0; line < count; line++) {
			for (int col = 0; col < 72; col++)
				text.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
			text.append('\n');
		}
		return text;
	}

	private static void write(Path file, CharSequence text) throws IOException {
		Files.createDirectories(file.toAbsolutePath().getParent());
		Files.writeString(file, text);
	}

	/**
	 * A parameter block: the three-digit length of the enciphered text, then that text, on four
	 * lines. The clear text carries its own three-digit length.
	 */
	static String block(String keyFrame, String value) {
		String key = new String(Tools.C2IntArray(keyFrame.toCharArray())).toUpperCase();
		String cyphered = new DesCypher(Tools.i2fString(3, value.length()) + value, key, true).getCipherMessage();
		String framed = Tools.i2fString(3, cyphered.length()) + cyphered;
		int part = (framed.length() + 3) / 4;
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < 4; i++)
			lines.append(framed, Math.min(i * part, framed.length()), Math.min((i + 1) * part, framed.length())).append('\n');
		return lines.toString();
	}

	/**
	 * The certificate of a merchant, named NAME.country.merchant_id (or NAME.alternate when the
	 * request names an alternate certificate), in one of the folders; null when there is none.
	 */
	public Path find(String country, String merchantId, String alternate) throws IOException {
		String suffix = "." + (alternate.length() > 0 ? alternate : country + "." + merchantId);
		for (Path folder : folders) {
			try (Stream<Path> files = Files.list(folder)) {
				Path found = files.filter(f -> f.getFileName().toString().endsWith(suffix)).findFirst().orElse(null);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
