package com.dorvavan.services.cad.apiserver.http;

/**
 * A Base64 Encoder/Decoder.
 */
public class Base64
{
    /**
     * Translates the specified byte array into Base64 string.
     *
     * @param data unencoded data byte array
     * @return Base64 string
     */
    public static char[] encode(byte[] data)
    {
        int nbBytes = data.length;
        
        char[] out = new char[((nbBytes + 2) / 3) * 4];

        for (int wPos = 0, rPos = 0; rPos < nbBytes; )
        {
            int b0 = 0xff & data[rPos++];
            int b1 = 0;
            int b2 = 0;
            boolean bIs1 = false;
            boolean bIs2 = false;

            if (rPos < nbBytes)
            {
                bIs1 = true;
                b1 = 0xff & data[rPos++];
            }
            if (rPos < nbBytes)
            {
                bIs2 = true;
                b2 = 0xff & data[rPos++];
            }

            int ix = (b0 << 16) | (b1 << 8) | (b2);

            out[wPos + 3] = alphabet[bIs2 ?  (ix      & 0x3f) : 64];
            out[wPos + 2] = alphabet[bIs1?   ((ix>>6) & 0x3f) : 64];
            out[wPos + 1] = alphabet[          (  (ix>>12) & 0x3f)];
            out[wPos + 0] = alphabet[        (ix >> 18) & 0x3f];
            wPos += 4;
        }

        return out;
    }


    /**
     * Translates the encoded Base64 string into un-encoded byte array.
     *
     * @param data encoded Base64 string
     * @return byte array
     */
    public static byte[] decode(byte[] data)
    {

        int n = ((data.length + 3) / 4) * 3;
        if ((data.length > 0) && (data[data.length - 1] == '='))
            --n;
        if ((data.length > 1) && (data[data.length - 2] == '='))
            --n;
        byte[] out = new byte[n];

        int shift = 0;
        int accum = 0;
        int index = 0;

        for (int ix = 0; ix < data.length; ++ix)
        {
            int value = codes[data[ix] & 0xFF];
            if (value < 0)
                continue;

            accum <<= 6;
            shift += 6;
            accum |= value;

            if (shift >= 8)
            {
                shift -= 8;
                out[index++] = (byte) ((accum >> shift) & 0xff);
            }
        }

        if (index != out.length)
            throw new RuntimeException("Error decoding BASE64 element: miscalculated data length!");

        return out;
    }


    /**
     * the key to convert byte array index to BASE64 character representation.
     */
    private static char[] alphabet =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();

    private static byte[] codes = new byte[256];

    /**
     * The static initializer for table to convert BASE64 character encodings to byte array
     */
    static
    {
        for (int i = 0; i < 256; i++)
            codes[i] = -1;
        for (int i = 'A'; i <= 'Z'; i++)
            codes[(byte) i] = (byte) (i - 'A');
        for (int i = 'a'; i <= 'z'; i++)
            codes[(byte) i] = (byte) (26 + i - 'a');
        for (int i = '0'; i <= '9'; i++)
            codes[(byte) i] = (byte) (52 + i - '0');
        codes['+'] = 62;
        codes['/'] = 63;
    }
}
