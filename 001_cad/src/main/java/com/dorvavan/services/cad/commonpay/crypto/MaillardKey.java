package com.dorvavan.services.cad.commonpay.crypto;

import com.dorvavan.services.cad.commonpay.Nls;
import com.dorvavan.services.cad.commonpay.SIPSException;
import com.dorvavan.services.cad.commonpay.util.CertifReader;
import com.dorvavan.services.cad.commonpay.util.Tools;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

/**
 * Computes a key from a key pattern and cert file values.
 * <p>
 * In a key schema, key pattern is filled with 3 differents parts.
 * <br>- row and column indexes into the cert file values are computed from these parts (modulo);
 * <br>- the cert file body used has 25 rows, each of them 65 characters long.
 */
public class MaillardKey {
  private static int columnCount = 65;
  private static int rowCount = 25;
  private String key = new String();

  public String getKey() {
    return this.key;
  }
  
  // Compute a key from parts
  // the key is made using data from 'cert' file  
  public String getKey(String refDoit, String commerce, String refAss, String certSource) throws SIPSException {
    // Explode the cert file body into a table of 25 rows.
    byte arrSource[][] = loadCertifRows(certSource);
    // Builds the indexes of columns and rows
    int indX[] = computeColumnIndexes(refDoit, commerce, refAss);
    int indY[] = computeRowIndexes(refDoit, commerce, refAss);
    //The current key as a stringbuffer. 
    char[] keySb = new char[16];
    //Moving through cert data to fill the current key.
    for (int i=0; i<16; i++) {
      byte chTmp = arrSource[indY[i]][indX[i]];
      int chInt = Tools.mod(chTmp,16);
      keySb[i] = Integer.toHexString(chInt).charAt(0);
    }
    this.key = new String(Tools.hexa2char(keySb,16));
    return this.key;
  }

  // Loads all cert file rows into a table.
  private static byte[][] loadCertifRows(String certifPath) throws SIPSException {
    byte body[][] = new byte[rowCount][columnCount];
    try {
      CertifReader cr = new CertifReader(certifPath);
      int bcrt = cr.getBeginEncrypt();
      FileReader fr = new FileReader(certifPath);
      LineNumberReader lnr = new LineNumberReader(fr);
      //Skip from BEGIN CERTIF to BEGIN ENCRYPT
      int ii = 0;
      for (int i=0; i<(bcrt+rowCount); i++) {
        if (i<bcrt) lnr.readLine();
        else {
          char[] currentLine = lnr.readLine().toCharArray();
          //Force to 65 the length of the current line.
          String limite = String.valueOf(currentLine,0,65);
          //Put the current hex line in the body table.
          body[ii] = limite.getBytes();
          ii++;
        }
      }
      lnr.close();
      fr.close();
    }
    catch (FileNotFoundException e) {
      throw new SIPSException(certifPath +" : "+ Nls.getErrorMessage("Cannot_open_certif"));
    }
    catch (IOException e) {
      throw new SIPSException(certifPath +" : "+ Nls.getErrorMessage("Invalid_certificat"));
    }
    return body;
  }

  // Computes PX table.
  private static int[] computeColumnIndexes(String refDoit, String commerce, String refAss) throws SIPSException {
    int indX[] = new int[16];
    char[] arrCommerce = commerce.toCharArray();
    char[] arrRefDoit = refDoit.toCharArray();
    char[] arrRefAss = refAss.toCharArray();
    int refDoitModuloSize=(refDoit.length()-2);
    if (refDoitModuloSize <=0) throw new SIPSException(Nls.getErrorMessage("invalid_amount"));

    String s;
    for (int i=0; i<16; i++) {
      // Variables used for External values modulo calculations
      // o1 = merchant number
      int tmp = Tools.mod(i + 1,10);
      String o1;
      try {
        o1 = String.valueOf(arrCommerce,10-tmp,1);
      } catch (StringIndexOutOfBoundsException e) { o1 = "0";};
      int o1Int = Integer.valueOf(o1);
      // o2 = amount
      int tmp2 = Tools.mod(i + 1,refDoitModuloSize);
      String o2   = String.valueOf(arrRefDoit,(refDoitModuloSize+2) - 2 - tmp2,1);
      int o2Int = Integer.valueOf(o2);
      // o3 = merchant number, 5 positions after o1
      int tmp3 = Tools.mod((10 - tmp) + 5,10);
      String o3 = String.valueOf(arrCommerce,tmp3,1);
      int o3Int = Integer.valueOf(o3);
      // o4 = 'client' reference
      int tmp4 = Tools.mod(i + 1,refAss.length());
      s = String.valueOf(arrRefAss,refAss.length()-1 - tmp4,1);
      char o4Char = s.charAt(0);
      
      switch (Tools.mod(i,3)) {
      case 0:
        int xAux = (i + 1 + o3Int) * (o1Int + o2Int);
        indX[i] = Tools.mod(xAux,columnCount);
        break;
      case 1:
        xAux = (i + 1 + o4Char) * Tools.abs(o1Int-o3Int);
        indX[i] = Tools.mod(xAux,columnCount);
        break;
      case 2:
        xAux = (i + 1) * (o1Int + o4Char);
        indX[i] = Tools.mod(xAux,columnCount);
        break;
      }
    }
    return indX;
  }

  // Computes PY table.
  private static int[] computeRowIndexes(String refDoit, String commerce, String refAss) throws SIPSException {
    int indY[] = new int[16];
    char[] arrCommerce = commerce.toCharArray();
    char[] arrRefDoit = refDoit.toCharArray();
    char[] arrRefAss = refAss.toCharArray();
    int refDoitModuloSize = (refDoit.length()-2);
    if (refDoitModuloSize <=0 ) throw new SIPSException(Nls.getErrorMessage("invalid_amount"));
    String s;
    for( int i=0; i<16; i++) {
      // Variables used for External values modulo calculations
      // o1 = merchant number
      int tmp = Tools.mod(i+1,10);
      String o1;
      try {
        o1 = String.valueOf(arrCommerce,tmp, 1);
      } catch (StringIndexOutOfBoundsException e) { o1 = "0";};
      int o1Int = Integer.valueOf(o1);
      // o2 = merchant number, 7 positions after o1
      tmp = tmp + 7;
      tmp = Tools.mod(tmp,10);
      String o2 = String.valueOf(arrCommerce,tmp, 1);
      int o2Int = Integer.valueOf(o2);
      // o3 = "client" reference
      int tmp2 = Tools.mod(i+1,refAss.length());
      s = String.valueOf(arrRefAss, refAss.length()-1 - tmp2, 1);
      char o3Char = s.charAt(0);
      // o4 = amount
      String o4 = String.valueOf(arrRefDoit,(refDoitModuloSize+2)-2-Tools.mod(i+1,refDoitModuloSize),1);
      int o4Int = Integer.valueOf(o4);
      
      switch (Tools.mod(i,3)) {
      case 0 :
        int yAux = (i+1+o4Int) * (o1Int+o2Int);
        indY[i] = Tools.mod(yAux, rowCount);
        break;
      case 1 :
        yAux = (i+1-o2Int) * (o1Int-(o3Char));
        indY[i] = Tools.mod(Tools.abs(yAux),rowCount);
        break;
      case 2 :
        yAux = (i+1+(o3Char)) * (o1Int+o4Int);
        indY[i] = Tools.mod(yAux, rowCount);
        break;
      }
    }
    return indY;
  }
}
