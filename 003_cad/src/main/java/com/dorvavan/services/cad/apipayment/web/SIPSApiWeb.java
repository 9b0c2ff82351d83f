package com.dorvavan.services.cad.apipayment.web;

import com.dorvavan.services.cad.apipayment.SIPSCallParm;
import com.dorvavan.services.cad.apipayment.SIPSResponseParm;
import com.dorvavan.services.cad.commonpay.DebugOutputStream;
import com.dorvavan.services.cad.commonpay.NlsV2;
import com.dorvavan.services.cad.commonpay.SIPSApi;
import com.dorvavan.services.cad.commonpay.SIPSDataObject;
import com.dorvavan.services.cad.commonpay.SIPSException;
import com.dorvavan.services.cad.commonpay.SimpleNlv;
import com.dorvavan.services.cad.commonpay.crypto.ComputeCardNumberKey;
import com.dorvavan.services.cad.commonpay.crypto.DesCipher;
import com.dorvavan.services.cad.commonpay.crypto.DesSeal;
import com.dorvavan.services.cad.commonpay.crypto.MaillardCypher;
import com.dorvavan.services.cad.commonpay.crypto.MaillardKey;
import com.dorvavan.services.cad.commonpay.util.CertifReader;
import com.dorvavan.services.cad.commonpay.util.DisplayHtmlDebug;
import com.dorvavan.services.cad.commonpay.util.FileParamReader;
import com.dorvavan.services.cad.commonpay.util.StringUtil;

import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

public class SIPSApiWeb extends SIPSApi
{
    private String cipheredExtra;
    private boolean headerWritten = false;

  /**
   * SIPSApiWeb constructor.
   * @param filename
   */
  public SIPSApiWeb(String filename) throws FileNotFoundException,SIPSException
  {
    super(filename);
    this.cipheredExtra = "";
  }
  /**
   * This function get all call parms.
   * @param data
   */
  public void initCall( SIPSDataObject data ) throws FileNotFoundException,SIPSException
  {
    SIPSDataObject inData = new SIPSCallParm();
    // Read F_DEFAULT to to get default values
    readParmValue( inData,Nls.getConstant("PARM_DEFAULT") );
    // check for Merchant's number
    // if there is a value for this parm in incoming data
    if ( data.getValue(SIPSCallParm.MERCHANT_ID).length() != 0 )
    {
      // then put this value into inData
      inData.setValue(SIPSCallParm.MERCHANT_ID, data.getValue(SIPSCallParm.MERCHANT_ID) );
      String mid = inData.getValue(SIPSCallParm.MERCHANT_ID);
      if ( mid.length() > 15 )
      {     // if length > 15 send error message
        throw new SIPSException( strMsgDebug.toString() + DisplayHtmlDebug.displayFooterTable() + DisplayHtmlDebug.displayErrorTable(com.dorvavan.services.cad.apipayment.Nls.getErrorMessage("call_field_error") +
        " ( MERCHANT_ID ( " + mid + " ) " +com.dorvavan.services.cad.apipayment.Nls.getErrorMessage("too_long" ) + " ) " ) );
      }
      if ( mid.length() == 0 )
      {     // if length equals 0 send error message
        throw new SIPSException( strMsgDebug.toString() + DisplayHtmlDebug.displayFooterTable() + DisplayHtmlDebug.displayErrorTable(com.dorvavan.services.cad.apipayment.Nls.getErrorMessage("call_field_error") +
        " ( MERCHANT_ID " +com.dorvavan.services.cad.apipayment.Nls.getErrorMessage("missing" ) + " ) " ) );
      }
      try
      { // check if value is numeric
        Long numericMid = new Long(mid);
      }
      catch ( Exception e )
      { // if value is not numeric send message error
        throw new SIPSException( strMsgDebug.toString() + DisplayHtmlDebug.displayFooterTable() + DisplayHtmlDebug.displayErrorTable(com.dorvavan.services.cad.apipayment.Nls.getErrorMessage("call_field_error") +
        " ( MERCHANT_ID ( " + mid + " ) " +com.dorvavan.services.cad.apipayment.Nls.getErrorMessage("not_numeric" ) + " ) " ) );
      }
    }
    else
    { // send error message
      throw new SIPSException( strMsgDebug.toString() + DisplayHtmlDebug.displayFooterTable() + DisplayHtmlDebug.displayErrorTable(com.dorvavan.services.cad.apipayment.Nls.getErrorMessage("call_field_error") +
      " ( " + MERCHANT_ID + " " +com.dorvavan.services.cad.apipayment.Nls.getErrorMessage("missing" ) + " ) " ) );
    }
    // get parameters values from F_PARAM
    readParmValue( inData,Nls.getConstant("PARM_MERCHANT") );
    // override produced data with incoming data
    overrideParm(data, inData);
    // if Transaction Id is empty the generate it
    if ( data.getValue(SIPSCallParm.TRANSACTION_ID).length() == 0 )
    { // set generated value to Transaction Id
      data.setValue(SIPSCallParm.TRANSACTION_ID, getTransactionId() );
    }
  }
  /**
   * This function reads parms from files.
   * @param dic, pType
   */
  protected void readParmValue( SIPSDataObject dic,String pType ) throws FileNotFoundException,SIPSException
  {
    FileParamReader fpr_param = null;
    // set parameter filename of reading configuration
    String file_param = "";
    // check what is the object of reading
    if ( pType == Nls.getConstant("PARM_DEFAULT") )
    { // get configuration/default from configuration file
      file_param = fpr.getParam("D_APPLI") + fpr.getParam("D_PARM") + fpr.getParam("F_DEFAULT");
    }
    else
    { // get the rest of configuration from parameters file
      file_param = fpr.getParam("D_APPLI") + fpr.getParam("D_PARM") + fpr.getParam("F_PARAM");
    }
    // if the object is equal to merchant
    if ( pType == Nls.getConstant("PARM_MERCHANT") )
    { // append to it["."]MERCHANT_ID
      file_param = file_param + "." + dic.getValue(SIPSCallParm.MERCHANT_ID);
    }
    try
    {
  		if (!headerWritten)
  		{
  			this.strMsgDebug.append( DisplayHtmlDebug.displayTable("System") );
  			headerWritten = true;
  		}
      fpr_param = new FileParamReader( file_param );
      // if object is equal to merchant
      if ( pType == Nls.getConstant("PARM_MERCHANT") )
      {
        strMsgDebug.append( DisplayHtmlDebug.displayElementTable("Reading F_PARAM (" + file_param + ") OK" ) );
      }
      else
      {
        strMsgDebug.append( DisplayHtmlDebug.displayElementTable("Reading F_DEFAULT (" + file_param + ") OK" ) );
      }
      if ( fpr_param.getParam("PAYMENT_MEANS").length() != 0 )
      {
        dic.setValue(SIPSCallParm.PAYMENT_MEANS, fpr_param.getParam("PAYMENT_MEANS") );
      }
      if ( fpr_param.getParam("CARD_LIST").length() != 0 )
      {
        dic.setValue(SIPSCallParm.CARD_LIST, fpr_param.getParam("CARD_LIST") );
      }
      if ( fpr_param.getParam("BLOCK_ORDER").length() != 0 )
      {
        dic.setValue(SIPSCallParm.BLOCK_ORDER, fpr_param.getParam("BLOCK_ORDER") );
      }
      if ( fpr_param.getParam("BLOCK_ALIGN").length() != 0 )
      {
        dic.setValue(SIPSCallParm.BLOCK_ALIGN, fpr_param.getParam("BLOCK_ALIGN") );
      }
      if ( fpr_param.getParam("HEADER_FLAG").length() != 0 )
      {
        dic.setValue(SIPSCallParm.HEADER_FLAG, fpr_param.getParam("HEADER_FLAG") );
      }
      if ( fpr_param.getParam("CURRENCY").length() != 0 )
      {
        dic.setValue(SIPSCallParm.CURRENCY_CODE, fpr_param.getParam("CURRENCY") );
      }
      if ( fpr_param.getParam("VALIDITY").length() != 0 )
      {
        dic.setValue(SIPSCallParm.ORDER_VALIDITY, fpr_param.getParam("VALIDITY") );
      }
      if ( fpr_param.getParam("MERCHANT_LANGUAGE").length() != 0 )
      {
        dic.setValue(SIPSCallParm.MERCHANT_LANGUAGE, fpr_param.getParam("MERCHANT_LANGUAGE") );
      }
      if ( fpr_param.getParam("MERCHANT_COUNTRY").length() != 0 )
      {
        dic.setValue(SIPSCallParm.MERCHANT_COUNTRY, fpr_param.getParam("MERCHANT_COUNTRY") );
      }
      if ( fpr_param.getParam("LANGUAGE").length() != 0 )
      {
        dic.setValue(SIPSCallParm.LANGUAGE, fpr_param.getParam("LANGUAGE") );
      }
      if ( fpr_param.getParam("LOGO").length() != 0 )
      {
        dic.setValue(SIPSCallParm.LOGO_ID, fpr_param.getParam("LOGO") );
      }
      if ( fpr_param.getParam("LOGO2").length() != 0 )
      {
        dic.setValue(SIPSCallParm.LOGO_ID2, fpr_param.getParam("LOGO2") );
      }
      if ( fpr_param.getParam("ADVERT").length() != 0 )
      {
        dic.setValue(SIPSCallParm.ADVERT, fpr_param.getParam("ADVERT") );
      }
      if ( fpr_param.getParam("BGCOLOR").length() != 0 )
      {
        dic.setValue(SIPSCallParm.BGCOLOR, fpr_param.getParam("BGCOLOR") );
      }
      if ( fpr_param.getParam("TEXTCOLOR").length() != 0 )
      {
        dic.setValue(SIPSCallParm.TEXTCOLOR, fpr_param.getParam("TEXTCOLOR") );
      }
      if ( fpr_param.getParam("BACKGROUND").length() != 0 )
      {
        dic.setValue(SIPSCallParm.BACKGROUND_ID, fpr_param.getParam("BACKGROUND") );
      }
      if ( fpr_param.getParam("RETURN_URL").length() != 0 )
      {
        dic.setValue(SIPSCallParm.NORMAL_RETURN_URL, fpr_param.getParam("RETURN_URL") );
      }
      if ( fpr_param.getParam("CANCEL_URL").length() != 0 )
      {
        dic.setValue(SIPSCallParm.CANCEL_RETURN_URL, fpr_param.getParam("CANCEL_URL") );
      }
      if ( fpr_param.getParam("AUTO_RESPONSE_URL").length() != 0 )
      {
        dic.setValue(SIPSCallParm.AUTOMATIC_RESPONSE_URL, fpr_param.getParam("AUTO_RESPONSE_URL") );
      }
      if ( fpr_param.getParam("RECEIPT").length() != 0 )
      {
        dic.setValue(SIPSCallParm.RECEIPT_COMPLEMENT, fpr_param.getParam("RECEIPT") );
      }
      if ( fpr_param.getParam("CANCEL_LOGO").length() != 0 )
      {
        dic.setValue(SIPSCallParm.CANCEL_RETURN_LOGO, fpr_param.getParam("CANCEL_LOGO") );
      }
      if ( fpr_param.getParam("RETURN_LOGO").length() != 0 )
      {
        dic.setValue(SIPSCallParm.NORMAL_RETURN_LOGO, fpr_param.getParam("RETURN_LOGO") );
      }
      if ( fpr_param.getParam("CONDITION").length() != 0 )
      {
        dic.setValue(SIPSCallParm.TRANSACTION_CONDITION, fpr_param.getParam("CONDITION") );
      }
      if ( fpr_param.getParam("CADDIE").length() != 0 )
      {
        dic.setValue(SIPSCallParm.CADDIE, fpr_param.getParam("CADDIE") );
      }
      if ( fpr_param.getParam("CUSTOMER_ID").length() != 0 )
      {
        dic.setValue(SIPSCallParm.CUSTOMER_ID, fpr_param.getParam("CUSTOMER_ID") );
      }
      if ( fpr_param.getParam("CUSTOMER_EMAIL").length() != 0 )
      {
        dic.setValue(SIPSCallParm.CUSTOMER_EMAIL, fpr_param.getParam("CUSTOMER_EMAIL") );
      }
      if ( fpr_param.getParam("DATA").length() != 0 )
      {
        dic.setValue(SIPSCallParm.DATA, fpr_param.getParam("DATA") );
      }
      if ( fpr_param.getParam("SUBMIT_LOGO").length() != 0 )
      {
        dic.setValue(SIPSCallParm.SUBMIT_LOGO, fpr_param.getParam("SUBMIT_LOGO") );
      }
      if ( fpr_param.getParam("RETURN_CONTEXT").length() != 0 )
      {
        dic.setValue(SIPSCallParm.RETURN_CONTEXT, fpr_param.getParam("RETURN_CONTEXT") );
      }
      if ( fpr_param.getParam("TEMPLATE").length() != 0 )
      {
        dic.setValue(SIPSCallParm.TEMPLATEFILE, fpr_param.getParam("TEMPLATE") );
      }
      if ( fpr_param.getParam("TARGET").length() != 0 )
      {
        dic.setValue(SIPSCallParm.TARGET, fpr_param.getParam("TARGET") );
      }
      if ( fpr_param.getParam("TEXTFONT").length() != 0 )
      {
        dic.setValue(SIPSCallParm.TEXTFONT, fpr_param.getParam("TEXTFONT") );
      }
      if ( fpr_param.getParam("CAPTURE_DAY").length() != 0 )
      {
        dic.setValue(SIPSCallParm.CAPTURE_DAY, fpr_param.getParam("CAPTURE_DAY") );
      }
      if ( fpr_param.getParam("CAPTURE_MODE").length() != 0 )
      {
        dic.setValue(SIPSCallParm.CAPTURE_MODE, fpr_param.getParam("CAPTURE_MODE") );
      }
      if ( fpr_param.getParam("STATEMENT_REFERENCE").length() != 0 )
      {
        dic.setValue(SIPSCallParm.STATEMENT_REFERENCE, fpr_param.getParam("STATEMENT_REFERENCE") );
      }
      if ( fpr_param.getParam("CONFIRM_TEMPLATE").length() != 0 )
      {
        dic.setValue(SIPSCallParm.CONFIRM_TEMPLATE, fpr_param.getParam("CONFIRM_TEMPLATE") );
      }
    }catch ( Exception e )
    {
      throw new SIPSException( strMsgDebug.toString() + DisplayHtmlDebug.displayFooterTable() + e.getMessage() );
    }
  }
  /**
   * override parms.
   * @param data, inData
   */
  protected void overrideParm( SIPSDataObject data, SIPSDataObject inData ) throws SIPSException
  {
    // get all values from incoming data
    Vector vect = new Vector();
    String key = null;
    // add parm values callParm variables in to vector vect
    vect.addElement(SIPSCallParm.API_VERSION);
    vect.addElement(SIPSCallParm.TRANSACTION_ID);
    vect.addElement(SIPSCallParm.MERCHANT_ID);
    vect.addElement(SIPSCallParm.AMOUNT);
    vect.addElement(SIPSCallParm.TRANSMISSION_DATE);
    vect.addElement(SIPSCallParm.BROWSER_TYPE);
    vect.addElement(SIPSCallParm.CUSTOMER_IP_ADDRESS);
    vect.addElement(SIPSCallParm.ORDER_ID);
    vect.addElement(SIPSCallParm.CERTIFICATE_DATE);
    // Get Enumeration of keys
    Enumeration enumeration = data.getKeyEnum();
    // while loop reads through enumeration
    while ( enumeration.hasMoreElements() )
    {
      // Get key element
      key = (String)enumeration.nextElement();
      // check if key is not one of the excluded keys and if value is empty
      if ( !vect.contains(key) )
      {
        if ( data.getValue(key).length()==0 )
        {
          data.setValue(key, inData.getValue(key) );
        }
      }
    }
    // get the certificate variables
    String certif;
    if ( certifType.equals("") )
    {
      certif = certifBase + "." + data.getValue(SIPSCallParm.MERCHANT_COUNTRY) + "." +
      data.getValue(SIPSCallParm.MERCHANT_ID);
    }
    else
    {
      certif = certifBase + "." + data.getValue(SIPSCallParm.MERCHANT_COUNTRY)+ "." +
      data.getValue(SIPSCallParm.MERCHANT_ID) + "." + certifType;
    }
    try
    {
      CertifReader certifReader = new CertifReader(certif);
      data.setValue(SIPSCallParm.CERTIFICATE_DATE,certifReader.getCertifDate() );
      data.setValue(SIPSCallParm.CERTIFICATE_EXPIRED,certifReader.getCertifParam(SIPSCallParm.CERTIFICATE_EXPIRED) );
      data.setValue(SIPSCallParm.CERTIFICATE_TYPE,certifReader.getCertifParam(SIPSCallParm.CERTIFICATE_TYPE) );
      data.setValue(SIPSCallParm.CERTIFICATE_VERSION,certifReader.getCertifParam(SIPSCallParm.CERTIFICATE_VERSION) );
    }catch ( Exception e )
    {
      throw new SIPSException( strMsgDebug.toString() + DisplayHtmlDebug.displayFooterTable() + DisplayHtmlDebug.displayErrorTable( e.getMessage() +
                " (" + certif + ")" ) );
    }
    // if block order is empty then get default block order from constant.properties
    if ( data.getValue(SIPSCallParm.BLOCK_ORDER).length() == 0 )
    {
      String value_Store = Nls.getConstant("DEFAULT_BLOCK_ORDER");
      data.setValue(SIPSCallParm.BLOCK_ORDER,value_Store );
    }
    if ( data.getValue(SIPSCallParm.BLOCK_ALIGN).length() == 0 )
    { // if block align is empty then get default block align from constant.properties
      String value_Store = Nls.getConstant("DEFAULT_BLOCK_ALIGN");
      data.setValue(SIPSCallParm.BLOCK_ALIGN,value_Store );
    }
    if ( data.getValue(SIPSCallParm.HEADER_FLAG).length() == 0 )
    { // if header flag is empty then get default header flag from constant.properties
      String value_Store = Nls.getConstant("DEFAULT_HEADER_FLAG");
      data.setValue(SIPSCallParm.HEADER_FLAG,value_Store );
    }
    if ( data.getValue(SIPSCallParm.CURRENCY_CODE).length() == 0 )
    { // if currency code is empty then get default currency code from constant.properties
      String value_Store = Nls.getConstant("DEFAULT_CURRENCY_CODE");
      data.setValue(SIPSCallParm.CURRENCY_CODE,value_Store );
    }
    // set parm to current date
    data.setValue(SIPSCallParm.TRANSMISSION_DATE,data.getDate() );
  }
  /**
   * conver parameters to international language.
   * @param data
   */
  protected String langSips2Iso( String data ) throws Exception
  {
    String iso_code = data;
    String in_code = data;
    try
    {
      // check if code = ge
      if ( in_code.compareTo("ge")==0 )
      { // iso is equal to de
        iso_code = "de";
      }
      // check if code = cs
      if ( in_code.compareTo("cs")==0 )
      { // iso is equal to zh
        iso_code = "zh";
      }
      // check if code = sp
      if ( in_code.compareTo("sp")==0 )
      { // iso is equal to es
        iso_code = "es";
      }
      // check if code = jp
      if ( in_code.compareTo("jp")==0 )
      { // iso is equal to ja
        iso_code = "ja";
      }
      // check if code = du
      if ( in_code.compareTo("du")==0 )
      { // iso is equal to nl
        iso_code = "nl";
      }
      // check if code = po
      if ( in_code.compareTo("po")==0 )
      { // iso is equal to pt
        iso_code = "pt";
      }
      // check if code = sw
      if ( in_code.compareTo("sw")==0 )
      { // iso is equal to sv
        iso_code = "sv";
      }
      // check if code = cz
      if ( in_code.compareTo("cz")==0 )
      { // iso is equal to cs
        iso_code = "cs";
      }
    }catch ( Exception e )
    { // error message "Invalid language : Constant.properties"
      throw new SIPSException( Nls.getErrorMessage("Invalid_language") + " : Constant.properties" );
    }
    return iso_code;
  }
  /**
   * conver parameters to SIPS language.
   * @param data
   */
  protected String langIso2Sips( String data ) throws Exception
  {
    String sips_code = data;
    String in_code = data;
    try
    {
      // check if code = es
      if ( in_code.compareTo("es")==0 )
      { // sips code is equal to sp
        sips_code = "sp";
      }
      // check if code = cs
      if ( in_code.compareTo("cs")==0 )
      { // sips code is equal to cz
        sips_code = "cz";
      }
    }catch ( Exception e )
    {
      throw new SIPSException( Nls.getErrorMessage("Invalid_language") + " : Constant.properties" );
    }
    return sips_code;
  }
  /**
   * conver language code to locale.
   * @param data
   */
  protected Locale lang2Locale( String data ) throws Exception
  {
    Locale objLoc=null;
    String in_code = data;
    try
    {
      // check if code = fr
      if ( in_code.compareTo("fr")==0 )
      { // objLoc is equal to FRENCH
        objLoc = Locale.FRENCH;
        return objLoc;
      }
      // check if code = en
      if ( in_code.compareTo("en")==0 )
      { // objLoc is equal to ENGLISH
        objLoc = Locale.ENGLISH;
        return objLoc;
      }
      // check if code = ge
      if ( in_code.compareTo("ge")==0 )
      { // objLoc is equal to GERMAN
        objLoc = Locale.GERMAN;
        return objLoc;
      }
      // check if code = sp
      if ( in_code.compareTo("sp")==0 )
      { // objLoc is equal to es,ES
        objLoc = new Locale("es","ES");
        return objLoc;
      }
      // check if code = it
      if ( in_code.compareTo("it")==0 )
      { // objLoc is equal to ITALIAN
        objLoc = Locale.ITALIAN;
        return objLoc;
      }
      // check if code = da
      if ( in_code.compareTo("da")==0 )
      { // objLoc is equal to da,DK
        objLoc = new Locale("da","DK");
        return objLoc;
      }
      // check if code = fi
      if ( in_code.compareTo("fi")==0 )
      { // objLoc is equal to fi,FI
        objLoc = new Locale("fi","FI");
        return objLoc;
      }
      // check if code = sw
      if ( in_code.compareTo("sw")==0 )
      { // objLoc is equal to sv,SE
        objLoc = new Locale("sv","SE");
        return objLoc;
      }
      // check if code = po
      if ( in_code.compareTo("po")==0 )
      { // objLoc is equal to pt,PT
        objLoc = new Locale("pt","PT");
        return objLoc;
      }
      // check if code = du
      if ( in_code.compareTo("du")==0 )
      { // objLoc is equal to nl,NL
        objLoc = new Locale("nl","NL");
        return objLoc;
      }
      // check if code = no
      if ( in_code.compareTo("no")==0 )
      { // objLoc is equal to no,NO
        objLoc = new Locale("no","NO");
        return objLoc;
      }
      // check if code = jp
      if ( in_code.compareTo("jp")==0 )
      { // objLoc is equal to ja,JA
        objLoc = new Locale("ja","JA");
        return objLoc;
      }
      // check if code = ko
      if ( in_code.compareTo("ko")==0 )
      { // objLoc is equal to ko,KO
        objLoc = new Locale("ko","KO");
        return objLoc;
      }
      // check if code = zh
      if ( in_code.compareTo("zh")==0 )
      { // objLoc is equal to SIMPLIFIED_CHINESE
        objLoc = Locale.SIMPLIFIED_CHINESE;
        return objLoc;
      }
      // check if code = ct
      if ( in_code.compareTo("ct")==0 )
      { // objLoc is equal to TRADITIONAL_CHINESE
        objLoc = Locale.TRADITIONAL_CHINESE;
        return objLoc;
      }
      // check if code = pl
      if ( in_code.compareTo("pl")==0 )
      { // objLoc is equal to pl,PL
        objLoc = new Locale("pl","PL");
        return objLoc;
      }
      // check if code = cs
      if ( in_code.compareTo("cs")==0 )
      { // objLoc is equal to cs,CZ
        objLoc = new Locale("cs","CZ");
        return objLoc;
      }
      // objLoc is equal to ENGLISH as default
      objLoc = Locale.ENGLISH;
      return objLoc;
    }catch ( Exception e )
    {
      throw new SIPSException( Nls.getErrorMessage("Invalid_format") + " : Constant.properties" );
    }
  }
  /**
   * convert header to code.
   * @param data
   */
  protected int header2Code( String data ) throws Exception
  {
    String header_flag_yes,header_flag_no,in_code;
    int header;
    in_code = data;
    try
    { // check if in code in lower is strait
      if ( in_code.toLowerCase().compareTo("yes")==0 )
      { // return header flag
        header_flag_yes = Nls.getConstant("HEADER_YES");
        header = Integer.valueOf(header_flag_yes).intValue();
        return header;
      }
      // check if in code in lower is strait
      if ( in_code.toLowerCase().compareTo("no")==0 )
      { // return header flag
        header_flag_no = Nls.getConstant("HEADER_NO");
        header = Integer.valueOf(header_flag_no).intValue();
        return header;
      }
      // default header flag to NO
      header_flag_no = Nls.getConstant("HEADER_NO");
      header = Integer.valueOf(header_flag_no).intValue();
      return header;
    }catch ( Exception e )
    { // error message "Invalid format : Constant.properties"
      throw new SIPSException( Nls.getErrorMessage("Invalid_format") + " : Constant.properties" );
    }
  }
  /**
   * displays header by message code.
   * @param code_in
   */
  protected String displayBlockHeader( int code_in ,Locale locale ) throws Exception
  {
    int code = code_in;
    String block_max_Str,block_unknown_Str;
    try
    {
      // check if code is smaller than max
      block_max_Str = Nls.getConstant("BLOCK_MAX");
      if ( code > Integer.valueOf(block_max_Str).intValue() )
      {
        block_unknown_Str = Nls.getConstant("BLOCK_UNKNOWN");
        code = Integer.valueOf(block_unknown_Str).intValue();
      }
      return Nls.getResource( String.valueOf(code),locale );
    }catch ( Exception e )
    { // error message "Invalid format : Constant.properties"
      throw new SIPSException( Nls.getErrorMessage("Invalid_format") + " : Constant.properties" );
    }
  }
  /**
   * Convert file name into file path.
   * @param data
   */
  protected String displayLogo( String data ) throws Exception
  {
    String d_logo = fpr.getParam("D_LOGO");
    if ( d_logo.length() == 0 )
    {
      return "";
    }
    return d_logo + data + ".gif";
  }
  /**
   * display block with payment means.
   * @param code_in
   */
  protected String displayBlock( int code_in, String[] parm, int header_flag_in, String align ,Locale locale) throws Exception
  {
    String localCode = "";
    int code;
    int nbLocal = 0;
    int nb = 0;
    int header_flag = header_flag_in;

    try
    { // default value is =""
      localCode = "";
      // default nb is 0
      nbLocal = 0;
      code = code_in;
      // count number of elements
      for ( int index = 0; index < parm.length; index += 2 )
      { // parse elements
        int index_in = Integer.valueOf(parm[index+1]).intValue();
        // if paymant means is found
        if ( index_in == code )
        { // add nbLocal
          nbLocal++;
        }
      }
      // check if nbLocal is zero
      if ( nbLocal == 0 )
      { // then display nothing
        return localCode;
      }
      // nb equalt to nbLocal
      nb = nbLocal;
      // check if header flag is yes
      if ( header_flag == Integer.valueOf(Nls.getConstant("HEADER_YES")).intValue() )
      { // set align property
        localCode += "<DIV ALIGN="+align+">\n";
        // write block header
        localCode += displayBlockHeader(code,locale);
        // code is equal to ssl
        if ( code == Integer.valueOf(Nls.getConstant("BLOCK_SSL")).intValue() )
        { // get ssllogo
          localCode += " <IMG BORDER=0 SRC=\"" + displayLogo(Nls.getConstant("SSL_LOGO")) + "\"> :\n";
        }
        // add linebreak
        localCode += "<br><br>\n";
        // end align property
        localCode += "</DIV>\n";
      }
      // set align
      localCode += "<DIV ALIGN="+align+">\n";
      for ( int index2 = 0; index2 < parm.length; index2 += 2 )
      { // parse elements
        int index_in2 = Integer.valueOf(parm[index2+1]).intValue();
        // block is found?
        if ( index_in2 == code )
        { // write code NAME
          localCode += "<INPUT TYPE=IMAGE NAME=";
          // write paymant means
          localCode += parm[index2];
          // write border 0 + etc
          localCode += " BORDER=0 SRC=\"";
          // write file path
          localCode += displayLogo(parm[index2]);
          // close quote + newline
          localCode += "\">\n";
          // nb equals nb-
          nb--;
          if ( nb == 0 )
          {
            // add line break after the last payment mean
            localCode += "<br><br>\n";
            break;
          }
          else
          {
            if ( (nbLocal-nb)%6 == 5 )
            {
              // add line break every six payment means
              localCode += "<br><br>\n";
            }
            else
            { // write non breaking space
              localCode += "<IMG SRC=\"" + displayLogo(Nls.getConstant("INTERVAL")) + "\">\n";
            }
          }
        }
      }
      // display end align property
      localCode += "</DIV>\n";
    }catch ( Exception e )
    { // error message "Invalid format : Constant.properties"
      throw new SIPSException( Nls.getErrorMessage("Invalid_format") + " : Constant.properties" );
    }
    return localCode;
  }
  /**
   * build payment.
   * @param data
   */
  public String sipsPaymentCallFunc( SIPSDataObject data ) throws Exception
  {
    // get call parms data
    initCall(data);
    // check data
    data.check();
    // initialize SIPSApi parms
    init(data.getValue(SIPSCallParm.MERCHANT_COUNTRY),data.getValue(SIPSCallParm.MERCHANT_ID),data);
    // get certificate building
    String certif;
    if( certifType.equals("") )
    {
    	certif = certifBase + "." + data.getValue(SIPSCallParm.MERCHANT_COUNTRY)+ "." +
      data.getValue(SIPSCallParm.MERCHANT_ID);
    }
    else
    {
    	certif = certifBase + "." + data.getValue(SIPSCallParm.MERCHANT_COUNTRY)+ "." +
      data.getValue(SIPSCallParm.MERCHANT_ID) + "." + certifType;
    }
    // new StringBuffer
    StringBuffer buffer = new StringBuffer();
    String target = null;
    // get merhcnat language code and set in to language
    String language_code = data.getValue(SIPSCallParm.LANGUAGE);
    String language = langIso2Sips(language_code);
    data.setValue(SIPSCallParm.LANGUAGE,language);
    // get object
    language_code = data.getValue(SIPSCallParm.MERCHANT_LANGUAGE);
    data.setValue(SIPSCallParm.MERCHANT_LANGUAGE,langIso2Sips(language_code) );
    // create object ComputeCardNumberKey object with parms
    ComputeCardNumberKey compute = new ComputeCardNumberKey(certif, data.getValue(SIPSCallParm.AMOUNT),
      data.getValue(SIPSCallParm.TRANSMISSION_DATE),data.getValue(SIPSCallParm.TRANSACTION_ID));
    // get Customer Id value
    String value_Cid = data.getValue(SIPSCallParm.CUSTOMER_ID);
    if ( value_Cid.compareTo("")!=0 )
    { // create DesCipher with Customer ID
      DesCipher desCipher = new DesCipher(value_Cid, compute.getKey1() ,compute.getKey2() ,true);
      // set value of Customer ID with cipher message
      data.setValue(SIPSCallParm.CUSTOMER_ID,desCipher.getCipherMessage());
    }
    // set cypheredMsg with parms
    cypheredMsg = dataEncode(data,new String[]{SIPSCallParm.AMOUNT,SIPSCallParm.TRANSMISSION_DATE,
    SIPSCallParm.TRANSACTION_ID,SIPSCallParm.MERCHANT_COUNTRY,SIPSCallParm.MERCHANT_ID});
    Locale objLoc = lang2Locale(data.getValue(SIPSCallParm.LANGUAGE));
    // get header flag code as set by the merchant
    int header = header2Code(data.getValue(SIPSCallParm.HEADER_FLAG));
    // append to buffer equal to <FORM METHOD=POST ACTION="
    buffer.append("<FORM METHOD=POST ACTION=\"");
    // append to buffer urlS
    buffer.append(urlS);
    target = data.getValue(SIPSCallParm.TARGET);
    buffer.append("\" TARGET=\"");
    buffer.append(target);
    buffer.append("\">\n<INPUT TYPE=HIDDEN NAME=DATA VALUE=\"");
    buffer.append(cypheredMsg);
    buffer.append("\"><BR>\n");
    // split string to string array
    String[] block_order = StringUtil.split(",", data.getValue(SIPSCallParm.BLOCK_ORDER));
    // split string to string array
    String[] paymentMeans = StringUtil.split(",", data.getValue(SIPSCallParm.PAYMENT_MEANS));
    try
    {
      // for loop goes through each block order
      for ( int i = 0; i < block_order.length; i++ )
      {
        int block_in = Integer.valueOf(block_order[i]).intValue();
        buffer.append(displayBlock(block_in,paymentMeans,header,data.getValue(SIPSCallParm.BLOCK_ALIGN),objLoc));
      }
    }catch ( Exception e )
    {
    }
    // write close of FORM
    buffer.append("</FORM>");
    if(flag_debug)
    {
      strMsgDebug.append(DisplayHtmlDebug.displayTable("HTML FORM Built successfully") +
        DisplayHtmlDebug.displayElementTable(buffer.toString()) +
          DisplayHtmlDebug.displayFooterTable());
      buffer.insert(0,strMsgDebug.toString()+DisplayHtmlDebug.displayFooterDebug());
    }
    return buffer.toString();
  }
  /**
   * sipsPaymentResponseFunction.
   * @param response_in
   * @return data
   */
  public SIPSDataObject sipsPaymentResponseFunc( String response_in ) throws Exception
  {
    // mark fligh response to true
    flag_response = true;
    // get incoming response
    String response = response_in;
    String[] toDecrypt = new String[] {
      SIPSResponseParm.AMOUNT,
      SIPSResponseParm.TRANSMISSION_DATE,
      SIPSResponseParm.TRANSACTION_ID,
      SIPSResponseParm.MERCHANT_COUNTRY,
      SIPSResponseParm.MERCHANT_ID};
	    // create SIPSResponseParm object
    SIPSDataObject data = new SIPSResponseParm();
    // decode data
    dataDecode(response,data,toDecrypt);
    String certif;
    // get certification
    if ( certifType.equals("") )
    {
      certif = certifBase + "." + data.getValue(SIPSResponseParm.MERCHANT_COUNTRY)+ "." +
      data.getValue(SIPSResponseParm.MERCHANT_ID);
    }
    else
    {
      certif = certifBase + "." + data.getValue(SIPSResponseParm.MERCHANT_COUNTRY)+ "." +
      data.getValue(SIPSResponseParm.MERCHANT_ID) + "." +certifType;
    }
    // get merhcnat language code and set in to language
    String language_code = data.getValue(SIPSResponseParm.LANGUAGE);
    data.setValue(SIPSResponseParm.LANGUAGE,langSips2Iso(language_code) );
    // set object
    language_code = data.getValue(SIPSResponseParm.MERCHANT_LANGUAGE);
    data.setValue(SIPSResponseParm.MERCHANT_LANGUAGE,langSips2Iso(language_code) );
    // create object ComputeCardNumberKey object with parms
    ComputeCardNumberKey compute = new ComputeCardNumberKey(certif, data.getValue(SIPSResponseParm.AMOUNT),
      data.getValue(SIPSResponseParm.TRANSMISSION_DATE),data.getValue(SIPSResponseParm.TRANSACTION_ID));
    // get cipher Customer id
    String Cipher_Cid = data.getValue(SIPSResponseParm.CIPHERED_CID);
    // check if cipher compare to 0
    if ( Cipher_Cid.compareTo("")!=0 )
    {
      // create DesCipher object with Cid
      DesCipher desCipher2 = new DesCipher( Cipher_Cid, compute.getKey1(), compute.getKey2(), false );
      // put value in to customer id
      data.setValue(SIPSResponseParm.CUSTOMER_ID,desCipher2.getClearMessage() );
    }
    // get cypheredExtra
    Cipher_Cid = cipheredExtra;
    // if cypheredExtra is not equal to 0
    if ( Cipher_Cid.compareTo("")!=0 )
    {
      // create DesCipher object
      DesCipher desCipher3 = new DesCipher(Cipher_Cid,
      compute.getKey1(), compute.getKey2(), false);
      // get data value
      String parm_value = data.getValue(SIPSResponseParm.DATA);
      // add to data value
      parm_value += ";" + desCipher3.getClearMessage();
      // set data value
      data.setValue(SIPSResponseParm.DATA,parm_value);
    }
    // perform get Keys function
    Enumeration enuk = data.getKeyEnum();
    if(flag_debug)
    {
      strMsgDebug.append(DisplayHtmlDebug.displayTable("Response sent by the Payment Server") );
      // while loop through enumeration
      while(enuk.hasMoreElements())
      {
    		// get elements
        String key = (String)enuk.nextElement();
        strMsgDebug.append(DisplayHtmlDebug.displayElementTable(
          key.toUpperCase() + " (" + data.getValue(key) + ")") );
      }
      // write table footer
      strMsgDebug.append(DisplayHtmlDebug.displayFooterTable());
      // print out debug messages
      DebugOutputStream.println(strMsgDebug.toString());
    }
    return data;
  }
  private static long lastTenth;

  /**
   * gets transaction id from the system.
   */
  public static synchronized String getTransactionId()
  {
    // get calendar
    GregorianCalendar dat = (GregorianCalendar)Calendar.getInstance();
    // tenths of a second since 1970, one more than the last id's when the clock has not moved on
    lastTenth = Math.max(dat.getTime().getTime() / 100, lastTenth + 1);
    // the tenth of the day in six digits, so an id comes back only after 24 hours
    return String.valueOf(1000000 + lastTenth % 864000).substring(1);
  }
  /**
   * This function gets data decode.
   * @param message_in, data, toDecrypt
   */
  @Override
  public void dataDecode(String message_in,SIPSDataObject data,String[] toDecrypt) throws SIPSException
  {
    // MaillardCypher
    MaillardCypher cypher;
    // MaillardKey
    MaillardKey maillardKey;
    // DesSeal
    DesSeal seal;
    // new SimpleNlv
    SimpleNlv nlv = new SimpleNlv();
    // set message to incoming message
    String message = message_in;
    // if statement to check message incoming
    if ( message==null||message.length()<16 )
    { /* error message "Not data to read."*/
      // if debug flag is set
      if(flag_debug)
        throw new SIPSException( strMsgDebug.toString() + DisplayHtmlDebug.displayFooterTable() +
          DisplayHtmlDebug.displayErrorTable( com.dorvavan.services.cad.commonpay.Nls.getErrorMessage("cannot_read_data") ) );
      else
        throw new SIPSException( DisplayHtmlDebug.displayErrorTable( com.dorvavan.services.cad.commonpay.Nls.getErrorMessage("cannot_read_data") ) );
    }
    Enumeration enumeration = data.getKeyEnum();
    int len = message.length();
    // get data pass key
    String MAC = message.substring(len-16,len);
    // get Seal string build
    String unsealedMessage = message.substring(0,len-16);
    try
    {
      cypher = new MaillardCypher();
      cypher.setCypherMessage(unsealedMessage);
	    // get clear message
      String uncypher = cypher.getClearMessage();
      // get clear message
      nlv.fromString(uncypher);
    }catch ( Exception e )
    {
      // get error message -> Cannot uncrypted message
      String error = com.dorvavan.services.cad.commonpay.Nls.getErrorMessage("cannot_uncypher");
      if(flag_debug)
        throw new SIPSException( strMsgDebug.toString() + DisplayHtmlDebug.displayFooterTable() +
        DisplayHtmlDebug.displayErrorTable(error) );
      else
        throw new SIPSException( DisplayHtmlDebug.displayErrorTable(error) );
    }
    String key = null;
    String keyFind = null;
    // get cypheredExtra from SIPS server
    cipheredExtra = (String)nlv.get("107");
    while( enumeration.hasMoreElements() )
    {
    	// get elements
      key = (String)enumeration.nextElement();
      try
      {
        NlsV2.setPackage("com.dorvavan.services.cad.commonpay");
        keyFind = NlsV2.getConstant(key);
        // if value is not empty
        if ( keyFind.compareTo("000") != 0 && keyFind.compareTo(key) != 0 )
        {
          String value = (String)nlv.get(keyFind);
          data.setValue(key,value);
        }
      }catch ( Exception e ){}
    }
		// initialize SIPSApi parms
    init(data.getValue(toDecrypt[3]),data.getValue(toDecrypt[4]),null);
	  // new MaillardKey
    maillardKey = new MaillardKey();
    // get key certifName and data value
    String sealKey = maillardKey.getKey(data.getValue(toDecrypt[0]),
      data.getValue(toDecrypt[1]),data.getValue(toDecrypt[2]),certifName);
    // new DesSeal
    seal = new DesSeal(sealKey,unsealedMessage);
    // get seal in string format
    String seal_in_string = seal.getSeal();
    if ( MAC.compareTo(seal_in_string) != 0 )
    { // error message->MAC Error
      if(flag_debug)
        throw new SIPSException( strMsgDebug.toString() + DisplayHtmlDebug.displayFooterTable() + DisplayHtmlDebug.displayErrorTable("MAC Error") );
      else
        throw new SIPSException( DisplayHtmlDebug.displayErrorTable("MAC Error") );
    }
  }
}
