package com.dorvavan.services.cad.common.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.Vector;

// --------------------------------------------------------------------------------

/**
 * <b>Description: Diverses methodes pour faciliter les calculs.</b>
 */

// --------------------------------------------------------------------------------

public class Tools {

  private static int MAXBUFF = 10752;
  private static int MAC_LENGTH = 16;
  /**
   * Static fields initialise in textual order, so this yields 2 × 10752 = 21504 only while it
   * stays below MAXBUFF; placed above it, the value would be 0.
   */
  private static int BIGMAXBUFF = Tools.MAXBUFF * 2;
  private static int OK = 0;

  // --------------------------------------------------------------------------------
  /**
   * Cette méthode fait la conversion d'un tableau de caractères pouvant
   * contenir des valeurs hexadécimale et étendu en un tableau de caractères ne
   * contenant que les données hexadécimales.
   * 
   * @param original
   *          Tableau de données à convertir (String). res1 : Tableau de
   *          données hexadécimales.
   * 
   * @exception NumberFormatException
   */
  // --------------------------------------------------------------------------------
  public static char[] etendu_to_hexa(char[] original)
      throws NumberFormatException {

    String toHexa = new String(original);
    toHexa = toHexa.toUpperCase();
    char[] toHexaToChar = toHexa.toCharArray();
    for (int i = 0; i < toHexaToChar.length; i++) {
      // After upper-casing, only '0'-'9' (48-57) and 'A'-'F' (65-70) pass; any other character
      // throws before any conversion.
      if ((toHexaToChar[i] > 70) | (toHexaToChar[i] < 48)) {
        throw new NumberFormatException();
      } else if ((toHexaToChar[i] > 57) & (toHexaToChar[i] < 65)) {
        throw new NumberFormatException();
      }
    }
    // Digits are passed on in lower case; an odd count is then rejected by hexa2char, e.g. "0f0A"
    // gives {0x0F, 0x0A}.
    toHexa = toHexa.toLowerCase();
    toHexaToChar = toHexa.toCharArray();

    return hexa2char(toHexaToChar, toHexaToChar.length);

  }

  // --------------------------------------------------------------------------------
  /**
   * Cette méthode fait la conversion d'un tableau de caractères en un tableau
   * de caractères hexadécimaux.
   * 
   * @param octet
   *          Tableau de données à convertir (char[]). nb_octet : Taille du
   *          tableau à convertir (int). transite : Tableau de données
   *          hexadécimales.
   * @exception NumberFormatException
   */
  // --------------------------------------------------------------------------------

  public static char[] char2hexa(char[] octet, int nb_octet)
      throws NumberFormatException {
    char transite[] = null;
    transite = new char[2 * nb_octet];
    StringBuffer toBeChar = null;
    int val_hex = 0;
    int b = 0;
    char[] val = null;
    // chaque caractere donne deux chiffres hexadecimaux.
    for (int i = 0; i < nb_octet; i++) {
      toBeChar = new StringBuffer();
      // Values below 16 get a leading '0' so each character yields exactly two digits, e.g. 10
      // gives "0a" and 200 gives "c8".
      if (octet[i] < 16) {
        toBeChar.append('0');
      }
      val_hex = octet[i];
      toBeChar.append(Integer.toHexString(val_hex));
      String is_val_hex = toBeChar.toString();
      val = is_val_hex.toCharArray();
      // Input characters are expected to be at most 0xFF; for larger values only the first two hex
      // digits are kept.
      transite[b++] = val[0];
      transite[b++] = val[1];
    }
    return transite;
  }

  // --------------------------------------------------------------------------------
  /**
   * Cette méthode fait la conversion d'un tableau de caractères "0F0A0C" en
   * un tableau de caractères 0x 0F 0A 0C.
   * 
   * @param original
   *          Tableau de données à convertir (char[]). longueur : Taille du
   *          tableau (en nombre de chiffres hexadécimaux) à convertir (int).
   *          resultat : Tableau de caractères.
   * 
   * @exception NumberFormatException
   */
  // --------------------------------------------------------------------------------

  public static char[] hexa2char(char[] original, int longueur)
      throws NumberFormatException {

    // An odd digit count is rejected before anything is parsed.
    if (isImpair(longueur))
      throw new NumberFormatException();
    char[] resultat = new char[longueur / 2];
    char[] octet = new char[2];
    octet[0] = 0;
    octet[1] = 0;
    for (int i = 0; i < longueur / 2; i++) {
      octet[0] = original[2 * i];
      octet[1] = original[2 * i + 1];
      // Each pair is read in base 16, so "0F0A0C" gives the characters 15, 10, 12; a non-hex pair
      // throws NumberFormatException.
      Integer val_octet = Integer.valueOf(new String(octet), 16);
      int octet_int = val_octet.intValue();
      resultat[i] = (char) (octet_int);
    }
    return resultat;
  }

  // --------------------------------------------------------------------------------
  /**
   * return l'image de c par encodage.
   * 
   * @param c
   *          le char a encoder.
   */
  // --------------------------------------------------------------------------------
  public static char ENC(char c) {
    // Ranges map 0 to 96, 1-63 up by 32, 64-127 down by 32, 128-191 down by 64 and 192-254 down by
    // 160; 255 and above are returned unchanged. Ranges overlap, e.g. 1 and 65 both give 33.
    if (c == 0)
      c += 96;
    else if ((c > 0) & (c < 64))
      c += 32;
    else if ((c >= 64) & (c < 128))
      c -= 32;
    else if ((c >= 128) & (c < 192))
      c -= 64;
    else if ((c >= 192) & (c < 255))
      c -= 160;

    return c;
  }

  // --------------------------------------------------------------------------------
  /**
   * return l'image de c par décodage.
   * 
   * @param c
   *          le char a décoder.
   */
  // --------------------------------------------------------------------------------
  public static char DEC(char c) {
    // Ranges map below 32 up by 32, then 32-95, 96-159, 160-223 and 224-254 down to their range
    // start; 255 and above are unchanged. DEC(96) is 0 and DEC(33) is 1, matching ENC(0) and
    // ENC(1).
    if (c < 32)
      c += 32;
    else if ((c >= 32) & (c < 96))
      c -= 32;
    else if ((c >= 96) & (c < 160))
      c -= 96;
    else if ((c >= 160) & (c < 224))
      c -= 160;
    else if ((c >= 224) & (c < 255))
      c -= 224;
    return c;

  }

  // --------------------------------------------------------------------------------
  /**
   * return vrai si l'entier est pair.
   * 
   * @param nombre
   *          l'entier.
   */
  // --------------------------------------------------------------------------------
  public static boolean isPair(int nombre) {
    // Integer division drops the fraction, so the two quotients match only for even numbers, e.g.
    // 7 gives 3 against 3.5; 0 counts as even.
    if ((nombre / 2) == (nombre / 2.f))
      return true;
    else
      return false;
  }

  // --------------------------------------------------------------------------------
  /**
   * return vrai si l'entier est impair.
   * 
   * @param nombre
   *          l'entier.
   */

  // --------------------------------------------------------------------------------
  public static boolean isImpair(int nombre) {
    if (isPair(nombre))
      return false;
    else
      return true;
  }

  /**
   * return le résidu de la division de x par y.
   * 
   * @param x
   *          nombre à diviser.
   * @param y
   *          le dénonimateur.
   */
  // --------------------------------------------------------------------------------
  /******************************************************************/
  /* @desc= */
  /* La procedure renvoi la valeur du reste de la division de */
  /* X par Y */
  /* */
  /* @param= */
  /* X : l'entier a diviser par Y */
  /* Y : l'entier diviseur */
  /* Z : le reste de la division (resultat) */
  /******************************************************************/
  public static int mod(int x, int y) {
    int z = 0;
    if (x != 0) {
      // The remainder takes the sign of x, e.g. mod(-7, 3) is -1. Zero x returns 0 without
      // dividing; a zero y with non-zero x throws ArithmeticException.
      z = x - (x / y) * y;
    }
    return z;
  }

  // --------------------------------------------------------------------------------
  /**
   * return la valeur absolue de x.
   * 
   * @param x
   *          nombre à calculer la valeur absolue.
   * 
   */
  // --------------------------------------------------------------------------------
  /******************************************************************/
  /* @desc= */
  /* La procedure renvoi la valeur absolue de X */
  /* */
  /* @param= */
  /* X : l'entier */
  /* */
  /******************************************************************/
  public static int abs(int x) {
    // Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
    if (x < 0)
      x = -1 * x;
    return x;
  }

  // --------------------------------------------------------------------------------
  /**
   * copie un tableau.
   * 
   * @param source
   *          le tableau source.
   * @param destination
   *          le tableau destination.
   * @param offset
   *          le début dans la source.
   * @param length
   *          la longueur du tableau à copier à partir du offset.
   */
  // --------------------------------------------------------------------------------
  /*****************************************************************/
  /* @desc= */
  /* La procedure copie X elements du tableau di et les */
  /* stocke dans le tableau d0 */
  /* */
  /* @param= */
  /* offset : offset (initial) */
  /* X : nombre d'elements a copier */
  /* di,d0 : offset X di => d0 */
  /* */
  /*****************************************************************/
  public static void cpArray(char[] di, char[] d0, int offset, int X) {
    // Copies di[offset .. offset+X-1] into d0[0 .. X-1]; d0 must hold at least X entries, and X of
    // zero or less copies nothing.
    for (int i = offset; i < offset + X; i++) {
      d0[i - offset] = di[i];
    }
  }

  // --------------------------------------------------------------------------------
  /**
   * return un tableau de char construit par conversion du tableau d'octet.
   * 
   * @param originalOctet
   *          le tableau d'octets à convertir.
   * @return un tableau de char.
   */
  // --------------------------------------------------------------------------------
  public static char[] b2c(byte[] originalOctet) {
    char[] dest = new char[originalOctet.length];
    for (int i = 0; i < originalOctet.length; i++) {
      dest[i] = (char) originalOctet[i];
    }
    return dest;
  }

  // --------------------------------------------------------------------------------
  /**
   * return un tableau d'octet construit par conversion du tableau de char.
   * 
   * @param originalChar
   *          le tableau de char à convertir.
   * @return un tableau d'octet.
   */
  // --------------------------------------------------------------------------------
  public static byte[] c2b(char[] originalChar) {
    byte[] dest = new byte[originalChar.length];
    for (int i = 0; i < originalChar.length; i++) {
      // Only the low 8 bits of each character are kept.
      dest[i] = (byte) (originalChar[i]);
    }
    return dest;
  }

  // --------------------------------------------------------------------------------
  /**
   * Return un string de longueur len contenant des 0 sur les len-longueur.
   */
  // --------------------------------------------------------------------------------
  public static String i2fString(int len, int intvalue) {

    char[] tab = new char[len];
    String value = String.valueOf(intvalue);
    // Zero-fills first, then writes the digits right-aligned, e.g. i2fString(2, 7) gives "07".
    // More digits than len throws ArrayIndexOutOfBoundsException; a minus sign stays in place,
    // e.g. (4, -5) gives "00-5".
    for (int i = 0; i < len; i++)
      tab[i] = '0';

    for (int i = 0; i < value.length(); i++) {
      tab[len - value.length() + i] = value.charAt(i);
    }
    return new String(tab);
  }

  // --------------------------------------------------------------------------------
  /**
   * fonction de conversion du tableau de char en un tableau de longueur de 16
   * caractères.
   * 
   * @param tableau
   *          : nom du tableau à 'convertir'.
   */
  // --------------------------------------------------------------------------------
  public static char[] C2IntArray(char[] tableau) {
    String str = "0123456789abcdef";
    char[] res = new char[16];

    for (int i = 0; i < 16; i++) {
      // Only the first 16 characters are read, so shorter input throws. Each becomes the hex digit
      // of its value modulo 16, e.g. 'A' (65) gives '1'.
      res[i] = str.charAt(mod(tableau[i], 16));
    }
    return res;
  }
// --------------------------------------------------------------------------------
/**
 * Cette méthode complète une donnée chaine de caracteres ( le paramètre data
 * )de taille < longueur, sur la longueur par un caractere en parametre c, en la
 * rajoutant il nous donne un tableau en retour de taille longueur cadrer à
 * gauche
 * 
 * @param data
 *          String à traiter
 * @param longueur
 *          longueur de la String
 * @param c
 *          caractère à ajouter à la fin de la String.
 * 
 */
// --------------------------------------------------------------------------------
  static public String FormatLeft(String data, int longueur, char c) {
    StringBuffer nwData = new StringBuffer(data);

    int dl = nwData.length();
    // Pads on the right up to longueur; longer data is returned unchanged, not truncated.
    for (int i = 0; i < longueur - dl; i++) {
      nwData.append(c);
    }
    return nwData.toString();
  }

// --------------------------------------------------------------------------------
/**
 * Cette méthode complète une donnée chaine de caracteres ( le paramètre data
 * )de taille < longueur, sur la longueur par un caractere en parametre c, en la
 * rajoutant il nous donne un tableau en retour de taille longueur cadrer à
 * droite que la méthode précédente.
 * 
 * @param data
 *          String à traiter
 * @param longueur
 *          longueur de la String
 * @param c
 *          caractère à ajouter au début de la String.
 * 
 */
// --------------------------------------------------------------------------------
  static public String FormatRigth(String data, int longueur, char c) {
    StringBuffer nwData = new StringBuffer();

    int dl = data.length();
    // Pads on the left up to longueur; longer data is returned unchanged.
    for (int i = 0; i < longueur - dl; i++) {
      nwData.append(c);
    }
    nwData.append(data);
    return nwData.toString();
  }

  // --------------------------------------------------------------------------------
  /**
   * Renvoi l'année en cours a partir de la celle du serveur.
   * 
   * @return l'année en cours sous forme d'une String.
   * 
   */
  // --------------------------------------------------------------------------------
  static public String getCurrentYear() {
    Calendar gc = GregorianCalendar.getInstance();
    // Date.getYear counts from 1900, hence the offset.
    return String.valueOf(1900 + gc.getTime().getYear());
  }

  // --------------------------------------------------------------------------------
  /**
   * Renvoi le mois en cours a partir de celle du serveur.
   * 
   * @return le mois en cours sur deux chiffres.
   * 
   */
  // --------------------------------------------------------------------------------
  static public String getCurrentMonth() {
    Calendar gc = GregorianCalendar.getInstance();
    // Date.getMonth is zero-based, so January is 0 and gives "01".
    return Tools.i2fString(2, gc.getTime().getMonth() + 1);
  }

  // --------------------------------------------------------------------------------
  /**
   * Renvoi le jour en cours a partir de celle du serveur.
   * 
   * @return le jour en cours sur deux chiffres.
   * 
   */
  // --------------------------------------------------------------------------------
  static public String getCurrentDay() {
    Calendar gc = GregorianCalendar.getInstance();
    // Day of month, zero-padded to two digits.
    return Tools.i2fString(2, gc.getTime().getDate());
  }

  // --------------------------------------------------------------------------------
  /**
   * Renvoi la date en cours a partir de celle du serveur.
   * 
   * @return Renvoi la date du serveur.
   */
  // --------------------------------------------------------------------------------
  static public Date getCurrentDate() {
    Calendar gc = GregorianCalendar.getInstance();
    return gc.getTime();
  }

  // --------------------------------------------------------------------------------
  /**
   * execute un xor sur un octet.
   * 
   * @param a
   * @param b
   */
  // --------------------------------------------------------------------------------
  static public byte xor(byte a, byte b) {
    // (byte)(0xFF - x) equals ~x in the low 8 bits, so this is a ^ b, e.g. 0x0F and 0x3C give
    // 0x33.
    return (byte) ((a & (byte) (0xFF - b)) | ((byte) (0xFF - a) & b));
  }

  // --------------------------------------------------------------------------------
  /**
   * réalise un appel URL (http post).
   * 
   * @param url
   *          l'url à appeler.
   * @param toPost
   *          les valeurs à poster sur l'url sous forme de propriété : nom,
   *          valeur.
   * @param userAgent
   *          le useragent à envoyer à la requête.
   * @param setproxy
   *          valeur à envoyer au proxy.
   * @param proxyHost
   *          le proxy.
   * @param proxyPort
   *          le port du proxy.
   * 
   * @return l'appel retourne un tableau de String, chaque cellule contient une
   *         ligne de la réponse http.
   */
  // --------------------------------------------------------------------------------
  static public String[] httpReply(URL url, Properties toPost, String userAgent,
      String setproxy, String proxyHost, String proxyPort) throws Exception {
    String retour = null;
    // Checked before any connection is opened.
    if (toPost.isEmpty()) throw new Exception("No data to send.");

    String name;
    String value;
    String data;
    
    Vector<String> elements = new Vector<String>();
    try {

      /* Send data */
      HttpURLConnection httpUrl = (HttpURLConnection)url.openConnection();
      httpUrl.setDoOutput(true);
      httpUrl.setDoInput(true);
      
      httpUrl.setRequestProperty
          ("Content-type", "application/x-www-form-urlencoded");
      // These are JVM-wide system properties, set only when all three values are given, and they
      // stay set for every later connection in the process.
      if(setproxy != null && proxyHost !=null && proxyPort !=null){
        System.getProperties().put("proxySet", setproxy);
        System.getProperties().put("proxyHost", proxyHost);
        System.getProperties().put("proxyPort", proxyPort);
      }
      
      if (userAgent != null)
        httpUrl.setRequestProperty("User-Agent", userAgent);

      Writer out = new OutputStreamWriter(
          httpUrl.getOutputStream(), "iso-8859-1");

      // Pairs are written as name=value& with no URL encoding, so callers must pass values already
      // encoded; the body ends with a trailing '&' and a newline.
      for (Enumeration keys = toPost.keys();
          keys.hasMoreElements();) {
        name = (String) keys.nextElement();
        value = toPost.getProperty(name, "");
        data = name + "=" + value + "&";
        out.write(data);
      }
      out.write("\n");
      out.close();

      /* Get reply */
      BufferedReader serverReply = new BufferedReader(
          new InputStreamReader(httpUrl.getInputStream(), "iso-8859-1"));
      // Reply lines are decoded as ISO-8859-1 and collected without their line terminators.
      while ((retour = serverReply.readLine()) != null) {
        elements.addElement(retour);
      }

    } catch (Exception e) {
      // Any failure, including a non-String key in toPost, is rethrown as a plain Exception
      // carrying only the original's text.
      throw new Exception("Cannot send HTTP reply :: " + e);
    }
    // Lines keep their received order; an empty reply gives an empty array.
    String[] res = new String[elements.size()];
    Enumeration<String> lines = elements.elements();
    int i = 0;
    while (lines.hasMoreElements()) {
      res[i] = lines.nextElement();
      i++;
    }
    return res;
  }

}
