package com.dorvavan.services.cad.common.crypto;

import com.dorvavan.services.cad.common.Nls;
import com.dorvavan.services.cad.common.SIPSException;
import com.dorvavan.services.cad.common.util.Tools;

/**
 * MaillardCypher <br>
 * Performs message cyphering and uncyphering.
 * Coding scheme used is a uuencode-like encoding followed by an hexadecimal
 * conversion.<br>
 * Private class variables.
 */
public class MaillardCypher {

  /**
   * joker character.
   */
  private static char JOKER = '\\';

  /**
   * taille maxi du buffer de messages transmis.
   */
  private static int MAXBUFF = 10752;

  /**
   * longueur du MAC.
   */
  private static int MAC_LENGTH = 16;

  /**
   * double sized MAXBUFF value.
   */
  private static int BIGMAXBUFF = MAXBUFF * 2;

  /**
   * Le message est OK.
   */
  private static int OK = 0;

  /**
   * Default value of MAXBUFF without MAC length.
   */
  private int defSize = BIGMAXBUFF - 1 - MAC_LENGTH;

  /**
   * Clear message content.
   */
  private char[] clearMsg;

  /**
   * Cyphered message content.
   */
  private char[] cypheredMsg;

  /**
   * default constructor.
   */
  public MaillardCypher() {
    cypheredMsg = new char[1];
  }

  /**
   * Creates a cypher from a clear message and cyphers it.
   * @param clearMessage
   *          message uncyphered
   * @throws SIPSException
   * SIPSException
   */
  public MaillardCypher(final String clearMessage) throws SIPSException {
    setClearMessage(clearMessage);
  }

  /**
   * This method assign clearMessage and computes cypheredMessage.<br>
   * @param clearMessage
   *          message uncyphered
   * @throws SIPSException
   */
  public void setClearMessage(final String clearMessage) throws SIPSException {
    clearMsg = clearMessage.toCharArray();
    try {
      cypheredMsg = uuencode(clearMsg, defSize);
    } catch (SIPSException e) {
      throw new SIPSException(new StringBuffer(
          Nls.getErrorMessage("cannot_cypher")).append(e.toString()).toString());
    }
  }

  /**
   * This method assign cypherMessage and computes clearMessage.<br>
   * @param cypherMessage
   *          message to decipher
   * @throws SIPSException
   */
  public void setCypherMessage(final String cypherMessage) throws SIPSException {
    cypheredMsg = cypherMessage.toCharArray();
    try {
      clearMsg = uudecode(cypheredMsg, defSize);
    } catch (SIPSException e) {
      throw new SIPSException(new StringBuffer(Nls.getErrorMessage("cannot_uncypher")).append(
                                               e.toString())
          .toString());
    }
  }

  /**
   * gets clear message.
   * @return String clear message
   */
  public String getClearMessage() {
    return new String(clearMsg);
  }

  /**
   * gets cypher message.
   * @return String cyphered message
   */
  public String getCypherMessage() {
    return new String(cypheredMsg);
  }

  /**
   * Encode le message.
   * @param inputs input message.
   * @param maxOut maximum output characters.
   * @return char[] encoded message
   * @exception SIPSException
   */
  private char[] uuencode(final char[] inputs, final int maxOut) throws SIPSException {
    /**
     * Character array to keep the cyphered message.
     */
    char[] outputs = new char[MAXBUFF];
    char[] outputs2 = new char[BIGMAXBUFF];
    /**
     * description du paquet en cours.
     */
    char[] group;
    /**
     * taille du message en clair.
     */
    int tempSize;
    /**
     * taille totale d'une ligne compactee.
     */
    int compactedSize;
    /**
     * entier relatif.
     */
    int relative;
    /**
     * index de modification des characteres utilises dans la chaine de
     * messages.
     */
    int chgIndex;
    char[] tempCharMatrix;
    StringBuffer buffer;

    tempSize = inputs.length;

    // the 5 size digits, 4 characters per 3 and 1 to 3 for the last group must fit in outputs
    if ((tempSize * 1.25) + 1 > maxOut || 6 + 4 * (tempSize / 3) + tempSize % 3 > MAXBUFF) {
      throw new SIPSException();
    }

    // on refabrique le nb pour l'inserer en debut de buffer
    tempCharMatrix = String.valueOf(tempSize).toCharArray();

    // la taille doit tenir sur 5 chiffres
    if (tempCharMatrix.length > 5) {
      throw new SIPSException();
    }

    relative = 5 - tempCharMatrix.length;

    // on cadre la taille a droite sur 5 caracteres
    buffer = new StringBuffer("     ");
    for (chgIndex = relative; chgIndex < 5; chgIndex++) {
      buffer.insert(chgIndex, tempCharMatrix[chgIndex - relative]);
    }

    // insertion de la chaine
    tempCharMatrix = buffer.toString().toCharArray();
    for (chgIndex = 0; chgIndex < 5; chgIndex++) {
      outputs[chgIndex] = tempCharMatrix[chgIndex];
    }

    compactedSize = 5;
    // on code par 24 bits
    group = new char[3];
    relative = 3 * (inputs.length / 3);

    tempSize = inputs.length - relative;

    for (chgIndex = 0; chgIndex < relative; chgIndex += 3) {
      // RECUPERATION DE 3 char SUCCESSIFS
      group[0] = inputs[chgIndex];
      group[1] = inputs[chgIndex + 1];
      group[2] = inputs[chgIndex + 2];

      // les 6 MSB du premier
      outputs[compactedSize] = Tools.ENC((char) (group[0] >> 2));
      compactedSize++;

      // 2 LSB du premier + 4 MSB du second
      outputs[compactedSize] = Tools.ENC((char) (((group[0] << 4) & 0x30) |
                                                     ((group[1] >> 4) & 0xF)));
      compactedSize++;

      // 4 LSB du second + 2 MSB du dernier
      outputs[compactedSize] = Tools.ENC((char) (((group[1] << 2) & 0x3C) |
                                                     ((group[2] >> 6) & 0x03)));
      compactedSize++;

      // les 6 LSB du dernier
      outputs[compactedSize] = Tools.ENC((char) (group[2] & 0x3F));
      compactedSize++;

    }

    relative = inputs.length - tempSize;

    // les caracteres manquants du dernier paquet valent 0
    if (tempSize >= 0) {
      try {
        group[0] = inputs[relative];
      } catch (Exception e) {
        group[0] = 0;
      }

      outputs[compactedSize] = Tools.ENC((char) (group[0] >> 2));
      compactedSize++;

    }
    if (tempSize >= 1) {
      try {
        group[1] = inputs[relative + 1];
      } catch (Exception e) {
        group[1] = 0;
      }
      outputs[compactedSize] = Tools.ENC((char) (((group[0] << 4) & 0x30) |
                                                     ((group[1] >> 4) & 0xF)));
      compactedSize++;

    }
    if (tempSize >= 2) {
      try {
        group[2] = inputs[relative + 2];
      } catch (Exception e) {
        group[2] = 0;
      }
      outputs[compactedSize] = Tools.ENC((char) (((group[1] << 2) & 0x3C) |
                                                     ((group[2] >> 6) & 0x03)));
      compactedSize++;

    }

    relative = 0;

    for (chgIndex = 0; chgIndex != compactedSize; chgIndex++) {
      if (outputs[chgIndex] == '\"') {
        outputs2[relative] = JOKER;
        outputs2[relative + 1] = '\"';
        relative += 2;
      } else {
        outputs2[relative] = outputs[chgIndex];
        relative++;
      }
    }

    outputs = Tools.char2hexa(outputs2, relative);

    return outputs;

  }

  /**
   * Decode le message.<br>
   * @param inputs input message.
   * @param maxOut maximum output characters.
   * @return decoded message
   */
  private char[] uudecode(char[] inputs, final int maxOut) throws SIPSException {
    int nbInputs;
    int relative;
    int chgIndex;
    int tempSize;
    char[] buffer;
    char[] inputs2;

    char[] decoded = new char[6];

    inputs2 = new char[inputs.length - 5];

    inputs = Tools.hexa2char(inputs, inputs.length);
    String snbInputs = new String(inputs, 0, 5);

    // on fait un nb qui a que des chiffres
    StringBuffer sbuffer = new StringBuffer();
    for (int itcount = 0; itcount < snbInputs.length(); itcount++) {
      char currentChar = snbInputs.charAt(itcount);
      if (currentChar > '/' && currentChar < ':') {
        sbuffer.append(currentChar);
      }
    }

    String soutputs = sbuffer.toString();

    nbInputs = Integer.valueOf(soutputs);
    char[] outputs = new char[nbInputs];

    if (nbInputs * 0.75 + 1 > maxOut) {
      throw new SIPSException();
    }

    relative = 0;

    // on retire les jokers places devant les guillemets
    for (chgIndex = 5; chgIndex < inputs.length; chgIndex++) {
      if ( (inputs[chgIndex] == JOKER) &&
          (chgIndex + 1 < inputs.length) && (inputs[chgIndex + 1] == '\"')) {
        inputs2[relative] = '\"';
        relative++;
        chgIndex++;
      } else {
        inputs2[relative] = inputs[chgIndex];
        relative++;
      }
    }

    relative = 0;

    // on decode tous les 24 bits
    try {

      buffer = new char[4];

      tempSize = nbInputs / 3;

      for (chgIndex = 0; chgIndex < tempSize; chgIndex++) {

        // on recupere 4 datas
        buffer[0] = inputs2[(chgIndex * 4)];
        buffer[1] = inputs2[ (chgIndex * 4) + 1];
        buffer[2] = inputs2[ (chgIndex * 4) + 2];
        buffer[3] = inputs2[ (chgIndex * 4) + 3];

        decoded[0] = (char) ( (Tools.DEC(buffer[0]) << 2) | (Tools.DEC(buffer[1]) >> 4));

        outputs[relative] = (char) (decoded[0] & 0xFF);

        relative++;

        decoded[1] = (char) ( (Tools.DEC(buffer[1]) << 4) | (Tools.DEC(buffer[2]) >> 2));

        outputs[relative] = (char) (decoded[1] & 0xFF);

        relative++;

        decoded[2] = (char) ( (Tools.DEC(buffer[2]) << 6) | (Tools.DEC(buffer[3]) ));

        outputs[relative] = (char) (decoded[2] & 0xFF);

        relative++;
      }

      tempSize = nbInputs - (tempSize * 3);

      if (tempSize >= 1) {
        // premiere donnee
        buffer[0] = inputs2[(chgIndex * 4)];
        buffer[1] = inputs2[ (chgIndex * 4) + 1];

        decoded[0] = (char) ( (Tools.DEC(buffer[0]) << 2) | (Tools.DEC(buffer[1]) >> 4));

        outputs[relative] = (char) (decoded[0] & 0xFF);

        relative++;

      }

      if (tempSize >= 2) {

        buffer[2] = inputs2[ (chgIndex * 4) + 2];

        decoded[1] = (char) ( (Tools.DEC(buffer[1]) << 4) | (Tools.DEC(buffer[2]) >> 2));

        outputs[relative] = (char) (decoded[1] & 0xFF);

        relative++;

      }

      if (tempSize >= 3) {

        buffer[3] = inputs2[ (chgIndex * 4) + 3];

        decoded[2] = (char) ( (Tools.DEC(buffer[2]) << 6) | (Tools.DEC(buffer[3])));

        outputs[relative] = (char) (decoded[2] & 0xFF);

        relative++;
      }
    } catch (Exception e) {}

    soutputs = new String(outputs);
    return soutputs.toCharArray();
  }

}
