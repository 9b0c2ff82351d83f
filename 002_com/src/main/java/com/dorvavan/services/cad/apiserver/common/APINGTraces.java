/*
 * A static front for Traces writers. init reads the trace element and every alternateTrace element
 * from Config, building one main Traces and a table of alternate ones keyed by id. Each level
 * method writes either to the main file or to the alternate named by idTraces, falling back to the
 * main file when that lookup fails. Config must be initialized before init, and init must run
 * before any write; writeTraces is cleared only when init finds neither kind of element.
 */
package com.dorvavan.services.cad.apiserver.common;

import java.util.Hashtable;

public class APINGTraces {
	/**
	 * Level codes handed to Traces.writeln; the numbers do not follow severity, since NORMAL is 0
	 * and FATAL is 1.
	 */
	private static final int FATAL					= 1;
    private static final int NORMAL					= 0;    
	private static final int ERROR					= 2;
	private static final int WARN					= 3;
	private static final int DEBUG					= 4;
	
    private static Traces traces;
    private static Hashtable table;
    private static boolean writeTraces = true;
    
    
    public static void init() throws APINGException {
    	try 
    	{
    		int sizeLimit, level; long sizeOctet;
    		// Index 1 is the first trace element, because Dom subtracts one. For example, path
    		// /var/log and prefix api give /var/log/api on Unix.
    		String path = Config.getParamAttribut("trace", 1, "path");
    		if (path != null) {
    			path += System.getProperty("file.separator");
    			path += Config.getParamAttribut("trace", 1, "prefix");
    		}
    		int nbOccurrences = Config.getNbElement("alternateTrace");
    		if (path == null && nbOccurrences == 0) {
                writeTraces = false;
            } else {
            	// With unit KO, sizeLimit is passed as the size argument and the line limit is 0;
            	// any other unit, LINE included, makes it the line limit with size 0. Without a
            	// trace element there is no main file, and the alternate files have no size limit
            	// and level 0.
            	if (path == null) {
            		sizeLimit = 0;
            		sizeOctet = 0;
            	} else if (Config.getParamAttribut("trace", 1, "unit").toUpperCase().equals("KO")) {
            		sizeOctet = Integer.parseInt(Config.getParamAttribut("trace", 1, "sizeLimit"));
            		sizeLimit = 0;
            	} else if (Config.getParamAttribut("trace", 1, "unit").toUpperCase().equals("LINE")) {
            		sizeLimit = Integer.parseInt(Config.getParamAttribut("trace", 1, "sizeLimit"));
            		sizeOctet = 0;
            	} else {
            		sizeLimit = Integer.parseInt(Config.getParamAttribut("trace", 1, "sizeLimit"));
            		sizeOctet = 0;
            	}
            	// Alternate files reuse the main level and limits: trace unit LINE, sizeLimit 5000
            	// and level 4 give each alternate Traces(path, 4, 5000, 0).
            	level = path == null ? 0 : Integer.parseInt(Config.getParamAttribut("trace", 1, "level"));
            	traces = path == null ? null : new Traces(path, level, sizeLimit, sizeOctet); 
            	String alternatePath, id;
            	// Ids map to Traces; a duplicate id replaces the earlier entry when put runs
            	// again.
            	table = new Hashtable (nbOccurrences);
                for (int i=0; i<nbOccurrences; i++) {
                	id = Config.getParamAttribut("alternateTrace", i+1, "id");
                	alternatePath = Config.getParamAttribut("alternateTrace", i+1, "path");
                    alternatePath += System.getProperty("file.separator");
                    alternatePath += Config.getParamAttribut("alternateTrace", i+1, "prefix");
                    table.put(id, new Traces(alternatePath, level, sizeLimit, sizeOctet));
                }
            }
    	} catch (APINGException apxe) {
    		// Only APINGException passes through this catch; a NumberFormatException from a
    		// non-numeric sizeLimit or level leaves init unchanged as well.
    		throw apxe;
    	}
    }
	

    public static String getcurrentFileName() {
        // Requires a main trace file, since traces stays null when no trace element is configured.
        return traces.getcurrentFileName();
    }
    

    public static int getLine() {
        return traces.getLine();
    }
    

    /**
     * Checks only writeTraces, so it also needs the main trace file to exist.
     */
    public static void lf() {
        if (writeTraces) 
            traces.lf();
    }
    
    
	/**
	 * Writes are dropped silently when tracing is off or when only alternate files are configured.
	 */
	public static void fatal(String text, String task) {
	    if (writeTraces && traces != null) 
	        traces.writeln(text, FATAL, task);
    }
	
	// Falls back to the main trace file when the alternate one is unknown
	public static void fatal(String idTraces, String text, String task) {
		// An unknown id makes table.get return null, and the call on it throws; the catch then
		// prefixes the task, so id audit with task T1 gives Can't find "audit" file. T1. When
		// writeTraces is false, nothing is written and no fallback runs.
		try {
			if (writeTraces) 
				((Traces)table.get(idTraces)).writeln(text, FATAL, task);
		} catch (Exception e) {
			task = "Can't find \"" + idTraces + "\" file. " + task;
			if (traces != null)
				traces.writeln(text, FATAL, task);
		}
	}
    
    
	public static void normal(String text, String task) {
	    if (writeTraces && traces != null) 
	        traces.writeln(text, NORMAL, task);
    }
	
	/**
	 * Same lookup and fallback as the alternate fatal method, at NORMAL level.
	 */
	public static void normal(String idTraces, String text, String task) {
		try {
			if (writeTraces) 
				((Traces)table.get(idTraces)).writeln(text, NORMAL, task);
		} catch (Exception e) {
			task = "Can't find \"" + idTraces + "\" file. " + task;
			if (traces != null)
				traces.writeln(text, NORMAL, task);
		}
	}
    
    
	public static void error(String text, String task) {
	    if (writeTraces && traces != null) 
	        traces.writeln(text, ERROR, task); 
    }
	
	/**
	 * Same lookup and fallback as the alternate fatal method, at ERROR level.
	 */
	public static void error(String idTraces, String text, String task) {
		try {
			if (writeTraces) 
				((Traces)table.get(idTraces)).writeln(text, ERROR, task);
		} catch (Exception e) {
			task = "Can't find \"" + idTraces + "\" file. " + task;
			if (traces != null)
				traces.writeln(text, ERROR, task);
		}
	}
    
    
	public static void warning(String text, String task) {
	    if (writeTraces && traces != null) 
	        traces.writeln(text, WARN, task);
    }
	
	/**
	 * Same lookup and fallback as the alternate fatal method, at WARN level.
	 */
	public static void warning(String idTraces, String text, String task) {
		try {
			if (writeTraces) 
				((Traces)table.get(idTraces)).writeln(text, WARN, task);
		} catch (Exception e) {
			task = "Can't find \"" + idTraces + "\" file. " + task;
			if (traces != null)
				traces.writeln(text, WARN, task);
		}
	}
    

	public static void debug(String text, String task) {
	    if (writeTraces && traces != null) 
	        traces.writeln(text, DEBUG, task);
    }
	
	/**
	 * Same lookup and fallback as the alternate fatal method, at DEBUG level.
	 */
	public static void debug(String idTraces, String text, String task) {
		try {
			if (writeTraces) 
				((Traces)table.get(idTraces)).writeln(text, DEBUG, task);
		} catch (Exception e) {
			task = "Can't find \"" + idTraces + "\" file. " + task;
			if (traces != null)
				traces.writeln(text, DEBUG, task);
		}
	}
}
