package com.dorvavan.services.cad.common;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Classe gérant les messages de debug.
 */
public class DebugOutputStream {
	private static PrintStream out = System.out;

	public static void setOut(OutputStream out) {
		// Autoflush pushes each println out at once; the previous stream is not closed.
		DebugOutputStream.out = new PrintStream(out, true); // autoFlush true
	}

	public static void println(String str) {
		DebugOutputStream.out.println(str);
	}
}
