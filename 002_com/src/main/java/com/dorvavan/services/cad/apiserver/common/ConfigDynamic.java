/*
 * Loads configuration into a Dom from a string or a file and forwards each parameter lookup to it,
 * so an init method must run before any getter.
 */
package com.dorvavan.services.cad.apiserver.common;

import java.io.File;

public class ConfigDynamic
{
    /**
     * Stays null until init runs, and each later init call replaces the earlier document.
     */
    private Dom domStruct;

    public void init(String config)
    throws APINGException
    {
        domStruct = new Dom(config);
    }

    public void init(File configFile)
    throws APINGException
    {
        domStruct = new Dom (configFile);
    }

    public String getParam(String p)
    throws APINGException
    {
        return domStruct.getFirstElement(p);
    }

    public String getParam(String p, int i)
    throws APINGException
    {
        return domStruct.getElement(p, i);
    }

    public String getParamAttribut(String p, int i, String a)
    throws APINGException
    {
        return domStruct.getElementAttribut(p, i, a);
    }

    public int getNbElement(String p)
    throws APINGException
    {
        return domStruct.getNbOccurrences(p);
    }
}
