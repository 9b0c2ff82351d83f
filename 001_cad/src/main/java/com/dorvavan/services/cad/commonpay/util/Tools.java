package com.dorvavan.services.cad.commonpay.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.Vector;

//**************************************************************************************************************************/
/*
/*                                                Méthodes utilitaires
/*                                                --------------------
/* Fonction        | Description                                                                      | Paramètres
/* ------------------------------------------------------------------------------------------------------------------------*/
/* etendu_to_hexa  | Retourne le tableau d'octets correspondant au tableau hexadecimal spécifié       | Char[] y : le tableau.
/*                 | (majuscules ou minuscules).
/*                 | ------------------------------------------------------------------------------------------------------
/* char2hexa       | Retourne le tableau hexadecimal correspondant au tableau d'octets spécifié.      | Char[] y : le tableau.
/*                 |   (i.e. x31x..xffx00..x04 => 31..ff0004)                                         | int    l : la taille du tableau.
/*----------------------------------------------------------------------------------------------------------------------*/
/* hexa2char       | Retourne le tableau des octets correspondant au tableau hexadecimal spécifié.    | Char[] y : le tableau.
/*                 |   (i.e. 31..ff0004 => x31x..xffx00..x04)                                         | int    l : la taille du tableau.
/*----------------------------------------------------------------------------------------------------------------------*/
/* ENC             | Technique de codage par décalage selon la plage de l'octet.                      | char   c : l'octet.
/* ------------------------------------------------------------------------------------------------------------------------*/
/* DEC             | Technique de décodage par décalage selon la plage de l'octet.                    | char   c : l'octet.
/* ------------------------------------------------------------------------------------------------------------------------*/
/* isPair          | Indique si le nombre spécifié est pair.                                          | int    i : le nombre.
/* ------------------------------------------------------------------------------------------------------------------------*/
/* isImpair        | Indique si le nombre spécifié est impair.                                        | int    i : le nombre :
/* ------------------------------------------------------------------------------------------------------------------------*/
/* mod             | Retourne le modulo.                                                              | int m : le modulo :
/*                 |                                                                                  | int a : l'argument.
/* ------------------------------------------------------------------------------------------------------------------------*/
/* abs             | Retourne la valeur absolue d'un nombre entier.                                   | int  i : le nombre.
/* ------------------------------------------------------------------------------------------------------------------------*/
/* cpArray         | Copie dans un tableau 2 un nombre spécifié d'octets d'un tableau 1.              | char[] x : le tableau source.
/*                 |                                                                                  | char[] y : le tableau destination.
/*                 |                                                                                  | int    i : l'offset.
/*                 |                                                                                  | int    l : la taille à copier.
/* ------------------------------------------------------------------------------------------------------------------------*/
/* b2c             | Converti un tableau d'octets en tableau de caractères.                           | byte[] b : le tableau d'octets.
/* ------------------------------------------------------------------------------------------------------------------------*/
/* c2b             | Converti un tableau de caractères en tableau d'octets.                           | char[] c : le tableau de caractères.
/* ------------------------------------------------------------------------------------------------------------------------*/
/* i2fString       | Transforme un entier en chaine de longeur donnée.                                | int  i : la longueur.
/*                 |                                                                                  | int  t : l'entier.
/* ------------------------------------------------------------------------------------------------------------------------*/
/* C2IntArray      | Convertis un tableau de caractères en un tableau de caractères hexadécimaux.     | char  c[16] : le tableau.
/* ------------------------------------------------------------------------------------------------------------------------*/
/* FormatLeft      | Formate une chaine en ajoutant à droite n fois du caractère spécifié (si besoin) | String s : la chaine.
/*                 | afin d'arriver à la longueur indiquée.                                           | int l : la longueur.
/*                 |                                                                                  | char c : le caractère.
/*                 |                                                                                  |           dans sa longueur initiale.
/* ------------------------------------------------------------------------------------------------------------------------*/
/* FormatRigth     | Formate une chaine en ajoutant à gauche n fois du caractère spécifié (si besoin) | String s : la chaine.
/*                 | afin d'arriver à la longueur indiquée.                                           | int l : la longueur.
/*                 |                                                                                  | char c : le caractère.
/*                 |                                                                                  |           dans sa longueur initiale.
/* ------------------------------------------------------------------------------------------------------------------------*/
/* getCurrentYear  | Retourne l'année courante.                                                       |
/* ------------------------------------------------------------------------------------------------------------------------*/
/* getCurrentMonth | Retourne le mois courant.                                                        |
/* ------------------------------------------------------------------------------------------------------------------------*/
/* getCurrentDay   | Retourne le jour courant.                                                        |
/* ------------------------------------------------------------------------------------------------------------------------*/
/* getCurrentDate  | Retourne la date courante.                                                       |
/* ------------------------------------------------------------------------------------------------------------------------*/
/* xor             | OU exclusif de Bytes.                                                            | byte b1 : l'octet 1.
/*                 |                                                                                  | byte b2 : l'octet 2.
/* ------------------------------------------------------------------------------------------------------------------------*/
public class Tools
{
  // Variables ---------------------------------------------------------------------------------------------------------

  private static int defaultCode = 0x2a00;


  // Etendu to Hexa -----------------------------------------------------------------------------------------------------
  // Retourne le tableau d'octets correspondant au tableau hexadecimal spécifié (majuscules ou minuscules).
  // Char[] y : le tableau.
  //---------------------------------------------------------------------------------------------------------------------
  public static char[] etendu_to_hexa(char[] y) throws NumberFormatException
  {
    String tmp = new String(y);
    tmp = tmp.toUpperCase();
    char v[] = tmp.toCharArray();
    for(int i=0; i<v.length; i++)
    {
      // Only 0-9 and A-F pass after uppercasing, so lowercase a-f is accepted too. Any other char
      // throws before decoding starts.
      if(
        (v[i]>'F') |
        (v[i]<'0')

        ) throw new NumberFormatException();
      if(
        (v[i]>'9') &
        (v[i]<'A')
        ) throw new NumberFormatException();
    }
    tmp = tmp.toLowerCase();
    char k[] = tmp.toCharArray();
    // An odd count of digits is rejected by hexa2char. Empty input gives an empty array.
    char[] out = hexa2char(k,k.length);
    return out;
  }

	// char2hexa ---------------------------------------------------------------------------------------------------------
  // Retourne le tableau hexadecimal correspondant au tableau d'octets spécifié par la taille.
  // (i.e. x31xff => 31ff)
  // int l  : la taille du tableau.
  // Char[] x : le tableau.
  //--------------------------------------------------------------------------------------------------------------------
  public static char[] char2hexa(char[] x, int l) throws NumberFormatException
  {
  	// The output holds two hex digits per element. l must not exceed x.length.
  	int i,a; char[] out = new char[(l<<1)];
  	StringBuffer hex = new StringBuffer();

    for(a=0,i=0; i<l; i++,a+=2) {
    	hex = new StringBuffer();
    	// Each element must lie in 0..0xff so its hex text is exactly two lowercase digits.
    	// Example: 0x05 gives "05" and 0xff gives "ff".
    	if(x[i]<0x10) hex.append('0');
    	hex.append(Integer.toHexString(x[i]));
    	char tmp[]=hex.toString().toCharArray();
    	out[a]=tmp[0];
    	out[a+1]=tmp[1];
    }
    return out;
  }

  // hexa2char ----------------------------------------------------------------------------------------------------------
  // Retourne le tableau des octets correspondant au tableau hexadecimal spécifié.
  // (i.e. 31ff => x31xff)
	// int  l  : la taille du tableau.
  // Char[] x : le tableau.
  //---------------------------------------------------------------------------------------------------------------------
  public static char[] hexa2char(char[] x, int l) throws NumberFormatException
  {
  	// Each output char needs two hex digits, so an odd length is rejected. Only the first l chars
  	// of x are read.
  	if(isImpair(l)) throw new NumberFormatException();
    int t = (l/2);
    String tmp; char[] out = new char[t]; char[] tempo = new char[2];
    for(int i=0; i<t; i++)
    {
      tempo[0] = x[(i*2)];
      tempo[1] = x[(i*2)+1];
      tmp = new String(tempo);
      // Throws NumberFormatException on a non-hex pair. Example: "3a" gives 0x3a.
      out[i] = (char)Integer.valueOf(tmp,16).intValue();
    }
    return out;
  }
	// ENC ---------------------------------------------------------------------------------------------------------------
  // Technique de codage par décalage selon la plage de l'octet.
  // char c : l'octet.
  //--------------------------------------------------------------------------------------------------------------------
  public static char ENC(char c)
  {
  	char t = c;
    // Shift depends on the range: 0 becomes 0x60, 0x01..0x3f gain 0x20, 0x40..0x7f lose 0x20,
    // 0x80..0xbf lose 0x40, and 0xc0..0xfe lose 0xa0. 0xff and anything above is returned
    // unchanged. Example: 'A' (0x41) becomes 0x21.
    if(c==0)                    {t += (char)0x60; return t;}
    if((c>0)    & (c<0x40))     {t += (char)0x20; return t;}
    if((c>=0x40) & (c<0x80))    {t -= (char)0x20; return t;}
    if((c>=0x80) & (c<0xC0))    {t -= (char)0x40; return t;}
    if((c>=0xC0) & (c<0xff))    {t -= (char)0xA0; return t;}
    return t;
  }

	// DEC ---------------------------------------------------------------------------------------------------------------
  // Technique de décodage par décalage selon la plage de l'octet.
  // char c : l'octet.
  //--------------------------------------------------------------------------------------------------------------------

  public static char DEC(char c)
  {
  	char t = c;
    // Shift depends on the range: below 0x20 gains 0x20, 0x20..0x5f loses 0x20, 0x60..0x9f loses
    // 0x60, 0xa0..0xdf loses 0xa0, and 0xe0..0xfe loses 0xe0. 0xff and anything above is returned
    // unchanged. Example: 0x60 becomes 0.
    if(c<0x20)                    {t += (char)0x20; return t;}
    if((c>=0x20) & (c<0x60))    {t -= (char)0x20; return t;}
    if((c>=0x60) & (c<0xa0))    {t -= (char)0x60; return t;}
    if((c>=0xa0) & (c<0xe0))    {t -= (char)0xA0; return t;}
    if((c>=0xe0) & (c<0xff))    {t -= (char)0xE0; return t;}
    return t;
  }

  // isPair -------------------------------------------------------------------------------------------------------------
  // Indique si le nombre spécifié est pair.
  // int i : le nombre.
  //---------------------------------------------------------------------------------------------------------------------
  public static boolean isPair(int a)
  {
    // Compares the float quotient with the truncated int quotient, so they match only for even
    // values. Example: 7 gives 3.5 against 3, so false. 0 and -4 give true.
    if ((a/2.0f) == (a/2)) return true;
    return false;
  }

  // isImpair ----------------------------------------------------------------------------------------------------------
  // Indique si le nombre spécifié est impair.
  // int i : le nombre.
  //---------------------------------------------------------------------------------------------------------------------
  public static boolean isImpair(int a)
  {
    if (isPair(a)) return false;
    return true;
  }

	// mod ----------------------------------------------------------------------------------------------------------------
  // Retourne le modulo.
  // int m : le modulo.
	// int a : l'entier.
  //---------------------------------------------------------------------------------------------------------------------
  public static int mod(int a,int m)
  {
    int r=0;
    // Truncated remainder whose sign follows a, as with %. Example: mod(-7,3) gives -1. When a is
    // 0 the division is skipped, so m may be 0 then. When a is not 0 and m is 0, an
    // ArithmeticException is thrown.
    if (a!=0) r =a-(a/m)*m;
    return r;
  }

  // abs ----------------------------------------------------------------------------------------------------------------
  // Retourne la valeur absolue d'un nombre entier.
  // int i : le nombre.
  //---------------------------------------------------------------------------------------------------------------------
  public static int abs(int a)
  {
  	int r=0;r=a;
		// Negating Integer.MIN_VALUE overflows, so that input comes back negative.
		if (a<0) r=-a;
		return r;
  }

  // cpArray ------------------------------------------------------------------------------------------------------------
  // Copie dans un tableau 2 un nombre spécifié d'octets d'un tableau 1.
  // char[] x : le tableau source.
  // char[] y : le tableau destination.
  // int i : l'offset.
  // int l : la taille à copier.
  //---------------------------------------------------------------------------------------------------------------------
  public static void cpArray(char[] x, char[] y, int i, int l)
  {
    // Copies x[i..i+l-1] into y[0..l-1]. y must hold at least l chars. When l <= 0, nothing is
    // copied.
    for (int a=i; a<i+l; a++) y[a-i]=x[a];
  }

	// b2c ---------------------------------------------------------------------------------------------------------------
  // Converti un tableau d'octets en tableau de caractères.
  // byte[] b : le tableau.
  //--------------------------------------------------------------------------------------------------------------------
  public static char[] b2c(byte[] b)
  {
    char[] p = new char[b.length];
    for(int i=0; i<b.length; i++)
    {
      p[i] = (char)b[i];
    }
    return p;
  }

	// c2b ---------------------------------------------------------------------------------------------------------------
  // Converti un tableau de caractères en tableau d'octets.
  // Char[] c : le tableau.
  //--------------------------------------------------------------------------------------------------------------------
  public static byte[] c2b(char [] c)
  {
    byte p[] = new byte[c.length];
    for(int i=0; i<c.length; i++)
    {
     	// Only the low eight bits are kept. Example: 0x141 becomes 0x41.
     	p[i]=(byte)c[i];
    }
    return p;
  }

	// i2fString  --------------------------------------------------------------------------------------------------------
	// Transforme un entier en chaine de longeur donnée.
  // int l : la longueur.
	// int i : l'entier.
  //--------------------------------------------------------------------------------------------------------------------
	public static String i2fString(int l, int i)
	{

		char p[] = new char[l];
		String v = String.valueOf(i);
		for(int k=0; k<l; k++) p[k]='0';
		// Right-aligns the digits over a zero fill. Example: (4, 42) gives "0042", and (4, -5)
		// gives "00-5". If the number has more characters than l, the index goes negative and an
		// ArrayIndexOutOfBoundsException is thrown.
		for(int k=0; k<v.length(); k++) p[l-v.length()+k]=v.charAt(k);
		return new String(p);
	}

  // C2IntArray --------------------------------------------------------------------------------------------------------
  // Convertit les 16 premiers caractères en chiffres hexadécimaux (valeur modulo 16).
  // char[] x : le tableau.
  //--------------------------------------------------------------------------------------------------------------------
  public static char[] C2IntArray(char[] x)
  {
    int i;
    char[] result = new char[16];
    String hexDigits = "0123456789abcdef";
    // x must hold at least 16 chars. Each one keeps only its value modulo 16. Example: 'A' (0x41)
    // gives '1'.
    for (i=0;i<16;i++)
    {
      result[i] = hexDigits.charAt(mod(x[i],16));
    }
    return result;
  }


	// FormatLeft ----------------------------------------------------------------------------------------------------------
  // Formate une chaine en ajoutant à droite n fois du caractère spécifié (si besoin)
  // afin d'arriver à la longueur indiquée.
  // String s : la chaine.
  // int l : la longueur.
	// char c : le caractère.
	// Retourne la chaine formattée dans sa longueur initiale.
  //--------------------------------------------------------------------------------------------------------------------
	public static String FormatLeft(String s,int l, char c)
	{
		StringBuffer b = new StringBuffer(s);
		int le=0;
		le=b.length();
		// Pads on the right. Example: ("ab", 4, '*') gives "ab**". A string already at least l
		// long is returned unchanged.
		for(int i=0;i<l-le;i++) b.append(c);
		return b.toString();
	}

	// FormatRigth --------------------------------------------------------------------------------------------------------
  // Formate une chaine en ajoutant à gauche n fois du caractère spécifié (si besoin)
  // afin d'arriver à la longueur indiquée.
  // String s : la chaine.
  // int l : la longueur.
	// char c : le caractère.
	// Retourne la chaine formattée dans sa longueur initiale.
  //--------------------------------------------------------------------------------------------------------------------
	public static String FormatRigth(String s,int l, char c)
	{
		StringBuffer b = new StringBuffer();
		int le=0;
		le=s.length();
		// Pads on the left. Example: ("ab", 4, '*') gives "**ab". A string already at least l long
		// is returned unchanged.
		for(int i=0;i<l-le;i++) b.append(c);
		b.append(s);
		return b.toString();
	}

  /** Retourne l'annee courante.
   * @return java.lang.String contenant l'annee courante sur quatre caracteres
   */
  public static String getCurrentYear() {
    // getYear counts from 1900, so 1900 is added back.
    return String.valueOf(GregorianCalendar.getInstance().getTime().getYear()+1900);
  }

  /** Retourne le mois courant.
   * @return java.lang.String contenant le mois courant sur deux caracteres
   */
  public static String getCurrentMonth() {
    // getMonth is zero-based, so 1 is added to get 01..12.
    return i2fString(2,GregorianCalendar.getInstance().getTime().getMonth()+1);
  }

  /** Retourne le jour courant.
   * @return java.lang.String contenant le jour courant sur deux caracteres
   */
  public static String getCurrentDay() {
    // Each of these getters reads the clock on its own. Building a date from separate year, month
    // and day calls near midnight can mix two days.
    Date calendar = GregorianCalendar.getInstance().getTime();
    return i2fString(2,calendar.getDate());
  }

  /** Retourne la date courante du systeme.
   * @return java.util.Date contenant la date courante
   */
  public static Date getCurrentDate()
  {
    return GregorianCalendar.getInstance().getTime();
  }

	public static byte xor(byte b1, byte b2){
			// For bytes, 0xff - b has the same low eight bits as ~b, so this is (b1 & ~b2) | (~b1
			// & b2), which is b1 ^ b2. Example: 0x0f and 0x3c give 0x33.
			return (byte)(((0xff-b2)&b1) | ((0xff-b1)&b2));
	}

	public static String[] httpReply(
                URL            SrvName,
                Properties     SrvPropGet,
                String         UserAgent,
                String         ProxySet,
                String         ProxyHost,
                String         ProxyPort
    )
	throws Exception
	{
		StringBuffer body = new StringBuffer();
		// Checked before the try block, so this exception reaches the caller with its own message
		// and is not wrapped.
		if(SrvPropGet.isEmpty()) throw new Exception("No data to send.");
		Vector v=new Vector();
		try
		{
			HttpURLConnection con = (HttpURLConnection) SrvName.openConnection();
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			// These are JVM-wide system properties. They are set only when all three values are
			// given, and they stay set for every later connection in the process.
			if((ProxySet!=null) & (ProxyHost!=null) & (ProxyPort!=null))
			{
				System.getProperties().put( "proxySet", ProxySet );
				System.getProperties().put( "proxyHost", ProxyHost );
				System.getProperties().put( "proxyPort", ProxyPort );
			}
			if(UserAgent!=null) con.setRequestProperty("User-Agent",UserAgent);
			// The request body and the response are both read and written as ISO-8859-1.
			Writer ow = new OutputStreamWriter(con.getOutputStream(),"iso-8859-1");
            String key, value;
            // Keys come out in hash table order, not insertion order. Keys and values are written
            // as is, without URL encoding, so callers must pass text that is already form-safe.
            Enumeration e = SrvPropGet.keys();
            while (e.hasMoreElements())
			{
                key = (String) e.nextElement();
                value = SrvPropGet.getProperty(key,"");
				// Every pair ends with '&', so the body carries a trailing '&' followed by a
				// newline.
				ow.write(key+"="+value+"&");
            }
            ow.write("\n");
			ow.close();
			// Lecture de la réponse http
			BufferedReader r =	new BufferedReader(new InputStreamReader(con.getInputStream(),"iso-8859-1"));
			String s;
			while((s = r.readLine()) != null)
			{
				// One element per response line, without its line terminator.
				v.addElement(s);
			}
		}
		catch(Exception e)
		{
			// Any failure, including a non-String key, becomes a plain Exception. The cause is
			// kept only as text in the message.
			throw new Exception("Cannot send HTTP reply :: "+e);
		}
		String tmp[] = new String[v.size()];
		Enumeration e = v.elements();
		int i=0;
		while(e.hasMoreElements())
		{
			tmp[i++] = ((String)e.nextElement());
		}
		return tmp;
	}

}
