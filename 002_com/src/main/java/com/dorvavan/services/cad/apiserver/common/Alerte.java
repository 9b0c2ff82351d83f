/*
 * A process-wide flag, on by default, that send reports; unableAlerte sets it and disableAlerte
 * clears it.
 */
package com.dorvavan.services.cad.apiserver.common;

public class Alerte {

    	
    private static boolean alerte = true;
    

    public static void unableAlerte() {
        alerte = true;
    }
    
    
    public static void disableAlerte() {
        alerte = false;
    }
    
    
    public static boolean send() {
        return alerte;
    }
}
