/*
 * Sends debug lines to one static stream, which is System.out until setOut wraps another stream
 * with autoflush.
 */
package com.dorvavan.services.cad.commonpay;

import java.io.OutputStream;
import java.io.PrintStream;

public class DebugOutputStream {

  private static PrintStream out = System.out;

  public static void setOut(OutputStream o) {
    out = new PrintStream(o, true);
  }

  public static void println(String s) {
    out.println(s);
  }

}
