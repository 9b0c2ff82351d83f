/*
 * Prints the first command-line argument beside the output of two CardUtil masking methods, for
 * side-by-side comparison.
 */
package test;

import com.dorvavan.services.cad.common.util.CardUtil;

public class testapi {
	public testapi() {
	}

	public static void main (String [] args) {
		try {
			System.out.println("cardnumber0=[" + args[0] + "]");
			System.out.println("cardnumber1=[" + CardUtil.MaskCardNumber1(args[0]) + "]");
			System.out.println("cardnumber2=[" + CardUtil.MaskCardNumber2(args[0]) + "]");
		} catch (Exception e) {

			// A missing argument or any masking failure is printed here instead of ending the run
			// with a stack trace.
			System.out.println("Error = " + e);
		}

	}
}
