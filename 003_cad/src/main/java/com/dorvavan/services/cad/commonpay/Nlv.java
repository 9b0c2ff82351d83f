package com.dorvavan.services.cad.commonpay;

import com.dorvavan.services.cad.commonpay.util.Tools;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Nlv {

    //the name field length is set by default to 3.
    private int nameWidth = 3;
    private int lengthWidth = 4;

    private String name;

    private Hashtable entries = new Hashtable();
    private Vector keys = new Vector(); //not to loose the initial ordering

    /**
     * Create a new named null  Nlv
     *
     * @param name
     */
    public Nlv(String name) {
        this.name = name;
    }

    /**
     * create a new named Nlv Object with name, nameFieldLength and lengthFieldLength
     *
     * @param name
     * @param nameFieldLength
     * @param lengthFieldLength
     */
    public Nlv(String name, int nameFieldLength, int lengthFieldLength) {
        this.name = name;
        this.nameWidth = nameFieldLength;
        this.lengthWidth = lengthFieldLength;
    }


    /**
     * get the name of the Nlv
     *
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * adds a new atom
     *
     * @param string
     */
    public void put(CString string) {
        entries.put(string.getName(), string);
        // A repeated name overwrites the entry but is added to keys again, so it is written twice
        // with the latest value.
        keys.addElement(string.getName());
    }

    /**
     * adds a new NLv object
     *
     * @param table
     */
    public void put(Nlv table) {
        entries.put(table.getName(), table);
        keys.addElement(table.getName());
    }

    /**
     *
     * @return the length of the name field
     */
    public int getNameFieldLength() {
        return this.nameWidth;
    }

    /**
     *
     * @return the length of the length field
     */
    public int getLengthFieldLength() {
        return this.lengthWidth;
    }

    /**
     * get an object of type CString from a certain name
     *
     * @param name
     * @return
     * @throws SIPSException
     */
    public CString getAtom(String name) throws SIPSException {
        // The key test comes first, so a missing name reports invalid_key and not
        // invalid_data_type.
        if (!entries.containsKey(name)) {
            throw new SIPSException(Nls.getErrorMessage("invalid_key"));
        } else {
            Object atom = entries.get(name);
            if (!isAtom(name)) {
                throw new SIPSException(name + " : " + Nls.getErrorMessage("invalid_data_type"));
            } else {
                return (CString) atom;
            }
        }
    }

    /**
     * get a string object of type CString from a certain name
     *
     * @param name
     * @return
     * @throws SIPSException
     */
    public String getStringAtom(String name) throws SIPSException {
        if (!entries.containsKey(name)) {
            throw new SIPSException(Nls.getErrorMessage("invalid_key"));
        } else {
            Object atom = entries.get(name);
            if (!isAtom(name)) {
                throw new SIPSException(name + " : " + Nls.getErrorMessage("invalid_data_type"));
            } else {
                return ((CString) atom).getStringVal();
            }
        }
    }

    /**
     * get an object of type Nlv from a certain name
     *
     * @param name
     * @return
     * @throws SIPSException
     */
    public Nlv getNlv(String name) throws SIPSException {
        if (!entries.containsKey(name)) {
            throw new SIPSException(Nls.getErrorMessage("invalid_key"));
        } else {
            Object atom = entries.get(name);
            if (isAtom(name)) {
                throw new SIPSException(name + " : " + Nls.getErrorMessage("invalid_data_type"));
            } else {
                return (Nlv) atom;
            }
        }
    }

    /**
     *
     * @return a char [] container of all the buufer. The result
     */

    public char[] getCBuffer() {
        StringBuffer buffer = new StringBuffer();
        char[] nameField = new char[nameWidth];
        char[] lengthField = new char[lengthWidth];
        // Records follow insertion order. Name "AMT", size 5 and value "12" with widths 3 and 4
        // give "AMT000500012". Only atoms are written, and no newline follows the record of the
        // last key.
        for (Enumeration enm = keys.elements(); enm.hasMoreElements();) {
            String currentKey = ((String) enm.nextElement());
            if (isAtom(currentKey)) {
                CString str = (CString) entries.get(currentKey);
                char[] key = str.getName().toCharArray();
                char[] length = String.valueOf(str.getLength()).toCharArray();
                char[] value = str.getStringVal().toCharArray();

                padInto(key, nameField);
                padInto(length, lengthField);
                char[] paddedValue = new char[str.getLength()]; //the string may be smaller than the string field
                padInto(value, paddedValue);
                buffer.append(nameField);
                buffer.append(lengthField);
                buffer.append(paddedValue);
                if (enm.hasMoreElements())
                    buffer.append("\n");
            }

        }
        return buffer.toString().toCharArray();
    }

    /**
     *  fill 0 the missing spaces of the model to fit the physical size
     *
     * @param model  string to be copied. its not padded.
     * @param swap spare place for the copy
     */
    private static void padInto(char[] model, char[] swap) {
        // Copies model right-aligned and fills the left with '0'; a longer model keeps only its
        // rightmost chars. "42" into 4 gives "0042", "ABCDE" into 3 gives "CDE".
        int offset = model.length - 1;
        for (int i = swap.length - 1; i >= 0; i--) {
            if (offset >= 0 && offset < model.length) {
                swap[i] = model[offset];
            }
            else {
                swap[i] = '0';
            }
            offset--;
        }
    }

    /**
     * get char of the buffer. this char [] containes only the body part of the buffer. The nlv itself
     * is not concerned
     * @return
     */

    public char[] getBodyBuffer() {

        StringBuffer buffer = new StringBuffer();
        char[] nameField = new char[nameWidth];
        char[] lengthField = new char[lengthWidth];
        for (Enumeration enm = keys.elements(); enm.hasMoreElements();) {
            String currentKey = ((String) enm.nextElement());
            if (isAtom(currentKey)) {
                CString str = (CString) entries.get(currentKey);
                char[] key = str.getName().toCharArray();
                char[] length = String.valueOf(str.getLength()).toCharArray();
                char[] value = str.getStringVal().toCharArray();

                padInto(key, nameField);
                padInto(length, lengthField);
                char[] paddedValue = new char[str.getLength()]; //the string may be smaller than the string field
                padInto(value, paddedValue);
                buffer.append(nameField);
                buffer.append(lengthField);
                buffer.append(paddedValue);
                if (enm.hasMoreElements())
                    buffer.append("\n");
            }
        }
        return buffer.toString().toCharArray();
    }

    /**
     * get the char [] conatining the header of the NLV. 
     * @param body its a char [] container of all the buufer. The result
     * @return
     */
    public char[] getHeaderBuffer(char[] body) {
        char[] headerCarac = new char[] {0x01,0x02};
        // The sum is fixed, not taken from the widths: a 100-char body gives 113.
        int length = 3 + 4 + 3 + 3 + body.length;
        StringBuffer buffer = new StringBuffer();
        buffer.append(headerCarac);
        buffer.append(Tools.i2fString(6, length));
        // Widths are appended unpadded, so each takes one char only while below 10.
        buffer.append(String.valueOf(getNameFieldLength()));
        buffer.append(String.valueOf(getLengthFieldLength()));
        buffer.append(Tools.i2fString(3,keys.size()));
        
        return buffer.toString().toCharArray();
    }
    /**
     * set value to the nlv
     *
     * @param str
     * @param offset
     * @param length
     */

    public void setCBuffer(char[] str, int offset, int length) {

        char[] nameField = new char[nameWidth];
        char[] lengthField = new char[lengthWidth];


        int seek = offset;
        // length is compared with the absolute position seek, so it is the end index in str, not a
        // count from offset. Each record is a nameWidth name, a lengthWidth decimal size, that
        // many value chars and one separator. With widths 3 and 4, "AMT000500012\nCUR0003978",
        // offset 0, length 23 gives AMT="00012" and CUR="978", with seek ending at 24.
        while (seek < length) {
            Tools.cpArray(str, nameField, seek, nameWidth);

            seek += nameWidth;

            Tools.cpArray(str, lengthField, seek, lengthWidth);

            seek += lengthWidth;

            /**
             * we have to stock the value with the previously defined length in this header.Its because there may
             * be some '<LF>' stocked as value in the tap. in that case, the loop analyse the header stocked at the
             * value '<LF>' generating exceptions.
             * We read the header to calculate the end of the value for the current nlv
             */

            String key = new String(nameField);
            String sizeString = new String(lengthField);
            int valueLength = Integer.valueOf(sizeString).intValue();
            // Checked before allocating, so a negative or oversized size fails here instead of in
            // the copy; a non-numeric size throws NumberFormatException from valueOf.
            if (valueLength < 0 || valueLength > str.length - seek) {
                throw new IllegalArgumentException("invalid field length " + sizeString + " for key " + key);
            }
            char[] value = new char[valueLength];
            Tools.cpArray(str, value, seek, valueLength);
            String valueString = new String(value);
            // The extra 1 skips the separator between records; it is not scanned for, since a
            // value may itself hold a line feed.
            seek += valueLength + 1; //adds the line feeder
            CString cstring = new CString(key, valueString, valueLength);
            // Keys are stored as read, '0' padding included (name "A" at width 3 becomes "00A"),
            // and only in entries; keys, and the buffers and count built from it, are not changed.
            entries.put(key, cstring);

        }

    }

    /**
     * test wether a nlv is an atom (or a terminal node as you wish)
     * returns true if the key is associated with an atom.
     * The test is not made for the type of the datas, but the type of the containers.
     * The NllV theories consideres that only two containers will be used : nlv &  CString
     *
     * @param keyName
     * @return boolean
     */
    public boolean isAtom(String keyName) {
        if (!entries.containsKey(keyName)) {
            return false;
        } else {
            Object tested = entries.get(keyName);
            if (!(tested instanceof CString)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * It produces the header of the Object from the field lengths, the number of keys
     * and the body length.
     *
     * @return char[] header
     */

    protected char[] buildHeader(char[] body) {
        // Only header cells are filled; everything else stays the char value 0. With body length
        // 120, widths 3 and 4 and 7 keys, indices 3-5 hold "120", 6 holds '3', 7 holds '4' and 10
        // holds '7'. Only the first digit of each width is used, and a body length of seven digits
        // indexes below 0 and throws.
        char[] headers = new char[11 + body.length];
        char[] namefield = String.valueOf(nameWidth).toCharArray();
        char[] rnfield = String.valueOf(lengthWidth).toCharArray();
        char[] mlength = String.valueOf(keys.size()).toCharArray();
        char[] tlength = String.valueOf(body.length).toCharArray();
        int position = 10; //last position of the number of keys
        //fill the number of keys
        for (int i = mlength.length - 1; i >= 0; i--) {
            headers[position] = mlength[i];
            position--;
        }
        position = 5;
        //fill the size of the tap fields and keys
        headers[7] = rnfield[0];
        headers[6] = namefield[0];

        //fill the total size of the overall tap
        for (int i = tlength.length - 1; i >= 0; i--) {
            headers[position] = tlength[i];
            position--;
        }

        return headers;
    }

}
