/*
 * Receives one payment-office operation name plus the attributes of its request element, forwards
 * them to the office api, and returns the outcome as an XML string. The constructor does the
 * setup: it looks up an RMI trace service, finds the office parameter file in the configuration,
 * builds the api, and copies every attribute of the request element into a request parameter
 * object. Each aso* method then sends that same request object to one api operation. It fills the
 * shared response object, or for a read also a transaction object, and hands off to a format*
 * method that writes those values into XML. Failures after construction never throw. They come
 * back as an Error element, while trace calls whose own failures are swallowed report progress to
 * the RMI service.
 */
package com.dorvavan.services.cad.apiserver.components.service.office;

import com.dorvavan.services.cad.apiserver.common.APINGException;
import com.dorvavan.services.cad.apiserver.common.Config;
import com.dorvavan.services.cad.apiserver.common.Dom;
import com.dorvavan.services.cad.apiserver.watchdog.RmiInterface;
import com.dorvavan.services.cad.common.SIPSDataObject;
import com.dorvavan.services.cad.common.SIPSException;
import com.dorvavan.services.cad.common.util.FileParamReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.rmi.Naming;

/**
 * The instance state is written once by the constructor and then only read, apart from transData,
 * which asoReadTransaction replaces. So several aso* calls on the same instance all send the same
 * request attributes, and each format* method reads whatever the last api call left in response.
 */
public class OfficeWrapper {

    /**
     * Built from pathfile in the constructor; if that construction fails the constructor rethrows,
     * so every aso* method can assume api is set.
     */
    private SIPSOfficeApi api;
    /**
     * Holds the attributes copied from the request element; asoCheck also writes generated
     * transaction_id, amount and payment_date values into it.
     */
    private SIPSDataObject request;
    private SIPSDataObject response;
    /**
     * Set only by asoReadTransaction, just before the api read, and read only by
     * formatReadTransactionResponse, which therefore must run after it.
     */
    private SIPSDataObject transData;
    private String fonction;
    /**
     * Stays null when the RMI lookup fails; every trace call sits in its own try with an empty
     * catch, so the resulting NullPointerException is swallowed and processing goes on untraced.
     */
    private RmiInterface writeTraces;
    /**
     * Copied from the Dom so every trace line written by this instance carries the same
     * identifier.
     */
    private int pseudoPid=0;
    /**
     * Path of the office parameter file; empty when the configuration has no pathfile entry with
     * id "office". It is passed both to the api and to FileParamReader in formatCheckResponse.
     */
    private String pathfile;

    /**
     * The Dom element named by fonction supplies the request attributes, so fonction must match an
     * element name in dom. Only FileNotFoundException and SIPSException from building the api or
     * filling the request are traced and rethrown. Configuration and RMI failures are absorbed,
     * and defaults are used instead.
     */
    public OfficeWrapper(String fonction, Dom dom, String req, Socket sock)
    throws FileNotFoundException, SIPSException {
        this.fonction = fonction;
        this.pseudoPid = dom.getPseudoPid();
        String requestTrace = "fonction : " + fonction + " ";
        // Fallback port, kept only when reading survPort throws APINGException; a survPort value
        // that is not an integer instead throws NumberFormatException out of the constructor.
        int rmiPort = 7183;

        try {
            rmiPort = Integer.parseInt(Config.getParam("survPort"));
        } catch (APINGException ex) {
        }
        String url = "rmi://localhost:" + rmiPort + "/";

        try {
            writeTraces = (RmiInterface)Naming.lookup(url+"ServeurRMI");
        } catch (Exception e) {
        }

        // Starts empty so that a missing or failing pathfile configuration still leaves a non-null
        // path to hand to the api.
        pathfile = "";
        try {
            int nbPathfile = Config.getNbElement("pathfile");
            
            String pathfileName;
            for (int i=0;i<nbPathfile;i++) {            
                // Config elements are addressed from 1, hence i+1. The loop does not stop at the
                // first match, so if several entries carry id "office", the path of the last one
                // wins.
                pathfileName=Config.getParamAttribut("pathfile",i+1,"id");           
                if (pathfileName.equals("office")) {
                    pathfile=Config.getParamAttribut("pathfile",i+1,"path");
                }
            }
        }
        catch (APINGException ex) {
        }

        // Both parameter objects are created before the try, so they exist even if building the
        // api below fails.
        request = new SIPSOfficeRequestParm();
        response = new SIPSOfficeResponseParm();

        try {
            api = new SIPSOfficeApi(pathfile);

            String attr, attrValue;
            // Attributes are also addressed from 1. Each one is looked up by its name on the first
            // element called fonction, so an attribute present twice in the element keeps only the
            // value found by that lookup.
            for (int i = 0; i < dom.getNbAttributs(fonction); i ++) {
                attr = dom.getElementAttributName(fonction, i + 1);
                attrValue = dom.getFirstElementAttribut(fonction, attr);
                request.setValue(attr, attrValue);
            }

            try {
                // The first trace identifies the operation; the second logs merchant_id and
                // merchant_country, read back from the request just filled, so missing attributes
                // show whatever getValue returns for an unset key.
                writeTraces.rmiNormal("office",pseudoPid,"OfficeWrapper : " + requestTrace);
                writeTraces.rmiNormal("office",pseudoPid,"OfficeWrapper : " + "merchant_id=" + request.getValue("merchant_id") + ", " +
                    "merchant_country=" + request.getValue("merchant_country"));
            }
            catch (Exception ex) {}
        }
        catch (FileNotFoundException e) {
            // The trace mirrors the success trace but at error level, followed by the message and
            // a separator line, before the original exception is rethrown.
            try {
                writeTraces.rmiError("office",pseudoPid,"OfficeWrapper : " + requestTrace);
                writeTraces.rmiError("office",pseudoPid,"OfficeWrapper : " + "Error message: " + e.getMessage());
                writeTraces.rmiError("office",pseudoPid,"OfficeWrapper : " + "-------------------------------------------------------------------------");
            }
            catch (Exception ex) {}
            // Rethrown unchanged so the caller sees the same exception that the trace just
            // reported.
            throw e;
        }
        catch (SIPSException se) {
            try {
                writeTraces.rmiError("office",pseudoPid,"OfficeWrapper : " + requestTrace);
                writeTraces.rmiError("office",pseudoPid,"OfficeWrapper : " + "Error message: " + se.getMessage());
                writeTraces.rmiError("office",pseudoPid,"OfficeWrapper : " + "-------------------------------------------------------------------------");
            }
            catch (Exception ex) {}
            // Same handling as the FileNotFoundException branch; no other exception type is caught
            // here.
            throw se;
        }

    }

	/**
	* This method allows to format the correct value  of complementary info or
	* the complementary code when it is in the format <VAR@1=Value@1,VAR@2=Value@2 />
	*/
	public static String formatComplementaryInfo(String initialComplementaryInfo)
	{
		// Works in two passes: first every comma-separated pair is turned into a self-closed tag,
		// then the result is split on "=" and quotes are inserted around each value. Example:
		// "A=1,B=2" becomes "<A VALUE=1/><B VALUE=2/>" after the first pass and <A VALUE="1"/><B
		// VALUE="2"/> after the second.
		String secondComplementaryInfo="";
		String finalComplementaryInfo="";
		String firstCharacter="";
		String last2Characters="";
		String[] resultSeparation=null;
		String withoutUselessSpace="";
		int i=0;
		int index=0;

		// Null and the empty string both give "" without further work. Any other input must have
		// pieces of at least two characters, otherwise the substring calls below throw
		// StringIndexOutOfBoundsException to the caller.
		if ( initialComplementaryInfo!=null && !(initialComplementaryInfo.equals("")))
		{
			// resultSeparation contains initial complementary info split on ","
			resultSeparation=initialComplementaryInfo.split(",");
			for ( i=0;i<resultSeparation.length;i++)
			{
				// Only the first character and the last two characters decide whether a piece is
				// already written as a tag or is a bare NAME=value pair.
				firstCharacter=resultSeparation[i].substring(0, 1);
				last2Characters=resultSeparation[i].substring(resultSeparation[i].length()-2,resultSeparation[i].length());
				// A piece is kept as a tag only when it both starts with "<" and ends with "/>"; a
				// piece with just one of the two is wrapped again like a bare pair.
				if ( firstCharacter.equalsIgnoreCase("<")&& last2Characters.equalsIgnoreCase("/>"))
				{
					// There is no need of conversion regarding the example Complementary code="<VAR data="Value" />"
					// We only remove the useless spaces
					withoutUselessSpace=resultSeparation[i].replaceAll("  "," " );
					withoutUselessSpace=withoutUselessSpace.replaceAll(" />","/>" );
					// Pieces are joined with no separator; the tags' own delimiters keep them
					// apart, as in "<A VALUE=1/><B VALUE=2/>".
					secondComplementaryInfo=secondComplementaryInfo+withoutUselessSpace;
				}
				else
				{
					// replace the "=" by the text " VALUE=" and add the character "<" at the begin  and the character "/>" at the end
					secondComplementaryInfo=secondComplementaryInfo+"<"+(resultSeparation[i].replaceAll("="," VALUE=")+"/>");
				}
			}
			// After this split every middle element holds the value of one pair followed by the
			// name of the next. For "<A VALUE=1/><B VALUE=2/>" the elements are "<A VALUE", "1/><B
			// VALUE" and "2/>".
			resultSeparation=secondComplementaryInfo.split("=");

			//Build the full string in order to finish with the following format:
			// Complementary code="<$VAR@1 VALUE=Value@1 $VAR@2 VALUE=Value@2./>"
			finalComplementaryInfo=resultSeparation[0]+"=\"";
			// The loop covers only the middle elements: the first one is the leading name, already
			// written with its opening quote, and the last one holds only the final value.
			for ( i=1;i<(resultSeparation.length)-1;i++)
			{
				// In order to not depend on any convention mistake  (< or not, spaced or not around VALUE ),
				// we search firstly the last /> and then the last space
				if (  resultSeparation [i] . indexOf ("/>") >-1)
				{
					// The cut point is where the value ends: the last "/>" when the previous value
					// closed its tag, otherwise the last space. For "1/><B VALUE" the index is 1.
					index=resultSeparation[i].lastIndexOf("/>");
				}
				else
				{
					index=resultSeparation[i].lastIndexOf(" ");
				}
				// Adds the value, a closing quote, the rest of the element, and the opening quote
				// of the next value. With "1/><B VALUE" this appends 1"/><B VALUE=".
				finalComplementaryInfo=finalComplementaryInfo+resultSeparation[i].substring(0,index)+"\""+resultSeparation[i].substring(index,resultSeparation[i].length())+"=\"";
			}

			//Last with, this one, we have to remove the last character />
			//For the last VAR@x Value@x, we have to remove the / and the last character
			finalComplementaryInfo=finalComplementaryInfo+(resultSeparation[resultSeparation.length-1].substring(0,resultSeparation[resultSeparation.length-1].length()-2))+"\"/>";
                        
                        // escape the ampersands
                        finalComplementaryInfo = finalComplementaryInfo.replaceAll("&","&amp;");
                        // The ampersand escape runs after the quotes have been built, so a value
                        // such as "x&y" reaches the XML as "x&amp;y". The quotes and angle
                        // brackets made above are left as they are.
                        return finalComplementaryInfo;
		}

		// Reached only for null or empty input; formatResponse and its siblings then emit an empty
		// complementary_info element.
		return "";
	}

	//escapes the ampersands, the angle brackets and the double quotes of the data
	public static String formatData(String initialData)
	{
		// A null input is treated like "", so the result is never null and can go straight between
		// quotes in an XML attribute.
		String finalData="";
		//Initialize the final string with the initial data
		if ( initialData !=null)
		{
			// replaceAll builds new strings, so the caller's value is not changed.
			finalData= initialData;
		}

		//Replace characters & by &amp; (first, so the entities below are kept)
		finalData=finalData.replaceAll("&","&amp;" );

		//Replace characters < by &lt;
		finalData=finalData.replaceAll("<","&lt;" );

		//Replace characters > by &gt;
		finalData=finalData.replaceAll(">","&gt;" );

		//Replace characters " by &quot;
		finalData=finalData.replaceAll("\"","&quot;" );

		// Example: the data a<b "c" becomes a&lt;b &quot;c&quot;, which can be placed inside a
		// double-quoted attribute.
		return finalData;
	}

    /**
     * The api call fills the shared response; only when it returns normally are the transaction
     * trace and formatResponse run, so a failing call never produces a partial response element.
     */
    public String asoAuthorTransaction() {
        try {

          // Any exception from the api is caught below, including unchecked ones, so the caller
          // always receives a string.
          api.asoAuthorTransaction(request, response);

          // transaction_id and payment_date are read from the request, so the trace shows what was
          // sent, not what the api returned.
          try {
              writeTraces.rmiNormal("office", pseudoPid,
                                    "OfficeWrapper : " +
                                    "transaction_id=" +
                                    request.getValue("transaction_id")
                                    + ", " + "payment_date=" +
                                    request.getValue("payment_date"));
          } catch (Exception ex) {}

          // formatResponse has its own catch and also returns an Error element on failure, so this
          // return cannot throw.
          return formatResponse();
        } catch (Exception e) {
          // The error trace repeats the key request fields next to the exception message, so a
          // failed call can be matched to its request in the trace output.
          try {
              writeTraces.rmiError("office", pseudoPid,
                                   "OfficeWrapper : " + e.getMessage() + " " +
                                   "Processing_code=" +
                                   request.getValue("processing_code") +
                                   " " + "Merchant_country=" +
                                   request.getValue("merchant_country") +
                                   " " + "Merchant_id=" +
                                   request.getValue("merchant_id") + " " +
                                   "Transaction_id=" +
                                   request.getValue("transaction_id") +
                                   " " + "Amount=" +
                                   request.getValue("amount"));
          } catch (Exception ex) {}

          // Uses the exception's toString, which is the class name plus the message, and inserts
          // it unescaped between the quotes.
          return "<Error message=" + "\"" + e + "\"" + "/>"; // return error in XML
        }
    }

    /**
     * Same flow as asoAuthorTransaction, only with the validate operation of the api and the same
     * standard response format.
     */
    public String asoValidateTransaction() {
        try {
            api.asoValidateTransaction(request, response);

            try { writeTraces.rmiNormal("office",pseudoPid,"OfficeWrapper : " +
                  "transaction_id=" + request.getValue("transaction_id") +
                  ", " + "payment_date=" + request.getValue("payment_date")); }
            catch (Exception ex) {}

            return formatResponse();
        } catch (Exception e) {
            try { writeTraces.rmiError("office",pseudoPid,"OfficeWrapper : " +
                e.getMessage() + " " + "Processing_code=" +
                request.getValue("processing_code") + " " +
                "Merchant_country=" + request.getValue("merchant_country") +
                " " + "Merchant_id=" + request.getValue("merchant_id") + " " +
                "Transaction_id=" + request.getValue("transaction_id") + " " +
                "Amount=" + request.getValue("amount")); }
            catch (Exception ex) {}

            return "<Error message=" + "\"" + e + "\"" + "/>"; // return error in XML
        }
    }

    /**
     * Same flow as asoAuthorTransaction, with the split operation; the result goes through the
     * standard formatResponse.
     */
    public String asoSplitTransaction() {
        try {
          api.asoSplitTransaction(request, response);
          try {
              writeTraces.rmiNormal("office", pseudoPid,
                                    "OfficeWrapper : " +
                                    "transaction_id=" +
                                    request.getValue("transaction_id")
                                    + ", " + "payment_date=" +
                                    request.getValue("payment_date"));
          } catch (Exception ex) {}
          return formatResponse();

        } catch (Exception e) {
          try {
              writeTraces.rmiError("office", pseudoPid,
                                   "OfficeWrapper : " + e.getMessage() + " " +
                                   "Processing_code=" +
                                   request.getValue("processing_code") +
                                   " " + "Merchant_country=" +
                                   request.getValue("merchant_country") +
                                   " " + "Merchant_id=" +
                                   request.getValue("merchant_id") + " " +
                                   "Transaction_id=" +
                                   request.getValue("transaction_id") +
                                   " " + "Amount=" +
                                   request.getValue("amount"));
          } catch (Exception ex) {}

          return "<Error message=" + "\"" + e + "\"" + "/>"; // return error in XML

        }
    }

    /**
     * Same flow as asoAuthorTransaction, with the cancel operation and the standard response
     * format.
     */
    public String asoCancelTransaction() {
        try {
          api.asoCancelTransaction(request, response);
          try {
              writeTraces.rmiNormal("office", pseudoPid,
                                    "OfficeWrapper : " +
                                    "transaction_id=" +
                                    request.getValue("transaction_id")
                                    + ", " + "payment_date=" +
                                    request.getValue("payment_date"));
          } catch (Exception ex) {}
          return formatResponse();
        } catch (Exception e) {
          try {
              writeTraces.rmiError("office", pseudoPid,
                                   "OfficeWrapper : " + e.getMessage() + " " +
                                   "Processing_code=" +
                                   request.getValue("processing_code") +
                                   " " + "Merchant_country=" +
                                   request.getValue("merchant_country") +
                                   " " + "Merchant_id=" +
                                   request.getValue("merchant_id") + " " +
                                   "Transaction_id=" +
                                   request.getValue("transaction_id") +
                                   " " + "Amount=" +
                                   request.getValue("amount"));
          } catch (Exception ex) {}
          return "<Error message=" + "\"" + e + "\"" + "/>"; // return error in XML
        }
    }

    /**
     * Same flow as asoAuthorTransaction, with the credit operation and the standard response
     * format.
     */
    public String asoCreditTransaction() {
        try {
          api.asoCreditTransaction(request, response);
          try {
              writeTraces.rmiNormal("office", pseudoPid,
                                    "OfficeWrapper : " +
                                    "transaction_id=" +
                                    request.getValue("transaction_id")
                                    + ", " + "payment_date=" +
                                    request.getValue("payment_date"));
          } catch (Exception ex) {}
          return formatResponse();

        } catch (Exception e) {
          try {
              writeTraces.rmiError("office", pseudoPid,
                                   "OfficeWrapper : " + e.getMessage() + " " +
                                   "Processing_code=" +
                                   request.getValue("processing_code") +
                                   " " + "Merchant_country=" +
                                   request.getValue("merchant_country") +
                                   " " + "Merchant_id=" +
                                   request.getValue("merchant_id") + " " +
                                   "Transaction_id=" +
                                   request.getValue("transaction_id") +
                                   " " + "Amount=" +
                                   request.getValue("amount"));
          } catch (Exception ex) {}

          return "<Error message=" + "\"" + e + "\"" + "/>"; // return error in XML

        }
    }

    /**
     * Same flow as asoAuthorTransaction, with the advice operation and the standard response
     * format.
     */
    public String asoAdviceTransaction() {
        try {
          api.asoAdviceTransaction(request, response);
          try { writeTraces.rmiNormal("office",pseudoPid,"OfficeWrapper : " + "transaction_id=" + request.getValue("transaction_id") + ", " + "payment_date=" + request.getValue("payment_date"));}
          catch (Exception ex) {}

          return formatResponse();
        } catch (Exception e) {
          try { writeTraces.rmiError("office",pseudoPid,"OfficeWrapper : " + e.getMessage() + " " + "Processing_code=" + request.getValue("processing_code") + " " + "Merchant_country=" + request.getValue("merchant_country") + " " + "Merchant_id=" + request.getValue("merchant_id") + " " + "Transaction_id=" + request.getValue("transaction_id") + " " + "Amount=" + request.getValue("amount")); }
          catch (Exception ex) {}
          return "<Error message=" + "\"" + e + "\"" + "/>"; // return error in XML
        }
    }

    /**
     * Same flow as asoAuthorTransaction, with the settle operation and the standard response
     * format.
     */
    public String asoSettleTransaction() {
        try {
            api.asoSettleTransaction(request, response);
            try { writeTraces.rmiNormal("office",pseudoPid,"OfficeWrapper : " + "transaction_id=" + request.getValue("transaction_id")
                     + ", " + "payment_date=" + request.getValue("payment_date"));}
            catch (Exception ex) {}
            return formatResponse();
        } catch (Exception e) {
            try { writeTraces.rmiError("office",pseudoPid,"OfficeWrapper : " + e.getMessage() + " "  +
                                           "Processing_code=" + request.getValue("processing_code") + " " +
                                           "Merchant_country=" + request.getValue("merchant_country") + " " +
                                           "Merchant_id=" + request.getValue("merchant_id") + " " +
                                           "Transaction_id=" + request.getValue("transaction_id") + " " +
                                           "Amount="+request.getValue("amount")); }
            catch (Exception ex) {}
            return "<Error message=" + "\"" + e + "\"" + "/>"; // return error in XML
        }
    }

    /**
     * Same flow as asoAuthorTransaction, with the finance operation and the standard response
     * format.
     */
    public String asoFinanceTransaction() {
        try {
            api.asoFinanceTransaction(request, response);
            try { writeTraces.rmiNormal("office",pseudoPid,"OfficeWrapper : " + "transaction_id=" + request.getValue("transaction_id")
                     + ", " + "payment_date=" + request.getValue("payment_date"));}
            catch (Exception ex) {}
            return formatResponse();
        } catch (Exception e) {
            try { writeTraces.rmiError("office",pseudoPid,"OfficeWrapper : " + e.getMessage() + " "  +
                                           "Processing_code=" + request.getValue("processing_code") + " " +
                                           "Merchant_country=" + request.getValue("merchant_country") + " " +
                                           "Merchant_id=" + request.getValue("merchant_id") + " " +
                                           "Transaction_id=" + request.getValue("transaction_id") + " " +
                                           "Amount="+request.getValue("amount")); }
            catch (Exception ex) {}
            return "<Error message=" + "\"" + e + "\"" + "/>";
        }
    }

    /**
     * Same flow as asoAuthorTransaction, with the duplicate operation and the standard response
     * format.
     */
    public String asoDuplicateTransaction() {
        try {
            api.asoDuplicateTransaction(request, response);
            try { writeTraces.rmiNormal("office",pseudoPid,"OfficeWrapper : " + "transaction_id=" + request.getValue("transaction_id")
                     + ", " + "payment_date=" + request.getValue("payment_date"));}
            catch (Exception ex) {}
            return formatResponse();
        } catch (Exception e) {
            try { writeTraces.rmiError("office",pseudoPid,"OfficeWrapper : " +
                                            e.getMessage() + " " +
                                            "Processing_code=" + request.getValue("processing_code") + " " +
                                            "Merchant_country=" + request.getValue("merchant_country") + " " +
                                            "Merchant_id=" + request.getValue("merchant_id") + " " +
                                            "Transaction_id=" + request.getValue("transaction_id") + " " +
                                            "Amount=" + request.getValue("amount")
                                            ); }
            catch (Exception ex) {}
            return "<Error message=" + "\"" + e + "\"" + "/>";
        }
    }

    /**
     * Makes no api transaction call. It writes generated values into the request, runs
     * request.check(), and then formatCheckResponse tests that the parameter file and the merchant
     * certificate file can be opened.
     */
    public String asoCheck() {
        try {
            // These values overwrite any transaction_id, amount or payment_date the request
            // element carried, before check() runs.
            request.setValue( "transaction_id", getTransactionId() );
            request.setValue( "amount", getTransactionId() );
            request.setValue( "payment_date", getPaymentDate() );
            try { writeTraces.rmiNormal("office",pseudoPid,"OfficeWrapper : " + "transaction_id=" + request.getValue("transaction_id")
                     + ", " + "payment_date=" + request.getValue("payment_date"));}
            catch (Exception ex) {}
            // An exception here skips formatCheckResponse and falls into the catch below.
            request.check();
            // Unlike the other formatters, this one reports file access problems through its own
            // Error elements with localized messages.
            return formatCheckResponse();
        } catch (Exception e) {
            // Only the merchant fields are logged here, since the transaction fields were
            // generated above rather than sent by the caller.
            try { writeTraces.rmiError("office",pseudoPid,"OfficeWrapper : " + e.getMessage() + " " +
                                           "Processing_code=" + request.getValue("processing_code") + " " +
                                           "Merchant_country=" + request.getValue("merchant_country") + " " +
                                           "Merchant_id=" + request.getValue("merchant_id")
                                          ); }
            catch (Exception ex) {}
            return "<Error message=" + "\"" + e + "\"" + "/>";
        }
    }

    /**
     * Uses a third output object for the stored transaction. The new instance on every call means
     * a read never shows values from an earlier read on the same wrapper.
     */
    public String asoReadTransaction() {
        try {
            transData = new SIPSOfficeTransactionParm();
            // Fills both response and transData; formatReadTransactionResponse draws its
            // attributes from both objects.
            api.asoReadTransaction(request, response, transData);
            try { writeTraces.rmiNormal("office",pseudoPid,"OfficeWrapper : " + "transaction_id=" + request.getValue("transaction_id")
                     + ", " + "payment_date=" + request.getValue("payment_date"));}
            catch (Exception ex) {}
            // This response is a single self-closed response element without the component and
            // name attributes the other formatters write.
            return formatReadTransactionResponse();
        } catch (Exception e) {
            try { writeTraces.rmiError("office",pseudoPid,"OfficeWrapper : " + e.getMessage() + " " +
                                           "Processing_code=" + request.getValue("processing_code") + " " +
                                           "Merchant_country=" + request.getValue("merchant_country") + " " +
                                           "Merchant_id=" + request.getValue("merchant_id") + " " +
                                           "Transaction_id=" + request.getValue("transaction_id") + " " +
                                           "Amount=" + request.getValue("amount")
                                          ); }
            catch (Exception ex) {}
            return "<Error message=" + "\"" + e + "\"" + "/>";
        }
    }

    /**
     * Same flow as asoAuthorTransaction but formatted by formatPrepaidResponse, which has no
     * complementary_info part.
     */
    public String asoPrepaidTransaction() {
        try {
            api.asoPrepaidTransaction(request, response);
            try { writeTraces.rmiNormal("office",pseudoPid,"OfficeWrapper : " + "transaction_id=" + request.getValue("transaction_id")
                     + ", " + "payment_date=" + request.getValue("payment_date"));}
            catch (Exception ex) {}
            // Any failure inside the formatter comes back as an Error element, not as an
            // exception.
            return formatPrepaidResponse();
        } catch (Exception e) {
            try { writeTraces.rmiError("office",pseudoPid,"OfficeWrapper : " + e.getMessage() + " " +
                                           "Processing_code=" + request.getValue("processing_code") + " " +
                                           "Merchant_country=" + request.getValue("merchant_country") + " " +
                                           "Merchant_id=" + request.getValue("merchant_id") + " " +
                                           "Transaction_id=" + request.getValue("transaction_id") + " " +
                                           "Amount=" + request.getValue("amount")
                                          ); }
            catch (Exception ex) {}
            return "<Error message=" + "\"" + e + "\"" + "/>";
        }
    }

    /**
     * Same flow as asoAuthorTransaction, with the credit-holder operation and the standard
     * response format.
     */
    public String asoCreditHolderTransaction() {
        try {
           api.asoCreditHolderTransaction(request, response);
            try { writeTraces.rmiNormal("office",pseudoPid,"OfficeWrapper : " + "transaction_id=" + request.getValue("transaction_id") + ", " + "payment_date=" + request.getValue("payment_date"));}
            catch (Exception ex) {}

           return formatResponse();
        } catch (Exception e) {
          try { writeTraces.rmiError("office",pseudoPid,"OfficeWrapper : " + e.getMessage() + " " + "Processing_code=" + request.getValue("processing_code") + " " + "Merchant_country=" + request.getValue("merchant_country") + " " + "Merchant_id=" + request.getValue("merchant_id") + " " + "Transaction_id=" + request.getValue("transaction_id") + " " + "Amount=" + request.getValue("amount")); }
          catch (Exception ex) {}
          return "<Error message=" + "\"" + e + "\"" + "/>"; // return error in XML
        }
    }

    /**
     * Same flow as asoAuthorTransaction, formatted by formatELVResponse, which leaves out the
     * amount, CVV and AVS attributes.
     */
    public String asoELVAuthor() {
       try {
       api.asoELVAuthor(request, response);
          try { writeTraces.rmiNormal("office",pseudoPid,"OfficeWrapper : " + "transaction_id=" + request.getValue("transaction_id") + ", " + "payment_date=" + request.getValue("payment_date"));}
          catch (Exception ex) {}
       // The formatter catches its own exceptions, so this return does not fall into the catch
       // below.
       return formatELVResponse();
       } catch (Exception e) {
          try { writeTraces.rmiError("office",pseudoPid,"OfficeWrapper : " + e.getMessage() + " " + "Processing_code=" + request.getValue("processing_code") + " " + "Merchant_country=" + request.getValue("merchant_country") + " " + "Merchant_id=" + request.getValue("merchant_id") + " " + "Transaction_id=" + request.getValue("transaction_id") + " " + "Amount=" + request.getValue("amount")); }
          catch (Exception ex) {}
          return "<Error message=" + "\"" + e + "\"" + "/>"; // return error in XML
        }
    }

    /**
     * Same flow as asoAuthorTransaction, formatted by formatDirectDebitResponse.
     */
    public String asoDirectDebitTransaction() {
       try {
       api.asoDirectDebitTransaction(request, response);
          try { writeTraces.rmiNormal("office",pseudoPid,"OfficeWrapper : " + "transaction_id=" + request.getValue("transaction_id") + ", " + "payment_date=" + request.getValue("payment_date"));}
          catch (Exception ex) {}
       // The direct debit format keeps new_amount but has no credit_amount, CVV or AVS attributes.
       return formatDirectDebitResponse();
       } catch (Exception e) {
          try { writeTraces.rmiError("office",pseudoPid,"OfficeWrapper : " + e.getMessage() + " " + "Processing_code=" + request.getValue("processing_code") + " " + "Merchant_country=" + request.getValue("merchant_country") + " " + "Merchant_id=" + request.getValue("merchant_id") + " " + "Transaction_id=" + request.getValue("transaction_id") + " " + "Amount=" + request.getValue("amount")); }
          catch (Exception ex) {}
          return "<Error message=" + "\"" + e + "\"" + "/>"; // return error in XML
        }
    }

    /**
     * Same flow as asoAuthorTransaction, formatted by formatCreditTransferResponse, which adds the
     * bank account attributes.
     */
    public String asoCreditTransferTransaction() {
       try {
       api.asoCreditTransferTransaction(request, response);
          try { writeTraces.rmiNormal("office",pseudoPid,"OfficeWrapper : " + "transaction_id=" + request.getValue("transaction_id") + ", " + "payment_date=" + request.getValue("payment_date"));}
          catch (Exception ex) {}
       // As in the other operations, formatting errors come back as an Error element.
       return formatCreditTransferResponse();
       } catch (Exception e) {
          try { writeTraces.rmiError("office",pseudoPid,"OfficeWrapper : " + e.getMessage() + " " + "Processing_code=" + request.getValue("processing_code") + " " + "Merchant_country=" + request.getValue("merchant_country") + " " + "Merchant_id=" + request.getValue("merchant_id") + " " + "Transaction_id=" + request.getValue("transaction_id") + " " + "Amount=" + request.getValue("amount")); }
          catch (Exception ex) {}
          return "<Error message=" + "\"" + e + "\"" + "/>"; // return error in XML
        }
    }

    /**
     * Static delegate, so callers and asoCheck can get a generated identifier without building a
     * wrapper.
     */
    public static String getTransactionId() {
        return SIPSOfficeApi.getTransactionId();
    }

    /**
     * Static delegate to the api's payment date generator, used by asoCheck.
     */
    public static String getPaymentDate() {
        return SIPSOfficeApi.getPaymentDate();
    }

    /**
     * Builds <response component="office" name="F"><F attr="..."
     * ...><complementary_info>...</complementary_info></F></response> where F is fonction. Only
     * data and complementary info are escaped, and every other response value is placed between
     * quotes as returned.
     */
    private String formatResponse() {
        try {
            String xmlResponse="";
            // The complementary info is converted before any XML is built, so a conversion
            // exception returns an Error element with no partial output.
            String complementaryInfo=formatComplementaryInfo(response.getValue(SIPSOfficeResponseParm.COMPLEMENTARY_INFO));
            String data=formatData(response.getValue(SIPSOfficeResponseParm.DATA));
            
            // Start building - response component and name
            xmlResponse = "<response component=\"office\" name=" + "\"" +fonction + "\"" + ">";
            // Call name
            xmlResponse = xmlResponse+"<" + fonction + " ";
            // standard field response_code, transaction_time, transaction_date
            xmlResponse=xmlResponse+"response_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_RESPCODE) + "\"" + " ";
            // Every attribute is written as name="value" followed by a space, so the element's
            // opening tag ends with a space before the ">" below.
            xmlResponse=xmlResponse+"transaction_time=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_TIME) + "\"" + " ";
            xmlResponse=xmlResponse+"transaction_date=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_DATE) + "\"" + " ";
            // standard field transaction_certificate, autorisation_id, new_status
            xmlResponse=xmlResponse+"transaction_certificate=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_CERTIFICATE) + "\"" + " ";
            xmlResponse=xmlResponse+"authorisation_id=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.AUTHORISATION_ID) + "\"" + " ";
            xmlResponse=xmlResponse+"new_status=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_STATUS) + "\"" + " ";
            //standard field new_amount, credit_amount and currency_code
            xmlResponse=xmlResponse+"new_amount=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.AMOUNT) + "\"" + " ";
            xmlResponse=xmlResponse+"credit_amount=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.CREDIT_AMOUNT) + "\"" + " ";
            xmlResponse=xmlResponse+"currency_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.CURRENCY_CODE) + "\"" + " ";
            //Standard field data, cvv_response_code,avs_response_code
            xmlResponse=xmlResponse+"data=" + "\"" +
            data + "\"" + " ";
            xmlResponse=xmlResponse+"cvv_response_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.CVV_RESPONSE_CODE) + "\"" + " ";
            xmlResponse=xmlResponse+"avs_response_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.AVS_RESPONSE_CODE) + "\"" + " ";
            //standard field bank_response_code, complementairy_code, score_value,score_color
            xmlResponse=xmlResponse+"bank_response_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.BANK_RESPONSE_CODE) + "\"" + " ";
            xmlResponse=xmlResponse+"complementary_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.COMPLEMENTARY_CODE) + "\"" + " ";
            xmlResponse=xmlResponse+"score_value=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_VALUE) + "\"" + " ";
            xmlResponse=xmlResponse+"score_color=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_COLOR) + "\"" + " ";
            //standard field score_info,score_profile,score_threshold
            xmlResponse=xmlResponse+"score_info=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_INFO) + "\"" + " ";
            xmlResponse=xmlResponse+"score_profile=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_PROFILE) + "\"" + " ";
            xmlResponse=xmlResponse+"score_threshold=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_THRESHOLD) + "\"" + " ";
            // This closes only the opening tag of the fonction element; the complementary info
            // becomes its child.
            xmlResponse=xmlResponse+">";
            
            // Complementary Info                                                       
            xmlResponse=xmlResponse+ "<complementary_info>";
            // Already turned into tags by formatComplementaryInfo, so it is inserted raw, not
            // escaped like data.
            xmlResponse=xmlResponse+ complementaryInfo;
            xmlResponse=xmlResponse+ "</complementary_info>";
            
            // The closing tag uses the same fonction value as the opening one, which keeps the two
            // tags matched.
            xmlResponse=xmlResponse+"</" + fonction + ">";
            // end building response
            xmlResponse=xmlResponse+"</response>";
            
            // The response code, the whole XML and a separator are traced after the XML is
            // complete; a trace failure does not affect the returned string.
            try {
            writeTraces.rmiNormal("office", pseudoPid, "OfficeWrapper : " + "response_code=" + response.getValue(SIPSOfficeResponseParm.TRANSACTION_RESPCODE));
            writeTraces.rmiNormal("office", pseudoPid, "OfficeWrapper : " + "response : " + xmlResponse);
            writeTraces.rmiNormal("office", pseudoPid, "OfficeWrapper : " + "-------------------------------------------------------------------------");
            } catch (Exception ex) {}
            // Returned the same whether or not tracing succeeded.
            return xmlResponse;
        } catch (Exception e) {
            // Reached when reading a response value or formatting throws; the exception text is
            // used the same way as in the operation methods.
            return "<Error message=" + "\"" + e + "\"" + "/>";
        }
    }

    /**
     * Unlike formatResponse, the fonction element is self-closed and has no complementary_info
     * child. The AMOUNT value is written as authorised_amount instead of new_amount.
     */
    private String formatPrepaidResponse() {
        try {
            String xmlResponse="";
            // Only data is escaped; the prepaid format does not read the complementary info at
            // all.
            String data=formatData(response.getValue(SIPSOfficeResponseParm.DATA));
 
            // Start building - response component and name
            xmlResponse = "<response component=\"office\" name=" + "\"" + fonction + "\"" + ">";
            // Call name
            xmlResponse = xmlResponse + "<" + fonction + " ";
            // standard field response_code, transaction_time, transaction_date
            xmlResponse = xmlResponse +"response_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_RESPCODE) + "\"" + " ";
            xmlResponse = xmlResponse +"transaction_time=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_TIME) + "\"" + " ";
            xmlResponse = xmlResponse +"transaction_date=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_DATE) + "\"" + " ";
            // standard field transaction_certificate, new_status, authorised_amount, author_session, account_serial
            xmlResponse = xmlResponse +"transaction_certificate=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_CERTIFICATE) + "\"" + " ";
            xmlResponse = xmlResponse +"new_status=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_STATUS) + "\"" + " ";
            xmlResponse = xmlResponse +"authorised_amount=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.AMOUNT) + "\"" + " ";
            xmlResponse = xmlResponse +"author_session=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.AUTHOR_SESSION) + "\"" + " ";
            xmlResponse = xmlResponse +"account_serial=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.ACCOUNT_SERIAL) + "\"" + " ";
            // standard field currency_code, data, bank_response_code
            xmlResponse = xmlResponse +"currency_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.CURRENCY_CODE) + "\"" + " ";
            xmlResponse = xmlResponse +"data=" + "\"" +
            data + "\"" + " ";
            xmlResponse = xmlResponse +"bank_response_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.BANK_RESPONSE_CODE) + "\"" + " ";
            // Self-closes the fonction element, so only </response> remains to be added.
            xmlResponse = xmlResponse +"/>";
            // end building response
            xmlResponse = xmlResponse +"</response>";
            
            // Same tracing as formatResponse: response code, full XML, then a separator.
            try {
            writeTraces.rmiNormal("office", pseudoPid, "OfficeWrapper : " + "response_code=" + response.getValue(SIPSOfficeResponseParm.TRANSACTION_RESPCODE));
            writeTraces.rmiNormal("office", pseudoPid, "OfficeWrapper : " + "response : " + xmlResponse);
            writeTraces.rmiNormal("office", pseudoPid, "OfficeWrapper : " + "-------------------------------------------------------------------------");
            } catch (Exception ex) {}
            return xmlResponse;
        } catch (Exception e) {
            return "<Error message=" + "\"" + e + "\"" + "/>";
        }
    }
    
    /**
     * Same layout as formatResponse, with complementary_info as a child, but without the
     * new_amount, credit_amount, cvv_response_code and avs_response_code attributes.
     */
    private String formatELVResponse() {
        try {
            String xmlResponse="";
            // The same two escape helpers as formatResponse, so ELV data and complementary info
            // follow the same rules.
            String complementaryInfo=formatComplementaryInfo(response.getValue(SIPSOfficeResponseParm.COMPLEMENTARY_INFO));
            String data=formatData(response.getValue(SIPSOfficeResponseParm.DATA));
            
            // Start building - response component and name
            xmlResponse = "<response component=\"office\" name=" + "\"" +fonction + "\"" + ">";
            // Call name
            xmlResponse = xmlResponse+"<" + fonction + " ";
            // standard field response_code, transaction_time, transaction_date
            xmlResponse=xmlResponse+"response_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_RESPCODE) + "\"" + " ";
            xmlResponse=xmlResponse+"transaction_time=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_TIME) + "\"" + " ";
            xmlResponse=xmlResponse+"transaction_date=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_DATE) + "\"" + " ";
            // standard field transaction_certificate, autorisation_id, new_status
            xmlResponse=xmlResponse+"transaction_certificate=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_CERTIFICATE) + "\"" + " ";
            xmlResponse=xmlResponse+"authorisation_id=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.AUTHORISATION_ID) + "\"" + " ";
            xmlResponse=xmlResponse+"new_status=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_STATUS) + "\"" + " ";
            //standard field currency_code
            xmlResponse=xmlResponse+"currency_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.CURRENCY_CODE) + "\"" + " ";
            //Standard field data, bank_response_code
            xmlResponse=xmlResponse+"data=" + "\"" +
            data + "\"" + " ";
            xmlResponse=xmlResponse+"bank_response_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.BANK_RESPONSE_CODE) + "\"" + " ";
            //standard field complementary_code, score_value,score_color
            xmlResponse=xmlResponse+"complementary_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.COMPLEMENTARY_CODE) + "\"" + " ";
            xmlResponse=xmlResponse+"score_value=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_VALUE) + "\"" + " ";
            xmlResponse=xmlResponse+"score_color=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_COLOR) + "\"" + " ";
            //standard field score_info,score_profile,score_threshold
            xmlResponse=xmlResponse+"score_info=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_INFO) + "\"" + " ";
            xmlResponse=xmlResponse+"score_profile=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_PROFILE) + "\"" + " ";
            xmlResponse=xmlResponse+"score_threshold=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_THRESHOLD) + "\"" + " ";
            xmlResponse=xmlResponse+">";
            
            // Complementary Info                                                       
            xmlResponse=xmlResponse+ "<complementary_info>";
            xmlResponse=xmlResponse+ complementaryInfo;
            xmlResponse=xmlResponse+ "</complementary_info>";
            
            xmlResponse=xmlResponse+"</" + fonction + ">";
            // end building response
            xmlResponse=xmlResponse+"</response>";
            
            try {
            writeTraces.rmiNormal("office", pseudoPid, "OfficeWrapper : " + "response_code=" + response.getValue(SIPSOfficeResponseParm.TRANSACTION_RESPCODE));
            writeTraces.rmiNormal("office", pseudoPid, "OfficeWrapper : " + "response : " + xmlResponse);
            writeTraces.rmiNormal("office", pseudoPid, "OfficeWrapper : " + "-------------------------------------------------------------------------");
            } catch (Exception ex) {}
            return xmlResponse;
        } catch (Exception e) {
            return "<Error message=" + "\"" + e + "\"" + "/>";
        }
    }
    
    /**
     * Same layout as formatResponse, keeping new_amount and currency_code but without
     * credit_amount, cvv_response_code and avs_response_code.
     */
    private String formatDirectDebitResponse() {
        try {
            String xmlResponse="";
            String complementaryInfo=formatComplementaryInfo(response.getValue(SIPSOfficeResponseParm.COMPLEMENTARY_INFO));
            String data=formatData(response.getValue(SIPSOfficeResponseParm.DATA));
            
            // Start building - response component and name
            xmlResponse = "<response component=\"office\" name=" + "\"" + fonction + "\"" + ">";
            // Call name
            xmlResponse = xmlResponse + "<" + fonction + " ";
            // standard field response_code, transaction_time, transaction_date
            xmlResponse = xmlResponse +"response_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_RESPCODE) + "\"" + " ";
            xmlResponse = xmlResponse +"transaction_time=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_TIME) + "\"" + " ";
            xmlResponse = xmlResponse +"transaction_date=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_DATE) + "\"" + " ";
            // standard field transaction_certificate, autorisation_id, new_status
            xmlResponse = xmlResponse +"transaction_certificate=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_CERTIFICATE) + "\"" + " ";
            xmlResponse = xmlResponse +"authorisation_id=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.AUTHORISATION_ID) + "\"" + " ";
            xmlResponse = xmlResponse +"new_status=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_STATUS) + "\"" + " ";
            //standard field new_amount and currency_code
            xmlResponse = xmlResponse +"new_amount=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.AMOUNT) + "\"" + " ";
            xmlResponse = xmlResponse +"currency_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.CURRENCY_CODE) + "\"" + " ";
            //Standard field data, bank_response_code
            xmlResponse = xmlResponse +"data=" + "\"" +
            data + "\"" + " ";
            xmlResponse = xmlResponse +"bank_response_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.BANK_RESPONSE_CODE) + "\"" + " ";
            //standard field complementary_code, score_value,score_color
            xmlResponse = xmlResponse +"complementary_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.COMPLEMENTARY_CODE) + "\"" + " ";
            xmlResponse = xmlResponse +"score_value=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_VALUE) + "\"" + " ";
            xmlResponse = xmlResponse +"score_color=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_COLOR) + "\"" + " ";
            //standard field score_info,score_profile,score_threshold
            xmlResponse = xmlResponse +"score_info=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_INFO) + "\"" + " ";
            xmlResponse = xmlResponse +"score_profile=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_PROFILE) + "\"" + " ";
            xmlResponse = xmlResponse +"score_threshold=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_THRESHOLD) + "\"" + " ";
            xmlResponse = xmlResponse +">";
            
            // Complementary Info                                                       
            xmlResponse = xmlResponse + "<complementary_info>";
            xmlResponse = xmlResponse + complementaryInfo;
            xmlResponse = xmlResponse + "</complementary_info>";
            
            xmlResponse = xmlResponse +"</" + fonction + ">";
            // end building response
            xmlResponse = xmlResponse +"</response>";
            
            try {
            writeTraces.rmiNormal("office", pseudoPid, "OfficeWrapper : " + "response_code=" + response.getValue(SIPSOfficeResponseParm.TRANSACTION_RESPCODE));
            writeTraces.rmiNormal("office", pseudoPid, "OfficeWrapper : " + "response : " + xmlResponse);
            writeTraces.rmiNormal("office", pseudoPid, "OfficeWrapper : " + "-------------------------------------------------------------------------");
            } catch (Exception ex) {}
            return xmlResponse;
        } catch (Exception e) {
            return "<Error message=" + "\"" + e + "\"" + "/>";
        }
    }
    
    /**
     * Same layout as formatDirectDebitResponse, followed by payment reference and bank account
     * attributes. Those extra values are inserted unescaped like the other response fields.
     */
    private String formatCreditTransferResponse() {
        try {
            String xmlResponse="";
            String complementaryInfo=formatComplementaryInfo(response.getValue(SIPSOfficeResponseParm.COMPLEMENTARY_INFO));
            String data=formatData(response.getValue(SIPSOfficeResponseParm.DATA));
           
            // Start building - response component and name
            xmlResponse = "<response component=\"office\" name=" + "\"" + fonction + "\"" + ">";
            // Call name
            xmlResponse = xmlResponse + "<" + fonction + " ";
            // standard field response_code, transaction_time, transaction_date
            xmlResponse = xmlResponse +"response_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_RESPCODE) + "\"" + " ";
            xmlResponse = xmlResponse +"transaction_time=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_TIME) + "\"" + " ";
            xmlResponse = xmlResponse +"transaction_date=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_DATE) + "\"" + " ";
            // standard field transaction_certificate, autorisation_id, new_status
            xmlResponse = xmlResponse +"transaction_certificate=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_CERTIFICATE) + "\"" + " ";
            xmlResponse = xmlResponse +"authorisation_id=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.AUTHORISATION_ID) + "\"" + " ";
            xmlResponse = xmlResponse +"new_status=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_STATUS) + "\"" + " ";
            //standard field new_amount and currency_code
            xmlResponse = xmlResponse +"new_amount=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.AMOUNT) + "\"" + " ";
            xmlResponse = xmlResponse +"currency_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.CURRENCY_CODE) + "\"" + " ";
            //Standard field data, bank_response_code
            xmlResponse = xmlResponse +"data=" + "\"" +
            data + "\"" + " ";
            xmlResponse = xmlResponse +"bank_response_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.BANK_RESPONSE_CODE) + "\"" + " ";
            //standard field complementary_code, score_value,score_color
            xmlResponse = xmlResponse +"complementary_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.COMPLEMENTARY_CODE) + "\"" + " ";
            xmlResponse = xmlResponse +"score_value=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_VALUE) + "\"" + " ";
            xmlResponse = xmlResponse +"score_color=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_COLOR) + "\"" + " ";
            //standard field score_info,score_profile,score_threshold
            xmlResponse = xmlResponse +"score_info=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_INFO) + "\"" + " ";
            xmlResponse = xmlResponse +"score_profile=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_PROFILE) + "\"" + " ";
            xmlResponse = xmlResponse +"score_threshold=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_THRESHOLD) + "\"" + " ";
            //standard field payment_reference, account_holder, bank_name
            xmlResponse = xmlResponse +"payment_reference=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.PAYMENT_REFERENCE) + "\"" + " ";
            // account_holder and bank_name go in as returned, so any quote or ampersand in them is
            // not escaped, unlike data.
            xmlResponse = xmlResponse +"account_holder=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.ACCOUNT_HOLDER) + "\"" + " ";
            xmlResponse = xmlResponse +"bank_name=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.BANK_NAME) + "\"" + " ";
            //standard field city, swiftcode, special_id
            xmlResponse = xmlResponse +"city=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.CITY) + "\"" + " ";
            xmlResponse = xmlResponse +"swiftcode=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SWIFTCODE) + "\"" + " ";
            xmlResponse = xmlResponse +"special_id=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SPECIAL_ID) + "\"" + " ";
            //standard field bank_account_number, country_description, iban
            xmlResponse = xmlResponse +"bank_account_number=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.BANK_ACCOUNT_NUMBER) + "\"" + " ";
            xmlResponse = xmlResponse +"country_description=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.COUNTRY_DESCRIPTION) + "\"" + " ";
            xmlResponse = xmlResponse +"iban=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.IBAN) + "\"" + " ";
            xmlResponse = xmlResponse +">";
            
            // Complementary Info                                                       
            xmlResponse = xmlResponse + "<complementary_info>";
            xmlResponse = xmlResponse + complementaryInfo;
            xmlResponse = xmlResponse + "</complementary_info>";
            
            xmlResponse = xmlResponse +"</" + fonction + ">";
            // end building response
            xmlResponse = xmlResponse +"</response>";
            
            try {
            writeTraces.rmiNormal("office", pseudoPid, "OfficeWrapper : " + "response_code=" + response.getValue(SIPSOfficeResponseParm.TRANSACTION_RESPCODE));
            writeTraces.rmiNormal("office", pseudoPid, "OfficeWrapper : " + "response : " + xmlResponse);
            writeTraces.rmiNormal("office", pseudoPid, "OfficeWrapper : " + "-------------------------------------------------------------------------");
            } catch (Exception ex) {}
            return xmlResponse;
        } catch (Exception e) {
            return "<Error message=" + "\"" + e + "\"" + "/>";
        }
    }
    
    /**
     * Returns either a fixed success element or an Error element naming the failed path. It tries
     * three things in order: reading the parameter file, building the certificate path, and
     * opening that file.
     */
    private String formatCheckResponse() {
        String xmlResponse="";
        String certifPath="";                                                                                                                             
        String certifBase="";
        FileParamReader fpr;
        
        
        // Open file parameter to read file certificat path  
        try {
          // Fails when pathfile cannot be read, including when no office pathfile was configured
          // and the path is empty.
          fpr=new FileParamReader(pathfile);
        } catch (Exception ex) {
          // The message text comes from Nls under the key cannot_read_file, with the path appended
          // in parentheses.
          return "<Error message=" + "\"" + Nls.getErrorMessage("cannot_read_file") + " (" + pathfile + ")" + "\"" + "/>"; // return error in XML
        }      
        
        //reconstruct certifcat path
        try  {
          // Concatenating with "" turns a null parameter into the text "null" instead of a null
          // reference.
          certifBase = "" + fpr.getParam("F_CERTIFICATE");
          // An empty alternate_certificate selects the default naming from merchant_country and
          // merchant_id. Example: base /c/certif, country fr and id 123 give /c/certif.fr.123,
          // while alternate x gives /c/certif.x.
          if ( request.getValue("alternate_certificate").length()==0 ) {
            certifPath = certifBase + "." + request.getValue("merchant_country") + "." + request.getValue("merchant_id");
          } else {
            // The alternate value is used as the whole suffix after the base and the dot.
            certifPath = certifBase + "." + request.getValue("alternate_certificate");
          }
        } catch (Exception ex) {
        }
        
        try {
          // Any exception while building the path was swallowed above, leaving certifPath empty or
          // partly built. Such a path then fails this test or the open below and ends in the
          // Cannot_open_certif error.
          if (!isCertificateFile(certifBase, certifPath)) {
            throw new FileNotFoundException(certifPath);
          }
          // Opening the stream is the existence and readability test; a missing or unreadable file
          // throws FileNotFoundException, which is caught below.
          new FileInputStream(certifPath);
          // The success response carries fixed OK values and no data from the files.
          xmlResponse = "<response  pathfile=" + "\"" + "OK" + "\"" + "  certificate=" + "\"" + "OK" + "\"" + " />";              
        } catch (FileNotFoundException fnf) {
          // Both the isCertificateFile rejection and a failed open end here, with the path that
          // was tried shown in parentheses.
          return "<Error message=" + "\"" + Nls.getErrorMessage("Cannot_open_certif") + " (" + certifPath + ")" + "\"" + "/>"; // return error in XML   
        }
        
        try {
        try {
            // Only the response and a separator are traced here; the check response has no
            // response code to log.
            writeTraces.rmiNormal("office", pseudoPid, "OfficeWrapper : " + "response : " + xmlResponse);
            writeTraces.rmiNormal("office", pseudoPid, "OfficeWrapper : " + "-------------------------------------------------------------------------");
        } catch (Exception ex) {}
        return xmlResponse;
        } catch (Exception e) {
            return "<Error message=" + "\"" + e + "\"" + "/>";
        }
    }
    
    
    /**
     * Accepts path only when, after canonical resolution, it lies in the same directory as base
     * and its file name is base's name plus a dot and a suffix. Example: base /c/certif with path
     * /c/certif.fr.123 passes, while /c/../d/certif.x resolves to /d and fails.
     */
    private static boolean isCertificateFile(String base, String path) {
        try {
            // getCanonicalFile resolves "." and ".." segments and symbolic links, so the directory
            // comparison works on real locations, not on the text of the paths.
            File baseFile = new File(base).getCanonicalFile();
            File file = new File(path).getCanonicalFile();
            // getParentFile returns null for a path with no parent; the comparison below treats
            // two null parents as the same directory.
            File baseDir = baseFile.getParentFile();
            File fileDir = file.getParentFile();
            boolean sameDir = (baseDir == null) ? fileDir == null : baseDir.equals(fileDir);
            // The trailing dot in the prefix means that a base named certif accepts certif.fr but
            // not certificate.
            return sameDir && file.getName().startsWith(baseFile.getName() + ".");
        } catch (IOException e) {
            // A path that cannot be resolved counts as not a certificate, so the caller reports
            // Cannot_open_certif.
            return false;
        }
    }

    /**
     * Writes one self-closed response element whose attributes come from two sources. The response
     * code, times, certificate, AVS code and scores come from response; the type, status, amounts,
     * card, order and payment details come from transData, which must have been filled by
     * asoReadTransaction first.
     */
    private String formatReadTransactionResponse() {
        try {
            String xmlResponse="";
            String data=formatData(response.getValue(SIPSOfficeResponseParm.DATA));
            
            // Start building response
            xmlResponse = "<response ";
            // standard field response_code, transaction_time, transaction_date
            xmlResponse = xmlResponse +"response_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_RESPCODE) + "\"" + " ";
            xmlResponse = xmlResponse +"transaction_time=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_TIME) + "\"" + " ";
            xmlResponse = xmlResponse +"transaction_date=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_DATE) + "\"" + " ";
            // standard field transaction_certificate, transaction_type, autorisation_id, new_status
            xmlResponse = xmlResponse +"transaction_certificate=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.TRANSACTION_CERTIFICATE) + "\"" + " ";
            // transData is only set by asoReadTransaction; calling this formatter without that
            // read makes the getValue calls throw, which returns an Error element.
            xmlResponse = xmlResponse +"transaction_type=" + "\"" +
            transData.getValue(SIPSOfficeTransactionParm.TRANSACTION_TYPE) + "\"" + " ";
            xmlResponse = xmlResponse +"authorisation_id=" + "\"" +
            transData.getValue(SIPSOfficeTransactionParm.AUTHORISATION_ID) + "\"" + " ";
            xmlResponse = xmlResponse +"new_status=" + "\"" +
            transData.getValue(SIPSOfficeTransactionParm.TRANSACTION_STATUS) + "\"" + " ";
            //standard field new_amount, credit_amount, curency_code, cvv_response_code,
            //avs_response_code, payment_date, payment_time
            xmlResponse = xmlResponse +"new_amount=" + "\"" +
            transData.getValue(SIPSOfficeTransactionParm.ORIGIN_AMOUNT) + "\"" + " ";
            // new_amount above is taken from the transaction's ORIGIN_AMOUNT, not from the
            // response's AMOUNT as in formatResponse.
            xmlResponse = xmlResponse +"credit_amount=" + "\"" +
            transData.getValue(SIPSOfficeTransactionParm.CREDIT_AMOUNT) + "\"" + " ";
            xmlResponse = xmlResponse +"currency_code=" + "\"" +
            transData.getValue(SIPSOfficeTransactionParm.CURRENCY_CODE) + "\"" + " ";
            xmlResponse = xmlResponse +"cvv_response_code=" + "\"" +
            transData.getValue(SIPSOfficeTransactionParm.CVV_RESPONSE_CODE) + "\"" + " ";
            // avs_response_code comes from response while cvv_response_code comes from transData,
            // so the two codes are read from different objects.
            xmlResponse = xmlResponse +"avs_response_code=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.AVS_RESPONSE_CODE) + "\"" + " ";
            xmlResponse = xmlResponse +"payment_date=" + "\"" +
            transData.getValue(SIPSOfficeTransactionParm.PAYMENT_DATE) + "\"" + " ";
            xmlResponse = xmlResponse +"payment_time=" + "\"" +
            transData.getValue(SIPSOfficeTransactionParm.PAYMENT_TIME) + "\"" + " ";
            //standard field card_number, card_validity, card_type, order_id, order_validity
            xmlResponse = xmlResponse +"card_number=" + "\"" +
            transData.getValue(SIPSOfficeTransactionParm.CARD_NUMBER) + "\"" + " ";
            xmlResponse = xmlResponse +"card_validity=" + "\"" +
            transData.getValue(SIPSOfficeTransactionParm.CARD_VALIDITY) + "\"" + " ";
            xmlResponse = xmlResponse +"card_type=" + "\"" +
            transData.getValue(SIPSOfficeTransactionParm.CARD_TYPE) + "\"" + " ";
            xmlResponse = xmlResponse +"order_id=" + "\"" +
            transData.getValue(SIPSOfficeTransactionParm.ORDER_ID) + "\"" + " ";
            xmlResponse = xmlResponse +"order_validity=" + "\"" +
            transData.getValue(SIPSOfficeTransactionParm.ORDER_VALIDITY) + "\"" + " ";
            //standard field score_value, score_color, score_info, score_profile,score_threshold
            xmlResponse = xmlResponse +"score_value=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_VALUE) + "\"" + " ";
            xmlResponse = xmlResponse +"score_color=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_COLOR) + "\"" + " ";
            xmlResponse = xmlResponse +"score_info=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_INFO) + "\"" + " ";
            xmlResponse = xmlResponse +"score_profile=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_PROFILE) + "\"" + " ";
            xmlResponse = xmlResponse +"score_threshold=" + "\"" +
            response.getValue(SIPSOfficeResponseParm.SCORE_THRESHOLD) + "\"" + " ";
            //standard field data
            xmlResponse = xmlResponse +"data=" + "\"" +
            data + "\"" + " ";
            // Only data is escaped in this format; card, order and score values are written as
            // returned.
            xmlResponse = xmlResponse +"/>";
            
            try {
            writeTraces.rmiNormal("office", pseudoPid, "OfficeWrapper : " + "response_code="
                                  + response.getValue(SIPSOfficeResponseParm.TRANSACTION_RESPCODE));
            writeTraces.rmiNormal("office", pseudoPid, "OfficeWrapper : " + "response : " + xmlResponse);
            writeTraces.rmiNormal("office", pseudoPid, "OfficeWrapper : " + "-------------------------------------------------------------------------");
            
            } catch (Exception ex) {}
            
            
            // Returned after tracing the response code, the full XML and a separator, whether or
            // not those traces succeeded.
            return xmlResponse;
        } catch (Exception e) {
            return "<Error message=" + "\"" + e + "\"" + "/>";
        }
    }
    
}
