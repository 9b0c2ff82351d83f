package com.dorvavan.services.cad.common.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * This class represents payment in n times.
 * You can get the list of dates and amount for each payment.
 * <br>
 * Each payment term is formatted as follows :<BR>
 * <div>date;amount;currency</div><BR>
 *
 */

public class PaymentNTimes {

    private String initialAmount;
    private String currency;
    private int period;
    private int numberOfPayment;
    private Calendar dateOfFirstPayment;
    private Locale locale;
    private String charset;
    private String[] termsList;
    private String totalAmount;

    /**
     * Constructor.
     */
    public PaymentNTimes(
        String initialAmount,
        String currency,
        int period,
        int numberOfPayment,
        Calendar dateOfFirstPayment,
        String totalAmount,
        Locale locale,
        String charset) {
        this.initialAmount = initialAmount;
        this.currency = currency;
        this.period = period;
        this.numberOfPayment = numberOfPayment;
        this.dateOfFirstPayment = dateOfFirstPayment;
        this.totalAmount = totalAmount;
        this.locale = locale;
        this.charset = charset;
        computeTermsList();
    }

    /**
     * Computes the termsList.
     */
    private void computeTermsList () {

        // numberOfPayment must be at least 1. Zero fails at termsList[0], and a negative value
        // fails at the array size.
        termsList = new String[numberOfPayment];
        DateFormat format =
            DateFormat.getDateInstance(DateFormat.LONG, locale);
        String strDate;
        Date date;
        // cal is the caller's Calendar, not a copy, so after construction it holds the date of the
        // last term.
        Calendar cal = dateOfFirstPayment;
        int term = 0;

        date = cal.getTime();

        try {
            // The date text is encoded in charset and decoded with the platform charset. An
            // unsupported charset falls back to the plain text.
            strDate = new String(format.format(date).getBytes(charset));
        } catch (Exception e) {
            strDate = format.format(date);
        }

        termsList[0] = strDate + ";" + initialAmount + ";" + currency;

        // amount already scheduled, starting with the initial payment
        int cumulative = Integer.parseInt(initialAmount);

        for (int i = 1; i < numberOfPayment; i++) {
            // Each term falls period days after the previous one.
            cal.add(Calendar.DAY_OF_MONTH, period);
            date = cal.getTime();
            try {
                strDate = new String(format.format(date).getBytes(charset));
            } catch (Exception e) {
                strDate = format.format(date);
            }
            if (i == (numberOfPayment - 1))
                term = Integer.parseInt(totalAmount) - cumulative;
            else {
                // Middle terms split what remains after the initial amount evenly, and the last
                // term takes the rest. With initial 100, total 1001 and four payments the terms
                // are 100, 300, 300 and 301.
                term =
                    (Integer.parseInt(totalAmount) - Integer.parseInt(initialAmount))
                        / (numberOfPayment - 1);
                cumulative += term;
            }

            termsList[i] = strDate + ";" + term + ";" + currency;
        }

    }

    /**
     * @return currency
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * @return initialAmount
     */
    public String getInitialAmount() {
        return initialAmount;
    }

    /**
     * @return numberOfPayment
     */
    public int getNumberOfPayment() {
        return numberOfPayment;
    }

    /**
     * @return period
     */
    public int getPeriod() {
        return period;
    }

    /**
     * @return termsList
     */
    public String[] getTermsList() {
        return termsList;
    }

    /**
     * Sets the currency.
     * @param currency The currency to set
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Sets the initialAmount.
     * @param initialAmount The initialAmount to set
     */
    public void setInitialAmount(String initialAmount) {
        this.initialAmount = initialAmount;
    }

    /**
     * Sets the numberOfPayment.
     * @param numberOfPayment The numberOfPayment to set
     */
    public void setNumberOfPayment(int numberOfPayment) {
        // Setters do not recompute termsList. toHTMLTable loops over numberOfPayment, so this
        // value must not exceed the length of termsList.
        this.numberOfPayment = numberOfPayment;
    }

    /**
     * Sets the period.
     * @param period The period to set
     */
    public void setPeriod(int period) {
        this.period = period;
    }

    /**
     * Sets the termsList.
     * @param termsList The termsList to set
     */
    public void setTermsList(String[] termsList) {
        this.termsList = termsList;
    }

    /**
     * Return an html string table for display of terms
     * @return html string
     */
    public String toHTMLTable(){

    	String returnString = "<TABLE>";
        for (int i=0; i < this.numberOfPayment; i++){
            StringTokenizer st = new StringTokenizer(this.termsList[i],";");

            String sTok = st.nextToken();
            returnString += "<TR><TD><B><I>"+sTok+"</I></B></TD><TD> - </TD>";
            sTok = st.nextToken();
            String sCur = st.nextToken();
            try {
                // On a formatting failure the amount cell is left out and the loop moves on to the
                // next term.
                String termStr = CurrencyUtil.buildDisplayAmount(sTok, locale, sCur);
                returnString += "<TD><B><I>"+termStr+"</I></b></td></tr>";
            }catch(Exception e) { continue; }

        }
        returnString += "</TABLE>";
        return returnString;
    }
}
