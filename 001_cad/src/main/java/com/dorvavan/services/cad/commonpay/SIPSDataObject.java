package com.dorvavan.services.cad.commonpay;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Interface that must be implemented to get access to internal data
 * structures.
 */
public interface SIPSDataObject {

    /** Get a value from the data object.
     *
     * @param key the key to get.
     *
     * @return a string containing the corresponding value.
     */
    public String getValue(String key) throws SIPSException;

    /** Set a value on the data object.
     *
     * @param key the key to set.
     * @param value the value to set.
     */
    public void setValue(String key, String value) throws SIPSException;

    /** Get all keys of the data object.
     *
     * @return an enumeration of the inner keys.
     */
    public Enumeration getKeyEnum();

    /** Save the object in a serialized form.
     *
     * @param fileName the serialized form file name.
     * @param prefix indicates serialized form fields prefix ("" for all).
     *
     */
    public void serialize(String fileName, String prefix)
            throws IOException, SIPSException;

    /** Load the object from a serialized form.
     *
     * @param fileName the serialized form file name.
     * @param prefix indicates serialized form fields prefix ("" for all).
     *
     */
    public void deserialize(String fileName, String prefix)
            throws IOException, SIPSException;

    /**
     * Gets the date of the data object.
     *
     * @return a string containing the value.
     */
    public String getDate();

    /**
     * Loads a single static element
     */
    public void loadStaticValue(String value) throws SIPSException;

    /**
     * Checks a single element
     */
    public void check(String key, String value)
            throws SIPSException,Exception;

    /**
     * Checks all elements
     */
    public void check()
            throws SIPSException,Exception;

    /**
     * Checks all mandatory field are present
     */
    public void checkMandatory()
            throws SIPSException;

}
