/*
 * Runs testapi's main with standard output captured, and checks what it prints for a card number
 * and for no argument.
 */
package test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class TestapiTest {

	private static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Output goes to a buffer until main returns, and the previous stream is put back even if
		// main throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			testapi.main(args);
		} finally {
			System.setOut(out);
		}
		// Carriage returns are dropped, so the expected text holds whatever line separator the
		// platform uses.
		return buffer.toString().replace("\r", "");
	}

	@Test
	void masksTheCardNumberBothWays() {
		assertEquals("cardnumber0=[4970101234567890]\n"
				+ "cardnumber1=[4970 #### #### ##90]\n"
				+ "cardnumber2=[#### #### #### 7890]\n", run("4970101234567890"));
	}

	@Test
	void printsTheErrorWithoutArgument() {
		// With no argument, main prints the exception rather than throwing it.
		assertEquals("Error = java.lang.ArrayIndexOutOfBoundsException: Index 0 out of bounds for length 0\n", run());
	}
}
