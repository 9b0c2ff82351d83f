/*
 * Encodes a string into a character form and decodes it back. setClearMessage runs encode and
 * stores both forms; setCypherMessage runs decode, and the getters return what the last set call
 * stored or produced. encode writes a five-character length header, packs every three input chars
 * into four six-bit values through Tools.ENC, escapes double quotes and passes the result through
 * Tools.char2hexa. decode applies Tools.hexa2char, reads the length from the header digits, drops
 * the escapes and rebuilds the chars with Tools.DEC.
 */
package com.dorvavan.services.cad.commonpay.crypto;

import com.dorvavan.services.cad.commonpay.Nls;
import com.dorvavan.services.cad.commonpay.SIPSException;
import com.dorvavan.services.cad.commonpay.util.Tools;

public class MaillardCypher {
  private static char escapeChar = '\\';
  /**
   * doubleBufferSize is 21504, so every packed char can be escaped into two; maxInputLength is
   * 21504 - 1 - 16 = 21487.
   */
  private static int bufferSize = 10752;
  private static int reservedLength = 16;
  private static int doubleBufferSize = bufferSize << 1;
  private int maxInputLength = doubleBufferSize-1-reservedLength;
  private char[] clearText;
  private char[] cypherText;

  public MaillardCypher() {
    // Leaves clearText unset and cypherText as a single '\0' char until a set method is called.
    cypherText = new char[1];
  }
  // Create and encode the clearTest.
  public MaillardCypher(String clearText) throws SIPSException {
    setClearMessage(clearText);
  }

  public void setClearMessage(String clearText) throws SIPSException {
    this.clearText = clearText.toCharArray();
    try {
      this.cypherText = encode(this.clearText, maxInputLength);
    } catch (SIPSException e) {
      // Encode failures carry no message of their own, so the text is the cannot_cypher message
      // followed by the exception's string form.
      throw new SIPSException( Nls.getErrorMessage("cannot_cypher") + e);
    }
  }

  public void setCypherMessage(String cypherText) throws SIPSException {
    this.cypherText = cypherText.toCharArray();
    try {
    this.clearText = decode(this.cypherText, maxInputLength);
    } catch (SIPSException e) {
      throw new SIPSException(Nls.getErrorMessage("cannot_uncypher") + e);
    }
  }

  public String getClearMessage() {
    return new String(this.clearText);
  }

  public String getCypherMessage() {
    return new String(this.cypherText);
  }

  private static char[] encode(char[] clearBuffer, int maxLength) throws SIPSException {
    char[] buffer = new char[bufferSize];
    char[] output = new char[doubleBufferSize];
    // With these constants the longest input accepted by the check below is 8060 chars, because
    // for 8061 the value 6 + 4*2687 = 10754 exceeds 10752.
    int length = clearBuffer.length;

    // the 5 size digits, 4 characters per 3 and 1 to 3 for the last group must fit in buffer
    if (1.25 * length + 1 > maxLength || 6 + 4 * (length / 3) + length % 3 > bufferSize) throw new SIPSException(); // 1
    char[] lengthBuffer = String.valueOf(length).toCharArray();
    if (lengthBuffer.length > 5) throw new SIPSException();                  //2

    // right-align the length digits in a 5 character header
    StringBuffer s = new StringBuffer("     ");
    // Inserting the digits shifts the spaces right, and only the first 5 chars are copied. Length
    // 42 gives "   42  ", of which "   42" is kept.
    int index = 5 - lengthBuffer.length;
    for( int i = index; i < 5 ; i++ ) {
       s.insert(i, lengthBuffer[i - index]);
    }

    lengthBuffer = s.toString().toCharArray();
    for(int i=0; i<5; i++) buffer[i] = lengthBuffer[i];

    int pt = 5;

    char[] cList = new char[3];
    // Length 7 gives prec 2, nprec 6 and reste 1: two full groups, then the trailing values below.
    int prec = clearBuffer.length / 3;
    int nprec = prec * 3;
    int reste = clearBuffer.length - nprec;

    for( int i=0; i < nprec; i+=3 ) {
       cList[0] = clearBuffer[i];
       cList[1] = clearBuffer[i + 1];
       cList[2] = clearBuffer[i + 2];
       // Four 6-bit values: the first char's high bits, its low 2 with the second's high 4, the
       // second's low 4 with the third's high 2, then the third's low 6.
       buffer[pt++] = Tools.ENC((char)( cList[0] >> 2 ) ); //1
       buffer[pt++] = Tools.ENC((char)(((cList[0] << 4) & 0x30) | ((cList[1] >> 4) & 0xf))); //2
       buffer[pt++] = Tools.ENC((char)(((cList[1] << 2) & 0x3c) | ((cList[2] >> 6) & 0x3))); //3
       buffer[pt++] = Tools.ENC((char)((cList[2] & 0x3f))); //4
    }
    index = clearBuffer.length - reste;
    // reste is never negative, so one trailing value is always written; with a length that is a
    // multiple of 3 the index is past the end and '\0' is used, e.g. 6 chars pack to 5 + 8 + 1 =
    // 14.
    if( reste >= 0 ) {
       try { cList[0] = clearBuffer[index]; } catch(Exception e) { cList[0] = '\0'; };
       buffer[pt++] = Tools.ENC((char)( cList[0] >> 2 ) ); //1
    }
    if ( reste > 0 ) {
       try { cList[1] = clearBuffer[index+1]; } catch(Exception e) { cList[1] = '\0'; };
       buffer[pt++] = Tools.ENC((char)(((cList[0] << 4) & 0x30 ) | ((cList[1] >> 4) &0xf)));//2
    }
    if (reste >= 2) {
       try { cList[2] = clearBuffer[index+2]; } catch(Exception e) { cList[2] = '\0'; };
       buffer[pt++] = Tools.ENC((char)(((cList[1] << 2) & 0x3c) | ((cList[2] >> 6) & 0x3))); //3
    }

    // Each '"' becomes a backslash followed by '"', so length2 can reach twice pt, and output has
    // room for that.
    int length2 = 0;
    for(int i=0; i!=pt ; i++) {
      if(buffer[i] == '"') {
        output[length2] = escapeChar;
        output[length2+1] = '"';
        length2 += 2;
      } else {
        output[length2] = buffer[i];
        length2 += 1;
      }
    }
    //Encoding the final output
    output = Tools.char2hexa( output, length2 );
    return output;
  }

  private static char[] decode( char[] _clearBuffer, int maxLength ) throws SIPSException {
    char[] newBuffer = new char[_clearBuffer.length-5];
    char[] clearBuffer = Tools.hexa2char(_clearBuffer,_clearBuffer.length);
    String headString = new String(clearBuffer,0,5);
    StringBuffer sb = new StringBuffer(); char c;
    // Only '0' to '9' are kept, so the header "   42" yields 42; a header with no digit makes
    // Integer.valueOf throw NumberFormatException.
    for (int j=0; j<headString.length(); j++) {
        c = headString.charAt(j);
        if ( c > '/' && c < ':') sb.append(c);
    }
    char[] out = new char[ Integer.valueOf(sb.toString()).intValue() ];
    if (1.0 * out.length * 0.75 + 1 > maxLength) throw new SIPSException(); //1

    int x = 0;
    // A backslash followed by '"' collapses to a single '"', undoing encode's escaping.
    for(int i=5; i < clearBuffer.length; i++) {
      if( clearBuffer[i] == escapeChar && clearBuffer[i+1] == '"') {
        newBuffer[x] = '"';
        x += 1; i += 1;
      } else {
        newBuffer[x] = clearBuffer[i];
        x += 1;
      }
    }
    int pt=0;
    char[] str = new char[4];
    int prec = out.length / 3;
    int nprec = prec * 3;
    int reste = out.length - nprec;
    // Any exception while unpacking is ignored, so out keeps the header's length and any unfilled
    // trailing chars stay '\0'.
    try {
       for(int i=0; i < prec; i++) {
          str[0] = newBuffer[ i << 2 ];
          str[1] = newBuffer[(i << 2) + 1];
          str[2] = newBuffer[(i << 2) + 2 ];
          str[3] = newBuffer[(i << 2) + 3];
          out[pt++] = (char)(((Tools.DEC(str[0])  << 2) | (Tools.DEC(str[1]) >> 4)) & 0xff);
          out[pt++] = (char)(((Tools.DEC(str[1])  << 4) | (Tools.DEC(str[2]) >> 2)) & 0xff);
          out[pt++] = (char)(((Tools.DEC(str[2])  << 6) | Tools.DEC(str[3])) & 0xff);
       }
       if (reste > 0) {
         str[0] = newBuffer[ prec << 2 ];
         str[1] = newBuffer[(prec << 2) + 1];
         out[pt++] = (char)(((Tools.DEC(str[0])  << 2) | (Tools.DEC(str[1]) >> 4)) & 0xff);
       }
       if (reste >= 2) {
         str[2] = newBuffer[(prec << 2) + 2 ];
         out[pt++] = (char)(((Tools.DEC(str[1])  << 4) | (Tools.DEC(str[2]) >> 2)) & 0xff);
       }
       if (reste >= 3) {
         str[3] = newBuffer[(prec << 2) + 3];
         out[pt++] = (char)(((Tools.DEC(str[2])  << 6) | Tools.DEC(str[3])) & 0xff);
       }
    }
    catch (Exception e){}
    return (new String(out)).toCharArray();

  }

}
